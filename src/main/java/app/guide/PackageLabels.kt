package app.guide

import app.data.Recording

/**
 * The tasks offered for each package. AddAppActivity rebuilds it from the recordings; a package
 * is supported when it has recordings, and its tasks are those recordings in list order.
 */
object PackageLabels {
    val pendingTasks: MutableList<Recording> = mutableListOf()
    val tasksByPkgName: MutableMap<String, MutableList<Recording>> = mutableMapOf()

    fun isSupported(pkg: String): Boolean {
        return tasksByPkgName.containsKey(pkg)
    }

    fun getTaskLabels(pkg: String): Array<String> {
        return tasksByPkgName.getValue(pkg).map { it.name }.toTypedArray()
    }

    /**
     * The recording ids of the package's tasks, in the same order as getTaskLabels.
     */
    fun getTaskIds(pkg: String, size: Int): List<Int> {
        val tasks = tasksByPkgName.getValue(pkg)
        return List(size) { tasks[it].id }
    }
}
