/*
 * Stores cached USSD flow definitions in the ussd_flow_cache table and reads them back as
 * UssdFlowCacheEntity objects through Room. Each row is identified by id and grouped by country,
 * operator_label and operation, with a lifecycle column holding 'ACTIVE' or 'DEPRECATED'. Single
 * writes run inside their own transaction through CoroutinesRoom.execute. Reads open a cursor
 * without a transaction and map each row by column name. evictDeprecated and activateVersion run
 * the interface's default bodies inside withTransaction, so the steps those bodies take through
 * this DAO commit or roll back together.
 */
package com.galriren.momoassistant.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galriren.momoassistant.data.local.entity.UssdFlowCacheEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UssdFlowCacheDao_Impl implements UssdFlowCacheDao {
  // The one database handle behind every adapter, statement, query and transaction below.
  // Transactions only cover statements run against this same instance.
  private final RoomDatabase __db;

  // Writes a whole entity with INSERT OR REPLACE. It is built once in the constructor and reused
  // by every upsert call.
  private final EntityInsertionAdapter<UssdFlowCacheEntity> __insertionAdapterOfUssdFlowCacheEntity;

  // Each SharedSQLiteStatement gives out a reusable compiled statement through acquire. Every
  // acquire below is paired with a release in a finally block, so later calls can reuse the
  // statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDowngradeActiveToDeprecated;

  private final SharedSQLiteStatement __preparedStmtOfPromoteToActive;

  // Only builds the insertion adapter and the three shared statements for the given database. The
  // SQL runs only when one of the methods below is called.
  public UssdFlowCacheDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUssdFlowCacheEntity = new EntityInsertionAdapter<UssdFlowCacheEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, SQLite deletes any existing row that clashes with the new one on a
        // primary-key or unique constraint, then inserts. So upsert overwrites instead of failing,
        // and all nine columns take the entity's values.
        return "INSERT OR REPLACE INTO `ussd_flow_cache` (`id`,`country`,`operator_label`,`operation`,`version`,`lifecycle`,`definition_json`,`checksum`,`synced_at`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UssdFlowCacheEntity entity) {
        // Bind positions 1 to 9 follow the column list in the INSERT text one for one. Reordering
        // either side without the other would store values in the wrong columns.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getCountry());
        statement.bindString(3, entity.getOperatorLabel());
        statement.bindString(4, entity.getOperation());
        // version is bound as a long here, but the read methods below bring it back with getInt.
        statement.bindLong(5, entity.getVersion());
        statement.bindString(6, entity.getLifecycle());
        statement.bindString(7, entity.getDefinitionJson());
        statement.bindString(8, entity.getChecksum());
        // synced_at is bound and read as a long (getLong), so it round-trips without conversion.
        statement.bindLong(9, entity.getSyncedAt());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // An id with no stored row deletes nothing and raises no error.
        final String _query = "DELETE FROM ussd_flow_cache WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDowngradeActiveToDeprecated = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Demotes every ACTIVE row of one country, operator and operation triple, whatever its
        // version. DEPRECATED rows and rows of other triples are untouched. A triple with no
        // ACTIVE row changes nothing.
        final String _query = "UPDATE ussd_flow_cache SET lifecycle = 'DEPRECATED' WHERE country = ? AND operator_label = ? AND operation = ? AND lifecycle = 'ACTIVE'";
        return _query;
      }
    };
    this.__preparedStmtOfPromoteToActive = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Makes one row ACTIVE by id without demoting any other row. When combined with
        // downgradeActiveToDeprecated, the downgrade must run first. In the reverse order, the row
        // just promoted is ACTIVE and in the same triple, so the downgrade would demote it again.
        final String _query = "UPDATE ussd_flow_cache SET lifecycle = 'ACTIVE' WHERE id = ?";
        return _query;
      }
    };
  }

  // The Continuation parameter and Object return are how a Kotlin suspend function appears from
  // Java; the caller resumes with Unit once the work finishes. The true flag makes Room run the
  // callable as a write in a transaction.
  @Override
  public Object upsert(final UssdFlowCacheEntity entity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUssdFlowCacheEntity.insert(entity);
          // Marking success before endTransaction is what commits the insert. If insert throws,
          // this line is skipped and endTransaction rolls the insert back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object evictDeprecated(final String country, final String operatorLabel,
      final String operation, final Continuation<? super Unit> $completion) {
    // Runs the interface's default evictDeprecated body with this DAO inside one withTransaction
    // block. Every statement that body issues through these methods joins that transaction, so a
    // failure part-way rolls back the statements already run.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> UssdFlowCacheDao.DefaultImpls.evictDeprecated(UssdFlowCacheDao_Impl.this, country, operatorLabel, operation, __cont), $completion);
  }

  @Override
  public Object activateVersion(final String country, final String operatorLabel,
      final String operation, final String newActiveId,
      final Continuation<? super Unit> $completion) {
    // Same wrapping as evictDeprecated, applied to the default activateVersion body. If that body
    // combines downgradeActiveToDeprecated and promoteToActive, both changes commit together or
    // not at all.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> UssdFlowCacheDao.DefaultImpls.activateVersion(UssdFlowCacheDao_Impl.this, country, operatorLabel, operation, newActiveId, __cont), $completion);
  }

  @Override
  public Object deleteById(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is shared between calls, so the id is rebound on every call before it
        // executes.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // The count of affected rows that executeUpdateDelete returns is discarded, so the
            // caller cannot tell whether a row was removed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Release runs even when the delete or the transaction throws, which returns the shared
          // statement for the next call.
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object downgradeActiveToDeprecated(final String country, final String operatorLabel,
      final String operation, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Positions 1, 2 and 3 match country, operator_label and operation in the UPDATE's WHERE
        // clause. Swapping two arguments would quietly match a different triple or no rows.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDowngradeActiveToDeprecated.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, country);
        _argIndex = 2;
        _stmt.bindString(_argIndex, operatorLabel);
        _argIndex = 3;
        _stmt.bindString(_argIndex, operation);
        try {
          __db.beginTransaction();
          try {
            // Any number of rows may change, zero included. The count is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released in finally so a failed update does not hold on to the shared statement.
          __preparedStmtOfDowngradeActiveToDeprecated.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object promoteToActive(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfPromoteToActive.acquire();
        int _argIndex = 1;
        // If no row has this id, nothing becomes ACTIVE and the call still completes normally.
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released in finally so the shared statement is returned even when the update throws.
          __preparedStmtOfPromoteToActive.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns every ACTIVE row for one country and operator, across all operations, as a new list.
  // With no match the list is empty rather than null.
  @Override
  public Object getActiveFlows(final String country, final String operatorLabel,
      final Continuation<? super List<UssdFlowCacheEntity>> $completion) {
    final String _sql = "SELECT * FROM ussd_flow_cache WHERE country = ? AND operator_label = ? AND lifecycle = 'ACTIVE'";
    // The 2 is the number of placeholders the pooled query must hold. It matches the two binds
    // that follow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, country);
    _argIndex = 2;
    _statement.bindString(_argIndex, operatorLabel);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means this read opens no transaction. The arguments are already bound on the
    // caller's side, and the callable only runs the query and maps rows.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UssdFlowCacheEntity>>() {
      @Override
      @NonNull
      public List<UssdFlowCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name because SELECT * returns them in table order. A column that
          // is absent throws here instead of a value being read from the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfOperatorLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_label");
          final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfLifecycle = CursorUtil.getColumnIndexOrThrow(_cursor, "lifecycle");
          final int _cursorIndexOfDefinitionJson = CursorUtil.getColumnIndexOrThrow(_cursor, "definition_json");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          // The list is presized with the cursor's row count so it does not have to grow while
          // filling.
          final List<UssdFlowCacheEntity> _result = new ArrayList<UssdFlowCacheEntity>(_cursor.getCount());
          // Each row becomes a new entity in cursor order. The query has no ORDER BY, so that
          // order is whatever SQLite returns.
          while (_cursor.moveToNext()) {
            final UssdFlowCacheEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpOperatorLabel;
            _tmpOperatorLabel = _cursor.getString(_cursorIndexOfOperatorLabel);
            final String _tmpOperation;
            _tmpOperation = _cursor.getString(_cursorIndexOfOperation);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final String _tmpLifecycle;
            _tmpLifecycle = _cursor.getString(_cursorIndexOfLifecycle);
            final String _tmpDefinitionJson;
            _tmpDefinitionJson = _cursor.getString(_cursorIndexOfDefinitionJson);
            final String _tmpChecksum;
            _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            // Constructor arguments follow the entity's field order: id, country, operatorLabel,
            // operation, version, lifecycle, definitionJson, checksum, syncedAt.
            _item = new UssdFlowCacheEntity(_tmpId,_tmpCountry,_tmpOperatorLabel,_tmpOperation,_tmpVersion,_tmpLifecycle,_tmpDefinitionJson,_tmpChecksum,_tmpSyncedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query in finally frees both even when
          // mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up a single row by id and resumes the caller with null when no row matches.
  @Override
  public Object getById(final String id, final Continuation<? super UssdFlowCacheEntity> $completion) {
    final String _sql = "SELECT * FROM ussd_flow_cache WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UssdFlowCacheEntity>() {
      @Override
      @Nullable
      public UssdFlowCacheEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfOperatorLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_label");
          final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfLifecycle = CursorUtil.getColumnIndexOrThrow(_cursor, "lifecycle");
          final int _cursorIndexOfDefinitionJson = CursorUtil.getColumnIndexOrThrow(_cursor, "definition_json");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final UssdFlowCacheEntity _result;
          // Only the first row is read; any further rows with the same id would be ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpOperatorLabel;
            _tmpOperatorLabel = _cursor.getString(_cursorIndexOfOperatorLabel);
            final String _tmpOperation;
            _tmpOperation = _cursor.getString(_cursorIndexOfOperation);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final String _tmpLifecycle;
            _tmpLifecycle = _cursor.getString(_cursorIndexOfLifecycle);
            final String _tmpDefinitionJson;
            _tmpDefinitionJson = _cursor.getString(_cursorIndexOfDefinitionJson);
            final String _tmpChecksum;
            _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            _result = new UssdFlowCacheEntity(_tmpId,_tmpCountry,_tmpOperatorLabel,_tmpOperation,_tmpVersion,_tmpLifecycle,_tmpDefinitionJson,_tmpChecksum,_tmpSyncedAt);
          } else {
            // An empty result yields null rather than an exception, so callers must handle a
            // missing id.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Uses the same row mapping as getActiveFlows but filters only on lifecycle, so it returns
  // ACTIVE rows for all countries, operators and operations.
  @Override
  public Object getAllActive(
      final Continuation<? super List<UssdFlowCacheEntity>> $completion) {
    final String _sql = "SELECT * FROM ussd_flow_cache WHERE lifecycle = 'ACTIVE'";
    // Zero arguments, because the lifecycle literal is written into the SQL and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UssdFlowCacheEntity>>() {
      @Override
      @NonNull
      public List<UssdFlowCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfOperatorLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_label");
          final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfLifecycle = CursorUtil.getColumnIndexOrThrow(_cursor, "lifecycle");
          final int _cursorIndexOfDefinitionJson = CursorUtil.getColumnIndexOrThrow(_cursor, "definition_json");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final List<UssdFlowCacheEntity> _result = new ArrayList<UssdFlowCacheEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UssdFlowCacheEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpOperatorLabel;
            _tmpOperatorLabel = _cursor.getString(_cursorIndexOfOperatorLabel);
            final String _tmpOperation;
            _tmpOperation = _cursor.getString(_cursorIndexOfOperation);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final String _tmpLifecycle;
            _tmpLifecycle = _cursor.getString(_cursorIndexOfLifecycle);
            final String _tmpDefinitionJson;
            _tmpDefinitionJson = _cursor.getString(_cursorIndexOfDefinitionJson);
            final String _tmpChecksum;
            _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            _item = new UssdFlowCacheEntity(_tmpId,_tmpCountry,_tmpOperatorLabel,_tmpOperation,_tmpVersion,_tmpLifecycle,_tmpDefinitionJson,_tmpChecksum,_tmpSyncedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns one DEPRECATED row for a country, operator and operation triple, or null. Repeated
  // downgrades can leave several DEPRECATED rows for a triple. Only the first one the cursor
  // yields is returned, and without ORDER BY which one comes first is not defined.
  @Override
  public Object getDeprecated(final String country, final String operatorLabel,
      final String operation, final Continuation<? super UssdFlowCacheEntity> $completion) {
    final String _sql = "SELECT * FROM ussd_flow_cache WHERE country = ? AND operator_label = ? AND operation = ? AND lifecycle = 'DEPRECATED'";
    // Three placeholders, bound in the same order as the WHERE clause: country, operator_label,
    // operation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, country);
    _argIndex = 2;
    _statement.bindString(_argIndex, operatorLabel);
    _argIndex = 3;
    _statement.bindString(_argIndex, operation);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UssdFlowCacheEntity>() {
      @Override
      @Nullable
      public UssdFlowCacheEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfOperatorLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_label");
          final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfLifecycle = CursorUtil.getColumnIndexOrThrow(_cursor, "lifecycle");
          final int _cursorIndexOfDefinitionJson = CursorUtil.getColumnIndexOrThrow(_cursor, "definition_json");
          final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final UssdFlowCacheEntity _result;
          // moveToFirst returning false means no DEPRECATED row exists for the triple, and the
          // result is null.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpOperatorLabel;
            _tmpOperatorLabel = _cursor.getString(_cursorIndexOfOperatorLabel);
            final String _tmpOperation;
            _tmpOperation = _cursor.getString(_cursorIndexOfOperation);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final String _tmpLifecycle;
            _tmpLifecycle = _cursor.getString(_cursorIndexOfLifecycle);
            final String _tmpDefinitionJson;
            _tmpDefinitionJson = _cursor.getString(_cursorIndexOfDefinitionJson);
            final String _tmpChecksum;
            _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            _result = new UssdFlowCacheEntity(_tmpId,_tmpCountry,_tmpOperatorLabel,_tmpOperation,_tmpVersion,_tmpLifecycle,_tmpDefinitionJson,_tmpChecksum,_tmpSyncedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps straight to a String, int or long, so no
  // TypeConverter class is involved.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
