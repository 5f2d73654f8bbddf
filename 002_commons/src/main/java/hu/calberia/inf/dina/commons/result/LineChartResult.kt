/*
 * Holds one LineChart that callers fill in place; get returns that instance.
 */
package hu.calberia.inf.dina.commons.result

import hu.calberia.inf.dina.commons.model.LineChart

class LineChartResult : AnalysisResult<LineChart> {

    val lineChart : LineChart = LineChart()

    override fun get(): LineChart {
        return lineChart
    }
}
