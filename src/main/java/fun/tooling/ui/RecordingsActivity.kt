/*
 * Lists the stored recordings. It observes the shared recordings live data, and on each emission
 * rebuilds the RecyclerView adapter from the new list and updates the loading view's progress and
 * empty text.
 */
package `fun`.tooling.ui

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import `fun`.tooling.R
import `fun`.tooling.widget.LoadingView

import app.adapter.RecordAdapter
import app.data.DatabaseLiveData

/**
 * 我的录制
 */
class RecordingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recordings)
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.recordings)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        // The progress shows until the first emission; each emission gets a new adapter over the
        // current list, and an empty list shows the empty text.
        val loading = findViewById<LoadingView>(R.id.loading)
        // Observed with this activity as owner, so updates stop when it is destroyed, and the
        // latest list is delivered again whenever it becomes active.
        DatabaseLiveData.recordings.observe(this) {
            findViewById<RecyclerView>(R.id.recycler).adapter = RecordAdapter(this, it)
            loading.progressBar.visibility = View.GONE
            loading.emptyText.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
