package `fun`.tooling.ui

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.api.ApiClient
import app.api.BackendApi
import app.data.Config
import app.data.ConfigDaoImpl
import app.data.DatabaseLiveData
import app.model.table.OrderItemList
import `fun`.tooling.R
import `fun`.tooling.model.AppDatabase
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

/**
 * The start screen: lists the chosen tasks and opens the add-app and mine screens.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val list = findViewById<ListView>(R.id.list)
        list.emptyView = findViewById(R.id.empty)
        DatabaseLiveData.tasks.observe(this) { tasks ->
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, tasks.map { it.name })
        }
        if (savedInstanceState == null) fetchConfig()
    }

    /**
     * Stores the config reply as the config row, which the About screen and its red dot read.
     */
    private fun fetchConfig() {
        ApiClient.INSTANCE.createService(BackendApi::class.java).fetchConfig().enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val bytes = response.body()?.bytes() ?: return
                val reply = OrderItemList()
                val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                reply.at(buffer, buffer.position())
                if (reply.__offset(4).let { if (it != 0) buffer.getInt(it + reply.bb_pos) else 0 } != 100) return
                val config = Config(
                    0,
                    reply.__offset(10).let { if (it != 0) buffer.getShort(it + reply.bb_pos) else 0 },
                    reply.__offset(12).let { if (it != 0) buffer.getInt(it + reply.bb_pos) else 0 },
                    reply.__offset(14).let { if (it != 0) reply.__string(it + reply.bb_pos) else null },
                    reply.__offset(16).let { if (it != 0) reply.__string(it + reply.bb_pos) else null },
                    1
                )
                thread {
                    val dao = AppDatabase.getInstance(this@MainActivity).configDao as ConfigDaoImpl
                    // In a transaction, so the live config query sees the new row.
                    dao.__db.runInTransaction { dao.__insertionAdapterOfConfig.insert(config) }
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add -> startActivity(Intent(this, AddAppActivity::class.java))
            R.id.mine -> startActivity(Intent(this, MineActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
