// Stand-in for MPAndroidChart.
package com.github.mikephil.charting.components

class Legend {
    enum class LegendForm { CIRCLE }

    /**
     * Defaults to CIRCLE here, while MPAndroidChart defaults to SQUARE.
     */
    var form = LegendForm.CIRCLE
}
