package app.adapter

import android.content.DialogInterface
import app.data.Task
import app.data.TaskDaoImpl
import `fun`.tooling.model.AppDatabase
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/**
 * Replaces the package's stored tasks with the checked ones. The saving flag lets this happen
 * only once per dialog.
 */
class SaveItemsClickListener(
    val holder: InstalledAppAdapter.AppHolder,
    val saving: Ref.BooleanRef,
    val packageName: String,
    val items: BooleanArray,
    val taskIds: List<Int>,
    val taskLabels: Array<String>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (saving.element) {
            return
        }
        saving.element = true
        // Tasks made from recordings have no position; they are matched by their recording id.
        val tasks = items.indices.filter { items[it] }.map {
            Task(0, packageName, null, taskLabels[it], taskIds[it], ArrayList(), 0)
        }
        val dao = AppDatabase.getInstance(holder.itemView.context).taskDao as TaskDaoImpl
        thread {
            dao.__db.runInTransaction(Runnable {
                dao.delete(packageName)
                dao.__insertionAdapterOfTask.insert(tasks)
            })
        }
    }
}
