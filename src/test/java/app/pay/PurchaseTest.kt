/*
 * Drives the membership purchase flow end to end on Robolectric. A user is signed in through the
 * backend, the launcher opens MineActivity, and tapping the card opens a sheet that loads plans,
 * creates an order and hands payment to WeChat. WXPayEntryActivity is then fed a PayResp code. The
 * tests check toasts, dialogs, the requests TestServer recorded and the user's stored expiry.
 * PrefsHolder.orderId links the order request to the pay response, so each path sets or clears it
 * first.
 */
package app.pay

import android.app.Dialog
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import app.api.BackendApi
import app.data.DatabaseLiveData
import app.data.User
import app.data.UserDaoImpl
import app.model.table.Payment
import com.squareup.picasso.PicassoProvider
import com.tencent.mm.opensdk.modelpay.PayResp
import `fun`.tooling.R
import `fun`.tooling.TestServer
import `fun`.tooling.model.AppDatabase
import `fun`.tooling.ui.MainActivity
import `fun`.tooling.ui.MineActivity
import `fun`.tooling.waitFor
import `fun`.tooling.wxapi.WXPayEntryActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Signs in a user the stand-in knows, opens MineActivity from the launcher and taps the card row. */
    private fun openSheet(weChat: Boolean): MineActivity {
        // Clears any order left by another test, so a later wait for a non-null id sees only the
        // new order.
        PrefsHolder.orderId = null
        // Picasso's content provider is set up here by hand, since Robolectric does not create
        // providers on its own.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // With weChat true, a WeChat package is installed carrying the signature held by the SDK's
        // WX_APP_SIGNATURE field and metadata naming a pay entry class, so the pay path finds
        // WeChat. With weChat false, the package is absent.
        if (weChat) shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String))
            applicationInfo = ApplicationInfo().also {
                it.packageName = packageName
                it.metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "Pay") }
            }
        })
        val dao = AppDatabase.getInstance(app).userDao as UserDaoImpl
        thread {
            val crc = CRC32().apply { update("c1".toByteArray()); update("sample.example/amigo".toByteArray()) }.value
            // Logs in with "c1" and a CRC32 taken over "c1" and then the second string. The reply
            // is a Payment table whose slot 8 holds the token, as in BackendClientTest.
            val reply = ApiClient.INSTANCE.createService(BackendApi::class.java).login("c1", crc).execute().body()!!
            val p = Payment().apply { at(ByteBuffer.wrap(reply.bytes()).order(ByteOrder.LITTLE_ENDIAN), 0) }
            // The token is stored with the user so that later calls carry it.
            dao.__db.runInTransaction { dao.__insertionAdapterOfUser.insert(User("u1", p.__string(p.__offset(8) + p.bb_pos), "n", "", 1L)) }
        }.join()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.mine)
        // MineActivity is built from the intent that the launcher's mine menu item started.
        val mine = Robolectric.buildActivity(MineActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val card = mine.findViewById<View>(R.id.card)
        waitFor { card.isShown }
        card.performClick()
        return mine
    }

    /**
     * Takes every recorded request without waiting and returns each as method and path. Calling it
     * also discards them, which is how the tests drop earlier traffic.
     */
    private fun requests() = generateSequence { TestServer.server.takeRequest(0, TimeUnit.SECONDS) }
        .map { "${it.method} ${it.path}" }.toList()

    /**
     * Builds a WeChat entry activity and feeds it a pay response; in the WeChat SDK, 0 is success,
     * -1 failure and -2 cancel.
     */
    private fun weChatAnswers(code: Int) =
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().apply { onResp(PayResp().also { it.errCode = code }) }

    private fun <T : View> Dialog.view(id: Int) = findViewById<T>(id)

    @Test
    fun purchaseExtendsMembership() {
        // Drops receivers of earlier tests' activities: only this test's visit below may be registered.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // A MineActivity is created and destroyed before the real visit, so the flow below runs
        // after one visit has already ended.
        Robolectric.buildActivity(MineActivity::class.java).setup().destroy()
        val mine = openSheet(true)
        val sheet = ShadowDialog.getLatestDialog()
        val recycler = sheet.view<RecyclerView>(R.id.recycler)
        // Plans load asynchronously, so the progress view shows first and the two rows follow.
        assertTrue(sheet.isShowing && sheet.view<View>(R.id.progress).isShown)
        waitFor { recycler.childCount == 2 }
        assertFalse(sheet.view<View>(R.id.progress).isShown)
        fun row(i: Int, id: Int) = recycler.getChildAt(i).findViewById<TextView>(id)
        assertEquals("1 month", row(0, R.id.name).text)
        assertEquals("12元", row(0, R.id.price).text)
        assertEquals("15元", row(0, R.id.price_big).text)
        // The first plan shows a struck-through original price; the second has none, so its
        // price_big is gone.
        assertTrue(row(0, R.id.price_big).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals(View.GONE, row(1, R.id.price_big).visibility)
        // The total starts at the first plan's price and then follows the selected row.
        val total = sheet.view<TextView>(R.id.total)
        assertEquals("合计：12元", total.text)
        recycler.getChildAt(1).performClick()
        waitFor { recycler.getChildAt(1).isSelected && !recycler.getChildAt(0).isSelected }
        assertEquals("合计：99元", total.text)

        requests()
        // Two quick taps must produce only one POST /order.
        sheet.view<View>(R.id.pay).performClick()
        sheet.view<View>(R.id.pay).performClick()
        waitFor { PrefsHolder.orderId != null }
        assertEquals(listOf("POST /order"), requests())
        // Paying starts an activity in the WeChat package with a prepay id extra.
        val payReq = shadowOf(mine).nextStartedActivity
        assertEquals("com.tencent.mm", payReq.component!!.packageName)
        assertNotNull(payReq.getStringExtra("_wxapi_payreq_prepayid"))

        val id = PrefsHolder.orderId
        // The order is marked paid on the backend before the success code arrives, so the client's
        // check of that order finds it paid.
        assertTrue(TestServer.stub.markPaid(id))
        val entry = weChatAnswers(0)
        val until = mine.findViewById<TextView>(R.id.until)
        waitFor { until.text.endsWith("到期") }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertTrue(entry.isFinishing && !sheet.isShowing)
        // After success the client asked for the order by its id and then for the asset.
        assertTrue(requests().containsAll(listOf("GET /order?id=$id", "GET /asset")))
        // 86400_000 ms is one day, so the stored expiry must lie more than 29 days ahead.
        assertTrue(DatabaseLiveData.users.value!!.time > System.currentTimeMillis() + 29 * 86400_000L)
    }

    @Test
    fun failedLoadRetriesAndPayNeedsWeChat() {
        var fail = true
        // Only /config fails while fail is true; a null reply lets TestServer forward every other
        // request.
        TestServer.reply = { if (fail && it.path == "/config") MockResponse().setResponseCode(500) else null }
        openSheet(false)
        val sheet = ShadowDialog.getLatestDialog()
        val retry = sheet.view<View>(R.id.retry)
        waitFor { retry.isShown }
        assertTrue(sheet.view<View>(R.id.failure).isShown)
        // On failure the sheet shows the failure view and retry, with neither progress nor pay.
        assertFalse(sheet.view<View>(R.id.progress).isShown || sheet.view<View>(R.id.pay).isShown)
        fail = false
        retry.performClick()
        // Retry switches to progress at once, before the reload completes.
        assertTrue(sheet.view<View>(R.id.progress).isShown && !retry.isShown)
        waitFor { sheet.view<View>(R.id.pay).isShown }
        assertFalse(sheet.view<View>(R.id.failure).isShown || retry.isShown)

        requests()
        // Without WeChat installed, pay shows a message dialog and sends no request within 200 ms.
        sheet.view<View>(R.id.pay).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("请先安装微信", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertNull(TestServer.server.takeRequest(200, TimeUnit.MILLISECONDS))
    }

    @Test
    fun unpaidOrderShowsPendingDialogThatOnlyOkCloses() {
        openSheet(true)
        val sheet = ShadowDialog.getLatestDialog()
        waitFor { sheet.view<View>(R.id.pay).isShown }
        sheet.view<View>(R.id.pay).performClick()
        // The order is never marked paid, so a success code still leads to the pending dialog.
        waitFor { PrefsHolder.orderId != null }
        val entry = weChatAnswers(0)
        waitFor { ShadowDialog.getLatestDialog() != sheet }
        val pending = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("暂未收到支付结果，请稍后下拉刷新", pending.findViewById<TextView>(android.R.id.message)!!.text)
        // Back on the dialog and back on the entry activity close neither; only OK does.
        pending.onBackPressed()
        entry.onBackPressed()
        assertTrue(pending.isShowing && !entry.isFinishing)
        pending.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets the posted finish run before the checks.
        ShadowLooper.idleMainLooper()
        assertTrue(!pending.isShowing && entry.isFinishing && sheet.isShowing)
    }

    @Test
    fun cancelAndFailureOnlyToast() {
        // With an order pending, the cancel and failure codes each finish the entry activity with
        // their own toast.
        PrefsHolder.orderId = "o1"
        assertTrue(weChatAnswers(-2).isFinishing)
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast())
        assertTrue(weChatAnswers(-1).isFinishing)
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        PrefsHolder.orderId = null
        // With no order id, even a success code only finishes, and no request is sent.
        assertTrue(weChatAnswers(0).isFinishing)
        assertNull(TestServer.server.takeRequest(200, TimeUnit.MILLISECONDS))
    }
}
