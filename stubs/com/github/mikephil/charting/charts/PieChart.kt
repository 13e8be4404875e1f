// Stand-in for MPAndroidChart.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.*
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData

class PieChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var isRotationEnabled = true
    var holeRadius = 50f
    var transparentCircleAlpha = 100
    var centerText = ""
    val description = Description()
    val legend = Legend()
    var data: PieData? = null

    /**
     * This stub ignores the flag, unlike MPAndroidChart, where it decides whether entry labels are
     * drawn.
     */
    fun setDrawEntryLabels(enabled: Boolean) {}

    fun highlightValues(highlights: Array<Any>?) {}

    override fun onDraw(canvas: Canvas) {
        val data = data ?: return
        val paint = Paint().apply { textSize = 30f }
        var start = -90f
        data.dataSet.entries.forEachIndexed { i, entry ->
            paint.color = data.dataSet.sliceColors[i]
            val sweep = 360 * entry.value / data.total
            canvas.drawArc(0f, 0f, 1f * height, 1f * height, start, sweep, true, paint)
            start += sweep
            canvas.drawText("${entry.label} ${data.formatter?.getFormattedValue(entry.value)}", height + 9f, (i + 1) * 30f, paint)
        }
    }
}

class Description {
    var isEnabled = true
}
