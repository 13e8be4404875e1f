package com.dalrivik.filemanagerplus

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.app.AppOpsManager
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbDevice
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.StatFs
import android.os.UserHandle
import android.provider.DocumentsContract
import android.widget.ListView
import com.dalrivik.commons.views.Breadcrumbs
import com.dalrivik.filemanagerplus.activity.InitialActivity
import com.dalrivik.filemanagerplus.activity.MainActivity
import com.dalrivik.filemanagerplus.extensions.AppSettings
import com.github.mikephil.charting.charts.PieChart
import com.google.android.gms.ads.AdView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration

@Implements(StatFs::class)
class UnreadableStatFs {
    @Implementation
    fun __constructor__(path: String): Unit = throw IllegalArgumentException(path)
}

@RunWith(RobolectricTestRunner::class)
class InitialActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val root = Environment.getExternalStorageDirectory()
    private val settings = AppSettings.getInstance(app)
    private val top = listOf("docs/", "b.txt")

    init {
        ShadowEnvironment.addExternalDir("external")
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        File(root, "docs").mkdirs()
        File(root, "docs/a.txt").writeText("a")
        File(root, "b.txt").writeText("b")
    }

    private fun start(intent: Intent = Intent()) = Robolectric.buildActivity(InitialActivity::class.java, intent).setup().get()

    private fun list(activity: Activity) = activity.findViewById<ListView>(R.id.items_list)

    private fun names(activity: Activity) = list(activity).run { (0 until count).map { getItemAtPosition(it) } }

    private fun tap(activity: Activity, name: String) = list(activity).performItemClick(null, names(activity).indexOf(name), 0)

    private fun uri(name: String) = Uri.fromFile(File(root, name))

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    // Idles the main looper until the start's worker threads have posted their work, for 2 s at most.
    private fun waitFor(done: () -> Boolean) = repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(20) }

    private fun answer(button: Int) = dialog()!!.getButton(button).performClick().also { waitFor { true } }

    private fun volume(path: String) = shadowOf(app.getSystemService(android.os.storage.StorageManager::class.java)).addStorageVolume(
        StorageVolumeBuilder(path, File(path), path, UserHandle.SYSTEM, "mounted").setIsPrimary(path == root.path).setIsRemovable(path != root.path).build())

    private fun attachUsb() = shadowOf(app.getSystemService(android.hardware.usb.UsbManager::class.java)).addOrUpdateUsbDevice(
        UsbDevice.Builder("usb", 1, 2, 8, 6, 80, "", "", "1", arrayOf(), null, false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String) = "1" }), true)

    @Test
    fun startListsDefaultFolderAndLoadsBanner() {
        val activity = start()
        assertEquals(top, names(activity))
        assertEquals(1, activity.findViewById<Breadcrumbs>(R.id.breadcrumbs).childCount)
        assertNotNull(activity.findViewById<AdView>(R.id.initial_adView).request)
    }

    @Test
    fun refusedPermissionOrAccessCloses() {
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE)
        val activity = start()
        activity.onRequestPermissionsResult(2, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(-1))
        assertTrue(activity.isFinishing && ShadowToast.showedToast("No storage permissions"))
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        assertTrue(start().isFinishing)
    }

    @Test
    fun chartsShowUsedAndFreeShares() {
        ShadowStatFs.registerStats(root, 64000 * 256, 0, 20000 * 256)
        val data = start().findViewById<PieChart>(R.id.pieExternal).data!!
        val slices = data.dataSet.entries.map { "${it.label} ${it.value} ${data.formatter!!.getFormattedValue(it.value)}" }
        assertEquals(listOf("MB Used 44000.0 68.8 %", "MB Free 20000.0 31.3 %"), slices)
    }

    @Test
    @Config(shadows = [UnreadableStatFs::class])
    fun unreadableSizesOpenMainActivityInFreshTask() {
        val intent = shadowOf(start()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
    }

    @Test
    fun browseThenBackUpAndTwiceWithinFiveSecondsToClose() {
        val activity = start()
        tap(activity, "docs/")
        assertEquals(listOf("a.txt"), names(activity))
        assertEquals(setOf("$root/docs"), settings.getRecentPaths())
        tap(activity, "a.txt")
        assertEquals(uri("docs/a.txt"), shadowOf(activity).nextStartedActivity.data)
        activity.onBackPressed()
        assertEquals(top, names(activity))
        activity.onBackPressed()
        assertTrue(ShadowToast.showedToast("Press back again to exit"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun viewedFileShowsItsFolderAndOpens() {
        val activity = start(Intent(Intent.ACTION_VIEW, uri("docs/a.txt")))
        assertEquals(listOf("a.txt"), names(activity))
        assertEquals(uri("docs/a.txt"), shadowOf(activity).nextStartedActivity.data)
        assertEquals(top, names(start(Intent(Intent.ACTION_VIEW, Uri.parse("content://none/x")))))
    }

    @Test
    fun pickersReturnTappedFile() {
        File(root, "c.txt").writeText("c")
        val activity = start(Intent(Intent.ACTION_GET_CONTENT).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true))
        list(activity).run { onItemLongClickListener.onItemLongClick(this, null, 2, 0) }
        tap(activity, "b.txt")
        val clip = shadowOf(activity).resultIntent.clipData!!
        assertEquals(listOf(uri("b.txt"), uri("c.txt")), (0..1).map { clip.getItemAt(it).uri })
        val ringtone = start(Intent(RingtoneManager.ACTION_RINGTONE_PICKER))
        tap(ringtone, "b.txt")
        assertEquals(uri("b.txt"), shadowOf(ringtone).resultIntent.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI))
    }

    @Test
    fun openMainButtonOpensMainBrowser() {
        val activity = start()
        activity.findViewById<android.view.View>(R.id.openMainBtn).performClick()
        assertEquals(top, names(Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()))
    }

    @Test
    fun consentAskedOnFreshStartAndKept() {
        start()
        waitFor { dialog() != null }
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(settings.isConsentUndecided())
        ShadowAlertDialog.reset()
        start()
        waitFor { false }
        assertNull(dialog())
    }

    @Test
    fun noUsbVolumeAsksOnceForDriveRoot() {
        settings.setConsent(true)
        attachUsb()
        val activity = start()
        waitFor { dialog() != null }
        answer(AlertDialog.BUTTON_POSITIVE)
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        val tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1234-5678:")
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(tree))
        assertEquals("/storage/1234-5678", settings.getUsbPath())
        ShadowAlertDialog.reset()
        start()
        waitFor { false }
        assertNull(dialog())
    }

    @Test
    fun startDropsMissingRecentsAndKeepsUsbVolume() {
        listOf(root.path, "/storage/SD", "/storage/USB").forEach { volume(it) }
        attachUsb()
        val kept = setOf("$root/docs", "/storage/SD/x")
        (kept + "$root/gone").forEach { settings.addRecent(it) }
        start()
        waitFor { settings.getRecentPaths() == kept && settings.getUsbPath() != "" }
        assertEquals(kept, settings.getRecentPaths())
        assertEquals("/storage/USB", settings.getUsbPath())
    }
}
