// Stand-in for MPAndroidChart.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.charts.PieChart

class PercentFormatter(private val chart: PieChart) {
    /**
     * Unlike MPAndroidChart, this stub computes the share from the chart total.
     */
    fun getFormattedValue(value: Float) = "%.1f %%".format(value * 100 / chart.data!!.total)
}
