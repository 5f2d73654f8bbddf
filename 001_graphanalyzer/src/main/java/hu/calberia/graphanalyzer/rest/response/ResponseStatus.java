/*
 * Two-valued outcome flag: RestResponse constructors start at OK, and its failed factories set
 * FAILED.
 */
package hu.calberia.graphanalyzer.rest.response;

public enum ResponseStatus {
    OK, FAILED;
}
