package app.pay

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import `fun`.tooling.R

/**
 * Opens this app's page in the app market; without a market app it shows a toast.
 */
class MarketLaunchListener(val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        try {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
            )
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.no_market, Toast.LENGTH_SHORT).show()
        }
    }
}
