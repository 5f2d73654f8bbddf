package hu.calberia.inf.dina.commons.analysis

/**
 * Interface to centrally filter and store the plugins
 */
interface GraphAnalyzerDiscoverer {
    /**
     * Initialize all the analysis plugins.
     *
     * @param loader: [ClassLoader] is responsible for loading the plugins.
     *
     */
    fun init(loader: ClassLoader)

    /**
     * Stores all the plugins of [GraphAnalyzer]
     * @see [GraphAnalyzer]
     */
    val graphAnalyzers: List<GraphAnalyzer>

    /**
     * Identify the specific plugin through the identifier
     *
     * @param id: specifies the plugin by the identifier
     * @see [GraphAnalyzer]
     *
     * @return the specific [GraphAnalyzer] by the identifier given in the parameter.
     */
    fun getGraphAnalyzer(id: String): GraphAnalyzer
}
