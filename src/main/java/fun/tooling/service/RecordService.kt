package `fun`.tooling.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.data.Turn
import `fun`.tooling.R
import `fun`.tooling.ui.RecordActivity

/**
 * Keeps a recording going in the foreground until the user taps its notification, then hands the
 * captured turns to RecordActivity.
 */
class RecordService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "start") {
            turns.clear()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    NotificationChannel("record", getString(R.string.record), NotificationManager.IMPORTANCE_LOW)
                )
            }
            // The stop intent carries the package, so stopping needs nothing kept from here.
            val stop = PendingIntent.getService(
                this, 0,
                Intent(this, RecordService::class.java)
                    .setAction("stop")
                    .putExtra("package", intent.getStringExtra("package")),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            startForeground(
                1, NotificationCompat.Builder(this, "record")
                    .setSmallIcon(applicationInfo.icon)
                    .setContentTitle(getString(R.string.recording_app, intent.getStringExtra("name")))
                    .setContentText(getString(R.string.recording_stop))
                    .setContentIntent(stop)
                    .setOngoing(true)
                    .build()
            )
        } else if (intent?.action == "stop") {
            ToolingService.pkg = null
            startActivity(
                Intent(this, RecordActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("package", intent.getStringExtra("package"))
                    .putParcelableArrayListExtra("turns", ArrayList(turns))
            )
            // Stopping the service also removes its foreground notification.
            stopSelf()
        }
        return START_NOT_STICKY
    }

    companion object {
        // Filled by ToolingService while recording; cleared when a recording starts.
        val turns = ArrayList<Turn>()
    }
}
