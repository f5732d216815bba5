package `fun`.tooling.service

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.graphics.Rect
import android.os.SystemClock
import android.view.accessibility.AccessibilityEvent
import app.data.Turn

/**
 * Accessibility service that, while recording, turns the user's clicks and text entry in the
 * recorded package into turns for RecordService.
 */
class ToolingService : AccessibilityService() {
    // Class name of the package's last window, "" until its first window change.
    private var page = ""
    private var last = 0L

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "record") {
            pkg = intent.getStringExtra("package")
            page = ""
            last = SystemClock.uptimeMillis()
        }
        return START_NOT_STICKY
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        // Only the recorded package counts; nothing is recorded while pkg is null.
        if (pkg == null || event.packageName?.toString() != pkg) return
        if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            page = event.className?.toString() ?: ""
        } else if (event.eventType == AccessibilityEvent.TYPE_VIEW_CLICKED ||
            event.eventType == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED
        ) {
            // A source that cannot be retrieved leaves the rect empty, so x and y are 0.
            val rect = Rect()
            event.source?.getBoundsInScreen(rect)
            val text = if (event.eventType == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
                event.text.joinToString("")
            } else {
                ""
            }
            val now = SystemClock.uptimeMillis()
            // id and order are filled when the recording is saved.
            RecordService.turns.add(
                Turn(0, 0, event.eventType, page, rect.centerX(), rect.centerY(), text, now - last)
            )
            last = now
        }
    }

    override fun onInterrupt() {
    }

    companion object {
        // The package being recorded; RecordService clears it when the recording stops.
        var pkg: String? = null
    }
}
