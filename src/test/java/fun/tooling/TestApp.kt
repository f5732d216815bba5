/*
 * Replaces the application for Robolectric tests. The backend server and its stub are reset first,
 * then the app starts. After that, all tables are cleared and the shared live data are made able
 * to post again.
 */
package `fun`.tooling

import androidx.lifecycle.LiveData
import app.data.DatabaseLiveData
import `fun`.tooling.model.AppDatabase
import kotlin.concurrent.thread

/**
 * Robolectric starts this in place of App for every test: the backend is set before ApiClient
 * reads it, and each test begins with empty tables (the database outlives one test).
 */
class TestApp : App() {
    override fun onCreate() {
        // The first access to TestServer also starts its server and sets the API property, all
        // before super.onCreate.
        TestServer.reset()
        super.onCreate()
        // Room refuses clearAllTables on the main thread, hence the joined worker.
        thread { AppDatabase.getInstance(this).clearAllTables() }.join()
        // A postValue whose main-looper post the last test's end dropped would block every later one.
        val pending = LiveData::class.java.getDeclaredField("mPendingData").apply { isAccessible = true }
        val notSet = LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
        // postValue posts to the main looper only while mPendingData is NOT_SET. Resetting it on
        // every public static LiveData field of DatabaseLiveData lets the next postValue post
        // again.
        DatabaseLiveData::class.java.fields.map { it.get(null) }.filterIsInstance<LiveData<*>>().forEach { pending.set(it, notSet) }
    }
}
