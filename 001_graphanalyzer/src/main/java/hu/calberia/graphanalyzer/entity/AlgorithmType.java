package hu.calberia.graphanalyzer.entity;

/**
 * Lists the three kinds of graph analysis the program distinguishes.
 */
public enum AlgorithmType {
    SIMPLE_STATISTICS,
    TARJAN,
    TENDRIL
}
