/*
 * Ad and consent helpers. The builder's setters ignore their values and return the builder, and
 * build gives a plain AdManager. addListener answers at once from AppSettings. The companion holds
 * one interstitial that is shared across calls and created on the first load, so getInterstitialAd
 * and showInterstitialAd need loadInterstitialAd to have run, or the lateinit field is still
 * unset.
 */
package com.dalrivik.filemanagerplus.ads

import android.app.Activity
import android.content.Context
import com.dalrivik.filemanagerplus.R
import com.dalrivik.filemanagerplus.extensions.AppSettings
import com.google.android.gms.ads.*

class AdManager(private val context: Context) {
    interface ConsentListener {
        fun onResult(isConsentComplete: Boolean)
    }

    class AdBuilder(private val context: Context) {
        fun setAuthor(author: String) = this

        fun setPrivacyPolicyUrl(url: String) = this

        fun setPublisherId(id: String) = this

        fun build() = AdManager(context)
    }

    // Calls back synchronously with true once any consent value, yes or no, has been stored.
    fun addListener(listener: ConsentListener) = listener.onResult(!AppSettings.getInstance(context).isConsentUndecided())

    companion object {
        private lateinit var interstitialAd: InterstitialAd

        fun createAdRequest(context: Context) = AdRequest.Builder().build()

        fun loadInterstitialAd(context: Context) {
            // Keeps the interstitial built from the first context; later calls only request a new
            // ad.
            if (!::interstitialAd.isInitialized) interstitialAd = InterstitialAd(context)
            interstitialAd.loadAd(createAdRequest(context))
        }

        fun getInterstitialAd() = interstitialAd

        fun showInterstitialAd(activity: Activity) = interstitialAd.show()

        // Does nothing when the activity has no view with that id.
        fun resumeAds(activity: Activity) = activity.findViewById<AdView?>(R.id.initial_adView)?.resume()
    }
}
