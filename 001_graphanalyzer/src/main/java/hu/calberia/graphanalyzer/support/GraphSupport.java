/*
 * Builds in-memory Graph objects from uploaded multipart files or stored files. It hands an empty
 * graph to the SDK reader that DinaSupport picks for the format. Stored user graphs are fetched
 * through UserGraphService and always read as CSV.
 */
package hu.calberia.graphanalyzer.support;

import hu.calberia.graphanalyzer.exception.GraphAnalyzerException;
import hu.calberia.graphanalyzer.service.UserGraphService;
import hu.calberia.graphanalyzer.vo.GraphUploadFormat;
import hu.calberia.inf.dina.commons.model.Graph;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
@AllArgsConstructor
public class GraphSupport {

    private final UserGraphService userGraphService;

    public Graph createGraph(final Long id) throws IOException {
        File graphFile = userGraphService.getUserGraphFile(id);
        // Stored files are read as CSV, which DinaSupport maps to the vertex-pair reader.
        return createGraphFromFile(graphFile, GraphUploadFormat.CSV);
    }

    public Graph createGraphFromMultipartFile(final MultipartFile graphFile, final GraphUploadFormat format) throws IOException {
        Graph graph = new Graph();
        // The reader fills the passed graph in place, so the returned graph is that same object.
        DinaSupport.getGraphReaderForFileFormat(format).readGraphFromInputStream(graphFile.getInputStream(), graph);
        return graph;
    }

    public Graph createGraphFromFile(final File graphFile, final GraphUploadFormat format) throws IOException {
        Graph graph = new Graph();
        try {
            DinaSupport.getGraphReaderForFileFormat(format).readGraphFromFile(graphFile, graph);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new GraphAnalyzerException(e.getMessage());
        }
        return graph;
    }
}
