// Stand-in for MPAndroidChart (served by no registry here).
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.charts.PieChart

// A slice's share of the chart's total, e.g. "68.8 %".
class PercentFormatter(private val chart: PieChart) {
    fun getFormattedValue(value: Float) = "%.1f %%".format(value * 100 / chart.data!!.total)
}
