/*
 * Stand-in for the analysis SDK's reader of vertex-pair files; the real SDK jar is outside code.
 */
package hu.calberia.inf.dina;

import hu.calberia.inf.dina.commons.exception.GraphReaderException;
import hu.calberia.inf.dina.commons.model.Graph;
import hu.calberia.inf.dina.commons.model.Vertex;
import hu.calberia.inf.dina.commons.reader.FileGraphReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * One directed edge a line: two integer vertex ids separated by ';', ',' or white space.
 */
public class VertexPairGraphReader extends FileGraphReader {

    @Override
    public void readGraphFromInputStream(final InputStream inputStream, final Graph graph) throws GraphReaderException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                if (line.isBlank()) {
                    continue;
                }
                String[] ids = line.trim().split("\\s*[;,]\\s*|\\s+");
                try {
                    if (ids.length != 2) {
                        throw new NumberFormatException();
                    }
                    addEdge(graph, Integer.parseInt(ids[0]), Integer.parseInt(ids[1]));
                } catch (NumberFormatException e) {
                    throw new GraphReaderException("Line " + lineNumber + " is not a vertex pair: " + line);
                }
            }
        } catch (GraphReaderException e) {
            throw e;
        } catch (IOException e) {
            throw new GraphReaderException(e.getMessage());
        }
    }

    /**
     * Adds the directed edge from -> to, creating both vertices when they are new.
     */
    static void addEdge(final Graph graph, final int from, final int to) {
        Vertex source = graph.getGraph().computeIfAbsent(from, Vertex::new);
        Vertex target = graph.getGraph().computeIfAbsent(to, Vertex::new);
        if (!source.getOutAdjacents().contains(target)) {
            source.getOutAdjacents().add(target);
            target.getInAdjacents().add(source);
        }
    }
}
