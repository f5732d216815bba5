/*
 * Routes every app request through a MockWebServer, which records it for takeRequest. It then
 * either returns the test's canned reply or forwards the request to a BackendStub over OkHttp and
 * copies the response back. Tests clear this state with reset, and use waitFor to run the main
 * looper while background threads answer.
 */
package `fun`.tooling

import android.os.Looper
import `fun`.tooling.stub.BackendStub
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.robolectric.Shadows.shadowOf

/**
 * The app's backend in tests: a MockWebServer that records every request and hands it to the
 * backend stand-in, unless a test answers it itself through [reply].
 */
object TestServer {
    /**
     * Started on port 0, so it takes any free port.
     */
    var stub: BackendStub = BackendStub.start(0)
    var reply: ((RecordedRequest) -> MockResponse?)? = null
    private val forward = OkHttpClient()

    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // A non-null reply wins; null falls through to forwarding.
                reply?.invoke(request)?.let { return it }
                val body = if (request.method == "POST") {
                    // Only POST bodies are copied, keeping the original content type.
                    request.body.readByteArray().toRequestBody(request.getHeader("Content-Type")?.toMediaTypeOrNull())
                } else null
                // The stub's URL is joined with the path minus its leading slash, so "/orders"
                // becomes that URL plus "orders". Only the token header is copied.
                val call = Request.Builder().url(stub.url() + request.path!!.substring(1)).method(request.method!!, body)
                request.getHeader("token")?.let { call.header("token", it) }
                forward.newCall(call.build()).execute().use {
                    // Only the status code and body are copied back, not the headers.
                    return MockResponse().setResponseCode(it.code).setBody(Buffer().write(it.body!!.bytes()))
                }
            }
        }
        start()
        // The API base the app reads from this property is the server's root URL.
        System.setProperty("tooling.api", url("/").toString())
    }

    /** Gives the next test a fresh stand-in and no canned replies. */
    fun reset() {
        stub.stop()
        stub = BackendStub.start(0)
        reply = null
        // Drains requests left by the previous test; takeRequest with a zero timeout returns null
        // once none remain.
        while (server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) != null) Unit
    }
}

/** Runs the main looper until [done] holds: Room and OkHttp answer from their own threads. */
fun waitFor(done: () -> Boolean) {
    // 600 rounds of idling with 25 ms sleeps give roughly 15 seconds before it fails.
    repeat(600) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    throw AssertionError("condition not met in time")
}
