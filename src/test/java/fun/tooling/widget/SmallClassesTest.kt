/*
 * Robolectric tests of small widget and data classes: NumberView reports add taps as true and
 * minus taps as false to its listener while its text stays put, LoadingView hands a click listener
 * to its error button instead of keeping it, and a Task with its Turns comes back equal from a
 * Parcel.
 */
package `fun`.tooling.widget

import android.os.Parcel
import android.os.Parcelable
import app.data.Task
import app.data.Turn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SmallClassesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun numberViewReportsAddTrueMinusFalseAndKeepsText() {
        val view = NumberView(context, null)
        view.valueText.text = "3"
        val taps = ArrayList<Boolean>()
        view.listener = { taps.add(it) }
        view.addButton.performClick()
        view.minusButton.performClick()
        assertEquals(listOf(true, false), taps)
        assertEquals("3", view.valueText.text.toString())
    }

    @Test
    fun loadingViewGivesClickListenerToRetryButtonOnly() {
        val view = LoadingView(context, null)
        var clicks = 0
        view.setOnClickListener { clicks++ }
        assertFalse(view.hasOnClickListeners())
        // performClick returns true only when the button has a listener, so this and the click
        // count together show that the listener landed on the error button.
        assertTrue(view.errorButton.performClick())
        assertEquals(1, clicks)
    }

    @Test
    fun taskAndTurnSurviveParcel() {
        val turns = arrayListOf(Turn(1, 2, 3, "page", 4, 5, "text", 1L shl 40), Turn(1, 3, 0, "p2", -1, 0, "", 7))
        for (task in listOf(Task(3, "pkg", null, "name", 9, turns, 5), Task(0, "", 2, "n", null, ArrayList(), 0))) {
            val parcel = Parcel.obtain()
            task.writeToParcel(parcel, 0)
            // Reading 42 right after createFromParcel shows that the creator reads exactly as much
            // as writeToParcel wrote.
            parcel.writeInt(42)
            parcel.setDataPosition(0)
            assertEquals(task, (Task.CREATOR as Parcelable.Creator<*>).createFromParcel(parcel))
            assertEquals(42, parcel.readInt())
            parcel.recycle()
        }
    }
}
