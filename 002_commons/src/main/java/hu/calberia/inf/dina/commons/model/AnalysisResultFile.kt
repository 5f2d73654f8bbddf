/*
 * Holds a file name and its text content as an immutable pair.
 */
package hu.calberia.inf.dina.commons.model

data class AnalysisResultFile(val fileName: String, val fileContent: String)
