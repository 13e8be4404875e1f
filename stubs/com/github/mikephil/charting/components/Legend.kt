// Stand-in for MPAndroidChart, which no registry here serves.
package com.github.mikephil.charting.components

class Legend {
    enum class LegendForm { CIRCLE }

    var form = LegendForm.CIRCLE
}
