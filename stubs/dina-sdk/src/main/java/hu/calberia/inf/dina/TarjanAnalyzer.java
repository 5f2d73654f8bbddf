/*
 * Stand-in for the analysis SDK's Tarjan analyzer; the real SDK jar is outside code.
 */
package hu.calberia.inf.dina;

import hu.calberia.inf.dina.commons.analysis.GraphAnalyzer;
import hu.calberia.inf.dina.commons.model.Graph;
import hu.calberia.inf.dina.commons.model.Vertex;
import hu.calberia.inf.dina.commons.result.AnalysisResult;
import hu.calberia.inf.dina.commons.result.FileResult;
import hu.calberia.inf.dina.commons.result.TableResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Strongly connected components by Tarjan's algorithm: a table of the components' sizes and the
 * same table as a file.
 */
public class TarjanAnalyzer implements GraphAnalyzer {

    @Override
    public String getName() {
        return "TARJAN";
    }

    @Override
    public String getDescription() {
        return "Strongly connected components (Tarjan)";
    }

    @Override
    public Collection<AnalysisResult<?>> analyze(final Graph graph) {
        List<List<Vertex>> components = new ArrayList<>();
        Map<Vertex, Integer> index = new HashMap<>();
        Map<Vertex, Integer> lowLink = new HashMap<>();
        Deque<Vertex> stack = new ArrayDeque<>();
        for (Vertex vertex : new TreeSet<>(graph.getGraph().values())) {
            if (!index.containsKey(vertex)) {
                connect(vertex, index, lowLink, stack, components);
            }
        }
        TableResult table = TableResult.fromList(List.of("component", "size"), components);
        return List.of(table, FileResult.fromTableResult("tarjan.csv", table));
    }

    private void connect(final Vertex vertex, final Map<Vertex, Integer> index, final Map<Vertex, Integer> lowLink,
                         final Deque<Vertex> stack, final List<List<Vertex>> components) {
        index.put(vertex, index.size());
        lowLink.put(vertex, index.get(vertex));
        stack.push(vertex);
        for (Vertex next : vertex.getOutAdjacents()) {
            if (!index.containsKey(next)) {
                connect(next, index, lowLink, stack, components);
                lowLink.put(vertex, Math.min(lowLink.get(vertex), lowLink.get(next)));
            } else if (stack.contains(next)) {
                lowLink.put(vertex, Math.min(lowLink.get(vertex), index.get(next)));
            }
        }
        if (lowLink.get(vertex).equals(index.get(vertex))) {
            List<Vertex> component = new ArrayList<>();
            Vertex member;
            do {
                member = stack.pop();
                component.add(member);
            } while (!member.equals(vertex));
            components.add(component);
        }
    }
}
