/*
 * Lists four constant values, in-degree, out-degree, Tarjan and tendril, with no behaviour
 * attached.
 */
package hu.calberia.graphanalyzer.rest.file;

public enum FileType {
    IN_DEGREE,
    OUT_DEGREE,
    TARJAN,
    TENDRIL
}
