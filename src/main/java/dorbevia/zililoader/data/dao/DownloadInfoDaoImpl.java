/*
 * Stores, reads and deletes DownloadInfo rows in the downloadInfo table through a Room database,
 * wrapping most operations in RxJava types. Three statement adapters, built once in the
 * constructor, hold the SQL for insert-or-replace, delete by id and update by id, and the write
 * methods run them inside explicit transactions. The Single-returning writes do nothing until
 * subscribed, and each subscription runs its transaction again; deleteDownloads alone runs at once
 * on the calling thread. Reads map every cursor row into a new DownloadInfo by column name, and
 * the Flowable reads emit a fresh list whenever the DownloadInfo table changes.
 */
package dorbevia.zililoader.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dorbevia.zililoader.data.entity.DownloadInfo;

import io.reactivex.Flowable;
import io.reactivex.Single;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class DownloadInfoDaoImpl implements DownloadInfoDao {
    /**
     * Shared by all three adapters and every query; each write begins and ends its transaction on
     * it.
     */
    private final RoomDatabase database;

    /**
     * Matches rows on record id only, so the other fields of the passed entity do not affect which
     * row is removed.
     */
    private final EntityDeletionOrUpdateAdapter<DownloadInfo> deletionAdapter;

    /**
     * Reused for both the single and the batch insert, so both get the same replace-on-conflict
     * behaviour.
     */
    private final EntityInsertionAdapter<DownloadInfo> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<DownloadInfo> updateAdapter;

    public DownloadInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<DownloadInfo>(database) {
            @Override
            public String createQuery() {
                // nullif turns a record id of 0 into NULL, so that value is never stored as an id;
                // any other id is kept, and OR REPLACE swaps out a row that conflicts. For
                // example, an item with id 0 gets a fresh row, while one with id 5 replaces the
                // existing row 5.
                return "INSERT OR REPLACE INTO `downloadInfo` (`id`,`file_name`,`file_download_url`,`file_cover_url`,`file_local_path`,`file_download_time`,`file_read`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadInfo value) {
                // Positions 1 to 7 follow the column list in the SQL above; the id goes first so
                // that nullif sees it.
                stmt.bindLong(1, value.getRecordId());
                // Each text field is bound as SQL NULL when it is absent, otherwise as text.
                if (value.getFileName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFileName());
                }
                if (value.getDownloadUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDownloadUrl());
                }
                if (value.getCoverUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCoverUrl());
                }
                if (value.getLocalPath() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getLocalPath());
                }
                // Download time and read state are bound as integers with no null check.
                stmt.bindLong(6, value.getDownloadTime());
                stmt.bindLong(7, value.getReadState());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DownloadInfo>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `downloadInfo` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadInfo value) {
                // Only the id is bound; an id that is not in the table deletes nothing and raises
                // no error.
                stmt.bindLong(1, value.getRecordId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DownloadInfo>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure undo this statement and throw, so the
                // caller's transaction is never marked successful and rolls back.
                return "UPDATE OR ABORT `downloadInfo` SET `file_name` = ?,`file_download_url` = ?,`file_cover_url` = ?,`file_local_path` = ?,`file_download_time` = ?,`file_read` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadInfo value) {
                stmt.bindString(1, value.getFileName());
                stmt.bindString(2, value.getDownloadUrl());
                stmt.bindString(3, value.getCoverUrl());
                stmt.bindString(4, value.getLocalPath());
                stmt.bindLong(5, value.getDownloadTime());
                stmt.bindLong(6, value.getReadState());
                // The id is bound last because the WHERE clause follows the six SET columns; an
                // item whose id matches no row changes nothing.
                stmt.bindLong(7, value.getRecordId());
            }
        };
    }

    @Override
    public Single<List<Long>> insertDownloads(List<DownloadInfo> downloads) {
        // Deferred: the insert runs only when subscribed, on whatever scheduler the subscriber
        // picks, and again for each subscription.
        return Single.fromCallable(new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                database.beginTransaction();
                try {
                    // Returns the row ids in list order; an empty list yields an empty result and
                    // still commits.
                    List<Long> _result = insertionAdapter.insertAndReturnIdsList(downloads);
                    // Reached only if every insert returned, so an exception leaves the
                    // transaction unmarked and endTransaction rolls back the whole batch.
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    public Flowable<List<DownloadInfo>> observeAll() {
        final String _sql = "SELECT * FROM DownloadInfo ORDER BY id DESC";
        // The query takes no arguments; it comes from Room's pool and is handed back in finalize
        // below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The callable runs on subscription and again after each change to the DownloadInfo table,
        // emitting the new list each time; false means the read is not wrapped in a transaction.
        return RxRoom.createFlowable(database, false, new String[]{"DownloadInfo"},
                new Callable<List<DownloadInfo>>() {
                    @Override
                    public List<DownloadInfo> call() throws Exception {
                        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                        // The finally closes the cursor even when a column lookup or a row read
                        // throws.
                        try {
                            // Column positions are looked up by name once, before the loop; a
                            // missing column throws IllegalArgumentException instead of reading
                            // the wrong field.
                            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
                            final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_url");
                            final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cover_url");
                            final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
                            final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_time");
                            final int _cursorIndexOfReadState = CursorUtil.getColumnIndexOrThrow(_cursor, "file_read");
                            // Sized to the row count so the list does not grow while filling; with
                            // no rows it emits an empty list.
                            final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final DownloadInfo _item;
                                final long _tmpRecordId;
                                _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
                                final String _tmpFileName;
                                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                                final String _tmpDownloadUrl;
                                _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
                                final String _tmpCoverUrl;
                                _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
                                final String _tmpLocalPath;
                                _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                                final long _tmpDownloadTime;
                                _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
                                final int _tmpReadState;
                                _tmpReadState = _cursor.getInt(_cursorIndexOfReadState);
                                // A new DownloadInfo per row, so each emission holds fresh
                                // objects, not the ones from earlier lists.
                                _item = new DownloadInfo(_tmpRecordId, _tmpFileName, _tmpDownloadUrl, _tmpCoverUrl, _tmpLocalPath, _tmpDownloadTime, _tmpReadState);
                                _result.add(_item);
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                        }
                    }

                    @Override
                    protected void finalize() {
                        _statement.release();
                    }
                });
    }

    @Override
    public Single<Unit> deleteDownload(final DownloadInfo downloadInfo) {
        // Returns Unit only to signal completion through Single; the delete runs on subscription.
        return Single.fromCallable(new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    // Removes the row with the matching id; no match still counts as success and
                    // commits.
                    deletionAdapter.handle(downloadInfo);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<Unit> updateDownloads(final List<DownloadInfo> downloads) {
        return Single.fromCallable(new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    // Runs the UPDATE once per item in list order inside one transaction, so a
                    // failure on any item rolls back the earlier ones too.
                    updateAdapter.handleMultiple(downloads);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<Long> insertDownload(final DownloadInfo downloadInfo) {
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                database.beginTransaction();
                try {
                    // Returns the row id SQLite assigned; for a record id of 0 this is the new id
                    // chosen in place of the NULL.
                    long _result = insertionAdapter.insertAndReturnId(downloadInfo);
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    public Single<List<DownloadInfo>> getAllDownloads() {
        final String _sql = "SELECT * FROM DownloadInfo ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Unlike observeAll, this reads once per subscription and does not watch the table for
        // changes.
        return RxRoom.createSingle(new Callable<List<DownloadInfo>>() {
            @Override
            public List<DownloadInfo> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
                    final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_url");
                    final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cover_url");
                    final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
                    final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_time");
                    final int _cursorIndexOfReadState = CursorUtil.getColumnIndexOrThrow(_cursor, "file_read");
                    final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DownloadInfo _item;
                        final long _tmpRecordId;
                        _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
                        final String _tmpFileName;
                        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                        final String _tmpDownloadUrl;
                        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
                        final String _tmpCoverUrl;
                        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
                        final String _tmpLocalPath;
                        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                        final long _tmpDownloadTime;
                        _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
                        final int _tmpReadState;
                        _tmpReadState = _cursor.getInt(_cursorIndexOfReadState);
                        _item = new DownloadInfo(_tmpRecordId, _tmpFileName, _tmpDownloadUrl, _tmpCoverUrl, _tmpLocalPath, _tmpDownloadTime, _tmpReadState);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void deleteDownloads(List<DownloadInfo> downloads) {
        // Room check that rejects a call made from inside a coroutine-based transaction.
        database.assertNotSuspendingTransaction();
        // Unlike the other writes, this blocks the calling thread until all the deletes commit or
        // roll back together.
        database.beginTransaction();
        try {
            // One DELETE per item by id; a duplicate item finds its row already gone and deletes
            // nothing.
            deletionAdapter.handleMultiple(downloads);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Flowable<List<DownloadInfo>> getUnreadDownloads() {
        // Unread means file_read equals 0; with no ORDER BY, the row order is whatever SQLite
        // returns.
        final String _sql = "SELECT * FROM DownloadInfo WHERE file_read = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Re-queries on any change to the DownloadInfo table, including changes to rows that are
        // already read.
        return RxRoom.createFlowable(database, false, new String[]{"DownloadInfo"},
                new Callable<List<DownloadInfo>>() {
                    @Override
                    public List<DownloadInfo> call() throws Exception {
                        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                        try {
                            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
                            final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_url");
                            final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cover_url");
                            final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
                            final int _cursorIndexOfDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_time");
                            final int _cursorIndexOfReadState = CursorUtil.getColumnIndexOrThrow(_cursor, "file_read");
                            final List<DownloadInfo> _result = new ArrayList<DownloadInfo>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final DownloadInfo _item;
                                final long _tmpRecordId;
                                _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
                                final String _tmpFileName;
                                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                                final String _tmpDownloadUrl;
                                _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
                                final String _tmpCoverUrl;
                                _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
                                final String _tmpLocalPath;
                                _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
                                final long _tmpDownloadTime;
                                _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
                                final int _tmpReadState;
                                _tmpReadState = _cursor.getInt(_cursorIndexOfReadState);
                                _item = new DownloadInfo(_tmpRecordId, _tmpFileName, _tmpDownloadUrl, _tmpCoverUrl, _tmpLocalPath, _tmpDownloadTime, _tmpReadState);
                                _result.add(_item);
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                        }
                    }

                    @Override
                    protected void finalize() {
                        _statement.release();
                    }
                });
    }
}
