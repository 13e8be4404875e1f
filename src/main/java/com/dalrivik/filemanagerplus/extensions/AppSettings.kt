/*
 * Typed access to the "settings" shared preferences: recent paths, last run time, consent, and the
 * USB root path and its check flag. Each getInstance call builds a new wrapper, but every wrapper
 * reads and writes the same preferences file.
 */
package com.dalrivik.filemanagerplus.extensions

import android.content.Context
import com.commons.core.extensions.getInternalStoragePath

class AppSettings private constructor(private val context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun getDefaultPath() = context.getInternalStoragePath()

    /**
     * A set that was never stored reads as empty.
     */
    fun getRecentPaths() = prefs.getStringSet("recent_paths", null).orEmpty()

    /**
     * Stores a new set instead of changing the stored one. Adding a path that is already there
     * leaves the set unchanged, and removing an absent path does the same.
     */
    fun addRecent(path: String) = prefs.edit().putStringSet("recent_paths", getRecentPaths() + path).apply()

    fun removeRecent(path: String) = prefs.edit().putStringSet("recent_paths", getRecentPaths() - path).apply()

    fun setLastRun(time: Long) = prefs.edit().putLong("last_run", time).apply()

    fun shouldAskConsent() = prefs.getBoolean("ask_consent", true)

    /**
     * Undecided means the consent key was never written, so setConsent(false) also counts as
     * decided.
     */
    fun isConsentUndecided() = !prefs.contains("consent")

    fun setConsent(given: Boolean) = prefs.edit().putBoolean("consent", given).apply()

    /**
     * An empty string means no USB root has been picked.
     */
    fun getUsbPath() = prefs.getString("usb_path", "")!!

    fun setUsbPath(path: String) = prefs.edit().putString("usb_path", path).apply()

    // One value: USB is looked up until one is found or granted.
    fun setUsbDetected(detected: Boolean) = prefs.edit().putBoolean("usb_checked", detected).apply()

    /**
     * Reads the same usb_checked key that setUsbDetected writes, and gives false until it has been
     * written.
     */
    fun isUsbChecked() = prefs.getBoolean("usb_checked", false)

    companion object {
        fun getInstance(context: Context) = AppSettings(context.applicationContext)
    }
}
