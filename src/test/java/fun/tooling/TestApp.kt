package `fun`.tooling

import `fun`.tooling.model.AppDatabase
import kotlin.concurrent.thread

/**
 * Robolectric starts this in place of App for every test: the backend is set before ApiClient
 * reads it, and each test begins with empty tables (the database outlives one test).
 */
class TestApp : App() {
    override fun onCreate() {
        TestServer.reset()
        super.onCreate()
        thread { AppDatabase.getInstance(this).clearAllTables() }.join()
    }
}
