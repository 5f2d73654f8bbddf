/*
 * A graph node keyed by an integer id, holding neighbour lists and free-form properties; ordering,
 * hashing and equality use only the id.
 */
package hu.calberia.inf.dina.commons.model

data class Vertex(val id: Int) : Comparable<Vertex> {
    val inAdjacents = mutableListOf<Vertex>()
    val outAdjacents = mutableListOf<Vertex>()
    /**
     * Joins the in-neighbours and then the out-neighbours and drops id-equal repeats, so a
     * neighbour linked both ways appears once.
     */
    val allAdjacents: List<Vertex>
        get() = (inAdjacents + outAdjacents).distinct()

    val properties = mutableMapOf<String, Any>()

    override fun compareTo(other: Vertex): Int {
        return this.id.compareTo(other.id)
    }

    override fun hashCode(): Int {
        return id
    }

    // Only the id takes part in equality, adjacency and properties are ignored
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Vertex

        return id == other.id
    }

    override fun toString(): String {
        return id.toString()
    }
}
