// Stand-in for the Google Mobile Ads SDK: no ad ever loads.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdClosed() {}
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var request: AdRequest? = null

    fun loadAd(request: AdRequest) { this.request = request }

    fun resume() {}
}

class InterstitialAd(context: Context) {
    fun loadAd(request: AdRequest) {}

    /**
     * Always false here, while the real SDK reports true once an ad has loaded.
     */
    fun isLoaded() = false

    fun show() {}

    fun setAdListener(listener: AdListener) {}
}
