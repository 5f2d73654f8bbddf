/*
 * Collects string pairs in result; get returns that same mutable map.
 */
package hu.calberia.inf.dina.commons.result

class MapResult : AnalysisResult<Map<String, String>> {

    val result: MutableMap<String, String> = mutableMapOf()

    override fun get(): Map<String, String> {
        return result
    }
}
