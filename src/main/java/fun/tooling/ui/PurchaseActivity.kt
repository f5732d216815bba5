package `fun`.tooling.ui

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.api.ApiClient
import app.api.BackendApi
import app.model.table.OrderItemList
import `fun`.tooling.R
import `fun`.tooling.widget.LoadingView
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Lists the signed-in user's orders, with loading, retry and empty states.
 */
class PurchaseActivity : AppCompatActivity(), Callback<ResponseBody> {
    private val loading by lazy { findViewById<LoadingView>(R.id.loading) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.purchase)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        loading.setOnClickListener { fetchOrders() }
        fetchOrders()
    }

    private fun fetchOrders() {
        loading.progressBar.visibility = View.VISIBLE
        loading.errorButton.visibility = View.GONE
        ApiClient.INSTANCE.createService(BackendApi::class.java).fetchOrders().enqueue(this)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable?) {
        if (isFinishing) return
        loading.progressBar.visibility = View.GONE
        loading.errorButton.visibility = View.VISIBLE
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (isFinishing) return
        val list = OrderItemList()
        try {
            val buffer = ByteBuffer.wrap(response.body()!!.bytes()).order(ByteOrder.LITTLE_ENDIAN)
            list.at(buffer, buffer.position())
        } catch (e: Exception) {
            return onFailure(call, e)
        }
        val codeOffset = list.__offset(4)
        if ((if (codeOffset != 0) list.bb.getInt(codeOffset + list.bb_pos) else 0) != 100) return onFailure(call, null)
        val itemsOffset = list.__offset(8)
        val count = if (itemsOffset != 0) {
            val vectorRef = itemsOffset + list.bb_pos
            list.bb.getInt(list.bb.getInt(vectorRef) + vectorRef)
        } else 0
        val rows = (0 until count).map { list.getItem(it) }.map {
            val nameOffset = it.__offset(6)
            getString(
                R.string.a_and_b, if (nameOffset != 0) it.__string(nameOffset + it.bb_pos) else "",
                getString(R.string.yuan, it.price.toBigDecimal().divide(BigDecimal.valueOf(100)).toString())
            )
        }
        loading.progressBar.visibility = View.GONE
        loading.emptyText.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        findViewById<ListView>(R.id.list).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
    }
}
