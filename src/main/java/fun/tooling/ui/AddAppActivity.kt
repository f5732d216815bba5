/*
 * Shows installed apps in a three-column grid with a search box, and returns RESULT_OK to the
 * caller when a view that uses this activity as its click listener is tapped. Every emission of
 * `DatabaseLiveData.recordings` goes to `onChanged`. That method rebuilds the shared
 * `PackageLabels` collections from the list, then attaches a fresh `InstalledAppAdapter`. Only
 * after that does it hook up the search box, whose `onTextChanged` narrows `adapter.apps` into
 * `adapter.shownApps`. The search therefore depends on `onChanged` having run first. On the first
 * launch, the notice dialog opens by itself once.
 */
package `fun`.tooling.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import `fun`.tooling.R

import app.adapter.GridSpacingDecoration
import app.adapter.InstalledAppAdapter
import app.data.DatabaseLiveData
import app.data.Recording
import app.guide.PackageLabels
import app.pay.MarketLaunchListener

import java.util.Locale

/**
 * 添加应用界面
 */
class AddAppActivity : AppCompatActivity(), View.OnClickListener, Observer<List<Recording>>, TextWatcher {
    /**
     * Set only in `onChanged`, and the search watcher is attached right after, so `onTextChanged`
     * never runs before this is initialized.
     */
    lateinit var adapter: InstalledAppAdapter
    override fun onClick(v: View) {
        setResult(RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_app)
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.add_app_title)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // The spacing decoration below is also told there are 3 columns, so both numbers must
        // change together.
        findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler).addItemDecoration(
            GridSpacingDecoration(
                resources.getDimensionPixelSize(R.dimen.grid_spacing),
                3
            )
        )
        // The activity is the observer and the subscription is bound to its lifecycle, so
        // `onChanged` runs on each emission while it is started.
        DatabaseLiveData.recordings.observe(this, this)
        // The task dialog pre-checks from tasks, which Room keeps current only while observed.
        DatabaseLiveData.tasks.observe(this) {}
        findViewById<TextView>(R.id.notice).isSelected = true
        findViewById<TextView>(R.id.notice).setOnClickListener {
            AlertDialog.Builder(this).setTitle(R.string.hint)
                .setMessage(R.string.better)
                .setPositiveButton(R.string.go_install, MarketLaunchListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
        // "new" defaults to true, so the notice dialog opens on the first `onCreate` only, and the
        // flag is then stored as false.
        getSharedPreferences("pref", MODE_PRIVATE).run {
            if (getBoolean("new", true)) {
                findViewById<TextView>(R.id.notice).callOnClick()
                edit().putBoolean("new", false).apply()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add_app, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.help -> {
                WebActivity.open(this, "https://app.example/recording", getString(R.string.recording_help))
                true
            }
            else -> super.onOptionsItemSelected(item)

        }
    }

    override fun onChanged(recordings: List<Recording>) {
        // Both shared collections are cleared before refilling, so they mirror only the latest
        // list and hold no entries from earlier emissions.
        PackageLabels.pendingTasks.clear()
        PackageLabels.pendingTasks.addAll(recordings)
        PackageLabels.tasksByPkgName.clear()
        // group the recordings by package name
        recordings.forEach {
            // Groups by package, for example recordings A(p), B(p) and C(q) give p→[A, B] and
            // q→[C].
            PackageLabels.tasksByPkgName.getOrPut(it.packageName) {
                mutableListOf()
            }.add(it)
        }
        // A new adapter replaces the previous one on every emission.
        adapter = InstalledAppAdapter(this)
        // Removing before adding keeps a single watcher, so repeated emissions don't stack
        // watchers that each filter and redraw.
        findViewById<EditText>(R.id.search).removeTextChangedListener(this)
        findViewById<EditText>(R.id.search).addTextChangedListener(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        findViewById<EditText>(R.id.search).visibility = View.VISIBLE
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val key = s.toString()
        // A blank key restores the full list, so whitespace-only input filters nothing.
        adapter.shownApps = if (key.isBlank()) adapter.apps
        else adapter.apps.filter {
            val name = adapter.packageManager.getApplicationLabel(it)
            // `Locale.US` keeps lowercasing independent of the device locale, so key "CAM" matches
            // label "Camera". Apps with a null label never match.
            val keyword = key.lowercase(Locale.US)
            name != null && name.toString().lowercase(Locale.US).contains(keyword)
        }
        // The whole grid is redrawn, since the filtered list has no item-level change information.
        adapter.notifyDataSetChanged()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
