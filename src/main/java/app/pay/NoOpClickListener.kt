package app.pay

import android.view.View

/**
 * The Snackbar's OK action: tapping it only dismisses the Snackbar.
 */
object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
