/*
 * Robolectric tests for capturing a target app's actions through the accessibility service,
 * reviewing and saving them in RecordActivity, and listing, renaming and deleting saved
 * recordings. Helpers install a fake target package, seed recordings, turns and tasks with raw
 * SQL, and read tables back as comma-joined rows so results compare against plain strings.
 * captured() builds the package and turns extras that the first test expects the capture to hand
 * to RecordActivity. The saving tests reuse it without running the services.
 */
package `fun`.tooling.ui

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Rect
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityEvent.TYPE_VIEW_CLICKED
import android.view.accessibility.AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED
import android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.data.Recording
import app.data.Turn
import `fun`.tooling.R
import `fun`.tooling.model.AppDatabase
import `fun`.tooling.service.RecordService
import `fun`.tooling.service.ToolingService
import `fun`.tooling.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.concurrent.thread

/**
 * Package of the app being recorded. install() registers it with the label Shop.
 */
private const val P = "com.example.shop"

@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = AppDatabase.getInstance(app)

    /**
     * Runs raw SQL and returns each row as its columns joined with commas, in cursor order.
     */
    private fun rows(sql: String) = db.openHelper.readableDatabase.query(sql).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString(",") { c.getString(it) } else null }.toList()
    }

    /**
     * Registers P with the label Shop, so app lists show it and recordings for it are labelled
     * with that name.
     */
    private fun install() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = P
        applicationInfo = ApplicationInfo().apply { packageName = P; nonLocalizedLabel = "Shop" }
    })

    /**
     * Seeds recording 1 for P and recording 2 for a package that is never installed, plus one turn
     * for recording 1 at (5, 6) and a task for each recording. The turn's first column is its
     * recording id, which the turn queries below filter on. The thread is joined, so the rows
     * exist before any activity reads them.
     */
    private fun seed() = thread {
        db.runInTransaction {
            listOf(
                "INSERT INTO recording VALUES (1, '$P', '签到'), (2, 'com.gone', 'b')",
                "INSERT INTO turn VALUES (1, 0, 1, 'P.Main', 5, 6, '', 0)",
                "INSERT INTO task (packageName, name, recording) VALUES ('$P', '签到', 1), ('com.gone', 'b', 2)"
            ).forEach(db.openHelper.writableDatabase::execSQL)
        }
    }.join()

    /**
     * Two turns as a capture would yield them: a click (type 1, TYPE_VIEW_CLICKED) at (20, 40)
     * with delay 500, then a text change (type 16, TYPE_VIEW_TEXT_CHANGED) of hi.
     */
    private fun captured() = Intent(app, RecordActivity::class.java).putExtra("package", P)
        .putParcelableArrayListExtra("turns", arrayListOf(Turn(0, 0, 1, "P.Main", 20, 40, "", 500), Turn(0, 0, 16, "P.Main", 20, 40, "hi", 0)))

    /**
     * Runs queued main-looper tasks, such as showing a dialog after a menu click.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Clicks save, idles so the name dialog shows, enters name and confirms. It returns the dialog
     * so callers can check whether it stayed open.
     */
    private fun nameDialog(a: RecordActivity, name: String): AlertDialog {
        shadowOf(a).clickMenuItem(R.id.save)
        idle()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        d.findViewById<EditText>(R.id.name)!!.setText(name)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return d
    }

    @Test
    fun launchRecordsOnlyTargetAppUntilNotificationStops() {
        // Marks ToolingService as an enabled accessibility service in secure settings.
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            ComponentName(app, ToolingService::class.java).flattenToString())
        install()
        val addApp = Robolectric.buildActivity(AddAppActivity::class.java).setup()
        val recycler = addApp.get().findViewById<RecyclerView>(R.id.recycler)
        // Only P is installed, so the app list holds a single row.
        waitFor { recycler.childCount == 1 }
        // Long-clicking the app starts RecordService and then ToolingService, which are read back
        // in that order.
        recycler.getChildAt(0).performLongClick()
        val record = Robolectric.buildService(RecordService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val tooling = Robolectric.buildService(ToolingService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        // Feeds the service an event whose source node spans (10, 20) to (30, 60). Its centre is
        // (20, 40), the point the captured click is expected to record.
        fun send(type: Int, pkg: String = P, cls: String = "", text: String = "") = tooling.onAccessibilityEvent(
            AccessibilityEvent.obtain(type).also {
                it.packageName = pkg
                it.className = cls
                it.text.add(text)
                shadowOf(it).setSourceNode(AccessibilityNodeInfo.obtain().apply { setBoundsInScreen(Rect(10, 20, 30, 60)) })
            })
        send(TYPE_WINDOW_STATE_CHANGED, cls = "P.Main")
        // Advancing the clock 500 ms before the click matches the delay of 500 expected on the
        // first turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        send(TYPE_VIEW_CLICKED)
        // Events from another package add no turn, and the text change that follows still records
        // page P.Main.
        send(TYPE_WINDOW_STATE_CHANGED, "com.other", "Other")
        send(TYPE_VIEW_CLICKED, "com.other")
        send(TYPE_VIEW_TEXT_CHANGED, text = "hi")
        // Sending the foreground notification's content intent back to RecordService ends
        // recording and launches RecordActivity, so the click after it is not recorded.
        record.withIntent(shadowOf(shadowOf(record.get()).lastForegroundNotification.contentIntent).savedIntent).startCommand(0, 2)
        send(TYPE_VIEW_CLICKED)
        // Only the first click and the text change were kept.
        assertEquals(2, RecordService.turns.size)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(P, opened.getStringExtra("package"))
        assertEquals(captured().getParcelableArrayListExtra<Turn>("turns"), opened.getParcelableArrayListExtra<Turn>("turns"))
        val steps = Robolectric.buildActivity(RecordActivity::class.java, opened).setup().get().findViewById<ListView>(R.id.steps)
        // Steps are rendered from the turns: the click as its point and the text change as its
        // text.
        assertEquals(listOf("点击 (20, 40)", "输入：hi"), List(steps.adapter.count) { steps.adapter.getItem(it) })
        addApp.pause().stop().destroy() // left open, it would go on observing the shared live data
    }

    @Test
    fun saveRefusesBlankNameThenStoresRecordingWithTurns() {
        val a = Robolectric.buildActivity(RecordActivity::class.java, captured()).setup().get()
        // A blank name, here a single space, is refused with a toast, and the dialog stays open.
        val d = nameDialog(a, " ")
        assertEquals(a.getString(R.string.name_blank), ShadowToast.getTextOfLatestToast())
        assertTrue(d.isShowing)
        d.findViewById<EditText>(R.id.name)!!.setText("签到")
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { a.isFinishing }
        // One recording row for P, with both turns stored under its id in captured order 0 and 1.
        assertEquals(listOf("$P,签到"), rows("SELECT package, name FROM recording"))
        assertEquals(listOf("0,1,P.Main,20,40,,500", "1,16,P.Main,20,40,hi,0"),
            rows("SELECT `order`, type, page, x, y, text, delay FROM turn WHERE id = (SELECT id FROM recording)"))
    }

    @Test
    fun unsavedExitAsksUntilConfirmed() {
        val a = Robolectric.buildActivity(RecordActivity::class.java, captured()).setup().get()
        a.onBackPressedDispatcher.onBackPressed()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        // Declining keeps the activity open and clears unsavedDialogShown, so the next back press
        // asks again with a new dialog.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(a.isFinishing || a.unsavedDialogShown)
        a.onBackPressedDispatcher.onBackPressed()
        assertNotSame(d, ShadowDialog.getLatestDialog())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(a.isFinishing)
        // Confirming exits without storing anything.
        assertEquals(listOf<String>(), rows("SELECT id FROM recording"))
    }

    @Test
    fun recordingsRowOpensTurnsAndDeleteCascades() {
        install()
        seed()
        // Reaches the recordings list the way a user does: MainActivity's menu, then the
        // MineActivity row.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.mine)
        val mine = Robolectric.buildActivity(MineActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        mine.findViewById<View>(R.id.recordings).performClick()
        val list = Robolectric.buildActivity(RecordingsActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        waitFor { recycler.childCount == 2 }
        // Recordings for installed packages carry the app label, and the uninstalled com.gone gets
        // a different prefix.
        assertEquals(listOf("Shop：签到", "已卸载：b"), List(2) { recycler.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() })
        recycler.getChildAt(0).performClick()
        val steps = Robolectric.buildActivity(RecordActivity::class.java, shadowOf(list).nextStartedActivity).setup().get().findViewById<ListView>(R.id.steps)
        // The turns load asynchronously, so the test waits for the seeded one.
        waitFor { steps.adapter?.count == 1 }
        assertEquals("点击 (5, 6)", steps.adapter.getItem(0))
        // Deleting recording 1 must remove its turn and leave no task pointing at it, so
        // group_concat yields only 2.
        recycler.getChildAt(0).findViewById<View>(R.id.delete).performClick()
        waitFor { recycler.childCount == 1 }
        assertEquals(listOf("0,2"), rows("SELECT (SELECT count(*) FROM turn), (SELECT group_concat(recording) FROM task)"))
    }

    @Test
    fun renameRenamesSavedRecordingAndItsTasks() {
        seed()
        // Opened with a saved recording in extra r, the screen shows that recording's name as its
        // title.
        val a = Robolectric.buildActivity(RecordActivity::class.java,
            Intent(app, RecordActivity::class.java).putExtra("r", Recording(1, P, "签到"))).setup().get()
        val toolbar = a.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("签到", toolbar.title)
        nameDialog(a, "打卡")
        // Renaming updates the recording and the task that carries its name, and leaves task b
        // untouched.
        waitFor { rows("SELECT name FROM task ORDER BY id") == listOf("打卡", "b") }
        assertEquals(listOf("打卡"), rows("SELECT name FROM recording WHERE id = 1"))
        assertEquals("打卡", toolbar.title)
        // After a rename, back closes the screen without an unsaved prompt.
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
