package `fun`.tooling.model

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.data.ConfigDao
import app.data.RecordingDao
import app.data.TaskDao
import app.data.TurnDao
import app.data.UserDao

// Room loads the generated AppDatabase_Impl beside this class by name.
abstract class AppDatabase : RoomDatabase() {
    abstract val recordingDao: RecordingDao
    abstract val turnDao: TurnDao
    abstract val taskDao: TaskDao
    abstract val userDao: UserDao
    abstract val configDao: ConfigDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        // The one database of the process, built on first use.
        @JvmStatic
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "tooling.db")
                    .build().also { instance = it }
            }
    }
}
