/*
 * Displays a recording as a list of steps and lets the user name it. A saved recording arrives as
 * a Recording in extra "r", and its turns are loaded from the database on a worker thread. A
 * just-captured one arrives with its package and turn list in the extras. Back goes through one
 * dispatcher callback that asks before dropping unsaved turns. The save menu opens a name dialog
 * whose show listener leads to saveRecording, which either inserts the recording and closes or
 * renames it in place.
 */
package `fun`.tooling.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.accessibility.AccessibilityEvent
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.room.RoomSQLiteQuery

import `fun`.tooling.R
import `fun`.tooling.model.AppDatabase

import app.data.Recording
import app.data.Turn
import app.data.TurnDaoImpl
import app.data.TurnQuery
import app.pay.NameDialogShowListener
import app.pay.RecordDismissListener
import app.pay.RecordExitListener
import app.pay.RecordSaveAction
import app.pay.RenameAction

import kotlin.concurrent.thread

/**
 * Shows the steps of a recording: a saved one (extra "r") or one just captured (extras "package"
 * and "turns"), and saves or renames it under a name.
 */
class RecordActivity : AppCompatActivity() {
    /**
     * Package of the recorded app, taken from the saved recording or from the "package" extra.
     */
    @JvmField
    var pName: String = ""

    /**
     * Replaced as a whole, on the UI thread, once the turns are known; for a saved recording it
     * stays empty until the query returns.
     */
    @JvmField
    var turns: ArrayList<Turn> = ArrayList()

    // Set only for a saved recording; saving then renames it.
    @JvmField
    var recording: Recording? = null

    /**
     * Set before the dialog shows, so further back presses while it is up do nothing.
     */
    @JvmField
    var unsavedDialogShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record)
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.record)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        // The toolbar arrow goes through the dispatcher, so it reaches the same callback as system
        // back.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // Registered with this activity as owner, so the callback is dropped when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Only a captured recording that is not saved yet asks before leaving, and the
                // dialog is shown once at a time.
                if (recording != null || turns.isEmpty()) {
                    finish()
                } else if (!unsavedDialogShown) {
                    unsavedDialogShown = true
                    // OK hands over to RecordExitListener and Cancel only dismisses; any
                    // dismissal, by either button or otherwise, reaches RecordDismissListener.
                    AlertDialog.Builder(this@RecordActivity)
                        .setMessage(R.string.record_unsaved)
                        .setPositiveButton(R.string.ok, RecordExitListener(this@RecordActivity))
                        .setNegativeButton(R.string.cancel, null)
                        .setOnDismissListener(RecordDismissListener(this@RecordActivity))
                        .show()
                }
            }
        })
        val saved: Recording? = intent.getParcelableExtra("r")
        if (saved != null) {
            recording = saved
            pName = saved.packageName
            supportActionBar!!.title = saved.name
            val dao = AppDatabase.getInstance(this).turnDao as TurnDaoImpl
            // The turn table's id column holds the recording's id, so this picks that recording's
            // turns sorted by `order`. The query is acquired for one argument, which is bound on
            // the next line.
            val statement = RoomSQLiteQuery.acquire("SELECT * FROM turn WHERE id = ? ORDER BY `order`", 1)
            statement.bindLong(1, saved.id.toLong())
            // The query runs off the main thread and only its result is posted back, so turns and
            // the list change on the UI thread.
            thread {
                @Suppress("UNCHECKED_CAST")
                val list = TurnQuery(dao, statement).call() as ArrayList<Turn>
                runOnUiThread {
                    turns = list
                    showTurns()
                }
            }
        } else {
            // Without "r", both the "package" and "turns" extras are required; a missing one
            // throws on the !!.
            pName = intent.getStringExtra("package")!!
            turns = intent.getParcelableArrayListExtra("turns")!!
            showTurns()
        }
    }

    /**
     * Builds one line per turn. A text-change turn shows its text through step_input; any other
     * type shows its x and y through step_click, so a turn at 120, 480 gives step_click filled
     * with 120 and 480. A new adapter is set on every call.
     */
    private fun showTurns() {
        val steps = turns.map {
            if (it.type == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
                getString(R.string.step_input, it.text)
            } else {
                getString(R.string.step_click, it.x, it.y)
            }
        }
        findViewById<ListView>(R.id.steps).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, steps)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_record, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.save -> {
                // The positive button gets no listener here because AlertDialog.getButton returns
                // null until the dialog is shown.
                val dialog = AlertDialog.Builder(this)
                    .setView(R.layout.dialog_name)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                // The listener takes over the positive button once the dialog is shown.
                dialog.setOnShowListener(NameDialogShowListener(this, dialog))
                dialog.show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Stores a captured recording and its turns under name, then closes; a saved recording is
         * renamed instead. The database work runs on a worker thread.
         */
        @JvmStatic
        fun saveRecording(activity: RecordActivity, name: String) {
            // A null recording means a captured one that still has to be inserted; otherwise the
            // saved one is renamed.
            val saved = activity.recording
            if (saved == null) {
                thread {
                    // finish is posted only after the save action has returned, so the activity
                    // stays open while the rows are written.
                    RecordSaveAction(activity, name).invoke()
                    activity.runOnUiThread { activity.finish() }
                }
            } else {
                // The new name is applied to the recording and the title at once, before the
                // rename is stored, and the activity stays open. Because recording is non-null,
                // back then closes without asking.
                activity.recording = Recording(saved.id, saved.packageName, name)
                activity.supportActionBar!!.title = name
                thread {
                    RenameAction(activity, name).invoke()
                }
            }
        }
    }
}
