/*
 * Lists completion and failure events for the statistics, Tarjan and tendril analyses.
 */
package hu.calberia.graphanalyzer.sse;

public enum EventType {
    SIMPLE_STATISTICS_FINISHED,
    SIMPLE_STATISTICS_FAILED,
    TARJAN_FINISHED,
    TENDRIL_FINISHED
}
