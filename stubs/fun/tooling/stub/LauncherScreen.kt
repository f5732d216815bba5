// Stand-in for a device: starts the app in Robolectric, its host here, opens the launcher screen
// against the backend stand-in (BackendStub), writes a screenshot and prints the texts it shows.
// Run by the README's start command; not part of the test suite.
package `fun`.tooling.stub

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.Task
import app.data.TaskDaoImpl
import `fun`.tooling.App
import `fun`.tooling.model.AppDatabase
import `fun`.tooling.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App::class, qualifiers = "w360dp-h640dp-xhdpi")
class LauncherScreen {
    @Test
    fun show() {
        if (System.getProperty("tooling.api") == null) System.setProperty("tooling.api", "http://127.0.0.1:8080/")
        // A fresh device holds no tasks: store one, as the add-app screen would, so the list shows.
        val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).taskDao as TaskDaoImpl
        thread {
            dao.__db.runInTransaction { dao.__insertionAdapterOfTask.insert(Task(0, "com.example.shop", 0, "签到", null, ArrayList(), 0)) }
        }.join()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(20) { Thread.sleep(100); ShadowLooper.idleMainLooper() }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/launcher.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
        printTexts(root)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("text: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
