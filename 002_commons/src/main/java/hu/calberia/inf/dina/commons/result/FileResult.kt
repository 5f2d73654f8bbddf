/*
 * Gathers text lines into a named file result, and can turn a table into semicolon-separated
 * lines, one per row.
 */
package hu.calberia.inf.dina.commons.result

import hu.calberia.inf.dina.commons.model.AnalysisResultFile

class FileResult : AnalysisResult<AnalysisResultFile> {

    val fileContent = StringBuilder()
    var fileName: String = ""

    override fun get(): AnalysisResultFile {
        return AnalysisResultFile(fileName, fileContent.toString())
    }

    fun addLine(row: String?) {
        // Each line ends with the platform separator; a null row appends the text null.
        fileContent.append(row).append(System.lineSeparator())
    }

    companion object {
        @JvmStatic
        fun fromTableResult(fileName : String, tableResult: TableResult): FileResult {
            val result = FileResult()
            result.fileName = fileName

            tableResult.get().forEach {
                // Rows keep table order, so the header comes first; e.g. [a, b] becomes a;b.
                result.addLine(it.joinToString(separator = ";"))
            }
            return result
        }
    }
}
