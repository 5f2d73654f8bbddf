/*
 * Pins down rules of the commons model and result types. Edges are directed and one link gives one
 * edge, and vertices compare by id. getAllAdjacents merges in and out neighbours without
 * duplicates. TableResult.fromList builds a header followed by index and size rows, and
 * FileResult.fromTableResult writes each row as one semicolon-joined line.
 */
package hu.calberia.inf.dina.commons;

import static org.assertj.core.api.Assertions.assertThat;

import hu.calberia.inf.dina.commons.model.Edge;
import hu.calberia.inf.dina.commons.model.Graph;
import hu.calberia.inf.dina.commons.model.Vertex;
import hu.calberia.inf.dina.commons.result.FileResult;
import hu.calberia.inf.dina.commons.result.TableResult;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CommonsRulesTest {

    @Test
    void edgesAreTheDirectedOutAdjacencies() {
        Graph graph = new Graph();
        Vertex one = new Vertex(1);
        Vertex two = new Vertex(2);
        one.getOutAdjacents().add(two);
        two.getInAdjacents().add(one);
        graph.add(one);
        graph.add(two);

        // The link is recorded on both vertices, yet exactly one edge comes back, and Edge(1, 2)
        // differs from Edge(2, 1), so direction counts.
        assertThat(graph.getEdges()).containsExactly(new Edge(1, 2));
        assertThat(new Edge(1, 2)).isNotEqualTo(new Edge(2, 1));
    }

    @Test
    void verticesAreEqualByIdAndAllAdjacentsListsEachNeighbourOnce() {
        Vertex vertex = new Vertex(1);
        Vertex neighbour = new Vertex(2);
        vertex.getInAdjacents().add(neighbour);
        // A separate Vertex(2) object is equal by id to the in-neighbour, so vertex 2 is listed
        // once, ahead of 3.
        vertex.getOutAdjacents().add(new Vertex(2));
        vertex.getOutAdjacents().add(new Vertex(3));

        assertThat(vertex).isEqualTo(new Vertex(1)).hasSameHashCodeAs(new Vertex(1)).isNotEqualTo(neighbour);
        assertThat(vertex.getAllAdjacents()).containsExactly(new Vertex(2), new Vertex(3));
    }

    @Test
    void tableFromListHasTheHeaderThenIndexAndSizeRows() {
        // Each set becomes one row of its position and its size as strings: {1, 2, 3} gives ["0",
        // "3"] and {4} gives ["1", "1"].
        TableResult table = TableResult.fromList(List.of("component", "size"), List.of(Set.of(1, 2, 3), Set.of(4)));
        assertThat(table.get()).containsExactly(List.of("component", "size"), List.of("0", "3"), List.of("1", "1"));

        table.addHeader(List.of("title"));
        // After addHeader, the first row is the new header.
        assertThat(table.get().get(0)).containsExactly("title");
    }

    @Test
    void fileFromTableJoinsEachRowWithSemicolonsOnItsOwnLine() {
        TableResult table = TableResult.fromList(List.of("component", "size"), List.of(Set.of(1, 2)));
        FileResult file = FileResult.fromTableResult("components.csv", table);

        String separator = System.lineSeparator();
        assertThat(file.get().getFileName()).isEqualTo("components.csv");
        // Every row ends with the platform line separator, including the last: header
        // "component;size", then "0;2" for the two-element set.
        assertThat(file.get().getFileContent()).isEqualTo("component;size" + separator + "0;2" + separator);
    }
}
