/*
 * The activity is a home screen that shows a file browser fragment, two pie charts of used and
 * free storage, a banner ad and a button that leads to MainActivity. On first creation it asks for
 * app access and then for storage permission. Consent checks and recent-path pruning wait for
 * access, and USB detection and intent routing wait for the storage permission result. Folder
 * changes started here go through loadFolder, which adjusts the path before passing it to the
 * ItemsFragment in fragment_holder_init. At the root breadcrumb, the back button needs a second
 * press within five seconds to exit.
 */
package com.dalrivik.filemanagerplus.activity

import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Button
import android.widget.Toast
import com.commons.core.dialogs.ConfirmationDialog
import com.commons.core.extensions.checkAppAccess
import com.commons.core.extensions.getInternalStoragePath
import com.commons.core.extensions.getRealPathFromUri
import com.commons.core.extensions.getSdCardPath
import com.commons.core.extensions.getStorageDirectories
import com.commons.core.extensions.hasOtgConnected
import com.commons.core.extensions.isPathOnOtg
import com.commons.core.extensions.isPathOnSd
import com.commons.core.extensions.isPermissionGranted
import com.commons.core.extensions.showOtgPermissionDialog
import com.commons.core.extensions.toast
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.dalrivik.commons.views.Breadcrumbs
import com.dalrivik.filemanagerplus.R
import com.dalrivik.filemanagerplus.ads.AdManager
import com.dalrivik.filemanagerplus.extensions.AppSettings
import com.dalrivik.filemanagerplus.extensions.FileOpener
import com.dalrivik.filemanagerplus.helpers.ConsentDialog
import com.dalrivik.filemanagerplus.helpers.DeviceStorageInfo
import com.dalrivik.filemanagerplus.fragment.ItemsFragment
import java.io.File

class InitialActivity : BaseActivity() {

    /**
     * Read only by loadFolder's guard; onCreate sets it to false once app access is granted.
     */
    private var isLoading = false
    /**
     * Holds the result passed to the checkAppAccess callback.
     */
    private var hasPermission = false
    private var adView: AdView? = null
    /**
     * True from a first back press at the root until the delayed reset in onBackPressed clears it.
     */
    private var backPressedOnce = false
    /**
     * In milliseconds; converted to Long for postDelayed.
     */
    private val backExitDelay = 5000
    /**
     * Set in onCreate after the fragment's modes are configured; onBackPressed reads its view, so
     * it relies on onCreate having run.
     */
    private lateinit var itemsFragment: ItemsFragment

    /**
     * Builds the consent flow from string resources; the banner is requested in onResult whatever
     * isConsentComplete says.
     */
    private fun initAdConsent() {
        val adBuilder = AdManager.AdBuilder(this)
        adBuilder.setAuthor("Robin")
        adBuilder.setPrivacyPolicyUrl(getString(R.string.privacyPolicyUrl))
        adBuilder.setPublisherId(getString(R.string.adPublisherID))
        adBuilder.build().addListener(object: AdManager.ConsentListener{
                override fun onResult(isConsentComplete: Boolean) {
                    loadAd()
                } })
    }

    /**
     * On a new thread, stores the current time as the last run, then shows the consent dialog only
     * when settings ask for consent and no decision is stored yet; the dialog's answer is saved
     * through setConsent.
     */
    private fun checkConsent() {
        Thread {
            AppSettings.getInstance(this).setLastRun(System.currentTimeMillis())
            if (AppSettings.getInstance(this).shouldAskConsent() && AppSettings.getInstance(this).isConsentUndecided()) {
                ConsentDialog(this).showConsent { consentGiven ->
                    AppSettings.getInstance(this).setConsent(consentGiven)
                }
            }
        }.start()
    }

    /**
     * Drops a recent path only when it is on neither SD nor OTG and no longer exists on disk; for
     * example, a deleted internal folder is removed, while an entry on an SD card is kept even if
     * File cannot see it.
     */
    private fun removeMissingRecents() {
        Thread {
            AppSettings.getInstance(this).getRecentPaths().forEach {
                if (!isPathOnSd(it) && !isPathOnOtg(it) && !File(it).exists()) {
                    AppSettings.getInstance(this).removeRecent(it)
                }
            }
        }.start()
    }

    /**
     * Runs only when the USB check flag is unset, permission 2 is granted and an OTG device is
     * connected, and only if no USB path is stored yet. It takes the first storage directory that
     * is neither internal storage nor the SD card as the USB root.
     */
    private fun checkUsbStorage() {
        Thread {
            if (!AppSettings.getInstance(this).isUsbChecked() && isPermissionGranted(2) && hasOtgConnected()) {
                if (AppSettings.getInstance(this).getUsbPath().isEmpty()) {
                    val volumes = getStorageDirectories()
                    val usb = volumes.firstOrNull {
                        // Trailing slashes are trimmed so that "/storage/X/" compares equal to
                        // "/storage/X".
                        val volumePath = it.trimEnd('/')
                        volumePath != getInternalStoragePath() && volumePath != getSdCardPath()
                    }
                    if (usb != null) {
                        AppSettings.getInstance(this).setUsbDetected(true)
                        AppSettings.getInstance(this).setUsbPath(usb.trimEnd('/'))
                    }

                    // Settings are read again here, so the prompt appears only when the scan above
                    // stored no path; confirming it marks USB as detected and opens the OTG
                    // permission dialog on the UI thread.
                    if (AppSettings.getInstance(this).getUsbPath().isEmpty()) {
                        runOnUiThread {
                            ConfirmationDialog(this, getString(R.string.usb_detected), positive = R.string.ok, negative = 0) {
                                AppSettings.getInstance(this).setUsbDetected(true)
                                showOtgPermissionDialog()
                            }
                        }
                    }
                }
            }
        }.start()
    }

    /**
     * A VIEW intent with a file URI opens its path directly. Other schemes are resolved with
     * getRealPathFromUri and fall back to the default path if that gives null. Intents of any
     * other kind open the default path.
     */
    private fun handleIntent() {
        if (intent.action == Intent.ACTION_VIEW && intent.data != null) {
            val data = intent.data!!
            var path = data.path
            if (data.scheme == "file") {
                loadFolder(data.path!!)
            } else {
                path = getRealPathFromUri(data)
                if (path != null) {
                    loadFolder(path)
                } else {
                    loadFolder(AppSettings.getInstance(this).getDefaultPath())
                }
            }

            // isDirectory is also false for a missing path, so any resolved path that is not a
            // directory is handed to FileOpener, after loadFolder has shown its parent or fallback
            // folder.
            if (path != null && !File(path).isDirectory) {
                FileOpener.openFile(this, path, false)
            }
        } else {
            loadFolder(AppSettings.getInstance(this).getDefaultPath())
        }
    }

    /**
     * adView stays null if the layout has no initial_adView, in which case nothing is requested.
     */
    private fun loadAd() {
        adView?.visibility
        adView?.loadAd(AdManager.createAdRequest(this))
    }

    private fun loadFolder(path: String, addToHistory: Boolean = false) {
        // Navigation is skipped only while isLoading is true and access has not been granted.
        if (isLoading && !hasPermission) return
        var currentPath = path
        val file = File(path)

        // The USB root is opened as is; other paths fall back to the file's folder or internal storage
        if (!(AppSettings.getInstance(this).getUsbPath().isNotEmpty() && AppSettings.getInstance(this).getUsbPath() == path.trimEnd('/'))) {
            // For example, "/sdcard/Music/a.mp3" becomes "/sdcard/Music", and a missing path that
            // is not on SD becomes the internal storage root.
            if (file.exists() && !file.isDirectory) {
                currentPath = file.parent!!
            } else if (!file.exists() && !isPathOnSd(path)) {
                currentPath = getInternalStoragePath()
            }
        }
        // The cast throws if the holder does not contain an ItemsFragment.
        val fragment = (supportFragmentManager.findFragmentById(R.id.fragment_holder_init) as ItemsFragment)
        fragment.navigateTo(currentPath, addToHistory)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initial)

        adView = findViewById<AdView>(R.id.initial_adView)

        // After recreation, such as rotation, the access, permission, consent and intent steps do
        // not run again.
        if (savedInstanceState == null) {
            checkAppAccess {
                hasPermission = it
                if (it) {
                    isLoading = false
                    // The storage permission result then leads to handleIntent.
                    requestStoragePermission()
                    checkConsent()
                    removeMissingRecents()
                } else {
                    finish()
                }
            }
        }

        // The ringtone picker, GET_CONTENT and EXTRA_ALLOW_MULTIPLE settings of the launching
        // intent switch the fragment into its picking modes.
        val fragment = (supportFragmentManager.findFragmentById(R.id.fragment_holder_init) as ItemsFragment).apply {
            setRingtoneMode(intent.action == RingtoneManager.ACTION_RINGTONE_PICKER)
            setPickMode(intent.action == Intent.ACTION_GET_CONTENT)
            setMultiSelect(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        }

        itemsFragment = fragment

        // If an interstitial is loaded it is shown; otherwise MainActivity starts at once. The
        // listener attached on each click reloads the interstitial and starts MainActivity when
        // the ad closes.
        findViewById<Button>(R.id.openMainBtn).setOnClickListener {
            val interstitial = AdManager.getInterstitialAd()
            if(interstitial.isLoaded()){
                AdManager.showInterstitialAd(this)
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
            interstitial.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    AdManager.loadInterstitialAd(this@InitialActivity)
                    val intent = Intent(this@InitialActivity, MainActivity::class.java)
                    startActivity(intent)
                } })
        }

        // Used MB is total minus free for each volume; for example, 64000 total and 24000 free
        // gives slices of 40000 used and 24000 free. Any exception while reading sizes or drawing
        // restarts MainActivity as a new, cleared task and logs the message.
        try {
            val internalUsed = DeviceStorageInfo(this).getTotalInternalMb() - DeviceStorageInfo(this).getFreeInternalMb()
            val externalUsed = DeviceStorageInfo(this).getTotalExternalMb() - DeviceStorageInfo(this).getFreeExternalMb()
            val internalGraph = mapOf(
                "MB Used" to internalUsed.toFloat(),
                "MB Free" to (DeviceStorageInfo(this).getFreeInternalMb()).toFloat()
            )
            val inPieChart = findViewById<PieChart>(R.id.pieInternal)
            setupPieChart(internalGraph, inPieChart, "Internal\nStorage")

            val externalGraph = mapOf(
                "MB Used" to externalUsed.toFloat(),
                "MB Free" to (DeviceStorageInfo(this).getFreeExternalMb()).toFloat()
            )
            val exPieChart = findViewById<PieChart>(R.id.pieExternal)
            setupPieChart(externalGraph, exPieChart, "External\nStorage")

        } catch (e: Exception) {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            Log.d("InitialActivity", "${e.message}")
        }

        initAdConsent()
    }

    /**
     * Sets a rotatable chart with a 40-radius hole, no translucent ring, slice labels, the title
     * in the centre and no description text.
     */
    private fun setupPieChart(data: Map<String, Float>, pieChart: PieChart, title: String) {
        pieChart.isRotationEnabled = true
        pieChart.holeRadius = 40f
        pieChart.transparentCircleAlpha = 0
        pieChart.setDrawEntryLabels(true)
        pieChart.centerText = title
        pieChart.description.isEnabled = false

        // Call the function to fill the chart
        fillPieChart(data, pieChart)
    }

    /**
     * mapOf keeps insertion order, so "MB Used" becomes the first entry and takes the first
     * colour, and "MB Free" takes the second.
     */
    private fun fillPieChart(data: Map<String, Float>, pieChart: PieChart) {
        val entries = ArrayList<PieEntry>()
        for ((label, value) in data) {
            entries.add(PieEntry(value, label))
        }

        val pieDataSet = PieDataSet(entries, "")
        pieDataSet.setDrawIcons(false)
        pieDataSet.setSliceSpace(3f)
        pieDataSet.setValueTextSize(12f)
        pieDataSet.setValueTextColor(Color.WHITE)
        val colors = ArrayList<Int>()
        colors.add(Color.parseColor("#bd0023"))
        colors.add(Color.parseColor("#066929"))
        pieDataSet.setColors(colors)
        val legend = pieChart.legend
        legend.form = Legend.LegendForm.CIRCLE

        val pieData = PieData(pieDataSet)
        pieData.setValueFormatter(PercentFormatter(pieChart))
        pieChart.data = pieData
        // Clears any selected slice before invalidate redraws the chart with the new data.
        pieChart.highlightValues(null)
        pieChart.invalidate()
    }

    /**
     * checkUsbStorage runs whether or not permission 2 is granted, since it checks the permission
     * itself. On denial the activity shows a toast and closes.
     */
    private fun requestStoragePermission() {
        requestPermission(2) {
            checkUsbStorage()
            if (it) {
                handleIntent()
            } else {
                toast(R.string.no_storage_permissions)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // One or no breadcrumb means the browser is at its root.
        if (itemsFragment.mView.findViewById<Breadcrumbs>(R.id.breadcrumbs).childCount <= 1) {
            if (!backPressedOnce) {
                backPressedOnce = true
                Toast.makeText(this, R.string.press_back_again, Toast.LENGTH_SHORT).show()
                // Clears the flag after backExitDelay, so a second press later than that shows the
                // toast again instead of exiting.
                Handler().postDelayed({ backPressedOnce = false }, backExitDelay.toLong())
            } else {
                finish()
            }
        } else {
            // Removes the last crumb and loads the path of the new last one, without adding it to
            // history.
            itemsFragment.mView.findViewById<Breadcrumbs>(R.id.breadcrumbs).removeBreadcrumb()
            loadFolder(itemsFragment.mView.findViewById<Breadcrumbs>(R.id.breadcrumbs).lastItem.path)
        }
    }

    override fun onResume() {
        super.onResume()
        // Requests a fresh interstitial each time the activity returns to the foreground, so one
        // may be loaded when the button is pressed.
        AdManager.resumeAds(this)
        AdManager.loadInterstitialAd(this)
    }
}
