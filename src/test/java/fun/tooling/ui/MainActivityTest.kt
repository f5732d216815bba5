/*
 * Checks that a task stored before launch shows in MainActivity's list. It inserts a Task row
 * through the Room-generated DAO, builds the activity with Robolectric and waits for the list
 * adapter to fill. It then checks the row text and the toolbar title.
 */
package `fun`.tooling.ui

import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.data.Task
import app.data.TaskDaoImpl
import `fun`.tooling.R
import `fun`.tooling.model.AppDatabase
import `fun`.tooling.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherListsStoredTask() {
        // Cast to the generated TaskDaoImpl to reach its database and insertion adapter directly.
        val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).taskDao as TaskDaoImpl
        // Runs on a worker thread and is joined, so the row exists before the activity first
        // queries.
        thread {
            dao.__db.runInTransaction { dao.__insertionAdapterOfTask.insert(Task(0, "com.example.shop", 0, "签到", null, ArrayList(), 0)) }
        }.join()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list)
        // The list fills asynchronously, so the test waits for exactly one row before reading it.
        waitFor { list.adapter?.count == 1 }
        assertEquals("签到", list.adapter.getItem(0))
        assertEquals(activity.getString(R.string.app_name), activity.findViewById<Toolbar>(R.id.toolbar).title)
    }
}
