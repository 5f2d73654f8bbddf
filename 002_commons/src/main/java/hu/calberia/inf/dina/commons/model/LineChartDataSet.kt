/*
 * A named series holding vertical and horizontal axis values as separate number lists.
 */
package hu.calberia.inf.dina.commons.model

data class LineChartDataSet(
        val name: String,
        val verticalAxis: List<Number>,
        val horizontalAxis: List<Number>
)
