/*
 * Builds a string table stored as a list of rows; get returns the backing list itself.
 */
package hu.calberia.inf.dina.commons.result

class TableResult : AnalysisResult<List<List<String>>> {
    private val table: MutableList<List<String>> = mutableListOf()

    override fun get(): List<List<String>> {
        return this.table
    }

    fun addHeader(header: List<String>) {
        // Inserting at zero keeps the header first even when rows were added earlier.
        this.table.add(0, header)
    }

    fun addRow(row: List<String>) {
        this.table.add(row)
    }

    companion object {

        @JvmStatic
        fun <T : Collection<*>> fromList(headers: List<String>, data: List<T>): TableResult? {
            val result = TableResult()
            result.addHeader(headers)
            data.forEachIndexed { index, value ->
                result.addRow(listOf(index.toString(), value.size.toString()))
            }
            return result
        }
    }
}
