/*
 * Robolectric tests that drive InitialActivity: browsing, opening files, back-to-exit, refused
 * permission or access, the storage chart, view, pick and ringtone intents, and start-up consent,
 * recents cleanup and USB detection. Each test instance first builds docs/a.txt and b.txt under
 * external storage and grants write permission. The helpers read list rows as their displayed
 * strings and tap rows by name.
 */
package com.dalrivik.filemanagerplus

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.*
import android.content.Intent
import android.hardware.usb.*
import android.media.RingtoneManager.*
import android.net.Uri
import android.os.*
import android.os.storage.StorageManager
import android.widget.ListView
import com.dalrivik.filemanagerplus.activity.*
import com.dalrivik.filemanagerplus.extensions.AppSettings
import com.github.mikephil.charting.charts.PieChart
import com.google.android.gms.ads.AdView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InitialActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val root = Environment.getExternalStorageDirectory()
    private val settings = AppSettings.getInstance(app)
    /**
     * The expected root listing as displayed: folders first, with a trailing slash.
     */
    private val top = listOf("docs/", "b.txt")

    init {
        ShadowEnvironment.addExternalDir("external")
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        File(root, "docs").mkdirs()
        File(root, "docs/a.txt").writeText("a")
        File(root, "b.txt").writeText("b")
    }

    /**
     * setup runs create, start and resume, so the activity is ready to tap.
     */
    private fun start(intent: Intent = Intent()) = Robolectric.buildActivity(InitialActivity::class.java, intent).setup().get()

    private val Activity.list get() = findViewById<ListView>(R.id.items_list)

    /**
     * Rows are the adapter's strings, exactly as shown.
     */
    private val Activity.names get() = list.run { (0 until count).map { getItemAtPosition(it) } }

    /**
     * A name that is not listed gives index -1.
     */
    private fun Activity.tap(name: String) = list.performItemClick(null, names.indexOf(name), 0)

    /**
     * nextStartedActivity removes the intent from Robolectric's queue, so each read takes the next
     * started activity.
     */
    private val Activity.started get() = shadowOf(this).nextStartedActivity

    private fun uri(name: String) = Uri.fromFile(File(root, name))

    /**
     * Idles the main looper up to 100 times, 20 ms apart, and returns early once done holds. It
     * never fails on its own, so the assertion that follows does the checking.
     */
    private fun waitFor(done: () -> Boolean) = repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(20) }

    @Test
    fun startBrowseOpenMainAndBack() = with(start()) {
        assertNotNull(findViewById<AdView>(R.id.initial_adView).request)
        tap("docs/")
        // Entering docs lists its file and records docs as the only recent path.
        assertEquals(listOf("a.txt") to setOf("$root/docs"), names to settings.getRecentPaths())
        tap("a.txt")
        assertEquals(uri("docs/a.txt"), started.data)
        // At depth, back returns to the parent folder instead of exiting.
        onBackPressed()
        assertEquals(top, names)
        findViewById<android.view.View>(R.id.openMainBtn).performClick()
        // The intent fired by openMainBtn builds a MainActivity that lists the same root.
        assertEquals(top, Robolectric.buildActivity(MainActivity::class.java, started).setup().get().names)
        // At the root, the first back only shows a toast and the second back finishes.
        onBackPressed()
        assertTrue(ShadowToast.showedToast("Press back again to exit") && !isFinishing)
        onBackPressed()
        assertTrue(isFinishing)
    }

    @Test
    fun refusedPermissionOrAccessCloses() {
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE)
        with(start()) {
            // Request code 2 with -1 (PERMISSION_DENIED) must close the activity with a toast.
            onRequestPermissionsResult(2, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(-1))
            assertTrue(isFinishing && ShadowToast.showedToast("No storage permissions"))
        }
        // With the manage-external-storage op errored, start finishes right away.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        assertTrue(start().isFinishing)
    }

    @Test
    fun chartsShowUsedAndFreeShares() {
        // ShadowStatFs uses 4096-byte blocks, so 256 blocks make 1 MB. That gives 64000 MB total
        // and 20000 MB available, so used is 44000 MB: 68.75% and 31.25%, which %.1f prints as
        // 68.8 and 31.3.
        ShadowStatFs.registerStats(root, 64000 * 256, 0, 20000 * 256)
        val data = start().findViewById<PieChart>(R.id.pieExternal).data!!
        val slices = data.dataSet.entries.map { "${it.label} ${it.value} ${data.formatter!!.getFormattedValue(it.value)}" }
        assertEquals(listOf("MB Used 44000.0 68.8 %", "MB Free 20000.0 31.3 %"), slices)
    }

    @Test
    fun otherAppsViewAndPickFiles() {
        // Every resolver query gets this cursor, so any content URI resolves through _data to
        // docs/a.txt.
        shadowOf(app.contentResolver).setCursor(RoboCursor().apply { setColumnNames(listOf("_data")); setResults(arrayOf(arrayOf("$root/docs/a.txt"))) })
        for (data in listOf(uri("docs/a.txt"), Uri.parse("content://f/1")))
            // A file URI and a content URI both show the containing folder and pass the file on to
            // a viewer.
            with(start(Intent(Intent.ACTION_VIEW, data))) { assertEquals(listOf("a.txt") to uri("docs/a.txt"), names to started.data) }
        File(root, "c.txt").writeText("c")
        with(start(Intent(Intent.ACTION_GET_CONTENT).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true))) {
            // Row 2 is c.txt, after docs/ and b.txt. Long-pressing it checks it, then tapping
            // b.txt must return b.txt first and c.txt second.
            list.onItemLongClickListener.onItemLongClick(list, null, 2, 0)
            tap("b.txt")
            val clip = shadowOf(this).resultIntent.clipData!!
            assertEquals(listOf(uri("b.txt"), uri("c.txt")), (0..1).map { clip.getItemAt(it).uri })
        }
        // In ringtone mode, tapping returns the file as the picked-ringtone extra.
        with(start(Intent(ACTION_RINGTONE_PICKER))) {
            tap("b.txt")
            assertEquals(uri("b.txt"), shadowOf(this).resultIntent.getParcelableExtra<Uri>(EXTRA_RINGTONE_PICKED_URI))
        }
    }

    @Test
    fun startAsksConsentDropsMissingRecentsAndFindsUsbVolume() {
        // Two removable volumes plus one attached USB device. The test expects /storage/USB to end
        // up as the USB path and the check flag to be set.
        for (path in listOf("/storage/SD", "/storage/USB")) shadowOf(app.getSystemService(StorageManager::class.java))
            .addStorageVolume(StorageVolumeBuilder(path, File(path), path, UserHandle.SYSTEM, "mounted").setIsRemovable(true).build())
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(
            Shadow.newInstanceOf(UsbDevice::class.java).also { ReflectionHelpers.setField(it, "mName", "usb") }, true)
        // The test expects the nonexistent $root/gone to be dropped while docs and the SD path are
        // kept.
        val kept = setOf("$root/docs", "/storage/SD/x")
        (kept + "$root/gone").forEach { settings.addRecent(it) }
        start()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        val state = { settings.run { listOf(isConsentUndecided(), getRecentPaths(), getUsbPath(), isUsbChecked()) } }
        val want = listOf(false, kept, "/storage/USB", true)
        // Polled until the settings match, then asserted, because waitFor itself never fails.
        waitFor { state() == want }
        assertEquals(want, state())
    }
}
