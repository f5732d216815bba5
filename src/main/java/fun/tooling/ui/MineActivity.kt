/*
 * Shows the user's account screen. It observes the user and config LiveData and redraws the
 * profile, the expiry line and a red dot from them. Taps go to login, payment, logout and other
 * screens. A pull-to-refresh, a user whose time is 0, or a payment broadcast calls fetchUserInfo,
 * which reads a little-endian binary table from the backend; when the table's first field is 100,
 * the user's new time is written through the DAO on a worker thread. The views are lazy lookups,
 * so onCreate must call setContentView before touching any of them; it also creates wxApi, which
 * both login and the static sendPayRequest use.
 */
package `fun`.tooling.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import `fun`.tooling.R
import `fun`.tooling.model.AppDatabase
import `fun`.tooling.wxapi.WXPayEntryActivity

import `fun`.tooling.Helpers

import app.data.DatabaseLiveData
import app.data.User
import app.data.UserDaoImpl
import app.model.table.Account
import app.model.table.Note
import app.pay.PayPanel
import app.pay.PrefsHolder

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.concurrent.thread


import okhttp3.ResponseBody

import app.api.ApiClient
import app.api.BackendApi

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own listener for the user LiveData, for clicks, long clicks and
 * pull-to-refresh, so onCreate passes this to each of them.
 */
class MineActivity : AppCompatActivity(), Observer<User>, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, View.OnLongClickListener {

    /**
     * Created on the first card tap and kept afterwards, so every later bottom sheet reuses the
     * same panel view.
     */
    private var payPanel: PayPanel? = null

    /**
     * Reassigned on each card tap; payReceiver dismisses whichever sheet was assigned last.
     */
    lateinit var bottomSheetDialog: BottomSheetDialog

    lateinit var wxApi: IWXAPI

    /**
     * Each lookup runs on first access, which must come after setContentView in onCreate; an
     * earlier access would find no view.
     */
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val login by lazy { findViewById<Button>(R.id.login) }
    private val card by lazy { findViewById<View>(R.id.card) }
    private val logout by lazy { findViewById<View>(R.id.logout) }
    private val feedback by lazy { findViewById<View>(R.id.feedback) }
    private val about by lazy { findViewById<TextView>(R.id.about) }
    private val purchase by lazy { findViewById<View>(R.id.purchase) }
    private val recordings by lazy { findViewById<View>(R.id.recordings) }
    private val avatar by lazy { findViewById<ImageView>(R.id.avatar) }
    private val eula by lazy { findViewById<View>(R.id.eula) }
    private val red by lazy { findViewById<View>(R.id.red) }
    private val swipe by lazy { findViewById<SwipeRefreshLayout>(R.id.swipe) }
    private val name by lazy { findViewById<TextView>(R.id.name) }
    private val until by lazy { findViewById<TextView>(R.id.until) }
    private val divider1 by lazy { findViewById<View>(R.id.divider1) }

    /**
     * With no signed-in user the spinner is stopped here at once; otherwise fetchUserInfo stops it
     * in either of its callbacks.
     */
    override fun onRefresh() {
        DatabaseLiveData.users.value.let {
            if (it != null) {
                fetchUserInfo(it)
            } else {
                swipe.isRefreshing = false
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.login -> {
                requestWeChatLogin()
            }
            R.id.card -> {
                if (payPanel == null) {
                    payPanel = PayPanel(this@MineActivity)
                }
                bottomSheetDialog = BottomSheetDialog(this).also {
                    it.setContentView(payPanel!!)
                    // A view can have only one parent, so the panel is detached when the sheet
                    // closes; the next BottomSheetDialog can then take it as content.
                    it.setOnDismissListener {
                        (payPanel?.parent as ViewGroup).removeView(payPanel)
                    }
                    it.show()
                }
            }
            R.id.avatar -> {
                // A tap on the avatar starts login only while signed out; with a user present it
                // does nothing.
                if (DatabaseLiveData.users.value != null) {
                    return
                }
                requestWeChatLogin()
            }
            R.id.purchase -> {
                startActivity(Intent(this@MineActivity, PurchaseActivity::class.java))
            }
            R.id.about -> {
                startActivity(Intent(this@MineActivity, AboutActivity::class.java))
            }
            R.id.feedback -> {
                startActivity(Intent(this@MineActivity, FeedbackActivity::class.java))
            }
            R.id.eula -> {
                Helpers.showEula(this@MineActivity, false)
            }
            R.id.logout -> {
                // The current user is read and deleted on a worker thread, off the main thread.
                thread {
                    DatabaseLiveData.users.value?.let {
                        (AppDatabase.getInstance(this@MineActivity).userDao as UserDaoImpl).delete(it)
                    }
                }
            }
            R.id.recordings -> {
                startActivity(Intent(this@MineActivity, RecordingsActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine)
        toolbar.title = getString(R.string.mine)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        login.setOnClickListener(this)
        login.setOnLongClickListener(this)
        card.setOnClickListener(this)
        logout.setOnClickListener(this)
        feedback.setOnClickListener(this)
        about.setOnClickListener(this)
        purchase.setOnClickListener(this)
        recordings.setOnClickListener(this)
        avatar.setOnClickListener(this)
        eula.setOnClickListener(this)
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        wxApi.registerApp("YOUR_WECHAT_APP_ID")
        // Both subscriptions use the activity as lifecycle owner, so they need no removal in
        // onDestroy.
        DatabaseLiveData.users.observe(this, this)
        DatabaseLiveData.configs.observe(this) {
            if (it != null) {
                // For config version 17 or higher the red dot sits just past the end of the about
                // label's text. For example, a text width of 120 px plus the red_dot_margin
                // dimension becomes the dot's start margin. Version 16 or lower hides the dot but
                // keeps its space.
                if (it.version > 16) {
                    Rect().let { rect ->
                        about.getPaint().getTextBounds(about.text.toString(), 0, about.text.length, rect)
                        (red.layoutParams as ConstraintLayout.LayoutParams).let { params ->
                            params.marginStart = rect.width() + resources.getDimensionPixelSize(R.dimen.red_dot_margin)
                            red.layoutParams = params
                        }
                        red.visibility = View.VISIBLE
                    }
                } else {
                    red.visibility = View.INVISIBLE
                }
            }
        }
        swipe.setOnRefreshListener(this)
        // The action is WXPayEntryActivity's class name, so only local broadcasts sent with that
        // action reach payReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, IntentFilter(WXPayEntryActivity::class.java.name))
        // Opening the screen with the pay extra set opens the pay sheet at once, after all
        // listeners and observers are in place.
        if (intent.getBooleanExtra("pay", false)) {
            card.performClick()
        }
    }

    /**
     * Switches between a signed-out layout, where refresh is disabled, and a signed-in one; the
     * expiry line depends on user.time.
     */
    override fun onChanged(user: User?) {
        if (user == null) {
            avatar.setImageResource(R.drawable.ic_person_black_24dp)
            name.visibility = View.GONE
            login.visibility = View.VISIBLE
            logout.visibility = View.GONE
            card.visibility = View.GONE
            purchase.visibility = View.GONE
            divider1.visibility = View.GONE
            swipe.isEnabled = false
        } else {
            if (user.avatar.isEmpty()) {
                Picasso.get().cancelRequest(avatar)
                avatar.setImageResource(R.drawable.ic_person_black_24dp)
            } else {
                Picasso.get().load(user.avatar).into(avatar, null)
            }
            name.text = user.name
            name.visibility = View.VISIBLE
            login.visibility = View.GONE
            logout.visibility = View.VISIBLE
            card.visibility = View.VISIBLE
            purchase.visibility = View.VISIBLE
            divider1.visibility = View.VISIBLE
            swipe.isEnabled = true
            // A time of 1 shows the join text. A time of 0 shows it too and also asks the server.
            // Any other value is an expiry in epoch milliseconds.
            when (user.time) {
                1L -> {
                    until.text = getString(R.string.join_now)
                }
                0L -> {
                    fetchUserInfo(user)
                    until.text = getString(R.string.join_now)
                }
                else -> {
                    // An expiry in the current calendar year uses timeFormat, with month, day and
                    // time. Any other year uses dateFormat, with a two-digit year, month and day.
                    // A past expiry shows the expired text.
                    if (System.currentTimeMillis() < user.time) {
                        val now = Calendar.getInstance()
                        val expiry = Calendar.getInstance()
                        val date = Date(user.time)
                        expiry.time = date
                        until.text = getString(
                            R.string.expire_at,
                            if (now[Calendar.YEAR] == expiry[Calendar.YEAR]) timeFormat.format(date)
                            else dateFormat.format(date)
                        )
                    } else {
                        until.text = getString(R.string.expired)
                    }
                }
            }
        }
    }

    /**
     * SimpleDateFormat is not thread-safe; both formats are built once and used only from
     * onChanged on the main thread.
     */
    private val timeFormat = SimpleDateFormat("M月d日HH:mm", Locale.US)

    private val dateFormat = SimpleDateFormat("yy年M月d日", Locale.US)

    /**
     * Called from onRefresh, from onChanged when the time is 0, and from payReceiver. Both
     * callbacks return early once the activity is finishing, so a late response touches no views
     * of a closing screen.
     */
    fun fetchUserInfo(user: User) {
        ApiClient.INSTANCE.createService(BackendApi::class.java).fetchAsset().enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                if (isFinishing) {
                    return
                }
                swipe.isRefreshing = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (isFinishing) {
                    return
                }
                swipe.isRefreshing = false
                // A non-2xx response only stops the spinner; the stored user stays unchanged.
                if (!response.isSuccessful) return
                response.body()?.let { body ->
                    try {
                        // Position the table on the root of the little-endian response buffer
                        val buffer = ByteBuffer.wrap(body.bytes())
                        val account = Account()
                        // A ByteBuffer starts big-endian, so the order is switched before the
                        // first getInt; otherwise every offset would be read byte-swapped.
                        buffer.order(ByteOrder.LITTLE_ENDIAN)
                        // Example: if the first four bytes hold 12, the table starts at byte 12;
                        // if the int there is 6, its vtable starts at byte 6.
                        account.bb_pos = buffer.getInt(buffer.position()) + buffer.position()
                        account.bb = buffer
                        account.vtable_start = account.bb_pos - buffer.getInt(account.bb_pos)
                        account.vtable_size = account.bb.getShort(account.vtable_start).toInt()
                        // A field offset of 0 means the field is absent
                        val codeOffset = account.__offset(4)
                        // Vtable slot 4 is the table's first field. The user is updated only when
                        // it reads 100; a missing field counts as 0, so nothing happens.
                        if ((if (codeOffset != 0) account.bb.getInt(codeOffset + account.bb_pos) else 0) == 100) {
                            DatabaseLiveData.users.value?.let { current ->
                                if (current.id == user.id) {
                                    thread {
                                        // Slot 8 holds the new time, and the new User keeps id,
                                        // token, name and avatar from the current one. If the
                                        // field is absent the time is stored as 0, which onChanged
                                        // treats as a reason to fetch again.
                                        val timeOffset = account.__offset(8)
                                        (AppDatabase.getInstance(this@MineActivity).userDao as UserDaoImpl)
                                            .update(
                                                User(
                                                    current.id,
                                                    current.token,
                                                    current.name,
                                                    current.avatar,
                                                    if (timeOffset != 0) account.bb.getLong(timeOffset + account.bb_pos) else 0L
                                                )
                                            )
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // A malformed buffer, such as one whose offsets point outside it, throws
                        // here. The error is only logged and the stored user stays unchanged.
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    @JvmField var paying = false

    /**
     * Closes the pay sheet and, if a user is signed in, reads the account from the server again.
     */
    private val payReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            bottomSheetDialog.dismiss()
            DatabaseLiveData.users.value?.let {
                fetchUserInfo(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver)
    }

    /**
     * Without WeChat installed, only a dialog is shown and no request is sent.
     */
    private fun requestWeChatLogin() {
        if (Helpers.isWeChatInstalled(wxApi)) {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            wxApi.sendReq(req)
        } else {
            AlertDialog.Builder(this@MineActivity).let {
                it.setMessage(R.string.install_wechat_first)
                it.setPositiveButton(R.string.ok, null)
                it.show()
            }
        }
    }

    companion object {
        /**
         * Static, so code outside the activity can start a payment; it needs an activity whose
         * onCreate has already set wxApi.
         */
        @JvmStatic
        fun sendPayRequest(activity: MineActivity, note: Note) {
            // Each string field is read through the table's vtable; an offset of 0 means it is absent
            val req = PayReq()
            req.appId = "YOUR_WECHAT_APP_ID"
            // Slots 8 to 16 fill partnerId, prepayId, nonceStr, timeStamp and sign in turn; appId
            // and packageValue are fixed strings.
            req.partnerId = note.__offset(8).let { if (it != 0) note.__string(it + note.bb_pos) else null }
            req.prepayId = note.__offset(10).let { if (it != 0) note.__string(it + note.bb_pos) else null }
            req.packageValue = "Sign=WXPay"
            req.nonceStr = note.__offset(12).let { if (it != 0) note.__string(it + note.bb_pos) else null }
            req.timeStamp = note.__offset(14).let { if (it != 0) note.__string(it + note.bb_pos) else null }
            req.sign = note.__offset(16).let { if (it != 0) note.__string(it + note.bb_pos) else null }
            // Slot 18 is stored in PrefsHolder.orderId before the request is sent; an absent field
            // stores null.
            PrefsHolder.orderId = note.__offset(18).let { if (it != 0) note.__string(it + note.bb_pos) else null }
            activity.wxApi.sendReq(req)
        }
    }

    /**
     * Returning false leaves the long press on the login button unconsumed.
     */
    override fun onLongClick(v: View?): Boolean {
        return false
    }
}
