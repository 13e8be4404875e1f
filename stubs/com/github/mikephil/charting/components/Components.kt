// Stand-in for MPAndroidChart (served by no registry here).
package com.github.mikephil.charting.components

class Legend {
    enum class LegendForm { CIRCLE }

    var form = LegendForm.CIRCLE
}

class Description {
    var isEnabled = true
}
