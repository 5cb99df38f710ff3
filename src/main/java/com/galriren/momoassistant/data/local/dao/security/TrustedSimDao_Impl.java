/*
 * Stores and reads trusted SIM records in the `trusted_sims` table of a Room database,
 * implementing the `TrustedSimDao` contract. Each write runs on Room's coroutine executor inside
 * an explicit transaction, and each read runs a pooled query that a cancelled coroutine can abort.
 * Every write path either binds a whole `TrustedSimEntity` through an entity adapter or binds a
 * few columns into a reusable shared statement keyed by `sim_id` or `iccid`. Every read path maps
 * each cursor row back into a `TrustedSimEntity` by column name. All adapters and shared
 * statements are built once in the constructor and are reused across calls on the same database
 * instance.
 */
package com.galriren.momoassistant.data.local.dao.security;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galriren.momoassistant.data.local.entity.security.TrustedSimEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Suspend-style DAO methods appear here as plain Java methods that take a `Continuation` and
 * return `Object`. The returned value is either the result or a suspension marker, and the
 * caller's coroutine resumes once `CoroutinesRoom.execute` finishes the callable.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TrustedSimDao_Impl implements TrustedSimDao {
  // Owning database, shared by every adapter and statement below. Each one must be bound to this
  // same instance so that its transactions, statement cache and invalidation tracking line up.
  private final RoomDatabase __db;

  // Turns a whole entity into a 14-column insert. The placeholder order in its query and the bind
  // indexes in `bind` must stay in step.
  private final EntityInsertionAdapter<TrustedSimEntity> __insertionAdapterOfTrustedSimEntity;

  // Turns a whole entity into an update of the row whose `sim_id` matches the entity's own
  // `sim_id`.
  private final EntityDeletionOrUpdateAdapter<TrustedSimEntity> __updateAdapterOfTrustedSimEntity;

  // Holds one compiled statement that is reused across calls. It is taken with `acquire` and must
  // be given back with `release` after each use, or later calls cannot reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateCertificationStatus;

  // Shared compiled statement that touches only `last_used_at`, so a frequent timestamp bump does
  // not rewrite the other thirteen columns.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastUsed;

  // Shared statement for deleting by primary key. It follows the same acquire/release discipline
  // as the other shared statements.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Shared statement for deleting by `iccid`. Unlike `sim_id`, that column is nullable.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByIccid;

  // Only builds the adapters and statements here and runs no SQL. Room compiles each statement
  // lazily on its first `acquire` or `insert` call.
  public TrustedSimDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrustedSimEntity = new EntityInsertionAdapter<TrustedSimEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // `INSERT OR REPLACE` makes insert act as an upsert. If the new row breaks a primary-key
        // or unique constraint, SQLite deletes the conflicting row and inserts this one.
        // Re-enrolling the same `sim_id` therefore overwrites every column, including
        // certification fields the caller may not have meant to reset.
        return "INSERT OR REPLACE INTO `trusted_sims` (`sim_id`,`iccid`,`imsi`,`phone_number`,`operator_label`,`country_iso`,`subscription_id`,`logical_slot`,`physical_slot`,`sim_type`,`enrollment_source`,`certification_status`,`certified_at`,`last_used_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TrustedSimEntity entity) {
        // The fourteen indexes follow the column list exactly. Columns read straight from a getter
        // (`sim_id`, `operator_label`, `sim_type`, `enrollment_source`, `certification_status`)
        // are treated as non-null. The nullable text columns (`iccid`, `imsi`, `phone_number`,
        // `country_iso`) branch explicitly to `bindNull`.
        statement.bindString(1, entity.getSimId());
        if (entity.getIccid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getIccid());
        }
        if (entity.getImsi() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getImsi());
        }
        if (entity.getPhoneNumber() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPhoneNumber());
        }
        statement.bindString(5, entity.getOperatorLabel());
        if (entity.getCountryIso() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCountryIso());
        }
        // The `subscription_id`, `logical_slot` and `physical_slot` values are `int`s that widen
        // to `long` for SQLite's integer binding. For example, a slot of 1 is stored as integer 1.
        statement.bindLong(7, entity.getSubscriptionId());
        statement.bindLong(8, entity.getLogicalSlot());
        statement.bindLong(9, entity.getPhysicalSlot());
        statement.bindString(10, entity.getSimType());
        statement.bindString(11, entity.getEnrollmentSource());
        statement.bindString(12, entity.getCertificationStatus());
        // `certified_at` is a boxed `Long`. It is unboxed only on the non-null branch, so an
        // uncertified SIM stores SQL NULL rather than a zero timestamp.
        if (entity.getCertifiedAt() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getCertifiedAt());
        }
        // `last_used_at` is a primitive `long`, so it is always bound as a number and never as
        // NULL.
        statement.bindLong(14, entity.getLastUsedAt());
      }
    };
    this.__updateAdapterOfTrustedSimEntity = new EntityDeletionOrUpdateAdapter<TrustedSimEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // `OR ABORT` makes a constraint violation fail this statement and undo its changes,
        // instead of replacing rows. `sim_id` is both set and matched, and it gets the same value
        // at index 1 and index 15, so the key stays unchanged. If no row has that `sim_id`, the
        // statement changes nothing and raises no error.
        return "UPDATE OR ABORT `trusted_sims` SET `sim_id` = ?,`iccid` = ?,`imsi` = ?,`phone_number` = ?,`operator_label` = ?,`country_iso` = ?,`subscription_id` = ?,`logical_slot` = ?,`physical_slot` = ?,`sim_type` = ?,`enrollment_source` = ?,`certification_status` = ?,`certified_at` = ?,`last_used_at` = ? WHERE `sim_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TrustedSimEntity entity) {
        // Indexes 1–14 mirror the insert adapter's binding one for one. Any column added to the
        // table must be added to both adapters at the same position.
        statement.bindString(1, entity.getSimId());
        if (entity.getIccid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getIccid());
        }
        if (entity.getImsi() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getImsi());
        }
        if (entity.getPhoneNumber() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPhoneNumber());
        }
        statement.bindString(5, entity.getOperatorLabel());
        if (entity.getCountryIso() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCountryIso());
        }
        statement.bindLong(7, entity.getSubscriptionId());
        statement.bindLong(8, entity.getLogicalSlot());
        statement.bindLong(9, entity.getPhysicalSlot());
        statement.bindString(10, entity.getSimType());
        statement.bindString(11, entity.getEnrollmentSource());
        statement.bindString(12, entity.getCertificationStatus());
        if (entity.getCertifiedAt() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getCertifiedAt());
        }
        statement.bindLong(14, entity.getLastUsedAt());
        // Index 15 is the `WHERE sim_id = ?` placeholder. It selects the row to overwrite with the
        // entity's own key.
        statement.bindString(15, entity.getSimId());
      }
    };
    this.__preparedStmtOfUpdateCertificationStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Writes the status and its timestamp in a single statement so the two never disagree.
        // Passing a null timestamp clears `certified_at` while the status is set.
        final String _query = "UPDATE trusted_sims SET certification_status = ?, certified_at = ? WHERE sim_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastUsed = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Changes only the timestamp, and only for the row with the given `sim_id`.
        final String _query = "UPDATE trusted_sims SET last_used_at = ? WHERE sim_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes at most the row with the given primary key. An unknown id deletes nothing.
        final String _query = "DELETE FROM trusted_sims WHERE sim_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByIccid = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // `iccid` is not the key in this statement, so every row sharing the ICCID is removed.
        // Rows whose `iccid` is NULL never match `=` and so always survive.
        final String _query = "DELETE FROM trusted_sims WHERE iccid = ?";
        return _query;
      }
    };
  }

  // The `true` argument marks this work as transactional, so Room runs it on its transaction
  // executor. The callable then opens its own transaction around the adapter call.
  @Override
  public Object insert(final TrustedSimEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // `endTransaction` sits in `finally`, so if `insert` throws, `setTransactionSuccessful` is
        // skipped and the write rolls back. The exception then reaches the caller's coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTrustedSimEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final TrustedSimEntity entity, final Continuation<? super Unit> $completion) {
    // Runs the same transactional pattern as `insert`, but through the update adapter. An entity
    // whose `sim_id` is not in the table leaves the table unchanged.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // `handle` reports how many rows it changed, but that count is dropped here. Callers
          // cannot tell a missing row from a successful update.
          __updateAdapterOfTrustedSimEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Updates only the certification columns of one row. A null `certifiedAt` writes SQL NULL, and
  // an unknown `simId` changes nothing without error.
  @Override
  public Object updateCertificationStatus(final String simId, final String status, final Long certifiedAt,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Binding happens before the transaction starts, so a binding failure never opens a
        // transaction. It still reaches the outer `finally`, which returns the statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCertificationStatus.acquire();
        // Placeholders are filled in query order: status as 1, timestamp as 2, key as 3.
        // Reordering the SQL requires renumbering these indexes.
        int _argIndex = 1;
        _stmt.bindString(_argIndex, status);
        _argIndex = 2;
        if (certifiedAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, certifiedAt);
        }
        _argIndex = 3;
        _stmt.bindString(_argIndex, simId);
        // The outer `try` exists only so that `release` runs on every path, including a failed
        // execute or commit. Skipping it would leave the shared statement marked as in use.
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is discarded. Zero rows, for an unknown `simId`, and one row
            // look the same to the caller.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateCertificationStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  // Mirrors `updateCertificationStatus` with two placeholders: the timestamp first, then the key.
  // The timestamp is a primitive, so no null branch is needed.
  @Override
  public Object updateLastUsed(final String simId, final long lastUsedAt,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastUsed.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, lastUsedAt);
        _argIndex = 2;
        // Binding the key at index 2 limits the update to one row, because `sim_id` is the column
        // matched by the update adapter too.
        _stmt.bindString(_argIndex, simId);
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
          __preparedStmtOfUpdateLastUsed.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes by primary key through the shared statement. The statement is released whether or not
  // the delete succeeds.
  @Override
  public Object deleteById(final String simId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, simId);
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
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Can remove several rows in one call when ICCIDs repeat. The whole delete commits or rolls back
  // as one unit.
  @Override
  public Object deleteByIccid(final String iccid, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByIccid.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, iccid);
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
          __preparedStmtOfDeleteByIccid.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the first row whose `iccid` matches, or null when none does. Without an `ORDER BY`,
  // `LIMIT 1` does not define which row wins if several share the ICCID.
  @Override
  public Object getByIccid(final String iccid,
      final Continuation<? super TrustedSimEntity> $completion) {
    final String _sql = "SELECT * FROM trusted_sims WHERE iccid = ? LIMIT 1";
    // `RoomSQLiteQuery.acquire` takes a query object from Room's pool, sized for one argument. The
    // argument is bound on the calling thread, and the object goes back to the pool in the
    // callable's `finally`.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, iccid);
    // The cancellation signal lets a cancelled coroutine interrupt the running query. The `false`
    // flag passed to `execute` marks the read as non-transactional.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TrustedSimEntity>() {
      @Override
      @Nullable
      public TrustedSimEntity call() throws Exception {
        // Passing `false` for the copy flag means the live cursor is read directly rather than
        // first being copied into memory.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are located by name, not by position, because `SELECT *` does not pin an order
          // in the code. `getColumnIndexOrThrow` fails fast if the table lacks a column the
          // mapping expects.
          final int _cursorIndexOfSimId = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_id");
          final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
          final int _cursorIndexOfImsi = CursorUtil.getColumnIndexOrThrow(_cursor, "imsi");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
          final int _cursorIndexOfOperatorLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_label");
          final int _cursorIndexOfCountryIso = CursorUtil.getColumnIndexOrThrow(_cursor, "country_iso");
          final int _cursorIndexOfSubscriptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_id");
          final int _cursorIndexOfLogicalSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "logical_slot");
          final int _cursorIndexOfPhysicalSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "physical_slot");
          final int _cursorIndexOfSimType = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_type");
          final int _cursorIndexOfEnrollmentSource = CursorUtil.getColumnIndexOrThrow(_cursor, "enrollment_source");
          final int _cursorIndexOfCertificationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "certification_status");
          final int _cursorIndexOfCertifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "certified_at");
          final int _cursorIndexOfLastUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used_at");
          final TrustedSimEntity _result;
          // On an empty result, `moveToFirst` returns false and the method yields null instead of
          // throwing.
          if (_cursor.moveToFirst()) {
            final String _tmpSimId;
            _tmpSimId = _cursor.getString(_cursorIndexOfSimId);
            final String _tmpIccid;
            // Each nullable column is checked with `isNull` before it is read, so a stored NULL
            // becomes a Java null rather than a value read from an empty cell.
            if (_cursor.isNull(_cursorIndexOfIccid)) {
              _tmpIccid = null;
            } else {
              _tmpIccid = _cursor.getString(_cursorIndexOfIccid);
            }
            final String _tmpImsi;
            if (_cursor.isNull(_cursorIndexOfImsi)) {
              _tmpImsi = null;
            } else {
              _tmpImsi = _cursor.getString(_cursorIndexOfImsi);
            }
            final String _tmpPhoneNumber;
            if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
              _tmpPhoneNumber = null;
            } else {
              _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            }
            final String _tmpOperatorLabel;
            _tmpOperatorLabel = _cursor.getString(_cursorIndexOfOperatorLabel);
            final String _tmpCountryIso;
            if (_cursor.isNull(_cursorIndexOfCountryIso)) {
              _tmpCountryIso = null;
            } else {
              _tmpCountryIso = _cursor.getString(_cursorIndexOfCountryIso);
            }
            final int _tmpSubscriptionId;
            // The three integer columns are read with `getInt`, matching the entity's `int` fields
            // that were written through `bindLong`.
            _tmpSubscriptionId = _cursor.getInt(_cursorIndexOfSubscriptionId);
            final int _tmpLogicalSlot;
            _tmpLogicalSlot = _cursor.getInt(_cursorIndexOfLogicalSlot);
            final int _tmpPhysicalSlot;
            _tmpPhysicalSlot = _cursor.getInt(_cursorIndexOfPhysicalSlot);
            final String _tmpSimType;
            _tmpSimType = _cursor.getString(_cursorIndexOfSimType);
            final String _tmpEnrollmentSource;
            _tmpEnrollmentSource = _cursor.getString(_cursorIndexOfEnrollmentSource);
            final String _tmpCertificationStatus;
            _tmpCertificationStatus = _cursor.getString(_cursorIndexOfCertificationStatus);
            final Long _tmpCertifiedAt;
            // `certified_at` is read into a boxed `Long` so that NULL survives the round trip. An
            // uncertified row comes back with a null timestamp, not a numeric one.
            if (_cursor.isNull(_cursorIndexOfCertifiedAt)) {
              _tmpCertifiedAt = null;
            } else {
              _tmpCertifiedAt = _cursor.getLong(_cursorIndexOfCertifiedAt);
            }
            final long _tmpLastUsedAt;
            _tmpLastUsedAt = _cursor.getLong(_cursorIndexOfLastUsedAt);
            // The constructor arguments follow the same fourteen-field order as the bind indexes.
            // A mismatch here would silently move values into the wrong fields.
            _result = new TrustedSimEntity(_tmpSimId,_tmpIccid,_tmpImsi,_tmpPhoneNumber,_tmpOperatorLabel,_tmpCountryIso,_tmpSubscriptionId,_tmpLogicalSlot,_tmpPhysicalSlot,_tmpSimType,_tmpEnrollmentSource,_tmpCertificationStatus,_tmpCertifiedAt,_tmpLastUsedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closes the cursor and returns the pooled query even when the mapping throws, for
          // example when a column is missing.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one row by primary key, so at most one row can match, and `LIMIT 1` only stops the
  // scan early. The row-to-entity mapping is the same as in `getByIccid`.
  @Override
  public Object getById(final String simId,
      final Continuation<? super TrustedSimEntity> $completion) {
    final String _sql = "SELECT * FROM trusted_sims WHERE sim_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, simId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The same read pattern as `getByIccid`: a non-transactional execute with a cancellation
    // signal, returning null when no row has the key.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TrustedSimEntity>() {
      @Override
      @Nullable
      public TrustedSimEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSimId = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_id");
          final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
          final int _cursorIndexOfImsi = CursorUtil.getColumnIndexOrThrow(_cursor, "imsi");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
          final int _cursorIndexOfOperatorLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_label");
          final int _cursorIndexOfCountryIso = CursorUtil.getColumnIndexOrThrow(_cursor, "country_iso");
          final int _cursorIndexOfSubscriptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_id");
          final int _cursorIndexOfLogicalSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "logical_slot");
          final int _cursorIndexOfPhysicalSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "physical_slot");
          final int _cursorIndexOfSimType = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_type");
          final int _cursorIndexOfEnrollmentSource = CursorUtil.getColumnIndexOrThrow(_cursor, "enrollment_source");
          final int _cursorIndexOfCertificationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "certification_status");
          final int _cursorIndexOfCertifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "certified_at");
          final int _cursorIndexOfLastUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used_at");
          final TrustedSimEntity _result;
          // A missing key gives an empty cursor, so the method returns null.
          if (_cursor.moveToFirst()) {
            final String _tmpSimId;
            _tmpSimId = _cursor.getString(_cursorIndexOfSimId);
            final String _tmpIccid;
            if (_cursor.isNull(_cursorIndexOfIccid)) {
              _tmpIccid = null;
            } else {
              _tmpIccid = _cursor.getString(_cursorIndexOfIccid);
            }
            final String _tmpImsi;
            if (_cursor.isNull(_cursorIndexOfImsi)) {
              _tmpImsi = null;
            } else {
              _tmpImsi = _cursor.getString(_cursorIndexOfImsi);
            }
            final String _tmpPhoneNumber;
            if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
              _tmpPhoneNumber = null;
            } else {
              _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            }
            final String _tmpOperatorLabel;
            _tmpOperatorLabel = _cursor.getString(_cursorIndexOfOperatorLabel);
            final String _tmpCountryIso;
            if (_cursor.isNull(_cursorIndexOfCountryIso)) {
              _tmpCountryIso = null;
            } else {
              _tmpCountryIso = _cursor.getString(_cursorIndexOfCountryIso);
            }
            final int _tmpSubscriptionId;
            _tmpSubscriptionId = _cursor.getInt(_cursorIndexOfSubscriptionId);
            final int _tmpLogicalSlot;
            _tmpLogicalSlot = _cursor.getInt(_cursorIndexOfLogicalSlot);
            final int _tmpPhysicalSlot;
            _tmpPhysicalSlot = _cursor.getInt(_cursorIndexOfPhysicalSlot);
            final String _tmpSimType;
            _tmpSimType = _cursor.getString(_cursorIndexOfSimType);
            final String _tmpEnrollmentSource;
            _tmpEnrollmentSource = _cursor.getString(_cursorIndexOfEnrollmentSource);
            final String _tmpCertificationStatus;
            _tmpCertificationStatus = _cursor.getString(_cursorIndexOfCertificationStatus);
            final Long _tmpCertifiedAt;
            if (_cursor.isNull(_cursorIndexOfCertifiedAt)) {
              _tmpCertifiedAt = null;
            } else {
              _tmpCertifiedAt = _cursor.getLong(_cursorIndexOfCertifiedAt);
            }
            final long _tmpLastUsedAt;
            _tmpLastUsedAt = _cursor.getLong(_cursorIndexOfLastUsedAt);
            _result = new TrustedSimEntity(_tmpSimId,_tmpIccid,_tmpImsi,_tmpPhoneNumber,_tmpOperatorLabel,_tmpCountryIso,_tmpSubscriptionId,_tmpLogicalSlot,_tmpPhysicalSlot,_tmpSimType,_tmpEnrollmentSource,_tmpCertificationStatus,_tmpCertifiedAt,_tmpLastUsedAt);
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

  // Finds the first record whose `logical_slot` equals the given slot. For example, slot 0 matches
  // only rows stored with 0. The choice among several records on one slot is unspecified because
  // no order is given.
  @Override
  public Object getByLogicalSlot(final int logicalSlot,
      final Continuation<? super TrustedSimEntity> $completion) {
    final String _sql = "SELECT * FROM trusted_sims WHERE logical_slot = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The `int` slot is widened to `long` for binding, which matches how the insert adapter stored
    // it.
    _statement.bindLong(_argIndex, logicalSlot);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TrustedSimEntity>() {
      @Override
      @Nullable
      public TrustedSimEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSimId = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_id");
          final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
          final int _cursorIndexOfImsi = CursorUtil.getColumnIndexOrThrow(_cursor, "imsi");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
          final int _cursorIndexOfOperatorLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_label");
          final int _cursorIndexOfCountryIso = CursorUtil.getColumnIndexOrThrow(_cursor, "country_iso");
          final int _cursorIndexOfSubscriptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_id");
          final int _cursorIndexOfLogicalSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "logical_slot");
          final int _cursorIndexOfPhysicalSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "physical_slot");
          final int _cursorIndexOfSimType = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_type");
          final int _cursorIndexOfEnrollmentSource = CursorUtil.getColumnIndexOrThrow(_cursor, "enrollment_source");
          final int _cursorIndexOfCertificationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "certification_status");
          final int _cursorIndexOfCertifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "certified_at");
          final int _cursorIndexOfLastUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used_at");
          final TrustedSimEntity _result;
          // No record on the slot yields null rather than an exception.
          if (_cursor.moveToFirst()) {
            final String _tmpSimId;
            _tmpSimId = _cursor.getString(_cursorIndexOfSimId);
            final String _tmpIccid;
            if (_cursor.isNull(_cursorIndexOfIccid)) {
              _tmpIccid = null;
            } else {
              _tmpIccid = _cursor.getString(_cursorIndexOfIccid);
            }
            final String _tmpImsi;
            if (_cursor.isNull(_cursorIndexOfImsi)) {
              _tmpImsi = null;
            } else {
              _tmpImsi = _cursor.getString(_cursorIndexOfImsi);
            }
            final String _tmpPhoneNumber;
            if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
              _tmpPhoneNumber = null;
            } else {
              _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            }
            final String _tmpOperatorLabel;
            _tmpOperatorLabel = _cursor.getString(_cursorIndexOfOperatorLabel);
            final String _tmpCountryIso;
            if (_cursor.isNull(_cursorIndexOfCountryIso)) {
              _tmpCountryIso = null;
            } else {
              _tmpCountryIso = _cursor.getString(_cursorIndexOfCountryIso);
            }
            final int _tmpSubscriptionId;
            _tmpSubscriptionId = _cursor.getInt(_cursorIndexOfSubscriptionId);
            final int _tmpLogicalSlot;
            _tmpLogicalSlot = _cursor.getInt(_cursorIndexOfLogicalSlot);
            final int _tmpPhysicalSlot;
            _tmpPhysicalSlot = _cursor.getInt(_cursorIndexOfPhysicalSlot);
            final String _tmpSimType;
            _tmpSimType = _cursor.getString(_cursorIndexOfSimType);
            final String _tmpEnrollmentSource;
            _tmpEnrollmentSource = _cursor.getString(_cursorIndexOfEnrollmentSource);
            final String _tmpCertificationStatus;
            _tmpCertificationStatus = _cursor.getString(_cursorIndexOfCertificationStatus);
            final Long _tmpCertifiedAt;
            if (_cursor.isNull(_cursorIndexOfCertifiedAt)) {
              _tmpCertifiedAt = null;
            } else {
              _tmpCertifiedAt = _cursor.getLong(_cursorIndexOfCertifiedAt);
            }
            final long _tmpLastUsedAt;
            _tmpLastUsedAt = _cursor.getLong(_cursorIndexOfLastUsedAt);
            _result = new TrustedSimEntity(_tmpSimId,_tmpIccid,_tmpImsi,_tmpPhoneNumber,_tmpOperatorLabel,_tmpCountryIso,_tmpSubscriptionId,_tmpLogicalSlot,_tmpPhysicalSlot,_tmpSimType,_tmpEnrollmentSource,_tmpCertificationStatus,_tmpCertifiedAt,_tmpLastUsedAt);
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

  // Returns every row. The list is empty, never null, when the table is empty. With no `ORDER BY`,
  // callers must not rely on the row order.
  @Override
  public Object getAll(final Continuation<? super List<TrustedSimEntity>> $completion) {
    final String _sql = "SELECT * FROM trusted_sims";
    // The pooled query object is acquired with zero arguments because this query has no
    // placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrustedSimEntity>>() {
      @Override
      @NonNull
      public List<TrustedSimEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSimId = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_id");
          final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
          final int _cursorIndexOfImsi = CursorUtil.getColumnIndexOrThrow(_cursor, "imsi");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
          final int _cursorIndexOfOperatorLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_label");
          final int _cursorIndexOfCountryIso = CursorUtil.getColumnIndexOrThrow(_cursor, "country_iso");
          final int _cursorIndexOfSubscriptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_id");
          final int _cursorIndexOfLogicalSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "logical_slot");
          final int _cursorIndexOfPhysicalSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "physical_slot");
          final int _cursorIndexOfSimType = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_type");
          final int _cursorIndexOfEnrollmentSource = CursorUtil.getColumnIndexOrThrow(_cursor, "enrollment_source");
          final int _cursorIndexOfCertificationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "certification_status");
          final int _cursorIndexOfCertifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "certified_at");
          final int _cursorIndexOfLastUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_used_at");
          // The list is presized to the cursor's row count. For example, three rows give a
          // capacity of three, so adding them never grows the backing array.
          final List<TrustedSimEntity> _result = new ArrayList<TrustedSimEntity>(_cursor.getCount());
          // A fresh cursor sits before its first row, so `moveToNext` both advances and ends the
          // loop after the last row.
          while (_cursor.moveToNext()) {
            final TrustedSimEntity _item;
            final String _tmpSimId;
            _tmpSimId = _cursor.getString(_cursorIndexOfSimId);
            final String _tmpIccid;
            if (_cursor.isNull(_cursorIndexOfIccid)) {
              _tmpIccid = null;
            } else {
              _tmpIccid = _cursor.getString(_cursorIndexOfIccid);
            }
            final String _tmpImsi;
            if (_cursor.isNull(_cursorIndexOfImsi)) {
              _tmpImsi = null;
            } else {
              _tmpImsi = _cursor.getString(_cursorIndexOfImsi);
            }
            final String _tmpPhoneNumber;
            if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
              _tmpPhoneNumber = null;
            } else {
              _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            }
            final String _tmpOperatorLabel;
            _tmpOperatorLabel = _cursor.getString(_cursorIndexOfOperatorLabel);
            final String _tmpCountryIso;
            if (_cursor.isNull(_cursorIndexOfCountryIso)) {
              _tmpCountryIso = null;
            } else {
              _tmpCountryIso = _cursor.getString(_cursorIndexOfCountryIso);
            }
            final int _tmpSubscriptionId;
            _tmpSubscriptionId = _cursor.getInt(_cursorIndexOfSubscriptionId);
            final int _tmpLogicalSlot;
            _tmpLogicalSlot = _cursor.getInt(_cursorIndexOfLogicalSlot);
            final int _tmpPhysicalSlot;
            _tmpPhysicalSlot = _cursor.getInt(_cursorIndexOfPhysicalSlot);
            final String _tmpSimType;
            _tmpSimType = _cursor.getString(_cursorIndexOfSimType);
            final String _tmpEnrollmentSource;
            _tmpEnrollmentSource = _cursor.getString(_cursorIndexOfEnrollmentSource);
            final String _tmpCertificationStatus;
            _tmpCertificationStatus = _cursor.getString(_cursorIndexOfCertificationStatus);
            final Long _tmpCertifiedAt;
            if (_cursor.isNull(_cursorIndexOfCertifiedAt)) {
              _tmpCertifiedAt = null;
            } else {
              _tmpCertifiedAt = _cursor.getLong(_cursorIndexOfCertifiedAt);
            }
            final long _tmpLastUsedAt;
            _tmpLastUsedAt = _cursor.getLong(_cursorIndexOfLastUsedAt);
            _item = new TrustedSimEntity(_tmpSimId,_tmpIccid,_tmpImsi,_tmpPhoneNumber,_tmpOperatorLabel,_tmpCountryIso,_tmpSubscriptionId,_tmpLogicalSlot,_tmpPhysicalSlot,_tmpSimType,_tmpEnrollmentSource,_tmpCertificationStatus,_tmpCertifiedAt,_tmpLastUsedAt);
            // Each mapped entity is appended in cursor order, and the mapping per row is identical
            // to the single-row lookups.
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

  // Returns an empty list because every column maps to a `String`, `int`, `long` or `Long` that
  // Room binds natively, so no type converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
