/*
 * Holds the analyzers found on a given class loader and looks them up by id. init must run before
 * any lookup; until then the list is empty and every getGraphAnalyzer call throws
 * GraphAnalyzerException.
 */
package hu.calberia.graphanalyzer.support;

import hu.calberia.graphanalyzer.exception.GraphAnalyzerException;
import hu.calberia.inf.dina.commons.analysis.GraphAnalyzer;
import hu.calberia.inf.dina.commons.analysis.GraphAnalyzerDiscoverer;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Finds the SDK's analyzers through its META-INF/services entries; an analyzer's id is its class
 * name.
 */
public class GraphAnalyzerSupport implements GraphAnalyzerDiscoverer {

	private final List<GraphAnalyzer> graphAnalyzers = new ArrayList<>();

	@Override
	public void init(final ClassLoader loader) {
		// Clearing first makes a repeated init replace the earlier analyzers rather than add to
		// them.
		graphAnalyzers.clear();
		ServiceLoader.load(GraphAnalyzer.class, loader).forEach(graphAnalyzers::add);
	}

	@Override
	public List<GraphAnalyzer> getGraphAnalyzers() {
		// The internal list itself is returned, so a later init changes what callers already hold.
		return graphAnalyzers;
	}

	@Override
	public GraphAnalyzer getGraphAnalyzer(final String id) {
		return graphAnalyzers.stream()
				.filter(graphAnalyzer -> graphAnalyzer.getClass().getName().equals(id))
				.findFirst()
				.orElseThrow(() -> new GraphAnalyzerException("Analyzer not found: " + id));
	}
}
