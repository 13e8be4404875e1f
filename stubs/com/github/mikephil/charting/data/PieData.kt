// Stand-in for MPAndroidChart.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.formatter.PercentFormatter

class PieEntry(val value: Float, val label: String)

class PieDataSet(val entries: List<PieEntry>, label: String) {
    var sliceColors = listOf<Int>()

    fun setDrawIcons(enabled: Boolean) {}

    /**
     * Ignored in this stub, while MPAndroidChart sets the gap between slices.
     */
    fun setSliceSpace(space: Float) {}

    fun setValueTextSize(size: Float) {}

    fun setValueTextColor(color: Int) {}

    fun setColors(colors: List<Int>) { sliceColors = colors }
}

class PieData(val dataSet: PieDataSet) {
    var formatter: PercentFormatter? = null
    val total get() = dataSet.entries.sumOf { it.value.toDouble() }.toFloat()

    fun setValueFormatter(formatter: PercentFormatter) { this.formatter = formatter }
}
