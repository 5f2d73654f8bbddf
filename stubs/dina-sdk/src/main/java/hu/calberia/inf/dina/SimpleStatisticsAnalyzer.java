/*
 * Stand-in for the analysis SDK's simple statistics analyzer; the real SDK jar is outside code.
 */
package hu.calberia.inf.dina;

import hu.calberia.inf.dina.commons.analysis.GraphAnalyzer;
import hu.calberia.inf.dina.commons.model.Graph;
import hu.calberia.inf.dina.commons.model.LineChartDataSet;
import hu.calberia.inf.dina.commons.model.Vertex;
import hu.calberia.inf.dina.commons.result.AnalysisResult;
import hu.calberia.inf.dina.commons.result.LineChartResult;
import hu.calberia.inf.dina.commons.result.MapResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

/**
 * Vertex and edge count, and the distribution of the vertices' degrees (in plus out).
 */
public class SimpleStatisticsAnalyzer implements GraphAnalyzer {

    @Override
    public String getName() {
        return "SIMPLE_STATISTICS";
    }

    @Override
    public String getDescription() {
        return "Vertex and edge count and the degree distribution";
    }

    @Override
    public Collection<AnalysisResult<?>> analyze(final Graph graph) {
        MapResult counts = new MapResult();
        counts.getResult().put("vertices", String.valueOf(graph.getGraph().size()));
        counts.getResult().put("edges", String.valueOf(graph.getEdges().size()));

        TreeMap<Integer, Integer> verticesOfDegree = new TreeMap<>();
        for (Vertex vertex : graph.getGraph().values()) {
            verticesOfDegree.merge(vertex.getInAdjacents().size() + vertex.getOutAdjacents().size(), 1, Integer::sum);
        }
        LineChartResult distribution = new LineChartResult();
        distribution.getLineChart().setTitle("Degree distribution");
        distribution.getLineChart().getDataSets().add(new LineChartDataSet("vertices of degree",
                new ArrayList<Number>(verticesOfDegree.values()), new ArrayList<Number>(verticesOfDegree.keySet())));
        return List.of(counts, distribution);
    }
}
