// Stand-in for MPAndroidChart, which no registry here serves: draws the slices round a hole,
// and beside them the centre text and each slice's label and value.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.*
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.*
import com.github.mikephil.charting.data.PieData

class PieChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var isRotationEnabled = true
    var holeRadius = 50f
    var transparentCircleAlpha = 100
    var centerText = ""
    val description = Description()
    val legend = Legend()
    var data: PieData? = null
    private var drawEntryLabels = true

    fun setDrawEntryLabels(enabled: Boolean) { drawEntryLabels = enabled }

    fun highlightValues(highlights: Array<Any>?) {}

    override fun onDraw(canvas: Canvas) {
        val data = data ?: return
        val set = data.dataSet
        val paint = Paint().apply { textSize = set.textSize * 2 }
        var start = -90f
        val lines = centerText.lines() + set.entries.mapIndexed { i, entry ->
            paint.color = set.sliceColors[i % set.sliceColors.size]
            canvas.drawArc(0f, 0f, 1f * height, 1f * height, start, 360 * entry.value / data.total - set.space, true, paint)
            start += 360 * entry.value / data.total
            (if (drawEntryLabels) entry.label + " " else "") + data.formatter?.getFormattedValue(entry.value)
        }
        paint.color = Color.WHITE
        canvas.drawCircle(height / 2f, height / 2f, height * holeRadius / 200, paint)
        paint.color = Color.BLACK
        lines.forEachIndexed { i, line -> canvas.drawText(line, height + 20f, (i + 1) * paint.textSize, paint) }
    }
}
