// Stand-in for MPAndroidChart (served by no registry here): each slice is an arc of its share,
// labelled with its value, around a hole that holds the centre text.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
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
    private var drawEntryLabels = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    fun setDrawEntryLabels(enabled: Boolean) { drawEntryLabels = enabled }

    fun highlightValues(highlights: Array<Any>?) {}

    override fun onDraw(canvas: Canvas) {
        val data = data ?: return
        val (x, y, r) = listOf(width / 2f, height / 2f, minOf(width, height) / 2f)
        var start = -90f
        data.dataSet.run {
            entries.forEachIndexed { i, entry ->
                val sweep = 360 * entry.value / data.total
                paint.color = sliceColors[i % sliceColors.size]
                canvas.drawArc(x - r, y - r, x + r, y + r, start, sweep - space, true, paint)
                val angle = Math.toRadians(start + sweep / 2.0)
                paint.color = textColor
                paint.textSize = textSize * resources.displayMetrics.density
                val text = (if (drawEntryLabels) entry.label + " " else "") + data.formatter?.getFormattedValue(entry.value)
                canvas.drawText(text, x + r * 0.7f * Math.cos(angle).toFloat(), y + r * 0.7f * Math.sin(angle).toFloat(), paint)
                start += sweep
            }
        }
        paint.color = Color.WHITE
        canvas.drawCircle(x, y, r * holeRadius / 100, paint)
        paint.color = Color.BLACK
        canvas.drawText(centerText.replace('\n', ' '), x, y, paint)
    }
}
