/*
 * Tests the screen for picking apps and their recordings as launcher tasks. Each test seeds
 * recordings, tasks and installed packages, opens AddAppActivity from MainActivity's add menu, and
 * checks the list, dialogs, snackbar and started services. Shared state is reset around every
 * test: the first-visit flag and cached labels before it, and every opened activity after it,
 * because the live data they observe outlives a test. open waits until the pending tasks and the
 * laid-out cells match before returning.
 */
package `fun`.tooling.ui

import android.content.*
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.Settings
import android.provider.Settings.Secure
import android.view.View
import android.webkit.WebView
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.data.*
import app.data.DatabaseLiveData.*
import app.guide.PackageLabels
import `fun`.tooling.R
import `fun`.tooling.model.AppDatabase
import `fun`.tooling.waitFor
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import kotlin.concurrent.thread
import com.google.android.material.R.id.snackbar_action
import com.google.android.material.R.id.snackbar_text

@RunWith(RobolectricTestRunner::class)
class AddAppActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = AppDatabase.getInstance(app)
    private lateinit var launcherScreen: ActivityController<MainActivity>
    private val main get() = launcherScreen.get()
    private val pm get() = shadowOf(app.packageManager)
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun reset() {
        // With "new" false the first-visit notice does not show; the notice test clears the
        // preferences to get it.
        app.getSharedPreferences("pref", 0).edit().putBoolean("new", false).commit()
        PackageLabels.tasksByPkgName.clear()
        val o = Observer<Any> {}
        recordings.observeForever(o)
        tasks.observeForever(o)
        // Waits until both live data report the tables TestApp cleared, so no old rows reach the
        // next screen.
        waitFor { recordings.value?.isEmpty() == true && tasks.value?.isEmpty() == true }
        recordings.removeObserver(o)
        tasks.removeObserver(o)
    }

    // An activity left open would go on observing the shared live data in the next test.
    @After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    /**
     * Installs each package with its label and flags; a system flag keeps the app out of the list.
     */
    private fun install(vararg apps: Pair<String, String>, flags: Int = 0) = apps.forEach { (pkg, label) ->
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().also { it.packageName = pkg; it.nonLocalizedLabel = label; it.flags = flags }
        })
    }
    private fun snack(a: AddAppActivity) = a.findViewById<TextView>(snackbar_text)?.text?.toString()

    /**
     * Inserts tasks and recordings in one transaction on a joined worker thread.
     */
    private fun save(vararg rows: Any) = thread {
        db.runInTransaction { rows.forEach { if (it is Task) (db.taskDao as TaskDaoImpl).__insertionAdapterOfTask.insert(it) else (db.recordingDao as RecordingDaoImpl).__insertionAdapterOfRecording.insert(it as Recording) } }
    }.join()

    private fun open(recordings: Int = 0): AddAppActivity {
        launcherScreen = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }
        shadowOf(main).clickMenuItem(R.id.add)
        val a = Robolectric.buildActivity(AddAppActivity::class.java, shadowOf(main).nextStartedActivity).also { opened += it }.setup().get()
        // recordings is the expected number of pending tasks. Waiting for it, and for every
        // adapter item to be laid out, keeps the later reads stable.
        waitFor { PackageLabels.pendingTasks.size == recordings && items(a).size == a.adapter.itemCount }
        return a
    }

    private fun launcher() = main.findViewById<ListView>(R.id.list).adapter.let { l -> (0 until l.count).map { l.getItem(it) } }
    private fun items(a: AddAppActivity) = a.findViewById<RecyclerView>(R.id.recycler).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
    private fun item(a: AddAppActivity, pkg: String) = items(a).first { it.tag == pkg }
    private fun task(pkg: String, pos: Int?, name: String, rec: Int?) = Task(0, pkg, pos, name, rec, ArrayList(), 0)
    /**
     * Advances the main looper's clock by s seconds and runs whatever falls due.
     */
    private fun idle(s: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun listsUserAppsSupportedFirstByPackage() {
        save(Recording(1, "d.x", "D1"), Recording(2, "c.b", "C1"))
        install("c.b" to "Yc", "a.z" to "Wa", "d.x" to "Xd", "b.y" to "Vb")
        install("s.s" to "Sys", flags = ApplicationInfo.FLAG_SYSTEM)
        val icon = ColorDrawable()
        pm.setApplicationIcon("a.z", icon)
        val v = items(open(2))
        // The two apps with recordings come first, and each group is sorted by package. The
        // labels, Yc Xd Wa Vb, run in reverse letter order, showing that labels are not the sort
        // key.
        assertEquals(listOf("c.b", "d.x", "a.z", "b.y"), v.map { it.tag })
        assertEquals(listOf("Yc", "Xd", "Wa", "Vb"), v.map { it.findViewById<TextView>(R.id.name).text.toString() })
        // Only apps with recordings show the check mark.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), v.map { it.findViewById<View>(R.id.check).visibility })
        assertSame(icon, v[2].findViewById<ImageView>(R.id.icon).drawable)
        assertNull(v[0].rootView.findViewById(snackbar_text))
        // A middle cell's offsets do not depend on which cell was measured before it.
        val r = v[0].parent as RecyclerView
        // Computes offsets for each given cell in order and returns the last one's.
        fun offsets(vararg order: Int) = order.map { i -> Rect().also { r.getItemDecorationAt(0).getItemOffsets(it, v[i], r, RecyclerView.State()) } }.last()
        assertEquals(offsets(0, 1), offsets(2, 1))
        // Cell 0's right offset plus cell 1's left offset adds up to one grid spacing.
        assertEquals(app.resources.getDimensionPixelSize(R.dimen.grid_spacing), offsets(0).right + offsets(2, 1).left)
    }

    @Test
    fun fewAppsAskForPermissionUntilOk() {
        install("a.a" to "A", "b.b" to "B", "c.c" to "C")
        val a = open()
        // After 60 seconds with three apps installed, the permission snackbar is up; its action
        // dismisses it within 5 seconds.
        idle(60)
        assertEquals(a.getString(R.string.permission), snack(a))
        a.findViewById<View>(snackbar_action).performClick()
        idle(5)
        assertNull(snack(a))
    }

    @Test
    fun searchFiltersLabelsIgnoringCase() {
        install("a.a" to "Maps", "b.b" to "Mail", "c.c" to "Notes", "d.d" to "Camera")
        val a = open()
        val s = a.findViewById<EditText>(R.id.search)
        fun shown(q: String) = s.setText(q).let { a.adapter.shownApps.map { it.packageName } }
        assertEquals(View.VISIBLE, s.visibility)
        // Matching is a case-insensitive substring of the label: "mA" finds Maps and Mail, "ERA"
        // finds Camera, and a blank query shows all apps.
        assertEquals(listOf("a.a", "b.b"), shown("mA"))
        assertEquals(listOf("d.d"), shown("ERA"))
        assertEquals(emptyList<String>(), shown("xyz"))
        assertEquals(listOf("a.a", "b.b", "c.c", "d.d"), shown("  "))
    }

    @Test
    fun noticeOnFirstVisitOnlyOpensMarket() {
        app.getSharedPreferences("pref", 0).edit().clear().commit()
        val a = open()
        val d = dialog()
        // OK on the notice opens the market page for this app, and a second visit shows no new
        // dialog.
        d.getButton(BUTTON_POSITIVE).performClick()
        idle()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("market://details?id=fun.tooling", i.dataString)
        open()
        assertSame(d, dialog())
    }

    @Test
    fun helpOpensWebPageWithTitle() {
        val a = open()
        shadowOf(a).clickMenuItem(R.id.help)
        // The help item starts WebActivity with the help title and page.
        val w = Robolectric.buildActivity(WebActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals(a.getString(R.string.recording_help), w.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("https://app.example/recording", shadowOf(w.findViewById<WebView>(R.id.web)).lastLoadedUrl)
    }

    @Test
    fun dialogPrechecksByPositionOrRecording() {
        save(Recording(1, "a.a", "A1"), Recording(2, "a.a", "A2"), Recording(3, "a.a", "A3"), Recording(4, "b.b", "B1"),
            task("a.a", 2, "A3", null), task("a.a", null, "A2", 2), task("b.b", 0, "B1", null))
        install("a.a" to "A")
        // Four recordings are pending here, three of them for a.a, and the launcher shows three
        // tasks.
        val a = open(4)
        waitFor { launcher().size == 3 }
        item(a, "a.a").performClick()
        idle()
        val l = dialog().listView
        // A1 stays clear. A2 is checked through its task's recording 2, and A3 through the task at
        // position 2, which is the third item.
        assertEquals(listOf(false, true, true), (0..2).map { l.isItemChecked(it) })
    }

    @Test
    fun okReplacesTasksOnceForLauncher() {
        save(Recording(1, "a.a", "A1"), Recording(2, "a.a", "A2"), task("a.a", null, "A1", 1), task("z.z", 0, "Z", null))
        install("a.a" to "A")
        val a = open(2)
        waitFor { launcher() == listOf("A1", "Z") }
        launcherScreen.pause().stop() // Add app covers the launcher, as on a device
        item(a, "a.a").performClick()
        idle()
        val d = dialog()
        val l = d.listView
        // Unchecks A1, which its task had checked, and checks A2, so OK should leave the tasks A2
        // and Z.
        l.performItemClick(l.getChildAt(0), 0, 0)
        l.performItemClick(l.getChildAt(1), 1, 1)
        d.getButton(BUTTON_POSITIVE).performClick()
        waitFor { tasks.value?.map { it.name } == listOf("A2", "Z") }
        // Tapping the app again on the same visit shows the saved choice, and OK keeps it.
        item(a, "a.a").performClick()
        idle()
        val again = dialog()
        assertEquals(listOf(false, true), (0..1).map { again.listView.isItemChecked(it) })
        // Threads started after this snapshot carry the writes from the next clicks; they are
        // joined before the rows are counted.
        val old = Thread.getAllStackTraces().keys
        again.getButton(BUTTON_POSITIVE).performClick()
        // The first dialog is clicked again with A1 toggled. The count of 2 and the launcher list
        // show that neither this click nor the repeated OK changed the tasks.
        l.performItemClick(l.getChildAt(0), 0, 0)
        d.getButton(BUTTON_POSITIVE).performClick()
        idle()
        (Thread.getAllStackTraces().keys - old).forEach { it.join(5000) }
        var n = 0
        thread { n = db.query("SELECT * FROM task", null).use { it.count } }.join()
        assertEquals(2, n)
        // The launcher refreshes its list once it resumes.
        launcherScreen.restart().resume()
        waitFor { launcher() == listOf("A2", "Z") }
    }

    /**
     * Expects two started services in order: RecordService with action start, the package and the
     * label, then ToolingService with action record and the package, followed by the app's
     * launcher activity.
     */
    private fun started(a: AddAppActivity) = shadowOf(a).run {
        val s = nextStartedService
        val t = nextStartedService
        assertEquals(listOf(".service.RecordService", "start", "a.a", "Shop", ".service.ToolingService", "record", "a.a", "a.a.Main"),
            listOf(s.component?.shortClassName, s.action, s.getStringExtra("package"), s.getStringExtra("name"),
                t.component?.shortClassName, t.action, t.getStringExtra("package"), nextStartedActivity.component?.className))
    }

    private fun accessibility(on: Int, services: String) = app.contentResolver.let {
        // Writes the two secure settings that the screen's accessibility check reads; services is
        // a colon-separated list of components.
        Secure.putInt(it, Secure.ACCESSIBILITY_ENABLED, on)
        Secure.putString(it, Secure.ENABLED_ACCESSIBILITY_SERVICES, services)
    }

    private val ours = "fun.tooling/fun.tooling.service.ToolingService"

    @Test
    fun unsupportedAppRecordsFromSnackbarOrLongPress() {
        // Accessibility is on, and our service is second in the list.
        accessibility(1, "x.y/x.y.Other:$ours")
        install("a.a" to "Shop")
        val c = ComponentName("a.a", "a.a.Main")
        pm.addActivityIfNotPresent(c)
        pm.addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val a = open()
        item(a, "a.a").performClick()
        idle()
        // Tapping an app without recordings only shows the not-supported snackbar and starts
        // nothing.
        assertEquals(a.getString(R.string.not_support, "Shop"), snack(a))
        assertNull(shadowOf(a).nextStartedService)
        a.findViewById<View>(snackbar_action).performClick()
        // The snackbar action and a long press both start recording the same way.
        started(a)
        item(a, "a.a").performLongClick()
        started(a)
    }

    @Test
    fun withoutAccessibilityAsksAndStartsNothing() {
        install("a.a" to "Shop")
        val a = open()
        // Accessibility off, or on without our service, both count as disabled.
        for ((on, services) in listOf(0 to ours, 1 to "x.y/x.y.Other")) {
            accessibility(on, services)
            item(a, "a.a").performLongClick()
            idle()
            // The dialog's OK opens accessibility settings, and nothing else starts.
            dialog().getButton(BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).nextStartedActivity.action)
            assertNull(shadowOf(a).nextStartedService)
            assertNull(shadowOf(a).nextStartedActivity)
        }
    }
}
