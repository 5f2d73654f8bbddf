/*
 * A chart with a mutable title and a growable data-set list, both starting empty.
 */
package hu.calberia.inf.dina.commons.model

data class LineChart(
        var title: String = "",
        val dataSets: MutableList<LineChartDataSet> = mutableListOf()
)
