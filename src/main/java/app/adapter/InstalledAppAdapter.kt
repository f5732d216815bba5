package app.adapter

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import app.guide.PackageLabels
import app.pay.NoOpClickListener
import app.data.DatabaseLiveData
import com.google.android.material.snackbar.Snackbar
import `fun`.tooling.R
import `fun`.tooling.service.RecordService
import `fun`.tooling.service.ToolingService
import `fun`.tooling.ui.AddAppActivity
import `fun`.tooling.Helpers
import kotlin.jvm.internal.Ref
import java.util.Collections
import java.util.Comparator

/**
 * Lists the user's non-system apps, except this app itself, and lets them pick tasks for supported
 * packages or start a recording.
 */
class InstalledAppAdapter(private val activity: AddAppActivity) :
    RecyclerView.Adapter<InstalledAppAdapter.AppHolder>() {
    val packageManager: PackageManager = activity.packageManager

    /**
     * Sorting before the filter is fine because filter keeps the order, so supported packages
     * still come first.
     */
    val apps = packageManager.getInstalledApplications(0).also {
        Collections.sort(it, AppComparator)
    }.filter {
        it.packageName != activity.packageName && (it.flags and ApplicationInfo.FLAG_SYSTEM) == 0
    }

    init {
        // Fewer than four listed apps leads to an indefinite Snackbar with the permission message.
        // It stays until the user taps OK.
        if (apps.size < 4) {
            Snackbar.make(
                activity.findViewById<RecyclerView>(R.id.recycler), R.string.permission,
                Snackbar.LENGTH_INDEFINITE
            ).setAction(R.string.ok, NoOpClickListener).show()
        }
    }

    /**
     * Starts as the full filtered list. getItemCount and onBindViewHolder read only this.
     */
    var shownApps = apps

    override fun onBindViewHolder(holder: AppHolder, position: Int) {
        val info = shownApps[position]
        holder.iconView.setImageDrawable(packageManager.getApplicationIcon(info))
        holder.nameView.text = packageManager.getApplicationLabel(info)
        // onClick and onLongClick read the label from the R.id.name tag and the package name from
        // the plain tag. Both must be set on every bind.
        holder.itemView.setTag(R.id.name, holder.nameView.text)
        holder.itemView.tag = info.packageName
        // Only supported packages show the check mark. onClick uses the same test to choose
        // between the task dialog and the Snackbar.
        holder.checkView.visibility = if (PackageLabels.isSupported(info.packageName)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.app_item, parent, false)
        return AppHolder(view)
    }

    override fun getItemCount(): Int {
        return shownApps.size
    }

    inner class AppHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener, View.OnLongClickListener {
        val iconView: ImageView = view.findViewById(R.id.icon)
        val nameView: TextView = view.findViewById(R.id.name)
        val checkView: ImageView = view.findViewById(R.id.check)

        init {
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)

            val stateDrawable = StateListDrawable()
            val checkDrawable = AppCompatResources.getDrawable(
                view.context, R.drawable.ic_beenhere_black_24dp
            )
            // An empty state set matches every state, so the check drawable always shows whatever
            // the view's state.
            stateDrawable.addState(intArrayOf(), checkDrawable)
            checkView.setImageDrawable(stateDrawable)
        }

        fun launchApp(packageName: String, name: String) {
            // The services and the target app start only when the service is enabled; otherwise the
            // user is asked to enable it and nothing is launched.
            if (Helpers.isAccessibilityServiceEnabled(activity, ToolingService::class.java)) {
                activity.startService(
                    Intent(activity, RecordService::class.java)
                        .setAction("start")
                        .putExtra("package", packageName)
                        .putExtra("name", name)
                        .putExtra("task", "ddd")
                )
                // Order: RecordService gets "start", then ToolingService gets "record", and only
                // after both calls is the target app opened.
                activity.startService(
                    Intent(activity, ToolingService::class.java)
                        .setAction("record")
                        .putExtra("package", packageName)
                )
                // Packages with no launcher activity return null here, so only the two services
                // are started.
                activity.packageManager.getLaunchIntentForPackage(packageName)?.run {
                    activity.startActivity(this)
                }
            } else {
                Helpers.askToEnableAccessibility(activity)
            }
        }

        override fun onClick(v: View) {
            val packageName = v.tag as String
            if (PackageLabels.isSupported(packageName)) {
                val taskLabels = PackageLabels.getTaskLabels(packageName)
                val taskIds = PackageLabels.getTaskIds(packageName, taskLabels.size)

                // Pre-check the tasks already stored for this package
                // One flag per label, in the same order as taskLabels, so items[i] marks
                // taskLabels[i] as checked in the dialog.
                val items = BooleanArray(taskLabels.size)
                DatabaseLiveData.tasks.value?.forEach { task ->
                    if (task.packageName == packageName) {
                        if (task.position != null) {
                            items[task.position!!] = true
                        } else if (task.recordingId != null) {
                            // Tasks without a position are matched by their recording id. Ids not
                            // in taskIds are ignored.
                            val position = taskIds.indexOf(task.recordingId!!)
                            if (position >= 0) {
                                items[position] = true
                            }
                        }
                    }
                }
                AlertDialog.Builder(activity).run {
                    // The multi-choice listener and the save listener share this one ref and the
                    // same items array.
                    val saving = Ref.BooleanRef()
                    setMultiChoiceItems(
                        taskLabels,
                        items,
                        MultiChoiceListener(
                            items,
                            saving
                        )
                    )
                    setPositiveButton(R.string.ok,
                        SaveItemsClickListener(
                            this@AppHolder,
                            saving,
                            packageName,
                            items,
                            taskIds,
                            taskLabels
                        )
                    )
                    setNegativeButton(R.string.cancel, null)
                    create()
                }.show()
            } else {
                val name = v.getTag(R.id.name) as String
                Snackbar.make(
                    activity.findViewById<RecyclerView>(R.id.recycler),
                    activity.getString(R.string.not_support, name),
                    Snackbar.LENGTH_LONG,
                ).setAction(R.string.record) {
                    launchApp(packageName, name)
                }.show()
            }
        }

        override fun onLongClick(v: View): Boolean {
            val packageName = v.tag as String
            val name = v.getTag(R.id.name) as String
            // Returning true consumes the long press, so onClick does not also fire.
            launchApp(packageName, name)
            return true
        }
    }

    // Supported packages first, then by package name
    private object AppComparator : Comparator<ApplicationInfo> {
        override fun compare(o1: ApplicationInfo, o2: ApplicationInfo): Int {
            return if (PackageLabels.isSupported(o1.packageName) &&
                !PackageLabels.isSupported(o2.packageName)
            ) {
                -1
            } else if (!PackageLabels.isSupported(o1.packageName) &&
                PackageLabels.isSupported(o2.packageName)
            ) {
                1
            } else {
                o1.packageName.compareTo(o2.packageName)
            }
        }
    }
}
