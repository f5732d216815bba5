package app.adapter

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.Recording
import app.data.RecordingDaoImpl
import `fun`.tooling.R
import `fun`.tooling.model.AppDatabase
import `fun`.tooling.ui.RecordActivity
import kotlin.concurrent.thread

class RecordAdapter(private val context: Context, private val records: List<Recording>) :
    RecyclerView.Adapter<RecordAdapter.RecordHolder>() {
    private val packageManager: PackageManager = context.packageManager

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recording, parent, false)
        return RecordHolder(view)
    }

    override fun onBindViewHolder(holder: RecordHolder, position: Int) {
        val record = records[position]
        val packageLabel = try {
            // Throws for packages that are no longer installed, so the row falls back to the
            // "gone" label.
            val info = packageManager.getApplicationInfo(record.packageName, PackageManager.GET_META_DATA)
            packageManager.getApplicationLabel(info).toString()
        } catch (ex: Exception) {
            context.getString(R.string.gone)
        }
        val label = context.getString(R.string.a_and_b, packageLabel, record.name)
        holder.nameView.text = label
        // onClick reads the record from this tag for both the row and its delete button.
        holder.itemView.tag = record
    }

    override fun getItemCount(): Int {
        return records.size
    }

    inner class RecordHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val nameView: TextView = view.findViewById(R.id.name)
        val deleteButton: View = view.findViewById(R.id.delete)

        init {
            view.setOnClickListener(this)
            deleteButton.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val record = itemView.tag as Recording
            // The row and the delete button share this listener and are told apart by view id.
            if (v.id != R.id.delete) {
                context.startActivity(
                    Intent(context, RecordActivity::class.java)
                        .putExtra("r", record)
                )
            } else {
                // The delete runs on a worker thread, so the database call stays off the main
                // thread.
                thread {
                    (AppDatabase.getInstance(context).recordingDao as RecordingDaoImpl).delete(record)
                }
            }
        }
    }
}
