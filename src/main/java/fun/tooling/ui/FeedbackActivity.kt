/*
 * Shows a feedback web page in a WebView with JavaScript and DOM storage on. When
 * `DatabaseLiveData.users` holds a user at creation time, the page is opened by a POST carrying
 * that user's nickname, avatar and id; otherwise it is loaded with a plain GET. File uploads from
 * the page work in two steps. The chrome client starts the chooser with request code 1 and keeps
 * the page's callback in `fileCallback`. `onActivityResult` then hands the parsed URIs back
 * through that callback. The back key walks the page history before leaving.
 */
package `fun`.tooling.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar

import `fun`.tooling.R

import app.data.DatabaseLiveData

import androidx.appcompat.app.AppCompatActivity

import java.net.URLEncoder

/**
 * 意见反馈界面
 */
@SuppressLint("SetJavaScriptEnabled")
class FeedbackActivity : AppCompatActivity() {
    /**
     * Steps back through pages visited inside the WebView before leaving the screen.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.web).canGoBack())
            findViewById<WebView>(R.id.web).goBack()
        else onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Holds the page's pending chooser callback between `onShowFileChooser` and
     * `onActivityResult`.
     */
    var fileCallback: ValueCallback<Array<Uri>>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.feedback)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        // The toolbar arrow closes at once, unlike the back key, which first walks the web
        // history.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<WebView>(R.id.web).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.web).settings.domStorageEnabled = true
        // A plain `WebViewClient` keeps link navigation inside this WebView instead of handing it
        // to a browser.
        findViewById<WebView>(R.id.web).webViewClient = WebViewClient()
        findViewById<WebView>(R.id.web).webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true commits to answering through the callback later. A null intent or
                // an exception falls through to `super`, which declines the request.
                try {
                    val intent = fileChooserParams?.createIntent()
                    if (intent != null) {
                        startActivityForResult(intent, 1)
                        fileCallback = filePathCallback
                        return true
                    }
                } catch (e: Exception) {

                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }


        }
        // The value is read once, not observed, so a user loaded after creation does not change
        // the page.
        val user = DatabaseLiveData.users.value

        if (user == null) {
            findViewById<WebView>(R.id.web).loadUrl("https://support.qq.com/product/YOUR_PRODUCT_ID")
        } else {
            var avatar = user.avatar
            // An empty avatar is replaced by a default image URL.
            if (avatar.isEmpty())
                avatar = "https://s.app.example/a.svg"
            // Each value is URL-encoded as UTF-8 so `&` or `=` inside it can't break the field
            // boundaries; for example, name "a&b" is sent as "a%26b".
            val data =
                "nickname=${URLEncoder.encode(user.name, "UTF-8")}&avatar=${
                    URLEncoder.encode(
                        avatar,
                        "UTF-8"
                    )
                }&openid=${
                    URLEncoder.encode(
                        user.id, "UTF-8"
                    )
                }"
            findViewById<WebView>(R.id.web).postUrl(
                "https://support.qq.com/product/YOUR_PRODUCT_ID",
                data.toByteArray()
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 belongs to the chooser, and whatever `parseResult` returns is handed
        // back to the page.
        if (requestCode == 1) {
            fileCallback?.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(
                    resultCode,
                    data
                )
            )
        }
    }
}
