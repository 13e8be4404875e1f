// Stand-in for MPAndroidChart, which no registry here serves.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.formatter.PercentFormatter

class PieEntry(val value: Float, val label: String)

class PieDataSet(val entries: List<PieEntry>, label: String) {
    var sliceColors = listOf(0)
    var space = 0f
    var textSize = 10f
    var textColor = 0

    fun setDrawIcons(enabled: Boolean) {}

    fun setSliceSpace(space: Float) { this.space = space }

    fun setValueTextSize(size: Float) { textSize = size }

    fun setValueTextColor(color: Int) { textColor = color }

    fun setColors(colors: List<Int>) { sliceColors = colors }
}

class PieData(val dataSet: PieDataSet) {
    var formatter: PercentFormatter? = null
    val total get() = dataSet.entries.sumOf { it.value.toDouble() }.toFloat()

    fun setValueFormatter(formatter: PercentFormatter) { this.formatter = formatter }
}
