package hu.calberia.inf.dina.commons.model

class Graph {

    private val graph = mutableMapOf<Int, Vertex>()

    /**
     * Returns the live map, so callers' changes alter this graph.
     */
    fun getGraph() = graph

    /**
     * Rebuilt on every access from out-adjacents only, so each directed edge appears once.
     */
    val edges: List<Edge>
        get() = graph.flatMap { (_, vertex) ->
            vertex.outAdjacents.map { adj ->
                Edge(vertex.id, adj.id)
            }
        }

    /**
     * Adds a new vertex instance to the graph. If it already exists, updates / Replaces it
     */
    fun add(v: Vertex) {
        graph[v.id] = v
    }

    override fun toString(): String {
        val value = StringBuilder()
        for ((_, v) in graph) {
            value.append(v).append(" ").append(v.outAdjacents).append(" ").append(v.inAdjacents).append("\n")
        }
        return value.toString()
    }
}
