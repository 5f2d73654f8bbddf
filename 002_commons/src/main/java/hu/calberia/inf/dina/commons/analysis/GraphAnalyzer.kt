package hu.calberia.inf.dina.commons.analysis

import hu.calberia.inf.dina.commons.model.Graph
import hu.calberia.inf.dina.commons.result.AnalysisResult

/**
 * Interface for the analyzer plugins.
 * Every analyzer plugin needs to implement this interface.
 */
interface GraphAnalyzer {

    /**
     * The name of the analyser
     */
    val name: String

    /**
     * The description of the analyzer
     */
    val description: String

    /**
     * Analyzes the given [graph] and returns the results
     * @see AnalysisResult
     */
    fun analyze(graph: Graph?): Collection<AnalysisResult<*>>
}
