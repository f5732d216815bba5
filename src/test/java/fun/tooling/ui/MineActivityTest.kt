/*
 * Robolectric tests for MineActivity and the screens it opens, run against a mock HTTP server
 * whose replies are FlatBuffers tables built by reply(). Helpers seed or read the single stored
 * User through Room-generated DAO internals on worker threads. Activities are opened while their
 * controllers are recorded in opened, so close() can tear them down after each test, and tests
 * follow started intents from one screen to the next. Two Robolectric shadows take over
 * WebView.postUrl and FileChooserParams.parseResult, so the feedback test can read what was posted
 * and feed a picked file back. Several tests end by draining the server's request log to check
 * which paths were hit.
 */
package `fun`.tooling.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.content.pm.Signature
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.room.RoomSQLiteQuery
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.ApiClient
import app.api.BackendApi
import app.data.DatabaseLiveData
import app.data.User
import app.data.UserDaoImpl
import app.data.UserQuery
import app.model.table.Note
import com.google.flatbuffers.FlatBufferBuilder
import com.squareup.picasso.PicassoProvider
import com.tencent.mm.opensdk.modelmsg.SendAuth
import `fun`.tooling.R
import `fun`.tooling.TestServer
import `fun`.tooling.model.AppDatabase
import `fun`.tooling.waitFor
import `fun`.tooling.widget.LoadingView
import `fun`.tooling.wxapi.WXEntryActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Robolectric shadow for WebView that records each postUrl call as the URL, a space and the body
 * decoded as a string, instead of loading anything.
 */
@Implements(WebView::class)
class PostingWebView : ShadowWebView() {
    @Implementation
    protected fun postUrl(url: String, data: ByteArray) {
        posted = "$url ${String(data)}"
    }

    companion object {
        /**
         * Last posted value, kept in the companion so the test can read it after the activity made
         * the call.
         */
        var posted: String? = null
    }
}

/**
 * Shadow for the static FileChooserParams.parseResult. It ignores the result code and returns the
 * picked Uri as a one-element array, or null when the result intent or its data is null.
 */
@Implements(WebChromeClient.FileChooserParams::class)
class ChooserResult {
    companion object {
        @JvmStatic
        @Implementation
        fun parseResult(code: Int, data: Intent?) = data?.data?.let { arrayOf(it) }
    }
}

@RunWith(RobolectricTestRunner::class)
class MineActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao = AppDatabase.getInstance(app).userDao as UserDaoImpl

    /**
     * Every controller built by open(), so close() can finish and destroy each activity after the
     * test.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun picasso() {
        // Robolectric does not start content providers by itself. Creating PicassoProvider here
        // gives Picasso its context before any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun close() = opened.forEach { it.get().finish(); it.pause().stop().destroy() }

    private fun <T : Activity> open(cls: Class<T>, i: Intent? = null): T =
        Robolectric.buildActivity(cls, i).also { opened += it }.setup().get()

    /**
     * Builds a three-field FlatBuffers table: slot 0 holds the int code, slot 1 the optional id
     * string and slot 2 the long time. The string is created before startTable because FlatBuffers
     * forbids building other objects while a table is open. Fields equal to their default 0 are
     * left out, so reply(101) carries only the code.
     */
    private fun reply(code: Int, time: Long = 0, id: String? = null): MockResponse {
        val b = FlatBufferBuilder()
        val s = id?.let { b.createString(it) }
        b.startTable(3)
        b.addInt(0, code, 0)
        s?.let { b.addOffset(1, it, 0) }
        b.addLong(2, time, 0)
        b.finish(b.endTable())
        return MockResponse().setBody(Buffer().write(b.sizedByteArray()))
    }

    /**
     * Reaches MineActivity the way a user does, from MainActivity's mine menu item. First it keeps
     * DatabaseLiveData.users observed until its value matches the stored user (null when there is
     * none), so the screen starts from settled user state.
     */
    private fun openMine(): MineActivity {
        val o = Observer<User> {}
        DatabaseLiveData.users.observeForever(o)
        val u = stored()
        waitFor { DatabaseLiveData.users.value == u }
        DatabaseLiveData.users.removeObserver(o)
        val main = open(MainActivity::class.java)
        shadowOf(main).clickMenuItem(R.id.mine)
        return open(MineActivity::class.java, shadowOf(main).nextStartedActivity)
    }

    /**
     * Clicks a row, asserts that the started intent targets cls, then opens that activity from the
     * same intent.
     */
    private fun <T : Activity> next(from: MineActivity, row: Int, cls: Class<T>): T {
        from.findViewById<View>(row).performClick()
        val i = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, i.component!!.className)
        return open(cls, i)
    }

    /**
     * Runs the raw user query on a worker thread and returns the row, or null when the table is
     * empty.
     */
    private fun stored(): User? {
        var u: User? = null
        thread { u = UserQuery(dao, RoomSQLiteQuery.acquire("SELECT * FROM user", 0)).call() as User? }.join()
        return u
    }

    /**
     * Stores user u7 with time 1. The logout button turning visible shows that the screen has
     * picked the user up.
     */
    private fun signedIn(name: String = "Ann"): MineActivity {
        thread { dao.__db.runInTransaction { dao.__insertionAdapterOfUser.insert(User("u7", "t", name, "", 1)) } }.join()
        return openMine().also { m -> waitFor { m.findViewById<View>(R.id.logout).visibility == View.VISIBLE } }
    }

    /**
     * Opens WXEntryActivity and hands it a SendAuth response with auth code abc. err 0 is success,
     * and -2 is the SDK's user-cancel code.
     */
    private fun signIn(err: Int = 0) =
        open(WXEntryActivity::class.java).apply {
            onResp(SendAuth.Resp().also { it.code = "abc"; it.errCode = err })
        }

    /**
     * Drains the mock server's request log. takeRequest with a zero timeout returns null once no
     * request is queued, which ends the sequence.
     */
    private fun paths() = generateSequence { TestServer.server.takeRequest(0, TimeUnit.SECONDS) }.map { it.path!! }.toList()

    private fun MineActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun dialogText() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun signInThroughWeChat() {
        // With no WeChat package installed, tapping login must show the install prompt rather than
        // start auth.
        val mine = openMine()
        mine.findViewById<View>(R.id.login).performClick()
        assertEquals(app.getString(R.string.install_wechat_first), dialogText())
        // Reads the signature the SDK checks the WeChat package against, so the fake package
        // installed next passes that check.
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature(sig)) })
        mine.findViewById<View>(R.id.avatar).performClick()
        val req = shadowOf(mine).nextStartedActivity
        assertEquals("com.tencent.mm", req.component!!.packageName)
        // The auth request travels in the intent extras, and rebuilding a SendAuth.Req from them
        // exposes its scope.
        assertEquals("snsapi_userinfo", SendAuth.Req().apply { fromBundle(req.extras) }.scope)
        val wx = signIn()
        // On success the entry activity finishes, the name comes from the login reply and the user
        // is stored with time 1. The membership line shows that time as join_now.
        waitFor { wx.isFinishing && mine.text(R.id.name) == "WeChat user 1" && stored()?.time == 1L }
        assertEquals(app.getString(R.string.join_now), mine.text(R.id.until))
    }

    @Test
    fun failedOrCancelledLoginStoresNothing() {
        // Four failures in turn: a cancel (errCode -2), code 101, code 100 carrying id u9, and an
        // HTTP 500. Each must show a toast and leave the user table empty.
        for ((r, toast) in listOf(null to R.string.login_canceled, reply(101) to R.string.login_failed,
                reply(100, id = "u9") to R.string.login_failed, MockResponse().setResponseCode(500) to R.string.login_failed)) {
            TestServer.reply = { r }
            val wx = signIn(err = if (r == null) -2 else 0)
            waitFor { wx.isFinishing }
            assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast())
            assertNull(stored())
        }
        // Only three logins reach the server, because the cancelled one sends no request.
        assertEquals(listOf("/login", "/login", "/login"), paths())
    }

    @Test
    fun membershipLine() {
        val mine = signedIn()
        assertEquals(app.getString(R.string.join_now), mine.text(R.id.until))
        val now = System.currentTimeMillis()
        // Three expiry times. One second ahead shows month, day and time. 400 days ahead (400 ×
        // 86,400,000 = 34,560,000,000 ms) shows year, month and day. 1000 ms after the epoch is
        // long past and shows expired.
        for ((t, text) in listOf(now + 1000 to "M月d日HH:mm", now + 400L * 86400000 to "yy年M月d日", 1000L to null)) {
            // The row is only updated in the database, so the screen must follow it without a
            // refresh.
            thread { dao.update(User("u7", "t", "Ann", "", t)) }.join()
            val want = text?.let { app.getString(R.string.expire_at, SimpleDateFormat(it, Locale.US).format(Date(t))) }
            waitFor { mine.text(R.id.until) == (want ?: app.getString(R.string.expired)) }
        }
        assertEquals(listOf("/config"), paths())
    }

    @Test
    fun refreshStoresNewExpiry() {
        val mine = signedIn()
        val swipe = mine.findViewById<SwipeRefreshLayout>(R.id.swipe)
        // A code-100 reply stores time 5000. The code-102, HTTP 500 and dropped-connection replies
        // that follow must each end the refresh but leave 5000 in place.
        for (r in listOf(reply(100, 5000), reply(102, 6000), MockResponse().setResponseCode(500),
                MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))) {
            TestServer.reply = { r }
            // Set by hand, as a swipe would, so the test can watch onRefresh clear it.
            swipe.isRefreshing = true
            mine.onRefresh()
            waitFor { !swipe.isRefreshing }
            waitFor { stored()?.time == 5000L }
        }
        // 5000 ms after the epoch is in the past, so the line reads expired.
        waitFor { mine.text(R.id.until) == app.getString(R.string.expired) }
    }

    @Test
    fun signOut() {
        val mine = signedIn()
        mine.findViewById<View>(R.id.logout).performClick()
        // Signing out shows login again and deletes the stored user, and the name and purchase
        // rows become hidden.
        waitFor { mine.findViewById<View>(R.id.login).visibility == View.VISIBLE && stored() == null }
        assertEquals(View.GONE, mine.findViewById<View>(R.id.name).visibility)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.purchase).visibility)
    }

    @Test
    fun aboutShowsConfigAndRedDot() {
        // With the stub version at 17 the red dot shows. Dropping it to 16 and starting a fresh
        // MainActivity hides the dot on the screen that is already open, and produces the second
        // /config request.
        TestServer.stub.version = 17
        val mine = openMine()
        val red = mine.findViewById<View>(R.id.red)
        waitFor { red.visibility == View.VISIBLE }
        val about = next(mine, R.id.about, AboutActivity::class.java)
        waitFor { about.findViewById<TextView>(R.id.notice).text == "Welcome" }
        assertEquals("https://app.example/notice", about.findViewById<TextView>(R.id.link).text.toString())
        assertEquals(app.getString(R.string.version, "1.0.17"), about.findViewById<TextView>(R.id.version).text)
        TestServer.stub.version = 16
        Robolectric.buildActivity(MainActivity::class.java).also { opened += it }.setup().recreate()
        waitFor { red.visibility == View.INVISIBLE }
        assertEquals(listOf("/config", "/config"), paths())
    }

    @Test
    fun licenceAndRecordingsRows() {
        val mine = openMine()
        mine.findViewById<View>(R.id.eula).performClick()
        assertEquals(app.getString(R.string.eula_text), dialogText())
        next(mine, R.id.recordings, RecordingsActivity::class.java)
    }

    @Test
    fun purchaseListsOrders() {
        val mine = openMine()
        val wx = signIn()
        waitFor { wx.isFinishing && mine.findViewById<View>(R.id.purchase).visibility == View.VISIBLE }
        // A code-102 reply makes the order list fail: the loading view shows its retry button and
        // hides its progress bar.
        TestServer.reply = { reply(102) }
        val p = next(mine, R.id.purchase, PurchaseActivity::class.java)
        val loading = p.findViewById<LoadingView>(R.id.loading)
        waitFor { loading.errorButton.visibility == View.VISIBLE }
        assertEquals(View.GONE, loading.progressBar.visibility)
        // With the override cleared, retrying shows the empty text, since no order exists yet.
        TestServer.reply = null
        loading.errorButton.performClick()
        waitFor { loading.emptyText.visibility == View.VISIBLE }
        // Places an order through the API client on a worker thread and reads the returned
        // FlatBuffers Note from the little-endian bytes. The stub then marks it paid using the
        // string at vtable offset 18, which is field index (18 - 4) / 2 = 7.
        thread {
            val reply = ByteBuffer.wrap(ApiClient.INSTANCE.createService(BackendApi::class.java).placeOrder(1, 1200).execute().body()!!.bytes())
            val note = Note().apply { at(reply.order(ByteOrder.LITTLE_ENDIAN), 0) }
            assertTrue(TestServer.stub.markPaid(note.__string(note.bb_pos + note.__offset(18))))
        }.join()
        // A fresh purchase screen must list the paid order placed with 1 and 1200.
        val list = next(mine, R.id.purchase, PurchaseActivity::class.java).findViewById<ListView>(R.id.list)
        waitFor { list.adapter?.count == 1 }
        assertEquals("1 month：12元", list.adapter.getItem(0))
    }

    /**
     * Uses both shadows: PostingWebView captures the POST, and ChooserResult turns the picker's
     * result intent into the callback's Uri array.
     */
    @Test
    @Config(shadows = [PostingWebView::class, ChooserResult::class])
    fun feedbackPostsSignedInUser() {
        // Signed out, the feedback page is only loaded, with no user data.
        val web = next(openMine(), R.id.feedback, FeedbackActivity::class.java).findViewById<WebView>(R.id.web)
        assertEquals("https://support.qq.com/product/YOUR_PRODUCT_ID", shadowOf(web).lastLoadedUrl)
        val fb = next(signedIn("A B&C"), R.id.feedback, FeedbackActivity::class.java)
        // Signed in, the page gets a form body with nickname, avatar and openid. The name A B&C is
        // URL-encoded as A+B%26C (space becomes +, & becomes %26).
        assertEquals("https://support.qq.com/product/YOUR_PRODUCT_ID nickname=A+B%26C&avatar=https%3A%2F%2Fs.app.example%2Fa.svg&openid=u7", PostingWebView.posted)
        // Minimal chooser parameters. createIntent supplies the GET_CONTENT intent that is
        // launched.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = 0
            override fun getAcceptTypes() = arrayOf<String>()
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        // Starts as an empty array rather than null, so the final check passes only once the
        // callback has delivered the Uri.
        var got: Array<Uri>? = arrayOf()
        val w = fb.findViewById<WebView>(R.id.web)
        // The chrome client must accept the request by returning true and start the picker for a
        // result.
        assertTrue(shadowOf(w).webChromeClient.onShowFileChooser(w, { got = it }, params))
        val pick = shadowOf(fb).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Returning a content Uri must reach the callback through parseResult.
        shadowOf(fb).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://f/1")))
        assertEquals(listOf(Uri.parse("content://f/1")), got?.toList())
    }
}
