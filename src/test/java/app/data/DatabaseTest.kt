/*
 * Checks the Room database. The generated schema validation must accept the fresh tables and
 * report an altered one. Deleting a recording must remove the turns and tasks that point at it.
 * Each shared live query must emit the stored rows in its own order. All database work runs on a
 * worker thread that the test joins before asserting.
 */
package app.data

import androidx.lifecycle.LiveData
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SimpleSQLiteQuery
import `fun`.tooling.model.AppDatabase
import `fun`.tooling.model.AppDatabase_Impl
import `fun`.tooling.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication())

    /**
     * Reads the first column of every row as an int, stopping when the cursor runs out, and closes
     * the cursor.
     */
    private fun ids(table: String, column: String = "id") = db.query(SimpleSQLiteQuery("SELECT `$column` FROM `$table`")).use { c ->
        generateSequence { if (c.moveToNext()) c.getInt(0) else null }.toList()
    }

    @Test
    fun schemaCheckPassesFreshDatabaseAndNamesAlteredTable() {
        lateinit var fresh: RoomOpenHelper.ValidationResult
        lateinit var altered: RoomOpenHelper.ValidationResult
        thread {
            // One helper validates twice: once on the fresh schema and once after a column is
            // added to turn.
            val check = AppDatabaseOpenHelper(db as AppDatabase_Impl, 1)
            val sql = db.openHelper.writableDatabase
            fresh = check.onValidateSchema(sql)
            sql.beginTransaction()
            try {
                sql.execSQL("ALTER TABLE `turn` ADD COLUMN `extra` TEXT")
                altered = check.onValidateSchema(sql)
            } finally {
                // The transaction ends without being marked successful, so the ALTER is rolled
                // back and later tests see the original turn table.
                sql.endTransaction()
            }
        }.join()
        assertTrue(fresh.expectedFoundMsg, fresh.isValid)
        assertFalse(altered.isValid)
        // The failure message starts with the table's name followed by an open parenthesis.
        assertTrue(altered.expectedFoundMsg, altered.expectedFoundMsg!!.startsWith("turn("))
    }

    @Test
    fun deletingRecordingRemovesItsTurnsAndTasks() {
        val recordings = db.recordingDao as RecordingDaoImpl
        val turns = (db.turnDao as TurnDaoImpl).__insertionAdapterOfTurn
        val tasks = (db.taskDao as TaskDaoImpl).__insertionAdapterOfTask
        lateinit var left: List<List<Int>>
        thread {
            db.runInTransaction {
                for (id in 1..2) {
                    recordings.__insertionAdapterOfRecording.insert(Recording(id, "p", "r$id"))
                    // A turn's first value is its recording's id, so ids("turn") lists one entry
                    // per turn.
                    turns.insert(Turn(id, 0, 0, "page", 1, 2, "", 0))
                    turns.insert(Turn(id, 1, 0, "page", 1, 2, "", 0))
                    tasks.insert(Task(id, "p", null, "t$id", id, ArrayList(), 0))
                }
            }
            // Only the id is set and the other fields are empty. The expected rows show that the
            // delete still removes recording 1 together with its two turns and its task.
            recordings.delete(Recording(1, "", ""))
            left = listOf(ids("recording"), ids("turn"), ids("task", "recording"))
        }.join()
        assertEquals(listOf(listOf(2), listOf(2, 2), listOf(2)), left)
    }

    @Test
    fun liveQueriesEmitStoredRows() {
        val user = User("u", "tok", "name", "a.png", 9)
        val config = Config(1, 4, 2, "notice", null)
        val recs = listOf(Recording(8, "a", "r8"), Recording(5, "b", "r5"), Recording(7, "b", "r7"))
        val stored = listOf(Task(4, "a", 0, "x", null, ArrayList(), 0), Task(3, "b", null, "y", 7, ArrayList(), 0),
            Task(6, "b", 2, "z", null, ArrayList(), 0))
        thread {
            db.runInTransaction {
                (db.userDao as UserDaoImpl).__insertionAdapterOfUser.insert(user)
                (db.configDao as ConfigDaoImpl).__insertionAdapterOfConfig.insert(config)
                // Rows go in as indices 2, 0, 1, so the expected lists, in recs and stored order,
                // come from the queries' ordering and not from the order of insertion.
                for (i in intArrayOf(2, 0, 1)) {
                    (db.recordingDao as RecordingDaoImpl).__insertionAdapterOfRecording.insert(recs[i])
                    (db.taskDao as TaskDaoImpl).__insertionAdapterOfTask.insert(stored[i])
                }
            }
        }.join()
        val expected = mapOf<LiveData<*>, Any>(DatabaseLiveData.users to user, DatabaseLiveData.configs to config,
            DatabaseLiveData.recordings to recs, DatabaseLiveData.tasks to stored)
        val observer = androidx.lifecycle.Observer<Any?> {}
        // Each live data needs an active observer before it loads; waitFor runs the main looper
        // until every value equals its expected row or list.
        expected.keys.forEach { it.observeForever(observer) }
        waitFor { expected.all { (live, value) -> live.value == value } }
        expected.keys.forEach { it.removeObserver(observer) }
    }
}
