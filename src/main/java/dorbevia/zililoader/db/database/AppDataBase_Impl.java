/*
 * Implements the AppDataBase Room database over a single downloadInfo table at schema version 2.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates, drops and validates that table
 * and forwards create, open and destructive-migration events to the registered callbacks; it then
 * asks the configured factory for the SQLite helper. downloadDao lazily creates one
 * DownloadInfoDaoImpl bound to this database. clearAllTables empties the table inside a Room
 * transaction. The invalidation tracker watches only downloadInfo.
 */
package dorbevia.zililoader.db.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dorbevia.zililoader.data.dao.DownloadInfoDao;
import dorbevia.zililoader.data.dao.DownloadInfoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room 数据库实现，包含 downloadInfo 表
 */
public final class AppDataBase_Impl extends AppDataBase{
    /**
     * Volatile so that the unlocked read in downloadDao sees a fully constructed DAO without
     * taking the lock.
     */
    private volatile  DownloadInfoDao downloadDao;
    @Override
    public DownloadInfoDao downloadDao() {
        if(downloadDao!=null){
            return downloadDao;
        }else{
            // The second null check under the lock keeps two threads from each creating a DAO;
            // later calls return the cached instance.
            synchronized (this){
                if(downloadDao == null){
                    downloadDao = new DownloadInfoDaoImpl(this);
                }
                return downloadDao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        // Fails fast when called on the main thread, since the delete and VACUUM below block on
        // disk.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs through Room's transaction so the invalidation tracker sees the
            // table change.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `downloadInfo`");
            super.setTransactionSuccessful();
        }finally {
            super.endTransaction();
            // A full WAL checkpoint copies the write-ahead log into the main file before VACUUM
            // compacts it; the cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it is skipped while one is still
            // open.
            if(!_db.inTransaction()){
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The maps are empty because the schema has no FTS shadow tables and no views, so only the
        // named table is tracked.
        final  HashMap<String,String> _shadowTablesMap = new HashMap<>(0);
        final  HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this,_shadowTablesMap,_viewTables,"downloadInfo");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 passed to Delegate is the schema version. The first hash string is the identity
        // hash checked against room_master_table, and the second is the legacy hash that
        // RoomOpenHelper also accepts.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration,new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `downloadInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_name` TEXT NOT NULL, `file_download_url` TEXT NOT NULL, `file_cover_url` TEXT NOT NULL, `file_local_path` TEXT NOT NULL, `file_download_time` INTEGER NOT NULL, `file_read` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash in row 42. On open, Room compares it with the hash
                // passed to RoomOpenHelper to detect a schema that changed without a version bump.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2d87c2798174d657f4439071a1d295ff')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `downloadInfo`");
                // Callbacks are told about the destructive migration after the table is dropped,
                // and they receive the same database handle.
                if(AppDataBase_Impl.this.mCallbacks != null){
                    int i = 0;
                    final int _size= AppDataBase_Impl.this.mCallbacks.size();
                    while (i < _size){
                        AppDataBase_Impl.this.mCallbacks.get(i).onDestructiveMigration(_db);
                        i++;
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if(AppDataBase_Impl.this.mCallbacks != null){
                    int _i =0;
                    final int _size= AppDataBase_Impl.this.mCallbacks.size();
                    while (_i<_size){
                        AppDataBase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                        _i++;
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database handle and invalidation tracker are set before the onOpen callbacks
                // run, so those callbacks can already issue tracked queries.
                AppDataBase_Impl.this.mDatabase =_db;
                AppDataBase_Impl.this.internalInitInvalidationTracker(_db);
                if(AppDataBase_Impl.this.mCallbacks != null){
                    int _i = 0;
                    final int _size = AppDataBase_Impl.this.mCallbacks.size();
                    while (_i < _size){
                        AppDataBase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                        _i++;
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes any FTS sync triggers before migrating.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The expected columns mirror the CREATE TABLE statement: all seven are NOT NULL,
                // and only id has primary-key position 1.
                final HashMap<String, TableInfo.Column> _columnsDownloadInfo =
                        new HashMap<String, TableInfo.Column>(7);
                _columnsDownloadInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadInfo.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadInfo.put("file_download_url", new TableInfo.Column("file_download_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadInfo.put("file_cover_url", new TableInfo.Column("file_cover_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadInfo.put("file_local_path", new TableInfo.Column("file_local_path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadInfo.put("file_download_time", new TableInfo.Column("file_download_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDownloadInfo.put("file_read", new TableInfo.Column("file_read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDownloadInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDownloadInfo = new TableInfo("downloadInfo", _columnsDownloadInfo, _foreignKeysDownloadInfo, _indicesDownloadInfo);
                final TableInfo _existingDownloadInfo = TableInfo.read(_db, "downloadInfo");
                // Any difference in columns, types, nullability, keys or indices fails validation,
                // and the message prints both the expected and the found schema.
                if (! _infoDownloadInfo.equals(_existingDownloadInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "downloadInfo(dorbevia.zililoader.db.entity.DownloadInfo).\n"
                            + " Expected:\n" + _infoDownloadInfo + "\n"
                            + " Found:\n" + _existingDownloadInfo);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        },"2d87c2798174d657f4439071a1d295ff","dfd93716ed5ff6f74c1190df95da39b1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory carried in the configuration decides which SQLite implementation backs the
        // database, and the name decides which file it opens.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }
}
