/*
 * A directed edge between two vertex ids, which Graph.edges creates for each outgoing adjacency.
 */
package hu.calberia.inf.dina.commons.model

data class Edge(val from: Int, val to: Int)
