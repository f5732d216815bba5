/*
 * Loads the "url" extra in a WebView under a toolbar titled from the "title" extra; open builds
 * that intent from any context.
 */
package `fun`.tooling.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import `fun`.tooling.R

/**
 * Shows one web page under a toolbar with the given title.
 */
class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<Toolbar>(R.id.toolbar).title = intent.getStringExtra("title")
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        // The arrow finishes the activity directly instead of going through the back dispatcher.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // With a WebViewClient set, links load inside this WebView instead of being handed to
        // another app.
        findViewById<WebView>(R.id.web).webViewClient = WebViewClient()
        // A missing "url" extra throws on the !!.
        findViewById<WebView>(R.id.web).loadUrl(intent.getStringExtra("url")!!)
    }

    companion object {
        @JvmStatic
        fun open(context: Context, url: String, title: String) {
            context.startActivity(
                Intent(context, WebActivity::class.java)
                    .putExtra("url", url)
                    .putExtra("title", title)
            )
        }
    }
}
