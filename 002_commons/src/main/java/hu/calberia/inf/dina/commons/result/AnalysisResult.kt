/*
 * Common wrapper letting each analysis expose its output through get().
 */
package hu.calberia.inf.dina.commons.result

interface AnalysisResult<out T> {
    fun get(): T
}
