package dorbevia.zililoader.db.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import dorbevia.zililoader.BaseApplication
import dorbevia.zililoader.data.dao.DownloadInfoDao
import dorbevia.zililoader.data.entity.DownloadInfo

/**
 * Bumping this version requires a migration for the existing download.db, or the builder fails on
 * open.
 */
@Database(entities = [DownloadInfo::class], version = 2)
abstract class AppDataBase : RoomDatabase() {
    abstract fun downloadDao(): DownloadInfoDao

    companion object {
        @Volatile
        private var instance: AppDataBase? = null

        /**
         * The null check is repeated inside the lock, so two threads that pass the first check
         * still build only one database.
         */
        fun getInstance(): AppDataBase {
            if (instance == null) {
                synchronized(AppDataBase::class) {
                    if (instance == null) instance = Room.databaseBuilder(
                        BaseApplication.getInstance(),
                        AppDataBase::class.java,
                        "download.db"
                    ).build()
                }
            }
            // Non-null here because the branch above always assigns when instance was null.
            return instance!!
        }
    }
}
