/*
 * Reads and writes rows of the transactions table for a Room database, turning them into
 * TransactionEntity objects and back as the TransactionDao interface requires. Writes go through
 * one insertion adapter or one of three reusable prepared statements, and each runs in a database
 * transaction through CoroutinesRoom.execute, handing its result back through a Continuation.
 * Reads come in two kinds: Flow methods rerun their query whenever the transactions table changes,
 * and suspend methods run once with a cancellation signal. Sync tracking links three methods:
 * markSynced records what was last sent, updateIfPendingOrSameStatus leaves those columns
 * untouched, and getUnsynced finds rows whose status has changed since then.
 */
package com.galriren.momoassistant.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galriren.momoassistant.data.local.entity.TransactionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Holds one database handle and four statement helpers, all built once in the constructor and
 * shared by every call, and every method touches only the transactions table. Readers that return
 * whole entities look up their column indexes by name in each run. The summary and recipient
 * queries instead read their own named columns by position in SELECT order.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TransactionDao_Impl implements TransactionDao {
  // Shared by every helper and query. It provides transactions and cursors, and it provides the
  // table invalidation that makes each Flow method emit again after a write.
  private final RoomDatabase __db;

  // Holds the INSERT text and the mapping from entity getters to its 35 placeholders. insert() is
  // the only method that uses it.
  private final EntityInsertionAdapter<TransactionEntity> __insertionAdapterOfTransactionEntity;

  // A reused compiled UPDATE for updateIfPendingOrSameStatus. Every acquire() must be matched by a
  // release() so the cached statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfUpdateIfPendingOrSameStatus;

  // The reusable DELETE used by deleteAll. It is acquired and released around each call in the
  // same way as the other shared statements.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // The reusable UPDATE used by markSynced. It touches only the two sync columns of a single row.
  private final SharedSQLiteStatement __preparedStmtOfMarkSynced;

  // Only builds the helper objects. Each one supplies its SQL text through createQuery when a
  // statement is first needed, so nothing is executed here.
  public TransactionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTransactionEntity = new EntityInsertionAdapter<TransactionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Columns and placeholders match by position, so the Nth listed column receives the Nth
        // value bound in bind(), 35 in all. nullif(?, 0) turns an id of 0 into NULL. An entity
        // built with id 0 is therefore inserted without an explicit key and the database picks
        // one, which insertAndReturnId reports; any other id is inserted as given. OR ABORT makes
        // a constraint conflict, such as an id that already exists, fail with an exception instead
        // of replacing the row.
        return "INSERT OR ABORT INTO `transactions` (`id`,`contact_id`,`phone_number`,`contact_name`,`country`,`operator`,`transaction_type`,`airtime_package_type`,`amount`,`fee`,`commission`,`is_commission_paid`,`reference`,`transaction_code`,`ussd_code`,`sim_slot`,`status`,`created_at`,`result_message`,`origin`,`ussd_session_id`,`verification_method`,`user_id`,`organization_id`,`node_id`,`beneficiary_id`,`expected_recipient_display_name`,`observed_recipient_name`,`network_profile_id`,`external_subtype`,`transaction_uid`,`resolved_by_external_sms_id`,`source_sim_slot`,`synced_at`,`synced_status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TransactionEntity entity) {
        // Index 1 feeds nullif, so binding 0 here is what asks the database for a new key rather
        // than writing 0.
        statement.bindLong(1, entity.getId());
        // A nullable column gets bindNull when its getter returns null, which keeps it as SQL NULL
        // rather than a default value. Every optional field below follows the same two-branch
        // pattern.
        if (entity.getContactId() == null) {
          statement.bindNull(2);
        } else {
          // A non-null Long is unboxed into bindLong. contact_id is the column that getByContact
          // filters on.
          statement.bindLong(2, entity.getContactId());
        }
        // Required text columns are bound with no null check. These getters must therefore return
        // a string for the insert to go ahead.
        statement.bindString(3, entity.getPhoneNumber());
        // contact_name is written as required text. suggestRecipients still checks its MAX for
        // NULL when it reads the grouped value.
        statement.bindString(4, entity.getContactName());
        statement.bindString(5, entity.getCountry());
        statement.bindString(6, entity.getOperator());
        // transaction_type is required. getByType, the two latest-check Flows and
        // getMostFrequentTypeForPhone all select rows by it.
        statement.bindString(7, entity.getTransactionType());
        // airtime_package_type is optional text and stays NULL for any entity that leaves it
        // unset.
        if (entity.getAirtimePackageType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getAirtimePackageType());
        }
        // amount, fee and commission are bound as 64-bit floating values, not exact decimals. The
        // readers get them back with getDouble.
        statement.bindDouble(9, entity.getAmount());
        statement.bindDouble(10, entity.getFee());
        statement.bindDouble(11, entity.getCommission());
        // SQLite has no boolean type, so true is stored as 1 and false as 0. Every reader below
        // turns any non-zero value back into true.
        final int _tmp = entity.isCommissionPaid() ? 1 : 0;
        statement.bindLong(12, _tmp);
        // reference, transaction_code and ussd_code are required text with no null branch.
        statement.bindString(13, entity.getReference());
        statement.bindString(14, entity.getTransactionCode());
        statement.bindString(15, entity.getUssdCode());
        // sim_slot is stored as text. source_sim_slot further down is a separate nullable integer.
        statement.bindString(16, entity.getSimSlot());
        // status feeds the update guard, the summary counters, the latest-check filters and the
        // unsynced check. Its spelling must match the literals those queries use, such as
        // 'PENDING', 'SUCCESS' and 'FAILED'.
        statement.bindString(17, entity.getStatus());
        // created_at orders every list query, newest first, and bounds the getSummary range. Its
        // unit must therefore match the start and end values passed to getSummary.
        statement.bindLong(18, entity.getCreatedAt());
        // result_message is optional text. A null message stays NULL rather than becoming an empty
        // string.
        if (entity.getResultMessage() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getResultMessage());
        }
        // origin is required text and, like the other required columns, has no null branch.
        statement.bindString(20, entity.getOrigin());
        if (entity.getUssdSessionId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getUssdSessionId());
        }
        if (entity.getVerificationMethod() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getVerificationMethod());
        }
        // user_id and organization_id are nullable Longs, and they are unboxed only after the null
        // check.
        if (entity.getUserId() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getUserId());
        }
        if (entity.getOrganizationId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindLong(24, entity.getOrganizationId());
        }
        // node_id and beneficiary_id are nullable text rather than numbers, unlike user_id and
        // organization_id above.
        if (entity.getNodeId() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getNodeId());
        }
        if (entity.getBeneficiaryId() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getBeneficiaryId());
        }
        // The expected and observed recipient names are separate optional text columns, each bound
        // independently, so either one can be NULL while the other is set.
        if (entity.getExpectedRecipientDisplayName() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getExpectedRecipientDisplayName());
        }
        if (entity.getObservedRecipientName() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getObservedRecipientName());
        }
        // network_profile_id is a nullable Long, bound with bindLong only when present.
        if (entity.getNetworkProfileId() == null) {
          statement.bindNull(29);
        } else {
          statement.bindLong(29, entity.getNetworkProfileId());
        }
        if (entity.getExternalSubtype() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getExternalSubtype());
        }
        // transaction_uid is required text bound without a null check, unlike most of the columns
        // around it.
        statement.bindString(31, entity.getTransactionUid());
        // resolved_by_external_sms_id is optional text and stays NULL until an entity carries a
        // value.
        if (entity.getResolvedByExternalSmsId() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getResolvedByExternalSmsId());
        }
        // source_sim_slot is written only by this insert. updateIfPendingOrSameStatus does not set
        // it, so the value from the first insert survives later updates.
        if (entity.getSourceSimSlot() == null) {
          statement.bindNull(33);
        } else {
          statement.bindLong(33, entity.getSourceSimSlot());
        }
        // If the entity carries null here, getUnsynced lists the row until markSynced fills in
        // synced_at and synced_status. Apart from this insert, markSynced is the only statement in
        // this class that changes these two columns.
        if (entity.getSyncedAt() == null) {
          statement.bindNull(34);
        } else {
          statement.bindLong(34, entity.getSyncedAt());
        }
        if (entity.getSyncedStatus() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getSyncedStatus());
        }
      }
    };
    this.__preparedStmtOfUpdateIfPendingOrSameStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholders 1 to 31 are the SET values in the listed order, 32 is the row id, and 33
        // repeats the new status. The guard lets a row leave PENDING once; after that only
        // same-status refreshes apply. Stored PENDING with new SUCCESS updates, stored SUCCESS
        // with new SUCCESS updates, and stored SUCCESS with new FAILED changes no row.
        // source_sim_slot, synced_at and synced_status are not in the SET list, so this update
        // never touches the sync bookkeeping.
        final String _query = "\n        UPDATE transactions SET\n            contact_id = ?,\n            phone_number = ?,\n            contact_name = ?,\n            country = ?,\n            operator = ?,\n            transaction_type = ?,\n            airtime_package_type = ?,\n            amount = ?,\n            fee = ?,\n            commission = ?,\n            is_commission_paid = ?,\n            reference = ?,\n            transaction_code = ?,\n            ussd_code = ?,\n            sim_slot = ?,\n            status = ?,\n            created_at = ?,\n            result_message = ?,\n            origin = ?,\n            ussd_session_id = ?,\n            verification_method = ?,\n            user_id = ?,\n            organization_id = ?,\n            node_id = ?,\n            beneficiary_id = ?,\n            expected_recipient_display_name = ?,\n            observed_recipient_name = ?,\n            network_profile_id = ?,\n            external_subtype = ?,\n            transaction_uid = ?,\n            resolved_by_external_sms_id = ?\n        WHERE id = ? AND (status = 'PENDING' OR status = ?)\n        ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Has no WHERE clause, so every row goes. Because it writes to transactions, each open
        // Flow below runs again and emits an empty list or null.
        final String _query = "DELETE FROM transactions";
        return _query;
      }
    };
    this.__preparedStmtOfMarkSynced = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Three placeholders: the synced time, the synced status, then the row id. An id that
        // matches no row changes nothing and raises no error.
        final String _query = "UPDATE transactions SET synced_at = ?, synced_status = ? WHERE id = ?";
        return _query;
      }
    };
  }

  // Runs the insert through Room's coroutine path and resumes the caller with the new row id. The
  // true flag tells CoroutinesRoom that the callable is a write done inside a transaction.
  @Override
  public Object insert(final TransactionEntity entity,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // Commits only if the insert returns normally. If it throws, setTransactionSuccessful is
        // skipped, and endTransaction in the finally block rolls the work back.
        __db.beginTransaction();
        try {
          // insertAndReturnId takes the adapter's statement, runs bind() for this entity, executes
          // it and returns the inserted row id. Under OR ABORT, a conflicting row throws instead
          // of returning.
          final Long _result = __insertionAdapterOfTransactionEntity.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Resumes with the number of rows the UPDATE changed. That is 0 when no row with this id passes
  // the status guard, which lets callers tell a refused update from an applied one. Every column
  // arrives as its own parameter. id appears only in the WHERE clause and is never rewritten.
  @Override
  public Object updateIfPendingOrSameStatus(final long id, final Long contactId,
      @NonNull final String phoneNumber, @NonNull final String contactName,
      @NonNull final String country, @NonNull final String operator,
      @NonNull final String transactionType, final String airtimePackageType, final double amount,
      final double fee, final double commission, final boolean isCommissionPaid,
      @NonNull final String reference, @NonNull final String transactionCode,
      @NonNull final String ussdCode, @NonNull final String simSlot, @NonNull final String status,
      final long createdAt, final String resultMessage, @NonNull final String origin,
      final String ussdSessionId, final String verificationMethod, final Long userId,
      final Long organizationId, final String nodeId, final String beneficiaryId,
      final String expectedRecipientDisplayName, final String observedRecipientName,
      final Long networkProfileId, final String externalSubtype,
      @NonNull final String transactionUid, final String resolvedByExternalSmsId,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The acquired statement belongs to this call until release() runs in the outer finally.
        // That happens once execution ends, whether it commits or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIfPendingOrSameStatus.acquire();
        // _argIndex is set to a literal before each bind, so each value's slot is fixed by its
        // place in the SET list rather than counted up.
        int _argIndex = 1;
        if (contactId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          // Indexes here are one lower than in the insert. The insert's first placeholder is the
          // id, while this statement uses the id only in its WHERE clause.
          _stmt.bindLong(_argIndex, contactId);
        }
        _argIndex = 2;
        _stmt.bindString(_argIndex, phoneNumber);
        _argIndex = 3;
        _stmt.bindString(_argIndex, contactName);
        _argIndex = 4;
        _stmt.bindString(_argIndex, country);
        _argIndex = 5;
        _stmt.bindString(_argIndex, operator);
        _argIndex = 6;
        _stmt.bindString(_argIndex, transactionType);
        _argIndex = 7;
        // airtime_package_type can be cleared by passing null: the column becomes NULL rather than
        // keeping its old value.
        if (airtimePackageType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, airtimePackageType);
        }
        _argIndex = 8;
        // amount, fee and commission are all replaced, so a refreshed row shows the new figures in
        // any getSummary that covers it.
        _stmt.bindDouble(_argIndex, amount);
        _argIndex = 9;
        _stmt.bindDouble(_argIndex, fee);
        _argIndex = 10;
        _stmt.bindDouble(_argIndex, commission);
        _argIndex = 11;
        // Uses the same 1/0 encoding as the insert, so both paths store identical values for
        // is_commission_paid.
        final int _tmp = isCommissionPaid ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 12;
        _stmt.bindString(_argIndex, reference);
        _argIndex = 13;
        _stmt.bindString(_argIndex, transactionCode);
        _argIndex = 14;
        _stmt.bindString(_argIndex, ussdCode);
        _argIndex = 15;
        _stmt.bindString(_argIndex, simSlot);
        _argIndex = 16;
        // The first use of the new status: this binding is the value written into the column.
        _stmt.bindString(_argIndex, status);
        _argIndex = 17;
        // created_at is overwritten too. An update can therefore move the row within every
        // created_at-ordered list, and into or out of a getSummary range.
        _stmt.bindLong(_argIndex, createdAt);
        _argIndex = 18;
        if (resultMessage == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, resultMessage);
        }
        _argIndex = 19;
        // origin is required and is always rewritten with the value given.
        _stmt.bindString(_argIndex, origin);
        _argIndex = 20;
        if (ussdSessionId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ussdSessionId);
        }
        _argIndex = 21;
        if (verificationMethod == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, verificationMethod);
        }
        _argIndex = 22;
        // Passing null for userId clears user_id. Every nullable column in this statement is
        // treated the same way, so nothing keeps its previous value by default.
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, userId);
        }
        _argIndex = 23;
        if (organizationId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, organizationId);
        }
        _argIndex = 24;
        if (nodeId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, nodeId);
        }
        _argIndex = 25;
        if (beneficiaryId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, beneficiaryId);
        }
        _argIndex = 26;
        if (expectedRecipientDisplayName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, expectedRecipientDisplayName);
        }
        _argIndex = 27;
        if (observedRecipientName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, observedRecipientName);
        }
        _argIndex = 28;
        if (networkProfileId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, networkProfileId);
        }
        _argIndex = 29;
        if (externalSubtype == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, externalSubtype);
        }
        _argIndex = 30;
        // transaction_uid is rewritten like every other SET column. It is the last required text
        // value in the list.
        _stmt.bindString(_argIndex, transactionUid);
        _argIndex = 31;
        // Index 31 is the last SET value. After it, the statement switches to the WHERE
        // parameters.
        if (resolvedByExternalSmsId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, resolvedByExternalSmsId);
        }
        _argIndex = 32;
        // Index 32 feeds WHERE id = ?, and the id itself is never rewritten.
        _stmt.bindLong(_argIndex, id);
        _argIndex = 33;
        // The same status is bound a second time for the status = ? guard, so a row already in
        // this status can be refreshed. Example: stored FAILED with new FAILED matches and
        // updates. Stored FAILED with new PENDING matches neither branch and returns 0.
        _stmt.bindString(_argIndex, status);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the count of changed rows, boxed into the Integer that
            // the coroutine resumes with.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returning the statement here makes it available to the next caller. The bindings from
          // this call stay on it until they are overwritten.
          __preparedStmtOfUpdateIfPendingOrSameStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  // Clears the table inside a transaction and resumes with Unit. It does not report how many rows
  // were removed.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // The row count returned here is dropped.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Records that row id was sent by setting synced_at and synced_status. getUnsynced stops listing
  // the row only while synced_status equals the row's current status. Example: with status
  // SUCCESS, markSynced(id, t, "SUCCESS") drops the row from getUnsynced, while markSynced(id, t,
  // "PENDING") leaves it listed.
  @Override
  public Object markSynced(final long id, final long syncedAt, @NonNull final String syncedStatus,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSynced.acquire();
        int _argIndex = 1;
        // syncedAt goes into index 1 and the row id into index 3, which is not the order of the
        // method's parameters.
        _stmt.bindLong(_argIndex, syncedAt);
        _argIndex = 2;
        _stmt.bindString(_argIndex, syncedStatus);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // An id with no row changes nothing, and because the count is discarded, the caller
            // cannot tell.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkSynced.release(_stmt);
        }
      }
    }, $completion);
  }

  // Emits every row, newest created_at first, and emits again after each write to transactions.
  // The query object is acquired once, outside the callable, and reused for each rerun. It is
  // released only in finalize(), when the callable itself is garbage-collected.
  @Override
  public Flow<List<TransactionEntity>> getAll() {
    final String _sql = "SELECT * FROM transactions ORDER BY created_at DESC";
    // The 0 means no argument slots, since this SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query is not wrapped in a transaction. The table array is what invalidation
    // watches, so writes to other tables never trigger this Flow.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transactions"}, new Callable<List<TransactionEntity>>() {
      @Override
      @NonNull
      public List<TransactionEntity> call() throws Exception {
        // A new cursor is opened on each emission and closed in finally, so no cursor lives past a
        // single call().
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run. A column missing from the result
          // makes getColumnIndexOrThrow throw, which fails the Flow instead of producing a
          // half-filled entity.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_id");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_name");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "operator");
          final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_type");
          final int _cursorIndexOfAirtimePackageType = CursorUtil.getColumnIndexOrThrow(_cursor, "airtime_package_type");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfFee = CursorUtil.getColumnIndexOrThrow(_cursor, "fee");
          final int _cursorIndexOfCommission = CursorUtil.getColumnIndexOrThrow(_cursor, "commission");
          final int _cursorIndexOfIsCommissionPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "is_commission_paid");
          final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
          final int _cursorIndexOfTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_code");
          final int _cursorIndexOfUssdCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_code");
          final int _cursorIndexOfSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_slot");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfResultMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "result_message");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfUssdSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_session_id");
          final int _cursorIndexOfVerificationMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "verification_method");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_id");
          final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
          final int _cursorIndexOfBeneficiaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "beneficiary_id");
          final int _cursorIndexOfExpectedRecipientDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_recipient_display_name");
          final int _cursorIndexOfObservedRecipientName = CursorUtil.getColumnIndexOrThrow(_cursor, "observed_recipient_name");
          final int _cursorIndexOfNetworkProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "network_profile_id");
          final int _cursorIndexOfExternalSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "external_subtype");
          final int _cursorIndexOfTransactionUid = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_uid");
          final int _cursorIndexOfResolvedByExternalSmsId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolved_by_external_sms_id");
          final int _cursorIndexOfSourceSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "source_sim_slot");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_status");
          // Sized to the row count so the list never grows while it fills. An empty table yields
          // an empty list, not null.
          final List<TransactionEntity> _result = new ArrayList<TransactionEntity>(_cursor.getCount());
          // moveToNext starts before the first row, so the first call lands on row 0 and the loop
          // stops after the last row.
          while (_cursor.moveToNext()) {
            final TransactionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpContactId;
            // getLong cannot return null, so this isNull check is the only way to keep a NULL
            // contact_id as null rather than turning it into a number.
            if (_cursor.isNull(_cursorIndexOfContactId)) {
              _tmpContactId = null;
            } else {
              _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            }
            final String _tmpPhoneNumber;
            // Required text columns are read without a null check and come back exactly as stored.
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpOperator;
            _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
            final String _tmpTransactionType;
            _tmpTransactionType = _cursor.getString(_cursorIndexOfTransactionType);
            final String _tmpAirtimePackageType;
            if (_cursor.isNull(_cursorIndexOfAirtimePackageType)) {
              _tmpAirtimePackageType = null;
            } else {
              _tmpAirtimePackageType = _cursor.getString(_cursorIndexOfAirtimePackageType);
            }
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final double _tmpFee;
            _tmpFee = _cursor.getDouble(_cursorIndexOfFee);
            final double _tmpCommission;
            _tmpCommission = _cursor.getDouble(_cursorIndexOfCommission);
            final boolean _tmpIsCommissionPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCommissionPaid);
            // Any non-zero stored value counts as true, so 1, and any other non-zero integer, maps
            // to true.
            _tmpIsCommissionPaid = _tmp != 0;
            final String _tmpReference;
            _tmpReference = _cursor.getString(_cursorIndexOfReference);
            final String _tmpTransactionCode;
            _tmpTransactionCode = _cursor.getString(_cursorIndexOfTransactionCode);
            final String _tmpUssdCode;
            _tmpUssdCode = _cursor.getString(_cursorIndexOfUssdCode);
            final String _tmpSimSlot;
            _tmpSimSlot = _cursor.getString(_cursorIndexOfSimSlot);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpResultMessage;
            if (_cursor.isNull(_cursorIndexOfResultMessage)) {
              _tmpResultMessage = null;
            } else {
              _tmpResultMessage = _cursor.getString(_cursorIndexOfResultMessage);
            }
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            final String _tmpUssdSessionId;
            if (_cursor.isNull(_cursorIndexOfUssdSessionId)) {
              _tmpUssdSessionId = null;
            } else {
              _tmpUssdSessionId = _cursor.getString(_cursorIndexOfUssdSessionId);
            }
            final String _tmpVerificationMethod;
            if (_cursor.isNull(_cursorIndexOfVerificationMethod)) {
              _tmpVerificationMethod = null;
            } else {
              _tmpVerificationMethod = _cursor.getString(_cursorIndexOfVerificationMethod);
            }
            final Long _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            }
            final Long _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getLong(_cursorIndexOfOrganizationId);
            }
            final String _tmpNodeId;
            if (_cursor.isNull(_cursorIndexOfNodeId)) {
              _tmpNodeId = null;
            } else {
              _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
            }
            final String _tmpBeneficiaryId;
            if (_cursor.isNull(_cursorIndexOfBeneficiaryId)) {
              _tmpBeneficiaryId = null;
            } else {
              _tmpBeneficiaryId = _cursor.getString(_cursorIndexOfBeneficiaryId);
            }
            final String _tmpExpectedRecipientDisplayName;
            if (_cursor.isNull(_cursorIndexOfExpectedRecipientDisplayName)) {
              _tmpExpectedRecipientDisplayName = null;
            } else {
              _tmpExpectedRecipientDisplayName = _cursor.getString(_cursorIndexOfExpectedRecipientDisplayName);
            }
            final String _tmpObservedRecipientName;
            if (_cursor.isNull(_cursorIndexOfObservedRecipientName)) {
              _tmpObservedRecipientName = null;
            } else {
              _tmpObservedRecipientName = _cursor.getString(_cursorIndexOfObservedRecipientName);
            }
            final Long _tmpNetworkProfileId;
            if (_cursor.isNull(_cursorIndexOfNetworkProfileId)) {
              _tmpNetworkProfileId = null;
            } else {
              _tmpNetworkProfileId = _cursor.getLong(_cursorIndexOfNetworkProfileId);
            }
            final String _tmpExternalSubtype;
            if (_cursor.isNull(_cursorIndexOfExternalSubtype)) {
              _tmpExternalSubtype = null;
            } else {
              _tmpExternalSubtype = _cursor.getString(_cursorIndexOfExternalSubtype);
            }
            final String _tmpTransactionUid;
            _tmpTransactionUid = _cursor.getString(_cursorIndexOfTransactionUid);
            final String _tmpResolvedByExternalSmsId;
            if (_cursor.isNull(_cursorIndexOfResolvedByExternalSmsId)) {
              _tmpResolvedByExternalSmsId = null;
            } else {
              _tmpResolvedByExternalSmsId = _cursor.getString(_cursorIndexOfResolvedByExternalSmsId);
            }
            final Integer _tmpSourceSimSlot;
            if (_cursor.isNull(_cursorIndexOfSourceSimSlot)) {
              _tmpSourceSimSlot = null;
            } else {
              // source_sim_slot is read with getInt into an Integer. It is the only nullable
              // int-typed column in this entity.
              _tmpSourceSimSlot = _cursor.getInt(_cursorIndexOfSourceSimSlot);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final String _tmpSyncedStatus;
            if (_cursor.isNull(_cursorIndexOfSyncedStatus)) {
              _tmpSyncedStatus = null;
            } else {
              _tmpSyncedStatus = _cursor.getString(_cursorIndexOfSyncedStatus);
            }
            // Constructor arguments follow the same column order as the INSERT list, from id
            // through synced_status. Changing the entity's parameter order requires changing this
            // call and the other entity readers below.
            _item = new TransactionEntity(_tmpId,_tmpContactId,_tmpPhoneNumber,_tmpContactName,_tmpCountry,_tmpOperator,_tmpTransactionType,_tmpAirtimePackageType,_tmpAmount,_tmpFee,_tmpCommission,_tmpIsCommissionPaid,_tmpReference,_tmpTransactionCode,_tmpUssdCode,_tmpSimSlot,_tmpStatus,_tmpCreatedAt,_tmpResultMessage,_tmpOrigin,_tmpUssdSessionId,_tmpVerificationMethod,_tmpUserId,_tmpOrganizationId,_tmpNodeId,_tmpBeneficiaryId,_tmpExpectedRecipientDisplayName,_tmpObservedRecipientName,_tmpNetworkProfileId,_tmpExternalSubtype,_tmpTransactionUid,_tmpResolvedByExternalSmsId,_tmpSourceSimSlot,_tmpSyncedAt,_tmpSyncedStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even if a column read or the constructor throws
          // partway through the loop.
          _cursor.close();
        }
      }

      // Gives the shared query object back to Room's pool. This happens only when the garbage
      // collector finalizes the callable, not when a collector stops listening.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Uses the same newest-first order as getAll, cut to limit rows. The limit is bound once when
  // the Flow is created, so every re-emission uses it. In SQLite, a negative LIMIT means no limit
  // and 0 returns no rows. Example: limit 5 over 12 rows emits the 5 newest.
  @Override
  public Flow<List<TransactionEntity>> getRecent(final int limit) {
    // ORDER BY is applied before LIMIT, so the rows kept are the newest ones, not an arbitrary
    // subset.
    final String _sql = "SELECT * FROM transactions ORDER BY created_at DESC LIMIT ?";
    // Reserves one argument slot, which must match the single ? in the text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // bindLong widens the int. The bound value stays on the reused statement for every rerun.
    _statement.bindLong(_argIndex, limit);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transactions"}, new Callable<List<TransactionEntity>>() {
      @Override
      @NonNull
      public List<TransactionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_id");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_name");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "operator");
          final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_type");
          final int _cursorIndexOfAirtimePackageType = CursorUtil.getColumnIndexOrThrow(_cursor, "airtime_package_type");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfFee = CursorUtil.getColumnIndexOrThrow(_cursor, "fee");
          final int _cursorIndexOfCommission = CursorUtil.getColumnIndexOrThrow(_cursor, "commission");
          final int _cursorIndexOfIsCommissionPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "is_commission_paid");
          final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
          final int _cursorIndexOfTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_code");
          final int _cursorIndexOfUssdCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_code");
          final int _cursorIndexOfSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_slot");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfResultMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "result_message");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfUssdSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_session_id");
          final int _cursorIndexOfVerificationMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "verification_method");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_id");
          final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
          final int _cursorIndexOfBeneficiaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "beneficiary_id");
          final int _cursorIndexOfExpectedRecipientDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_recipient_display_name");
          final int _cursorIndexOfObservedRecipientName = CursorUtil.getColumnIndexOrThrow(_cursor, "observed_recipient_name");
          final int _cursorIndexOfNetworkProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "network_profile_id");
          final int _cursorIndexOfExternalSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "external_subtype");
          final int _cursorIndexOfTransactionUid = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_uid");
          final int _cursorIndexOfResolvedByExternalSmsId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolved_by_external_sms_id");
          final int _cursorIndexOfSourceSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "source_sim_slot");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_status");
          // Here the row count is at most limit, so the initial capacity stays small even on a
          // large table.
          final List<TransactionEntity> _result = new ArrayList<TransactionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TransactionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpContactId;
            if (_cursor.isNull(_cursorIndexOfContactId)) {
              _tmpContactId = null;
            } else {
              _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            }
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpOperator;
            _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
            final String _tmpTransactionType;
            // transaction_type is read back exactly as stored, with no mapping to an enum. Callers
            // compare it as a string.
            _tmpTransactionType = _cursor.getString(_cursorIndexOfTransactionType);
            final String _tmpAirtimePackageType;
            if (_cursor.isNull(_cursorIndexOfAirtimePackageType)) {
              _tmpAirtimePackageType = null;
            } else {
              _tmpAirtimePackageType = _cursor.getString(_cursorIndexOfAirtimePackageType);
            }
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final double _tmpFee;
            _tmpFee = _cursor.getDouble(_cursorIndexOfFee);
            final double _tmpCommission;
            _tmpCommission = _cursor.getDouble(_cursorIndexOfCommission);
            final boolean _tmpIsCommissionPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCommissionPaid);
            _tmpIsCommissionPaid = _tmp != 0;
            final String _tmpReference;
            _tmpReference = _cursor.getString(_cursorIndexOfReference);
            final String _tmpTransactionCode;
            _tmpTransactionCode = _cursor.getString(_cursorIndexOfTransactionCode);
            final String _tmpUssdCode;
            _tmpUssdCode = _cursor.getString(_cursorIndexOfUssdCode);
            final String _tmpSimSlot;
            _tmpSimSlot = _cursor.getString(_cursorIndexOfSimSlot);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            // created_at comes back as the raw long that was written and already orders this list.
            // Readers below receive the same value.
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpResultMessage;
            if (_cursor.isNull(_cursorIndexOfResultMessage)) {
              _tmpResultMessage = null;
            } else {
              _tmpResultMessage = _cursor.getString(_cursorIndexOfResultMessage);
            }
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            final String _tmpUssdSessionId;
            if (_cursor.isNull(_cursorIndexOfUssdSessionId)) {
              _tmpUssdSessionId = null;
            } else {
              _tmpUssdSessionId = _cursor.getString(_cursorIndexOfUssdSessionId);
            }
            final String _tmpVerificationMethod;
            if (_cursor.isNull(_cursorIndexOfVerificationMethod)) {
              _tmpVerificationMethod = null;
            } else {
              _tmpVerificationMethod = _cursor.getString(_cursorIndexOfVerificationMethod);
            }
            final Long _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            }
            final Long _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getLong(_cursorIndexOfOrganizationId);
            }
            final String _tmpNodeId;
            if (_cursor.isNull(_cursorIndexOfNodeId)) {
              _tmpNodeId = null;
            } else {
              _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
            }
            final String _tmpBeneficiaryId;
            if (_cursor.isNull(_cursorIndexOfBeneficiaryId)) {
              _tmpBeneficiaryId = null;
            } else {
              _tmpBeneficiaryId = _cursor.getString(_cursorIndexOfBeneficiaryId);
            }
            final String _tmpExpectedRecipientDisplayName;
            if (_cursor.isNull(_cursorIndexOfExpectedRecipientDisplayName)) {
              _tmpExpectedRecipientDisplayName = null;
            } else {
              _tmpExpectedRecipientDisplayName = _cursor.getString(_cursorIndexOfExpectedRecipientDisplayName);
            }
            final String _tmpObservedRecipientName;
            if (_cursor.isNull(_cursorIndexOfObservedRecipientName)) {
              _tmpObservedRecipientName = null;
            } else {
              _tmpObservedRecipientName = _cursor.getString(_cursorIndexOfObservedRecipientName);
            }
            final Long _tmpNetworkProfileId;
            if (_cursor.isNull(_cursorIndexOfNetworkProfileId)) {
              _tmpNetworkProfileId = null;
            } else {
              _tmpNetworkProfileId = _cursor.getLong(_cursorIndexOfNetworkProfileId);
            }
            final String _tmpExternalSubtype;
            if (_cursor.isNull(_cursorIndexOfExternalSubtype)) {
              _tmpExternalSubtype = null;
            } else {
              _tmpExternalSubtype = _cursor.getString(_cursorIndexOfExternalSubtype);
            }
            final String _tmpTransactionUid;
            _tmpTransactionUid = _cursor.getString(_cursorIndexOfTransactionUid);
            final String _tmpResolvedByExternalSmsId;
            if (_cursor.isNull(_cursorIndexOfResolvedByExternalSmsId)) {
              _tmpResolvedByExternalSmsId = null;
            } else {
              _tmpResolvedByExternalSmsId = _cursor.getString(_cursorIndexOfResolvedByExternalSmsId);
            }
            final Integer _tmpSourceSimSlot;
            if (_cursor.isNull(_cursorIndexOfSourceSimSlot)) {
              _tmpSourceSimSlot = null;
            } else {
              _tmpSourceSimSlot = _cursor.getInt(_cursorIndexOfSourceSimSlot);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final String _tmpSyncedStatus;
            if (_cursor.isNull(_cursorIndexOfSyncedStatus)) {
              _tmpSyncedStatus = null;
            } else {
              _tmpSyncedStatus = _cursor.getString(_cursorIndexOfSyncedStatus);
            }
            // Each entity gets fresh values from its own row. No objects are shared between list
            // items or between emissions.
            _item = new TransactionEntity(_tmpId,_tmpContactId,_tmpPhoneNumber,_tmpContactName,_tmpCountry,_tmpOperator,_tmpTransactionType,_tmpAirtimePackageType,_tmpAmount,_tmpFee,_tmpCommission,_tmpIsCommissionPaid,_tmpReference,_tmpTransactionCode,_tmpUssdCode,_tmpSimSlot,_tmpStatus,_tmpCreatedAt,_tmpResultMessage,_tmpOrigin,_tmpUssdSessionId,_tmpVerificationMethod,_tmpUserId,_tmpOrganizationId,_tmpNodeId,_tmpBeneficiaryId,_tmpExpectedRecipientDisplayName,_tmpObservedRecipientName,_tmpNetworkProfileId,_tmpExternalSubtype,_tmpTransactionUid,_tmpResolvedByExternalSmsId,_tmpSourceSimSlot,_tmpSyncedAt,_tmpSyncedStatus);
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

  // Emits rows whose contact_id equals the given id, newest first. Rows with a NULL contact_id
  // never match, because = against NULL is not true in SQL. Transactions saved without a contact
  // therefore never appear here.
  @Override
  public Flow<List<TransactionEntity>> getByContact(final long contactId) {
    // Filtering and ordering both happen in SQL, so the Flow emits a list that is already filtered
    // and sorted.
    final String _sql = "SELECT * FROM transactions WHERE contact_id = ? ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // contactId is fixed when the Flow is created, so watching another contact needs a new call.
    _statement.bindLong(_argIndex, contactId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transactions"}, new Callable<List<TransactionEntity>>() {
      @Override
      @NonNull
      public List<TransactionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // contact_id is still read as a nullable Long. For every row returned here, it equals
          // the contactId that was bound.
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_id");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_name");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "operator");
          final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_type");
          final int _cursorIndexOfAirtimePackageType = CursorUtil.getColumnIndexOrThrow(_cursor, "airtime_package_type");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfFee = CursorUtil.getColumnIndexOrThrow(_cursor, "fee");
          final int _cursorIndexOfCommission = CursorUtil.getColumnIndexOrThrow(_cursor, "commission");
          final int _cursorIndexOfIsCommissionPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "is_commission_paid");
          final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
          final int _cursorIndexOfTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_code");
          final int _cursorIndexOfUssdCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_code");
          final int _cursorIndexOfSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_slot");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfResultMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "result_message");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfUssdSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_session_id");
          final int _cursorIndexOfVerificationMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "verification_method");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_id");
          final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
          final int _cursorIndexOfBeneficiaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "beneficiary_id");
          final int _cursorIndexOfExpectedRecipientDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_recipient_display_name");
          final int _cursorIndexOfObservedRecipientName = CursorUtil.getColumnIndexOrThrow(_cursor, "observed_recipient_name");
          final int _cursorIndexOfNetworkProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "network_profile_id");
          final int _cursorIndexOfExternalSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "external_subtype");
          final int _cursorIndexOfTransactionUid = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_uid");
          final int _cursorIndexOfResolvedByExternalSmsId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolved_by_external_sms_id");
          final int _cursorIndexOfSourceSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "source_sim_slot");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_status");
          final List<TransactionEntity> _result = new ArrayList<TransactionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TransactionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpContactId;
            if (_cursor.isNull(_cursorIndexOfContactId)) {
              _tmpContactId = null;
            } else {
              _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            }
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpOperator;
            _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
            final String _tmpTransactionType;
            _tmpTransactionType = _cursor.getString(_cursorIndexOfTransactionType);
            final String _tmpAirtimePackageType;
            if (_cursor.isNull(_cursorIndexOfAirtimePackageType)) {
              _tmpAirtimePackageType = null;
            } else {
              _tmpAirtimePackageType = _cursor.getString(_cursorIndexOfAirtimePackageType);
            }
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final double _tmpFee;
            _tmpFee = _cursor.getDouble(_cursorIndexOfFee);
            final double _tmpCommission;
            _tmpCommission = _cursor.getDouble(_cursorIndexOfCommission);
            final boolean _tmpIsCommissionPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCommissionPaid);
            _tmpIsCommissionPaid = _tmp != 0;
            final String _tmpReference;
            _tmpReference = _cursor.getString(_cursorIndexOfReference);
            final String _tmpTransactionCode;
            _tmpTransactionCode = _cursor.getString(_cursorIndexOfTransactionCode);
            final String _tmpUssdCode;
            _tmpUssdCode = _cursor.getString(_cursorIndexOfUssdCode);
            final String _tmpSimSlot;
            _tmpSimSlot = _cursor.getString(_cursorIndexOfSimSlot);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpResultMessage;
            if (_cursor.isNull(_cursorIndexOfResultMessage)) {
              _tmpResultMessage = null;
            } else {
              _tmpResultMessage = _cursor.getString(_cursorIndexOfResultMessage);
            }
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            final String _tmpUssdSessionId;
            if (_cursor.isNull(_cursorIndexOfUssdSessionId)) {
              _tmpUssdSessionId = null;
            } else {
              _tmpUssdSessionId = _cursor.getString(_cursorIndexOfUssdSessionId);
            }
            final String _tmpVerificationMethod;
            if (_cursor.isNull(_cursorIndexOfVerificationMethod)) {
              _tmpVerificationMethod = null;
            } else {
              _tmpVerificationMethod = _cursor.getString(_cursorIndexOfVerificationMethod);
            }
            final Long _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            }
            final Long _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getLong(_cursorIndexOfOrganizationId);
            }
            final String _tmpNodeId;
            if (_cursor.isNull(_cursorIndexOfNodeId)) {
              _tmpNodeId = null;
            } else {
              _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
            }
            final String _tmpBeneficiaryId;
            if (_cursor.isNull(_cursorIndexOfBeneficiaryId)) {
              _tmpBeneficiaryId = null;
            } else {
              _tmpBeneficiaryId = _cursor.getString(_cursorIndexOfBeneficiaryId);
            }
            final String _tmpExpectedRecipientDisplayName;
            if (_cursor.isNull(_cursorIndexOfExpectedRecipientDisplayName)) {
              _tmpExpectedRecipientDisplayName = null;
            } else {
              _tmpExpectedRecipientDisplayName = _cursor.getString(_cursorIndexOfExpectedRecipientDisplayName);
            }
            final String _tmpObservedRecipientName;
            if (_cursor.isNull(_cursorIndexOfObservedRecipientName)) {
              _tmpObservedRecipientName = null;
            } else {
              _tmpObservedRecipientName = _cursor.getString(_cursorIndexOfObservedRecipientName);
            }
            final Long _tmpNetworkProfileId;
            if (_cursor.isNull(_cursorIndexOfNetworkProfileId)) {
              _tmpNetworkProfileId = null;
            } else {
              _tmpNetworkProfileId = _cursor.getLong(_cursorIndexOfNetworkProfileId);
            }
            final String _tmpExternalSubtype;
            if (_cursor.isNull(_cursorIndexOfExternalSubtype)) {
              _tmpExternalSubtype = null;
            } else {
              _tmpExternalSubtype = _cursor.getString(_cursorIndexOfExternalSubtype);
            }
            final String _tmpTransactionUid;
            _tmpTransactionUid = _cursor.getString(_cursorIndexOfTransactionUid);
            final String _tmpResolvedByExternalSmsId;
            if (_cursor.isNull(_cursorIndexOfResolvedByExternalSmsId)) {
              _tmpResolvedByExternalSmsId = null;
            } else {
              _tmpResolvedByExternalSmsId = _cursor.getString(_cursorIndexOfResolvedByExternalSmsId);
            }
            final Integer _tmpSourceSimSlot;
            if (_cursor.isNull(_cursorIndexOfSourceSimSlot)) {
              _tmpSourceSimSlot = null;
            } else {
              _tmpSourceSimSlot = _cursor.getInt(_cursorIndexOfSourceSimSlot);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final String _tmpSyncedStatus;
            if (_cursor.isNull(_cursorIndexOfSyncedStatus)) {
              _tmpSyncedStatus = null;
            } else {
              _tmpSyncedStatus = _cursor.getString(_cursorIndexOfSyncedStatus);
            }
            _item = new TransactionEntity(_tmpId,_tmpContactId,_tmpPhoneNumber,_tmpContactName,_tmpCountry,_tmpOperator,_tmpTransactionType,_tmpAirtimePackageType,_tmpAmount,_tmpFee,_tmpCommission,_tmpIsCommissionPaid,_tmpReference,_tmpTransactionCode,_tmpUssdCode,_tmpSimSlot,_tmpStatus,_tmpCreatedAt,_tmpResultMessage,_tmpOrigin,_tmpUssdSessionId,_tmpVerificationMethod,_tmpUserId,_tmpOrganizationId,_tmpNodeId,_tmpBeneficiaryId,_tmpExpectedRecipientDisplayName,_tmpObservedRecipientName,_tmpNetworkProfileId,_tmpExternalSubtype,_tmpTransactionUid,_tmpResolvedByExternalSmsId,_tmpSourceSimSlot,_tmpSyncedAt,_tmpSyncedStatus);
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
  public Flow<List<TransactionEntity>> getByType(final String type) {
    // Matches transaction_type exactly, newest first. The argument must equal a stored value, such
    // as the 'BALANCE_CHECK' or 'COMMISSION_CHECK' literals used below, because no pattern
    // matching is applied.
    final String _sql = "SELECT * FROM transactions WHERE transaction_type = ? ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once, so the Flow keeps filtering by this value for its whole life.
    _statement.bindString(_argIndex, type);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transactions"}, new Callable<List<TransactionEntity>>() {
      @Override
      @NonNull
      public List<TransactionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_id");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_name");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "operator");
          final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_type");
          final int _cursorIndexOfAirtimePackageType = CursorUtil.getColumnIndexOrThrow(_cursor, "airtime_package_type");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfFee = CursorUtil.getColumnIndexOrThrow(_cursor, "fee");
          final int _cursorIndexOfCommission = CursorUtil.getColumnIndexOrThrow(_cursor, "commission");
          final int _cursorIndexOfIsCommissionPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "is_commission_paid");
          final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
          final int _cursorIndexOfTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_code");
          final int _cursorIndexOfUssdCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_code");
          final int _cursorIndexOfSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_slot");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfResultMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "result_message");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfUssdSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_session_id");
          final int _cursorIndexOfVerificationMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "verification_method");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_id");
          final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
          final int _cursorIndexOfBeneficiaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "beneficiary_id");
          final int _cursorIndexOfExpectedRecipientDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_recipient_display_name");
          final int _cursorIndexOfObservedRecipientName = CursorUtil.getColumnIndexOrThrow(_cursor, "observed_recipient_name");
          final int _cursorIndexOfNetworkProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "network_profile_id");
          final int _cursorIndexOfExternalSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "external_subtype");
          final int _cursorIndexOfTransactionUid = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_uid");
          final int _cursorIndexOfResolvedByExternalSmsId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolved_by_external_sms_id");
          final int _cursorIndexOfSourceSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "source_sim_slot");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_status");
          final List<TransactionEntity> _result = new ArrayList<TransactionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TransactionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpContactId;
            if (_cursor.isNull(_cursorIndexOfContactId)) {
              _tmpContactId = null;
            } else {
              _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            }
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpOperator;
            _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
            final String _tmpTransactionType;
            // All rows in this list share the same transaction_type, the one given to getByType.
            _tmpTransactionType = _cursor.getString(_cursorIndexOfTransactionType);
            final String _tmpAirtimePackageType;
            if (_cursor.isNull(_cursorIndexOfAirtimePackageType)) {
              _tmpAirtimePackageType = null;
            } else {
              _tmpAirtimePackageType = _cursor.getString(_cursorIndexOfAirtimePackageType);
            }
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final double _tmpFee;
            _tmpFee = _cursor.getDouble(_cursorIndexOfFee);
            final double _tmpCommission;
            _tmpCommission = _cursor.getDouble(_cursorIndexOfCommission);
            final boolean _tmpIsCommissionPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCommissionPaid);
            _tmpIsCommissionPaid = _tmp != 0;
            final String _tmpReference;
            _tmpReference = _cursor.getString(_cursorIndexOfReference);
            final String _tmpTransactionCode;
            _tmpTransactionCode = _cursor.getString(_cursorIndexOfTransactionCode);
            final String _tmpUssdCode;
            _tmpUssdCode = _cursor.getString(_cursorIndexOfUssdCode);
            final String _tmpSimSlot;
            _tmpSimSlot = _cursor.getString(_cursorIndexOfSimSlot);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpResultMessage;
            if (_cursor.isNull(_cursorIndexOfResultMessage)) {
              _tmpResultMessage = null;
            } else {
              _tmpResultMessage = _cursor.getString(_cursorIndexOfResultMessage);
            }
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            final String _tmpUssdSessionId;
            if (_cursor.isNull(_cursorIndexOfUssdSessionId)) {
              _tmpUssdSessionId = null;
            } else {
              _tmpUssdSessionId = _cursor.getString(_cursorIndexOfUssdSessionId);
            }
            final String _tmpVerificationMethod;
            if (_cursor.isNull(_cursorIndexOfVerificationMethod)) {
              _tmpVerificationMethod = null;
            } else {
              _tmpVerificationMethod = _cursor.getString(_cursorIndexOfVerificationMethod);
            }
            final Long _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            }
            final Long _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getLong(_cursorIndexOfOrganizationId);
            }
            final String _tmpNodeId;
            if (_cursor.isNull(_cursorIndexOfNodeId)) {
              _tmpNodeId = null;
            } else {
              _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
            }
            final String _tmpBeneficiaryId;
            if (_cursor.isNull(_cursorIndexOfBeneficiaryId)) {
              _tmpBeneficiaryId = null;
            } else {
              _tmpBeneficiaryId = _cursor.getString(_cursorIndexOfBeneficiaryId);
            }
            final String _tmpExpectedRecipientDisplayName;
            if (_cursor.isNull(_cursorIndexOfExpectedRecipientDisplayName)) {
              _tmpExpectedRecipientDisplayName = null;
            } else {
              _tmpExpectedRecipientDisplayName = _cursor.getString(_cursorIndexOfExpectedRecipientDisplayName);
            }
            final String _tmpObservedRecipientName;
            if (_cursor.isNull(_cursorIndexOfObservedRecipientName)) {
              _tmpObservedRecipientName = null;
            } else {
              _tmpObservedRecipientName = _cursor.getString(_cursorIndexOfObservedRecipientName);
            }
            final Long _tmpNetworkProfileId;
            if (_cursor.isNull(_cursorIndexOfNetworkProfileId)) {
              _tmpNetworkProfileId = null;
            } else {
              _tmpNetworkProfileId = _cursor.getLong(_cursorIndexOfNetworkProfileId);
            }
            final String _tmpExternalSubtype;
            if (_cursor.isNull(_cursorIndexOfExternalSubtype)) {
              _tmpExternalSubtype = null;
            } else {
              _tmpExternalSubtype = _cursor.getString(_cursorIndexOfExternalSubtype);
            }
            final String _tmpTransactionUid;
            _tmpTransactionUid = _cursor.getString(_cursorIndexOfTransactionUid);
            final String _tmpResolvedByExternalSmsId;
            if (_cursor.isNull(_cursorIndexOfResolvedByExternalSmsId)) {
              _tmpResolvedByExternalSmsId = null;
            } else {
              _tmpResolvedByExternalSmsId = _cursor.getString(_cursorIndexOfResolvedByExternalSmsId);
            }
            final Integer _tmpSourceSimSlot;
            if (_cursor.isNull(_cursorIndexOfSourceSimSlot)) {
              _tmpSourceSimSlot = null;
            } else {
              _tmpSourceSimSlot = _cursor.getInt(_cursorIndexOfSourceSimSlot);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final String _tmpSyncedStatus;
            if (_cursor.isNull(_cursorIndexOfSyncedStatus)) {
              _tmpSyncedStatus = null;
            } else {
              _tmpSyncedStatus = _cursor.getString(_cursorIndexOfSyncedStatus);
            }
            _item = new TransactionEntity(_tmpId,_tmpContactId,_tmpPhoneNumber,_tmpContactName,_tmpCountry,_tmpOperator,_tmpTransactionType,_tmpAirtimePackageType,_tmpAmount,_tmpFee,_tmpCommission,_tmpIsCommissionPaid,_tmpReference,_tmpTransactionCode,_tmpUssdCode,_tmpSimSlot,_tmpStatus,_tmpCreatedAt,_tmpResultMessage,_tmpOrigin,_tmpUssdSessionId,_tmpVerificationMethod,_tmpUserId,_tmpOrganizationId,_tmpNodeId,_tmpBeneficiaryId,_tmpExpectedRecipientDisplayName,_tmpObservedRecipientName,_tmpNetworkProfileId,_tmpExternalSubtype,_tmpTransactionUid,_tmpResolvedByExternalSmsId,_tmpSourceSimSlot,_tmpSyncedAt,_tmpSyncedStatus);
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
  public Flow<List<TransactionEntity>> getByStatus(final String status) {
    // Emits the rows in one status, newest first. Because updateIfPendingOrSameStatus moves rows
    // out of PENDING, a Flow for 'PENDING' emits again with a row gone once that row is resolved.
    final String _sql = "SELECT * FROM transactions WHERE status = ? ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The status string is compared as given. A value that no row holds yields an empty list, not
    // an error.
    _statement.bindString(_argIndex, status);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transactions"}, new Callable<List<TransactionEntity>>() {
      @Override
      @NonNull
      public List<TransactionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_id");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_name");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "operator");
          final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_type");
          final int _cursorIndexOfAirtimePackageType = CursorUtil.getColumnIndexOrThrow(_cursor, "airtime_package_type");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfFee = CursorUtil.getColumnIndexOrThrow(_cursor, "fee");
          final int _cursorIndexOfCommission = CursorUtil.getColumnIndexOrThrow(_cursor, "commission");
          final int _cursorIndexOfIsCommissionPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "is_commission_paid");
          final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
          final int _cursorIndexOfTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_code");
          final int _cursorIndexOfUssdCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_code");
          final int _cursorIndexOfSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_slot");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfResultMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "result_message");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfUssdSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_session_id");
          final int _cursorIndexOfVerificationMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "verification_method");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_id");
          final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
          final int _cursorIndexOfBeneficiaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "beneficiary_id");
          final int _cursorIndexOfExpectedRecipientDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_recipient_display_name");
          final int _cursorIndexOfObservedRecipientName = CursorUtil.getColumnIndexOrThrow(_cursor, "observed_recipient_name");
          final int _cursorIndexOfNetworkProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "network_profile_id");
          final int _cursorIndexOfExternalSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "external_subtype");
          final int _cursorIndexOfTransactionUid = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_uid");
          final int _cursorIndexOfResolvedByExternalSmsId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolved_by_external_sms_id");
          final int _cursorIndexOfSourceSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "source_sim_slot");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_status");
          final List<TransactionEntity> _result = new ArrayList<TransactionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TransactionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpContactId;
            if (_cursor.isNull(_cursorIndexOfContactId)) {
              _tmpContactId = null;
            } else {
              _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            }
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpOperator;
            _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
            final String _tmpTransactionType;
            _tmpTransactionType = _cursor.getString(_cursorIndexOfTransactionType);
            final String _tmpAirtimePackageType;
            if (_cursor.isNull(_cursorIndexOfAirtimePackageType)) {
              _tmpAirtimePackageType = null;
            } else {
              _tmpAirtimePackageType = _cursor.getString(_cursorIndexOfAirtimePackageType);
            }
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final double _tmpFee;
            _tmpFee = _cursor.getDouble(_cursorIndexOfFee);
            final double _tmpCommission;
            _tmpCommission = _cursor.getDouble(_cursorIndexOfCommission);
            final boolean _tmpIsCommissionPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCommissionPaid);
            _tmpIsCommissionPaid = _tmp != 0;
            final String _tmpReference;
            _tmpReference = _cursor.getString(_cursorIndexOfReference);
            final String _tmpTransactionCode;
            _tmpTransactionCode = _cursor.getString(_cursorIndexOfTransactionCode);
            final String _tmpUssdCode;
            _tmpUssdCode = _cursor.getString(_cursorIndexOfUssdCode);
            final String _tmpSimSlot;
            _tmpSimSlot = _cursor.getString(_cursorIndexOfSimSlot);
            final String _tmpStatus;
            // Every row read here carries the status that was asked for, since the WHERE clause
            // filters on it.
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpResultMessage;
            if (_cursor.isNull(_cursorIndexOfResultMessage)) {
              _tmpResultMessage = null;
            } else {
              _tmpResultMessage = _cursor.getString(_cursorIndexOfResultMessage);
            }
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            final String _tmpUssdSessionId;
            if (_cursor.isNull(_cursorIndexOfUssdSessionId)) {
              _tmpUssdSessionId = null;
            } else {
              _tmpUssdSessionId = _cursor.getString(_cursorIndexOfUssdSessionId);
            }
            final String _tmpVerificationMethod;
            if (_cursor.isNull(_cursorIndexOfVerificationMethod)) {
              _tmpVerificationMethod = null;
            } else {
              _tmpVerificationMethod = _cursor.getString(_cursorIndexOfVerificationMethod);
            }
            final Long _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            }
            final Long _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getLong(_cursorIndexOfOrganizationId);
            }
            final String _tmpNodeId;
            if (_cursor.isNull(_cursorIndexOfNodeId)) {
              _tmpNodeId = null;
            } else {
              _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
            }
            final String _tmpBeneficiaryId;
            if (_cursor.isNull(_cursorIndexOfBeneficiaryId)) {
              _tmpBeneficiaryId = null;
            } else {
              _tmpBeneficiaryId = _cursor.getString(_cursorIndexOfBeneficiaryId);
            }
            final String _tmpExpectedRecipientDisplayName;
            if (_cursor.isNull(_cursorIndexOfExpectedRecipientDisplayName)) {
              _tmpExpectedRecipientDisplayName = null;
            } else {
              _tmpExpectedRecipientDisplayName = _cursor.getString(_cursorIndexOfExpectedRecipientDisplayName);
            }
            final String _tmpObservedRecipientName;
            if (_cursor.isNull(_cursorIndexOfObservedRecipientName)) {
              _tmpObservedRecipientName = null;
            } else {
              _tmpObservedRecipientName = _cursor.getString(_cursorIndexOfObservedRecipientName);
            }
            final Long _tmpNetworkProfileId;
            if (_cursor.isNull(_cursorIndexOfNetworkProfileId)) {
              _tmpNetworkProfileId = null;
            } else {
              _tmpNetworkProfileId = _cursor.getLong(_cursorIndexOfNetworkProfileId);
            }
            final String _tmpExternalSubtype;
            if (_cursor.isNull(_cursorIndexOfExternalSubtype)) {
              _tmpExternalSubtype = null;
            } else {
              _tmpExternalSubtype = _cursor.getString(_cursorIndexOfExternalSubtype);
            }
            final String _tmpTransactionUid;
            _tmpTransactionUid = _cursor.getString(_cursorIndexOfTransactionUid);
            final String _tmpResolvedByExternalSmsId;
            if (_cursor.isNull(_cursorIndexOfResolvedByExternalSmsId)) {
              _tmpResolvedByExternalSmsId = null;
            } else {
              _tmpResolvedByExternalSmsId = _cursor.getString(_cursorIndexOfResolvedByExternalSmsId);
            }
            final Integer _tmpSourceSimSlot;
            if (_cursor.isNull(_cursorIndexOfSourceSimSlot)) {
              _tmpSourceSimSlot = null;
            } else {
              _tmpSourceSimSlot = _cursor.getInt(_cursorIndexOfSourceSimSlot);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final String _tmpSyncedStatus;
            if (_cursor.isNull(_cursorIndexOfSyncedStatus)) {
              _tmpSyncedStatus = null;
            } else {
              _tmpSyncedStatus = _cursor.getString(_cursorIndexOfSyncedStatus);
            }
            _item = new TransactionEntity(_tmpId,_tmpContactId,_tmpPhoneNumber,_tmpContactName,_tmpCountry,_tmpOperator,_tmpTransactionType,_tmpAirtimePackageType,_tmpAmount,_tmpFee,_tmpCommission,_tmpIsCommissionPaid,_tmpReference,_tmpTransactionCode,_tmpUssdCode,_tmpSimSlot,_tmpStatus,_tmpCreatedAt,_tmpResultMessage,_tmpOrigin,_tmpUssdSessionId,_tmpVerificationMethod,_tmpUserId,_tmpOrganizationId,_tmpNodeId,_tmpBeneficiaryId,_tmpExpectedRecipientDisplayName,_tmpObservedRecipientName,_tmpNetworkProfileId,_tmpExternalSubtype,_tmpTransactionUid,_tmpResolvedByExternalSmsId,_tmpSourceSimSlot,_tmpSyncedAt,_tmpSyncedStatus);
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

  // Emits aggregate figures for rows whose created_at lies between start and end, both ends
  // included, and recomputes them after every write. count covers every row in range whatever its
  // status. Volume and commission add up only SUCCESS rows. Example: SUCCESS 100 with commission
  // 2, FAILED 50, PENDING 30, and one row in some other status give count 4, volume 100.0,
  // commission 2.0, success 1, failed 1 and pending 1.
  @Override
  public Flow<TransactionSummary> getSummary(final long start, final long end) {
    // COALESCE turns the NULL that SUM returns over zero rows into 0, so an empty range gives zero
    // figures rather than nulls. If start is greater than end, BETWEEN matches nothing and every
    // figure is 0.
    final String _sql = "\n"
            + "        SELECT\n"
            + "            COUNT(*) AS count,\n"
            + "            COALESCE(SUM(CASE WHEN status = 'SUCCESS' THEN amount ELSE 0 END), 0)     AS volume,\n"
            + "            COALESCE(SUM(CASE WHEN status = 'SUCCESS' THEN commission ELSE 0 END), 0) AS commission,\n"
            + "            COALESCE(SUM(CASE WHEN status = 'SUCCESS' THEN 1 ELSE 0 END), 0)          AS successCount,\n"
            + "            COALESCE(SUM(CASE WHEN status = 'FAILED' THEN 1 ELSE 0 END), 0)           AS failedCount,\n"
            + "            COALESCE(SUM(CASE WHEN status = 'PENDING' THEN 1 ELSE 0 END), 0)          AS pendingCount\n"
            + "        FROM transactions\n"
            + "        WHERE created_at BETWEEN ? AND ?\n"
            + "        ";
    // Two argument slots, for the lower and upper bounds of BETWEEN, in that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // start and end are bound once, so this Flow watches a fixed window. Rows created after end
    // never enter it, however many times it emits again.
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    // The callable is marked nullable. An aggregate query with no GROUP BY still returns one row
    // when nothing matches, so in practice moveToFirst succeeds.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transactions"}, new Callable<TransactionSummary>() {
      @Override
      @Nullable
      public TransactionSummary call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final TransactionSummary _result;
          if (_cursor.moveToFirst()) {
            final int _tmpCount;
            // Columns are read by position 0 to 5, in SELECT order, not by alias. Adding or
            // reordering a SELECT item shifts every read after it.
            _tmpCount = _cursor.getInt(0);
            final double _tmpTotalVolume;
            // The SUM results are read as doubles to match the floating amount and commission
            // values that were summed.
            _tmpTotalVolume = _cursor.getDouble(1);
            final double _tmpTotalCommission;
            _tmpTotalCommission = _cursor.getDouble(2);
            final int _tmpSuccessCount;
            // The three status counters are integer sums of 1 or 0 per row. Their total can be
            // less than count when rows hold other statuses.
            _tmpSuccessCount = _cursor.getInt(3);
            final int _tmpFailedCount;
            _tmpFailedCount = _cursor.getInt(4);
            final int _tmpPendingCount;
            _tmpPendingCount = _cursor.getInt(5);
            // Constructor arguments follow the SELECT order: count, volume, commission, then the
            // success, failed and pending counters.
            _result = new TransactionSummary(_tmpCount,_tmpTotalVolume,_tmpTotalCommission,_tmpSuccessCount,_tmpFailedCount,_tmpPendingCount);
          } else {
            _result = null;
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

  // Emits the newest SUCCESS row whose type is BALANCE_CHECK or INCOMING_TRANSFER, or null when
  // there is none. It emits again after any write to the table, even one that leaves the chosen
  // row unchanged. When two rows share the newest created_at, the query does not fix which one is
  // chosen.
  @Override
  public Flow<TransactionEntity> getLatestBalanceCheck() {
    final String _sql = "\n"
            + "        SELECT * FROM transactions\n"
            + "        WHERE transaction_type IN ('BALANCE_CHECK', 'INCOMING_TRANSFER') AND status = 'SUCCESS'\n"
            + "        ORDER BY created_at DESC\n"
            + "        LIMIT 1\n"
            + "        ";
    // No arguments: the type and status filters are literals inside the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transactions"}, new Callable<TransactionEntity>() {
      @Override
      @Nullable
      public TransactionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_id");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_name");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "operator");
          final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_type");
          final int _cursorIndexOfAirtimePackageType = CursorUtil.getColumnIndexOrThrow(_cursor, "airtime_package_type");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfFee = CursorUtil.getColumnIndexOrThrow(_cursor, "fee");
          final int _cursorIndexOfCommission = CursorUtil.getColumnIndexOrThrow(_cursor, "commission");
          final int _cursorIndexOfIsCommissionPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "is_commission_paid");
          final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
          final int _cursorIndexOfTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_code");
          final int _cursorIndexOfUssdCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_code");
          final int _cursorIndexOfSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_slot");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfResultMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "result_message");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfUssdSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_session_id");
          final int _cursorIndexOfVerificationMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "verification_method");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_id");
          final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
          final int _cursorIndexOfBeneficiaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "beneficiary_id");
          final int _cursorIndexOfExpectedRecipientDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_recipient_display_name");
          final int _cursorIndexOfObservedRecipientName = CursorUtil.getColumnIndexOrThrow(_cursor, "observed_recipient_name");
          final int _cursorIndexOfNetworkProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "network_profile_id");
          final int _cursorIndexOfExternalSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "external_subtype");
          final int _cursorIndexOfTransactionUid = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_uid");
          final int _cursorIndexOfResolvedByExternalSmsId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolved_by_external_sms_id");
          final int _cursorIndexOfSourceSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "source_sim_slot");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_status");
          final TransactionEntity _result;
          // LIMIT 1 leaves at most one row, so moveToFirst alone decides between an entity and
          // null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpContactId;
            if (_cursor.isNull(_cursorIndexOfContactId)) {
              _tmpContactId = null;
            } else {
              _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            }
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpOperator;
            _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
            final String _tmpTransactionType;
            _tmpTransactionType = _cursor.getString(_cursorIndexOfTransactionType);
            final String _tmpAirtimePackageType;
            if (_cursor.isNull(_cursorIndexOfAirtimePackageType)) {
              _tmpAirtimePackageType = null;
            } else {
              _tmpAirtimePackageType = _cursor.getString(_cursorIndexOfAirtimePackageType);
            }
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final double _tmpFee;
            _tmpFee = _cursor.getDouble(_cursorIndexOfFee);
            final double _tmpCommission;
            _tmpCommission = _cursor.getDouble(_cursorIndexOfCommission);
            final boolean _tmpIsCommissionPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCommissionPaid);
            _tmpIsCommissionPaid = _tmp != 0;
            final String _tmpReference;
            _tmpReference = _cursor.getString(_cursorIndexOfReference);
            final String _tmpTransactionCode;
            _tmpTransactionCode = _cursor.getString(_cursorIndexOfTransactionCode);
            final String _tmpUssdCode;
            _tmpUssdCode = _cursor.getString(_cursorIndexOfUssdCode);
            final String _tmpSimSlot;
            _tmpSimSlot = _cursor.getString(_cursorIndexOfSimSlot);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpResultMessage;
            if (_cursor.isNull(_cursorIndexOfResultMessage)) {
              _tmpResultMessage = null;
            } else {
              _tmpResultMessage = _cursor.getString(_cursorIndexOfResultMessage);
            }
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            final String _tmpUssdSessionId;
            if (_cursor.isNull(_cursorIndexOfUssdSessionId)) {
              _tmpUssdSessionId = null;
            } else {
              _tmpUssdSessionId = _cursor.getString(_cursorIndexOfUssdSessionId);
            }
            final String _tmpVerificationMethod;
            if (_cursor.isNull(_cursorIndexOfVerificationMethod)) {
              _tmpVerificationMethod = null;
            } else {
              _tmpVerificationMethod = _cursor.getString(_cursorIndexOfVerificationMethod);
            }
            final Long _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            }
            final Long _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getLong(_cursorIndexOfOrganizationId);
            }
            final String _tmpNodeId;
            if (_cursor.isNull(_cursorIndexOfNodeId)) {
              _tmpNodeId = null;
            } else {
              _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
            }
            final String _tmpBeneficiaryId;
            if (_cursor.isNull(_cursorIndexOfBeneficiaryId)) {
              _tmpBeneficiaryId = null;
            } else {
              _tmpBeneficiaryId = _cursor.getString(_cursorIndexOfBeneficiaryId);
            }
            final String _tmpExpectedRecipientDisplayName;
            if (_cursor.isNull(_cursorIndexOfExpectedRecipientDisplayName)) {
              _tmpExpectedRecipientDisplayName = null;
            } else {
              _tmpExpectedRecipientDisplayName = _cursor.getString(_cursorIndexOfExpectedRecipientDisplayName);
            }
            final String _tmpObservedRecipientName;
            if (_cursor.isNull(_cursorIndexOfObservedRecipientName)) {
              _tmpObservedRecipientName = null;
            } else {
              _tmpObservedRecipientName = _cursor.getString(_cursorIndexOfObservedRecipientName);
            }
            final Long _tmpNetworkProfileId;
            if (_cursor.isNull(_cursorIndexOfNetworkProfileId)) {
              _tmpNetworkProfileId = null;
            } else {
              _tmpNetworkProfileId = _cursor.getLong(_cursorIndexOfNetworkProfileId);
            }
            final String _tmpExternalSubtype;
            if (_cursor.isNull(_cursorIndexOfExternalSubtype)) {
              _tmpExternalSubtype = null;
            } else {
              _tmpExternalSubtype = _cursor.getString(_cursorIndexOfExternalSubtype);
            }
            final String _tmpTransactionUid;
            _tmpTransactionUid = _cursor.getString(_cursorIndexOfTransactionUid);
            final String _tmpResolvedByExternalSmsId;
            if (_cursor.isNull(_cursorIndexOfResolvedByExternalSmsId)) {
              _tmpResolvedByExternalSmsId = null;
            } else {
              _tmpResolvedByExternalSmsId = _cursor.getString(_cursorIndexOfResolvedByExternalSmsId);
            }
            final Integer _tmpSourceSimSlot;
            if (_cursor.isNull(_cursorIndexOfSourceSimSlot)) {
              _tmpSourceSimSlot = null;
            } else {
              _tmpSourceSimSlot = _cursor.getInt(_cursorIndexOfSourceSimSlot);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final String _tmpSyncedStatus;
            if (_cursor.isNull(_cursorIndexOfSyncedStatus)) {
              _tmpSyncedStatus = null;
            } else {
              _tmpSyncedStatus = _cursor.getString(_cursorIndexOfSyncedStatus);
            }
            _result = new TransactionEntity(_tmpId,_tmpContactId,_tmpPhoneNumber,_tmpContactName,_tmpCountry,_tmpOperator,_tmpTransactionType,_tmpAirtimePackageType,_tmpAmount,_tmpFee,_tmpCommission,_tmpIsCommissionPaid,_tmpReference,_tmpTransactionCode,_tmpUssdCode,_tmpSimSlot,_tmpStatus,_tmpCreatedAt,_tmpResultMessage,_tmpOrigin,_tmpUssdSessionId,_tmpVerificationMethod,_tmpUserId,_tmpOrganizationId,_tmpNodeId,_tmpBeneficiaryId,_tmpExpectedRecipientDisplayName,_tmpObservedRecipientName,_tmpNetworkProfileId,_tmpExternalSubtype,_tmpTransactionUid,_tmpResolvedByExternalSmsId,_tmpSourceSimSlot,_tmpSyncedAt,_tmpSyncedStatus);
          } else {
            _result = null;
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

  // Emits the newest SUCCESS row of type COMMISSION_CHECK, or null when there is none. FAILED and
  // PENDING checks are ignored, even when they are newer.
  @Override
  public Flow<TransactionEntity> getLatestCommissionCheck() {
    final String _sql = "\n"
            + "        SELECT * FROM transactions\n"
            + "        WHERE transaction_type = 'COMMISSION_CHECK' AND status = 'SUCCESS'\n"
            + "        ORDER BY created_at DESC\n"
            + "        LIMIT 1\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Collectors see null until the first successful commission check is stored. From then on they
    // see the latest such row, re-read after every write.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"transactions"}, new Callable<TransactionEntity>() {
      @Override
      @Nullable
      public TransactionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_id");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_name");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "operator");
          final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_type");
          final int _cursorIndexOfAirtimePackageType = CursorUtil.getColumnIndexOrThrow(_cursor, "airtime_package_type");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfFee = CursorUtil.getColumnIndexOrThrow(_cursor, "fee");
          final int _cursorIndexOfCommission = CursorUtil.getColumnIndexOrThrow(_cursor, "commission");
          final int _cursorIndexOfIsCommissionPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "is_commission_paid");
          final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
          final int _cursorIndexOfTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_code");
          final int _cursorIndexOfUssdCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_code");
          final int _cursorIndexOfSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_slot");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfResultMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "result_message");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfUssdSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_session_id");
          final int _cursorIndexOfVerificationMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "verification_method");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_id");
          final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
          final int _cursorIndexOfBeneficiaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "beneficiary_id");
          final int _cursorIndexOfExpectedRecipientDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_recipient_display_name");
          final int _cursorIndexOfObservedRecipientName = CursorUtil.getColumnIndexOrThrow(_cursor, "observed_recipient_name");
          final int _cursorIndexOfNetworkProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "network_profile_id");
          final int _cursorIndexOfExternalSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "external_subtype");
          final int _cursorIndexOfTransactionUid = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_uid");
          final int _cursorIndexOfResolvedByExternalSmsId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolved_by_external_sms_id");
          final int _cursorIndexOfSourceSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "source_sim_slot");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_status");
          final TransactionEntity _result;
          // A single moveToFirst is enough here. Any further rows would be ignored, but LIMIT 1
          // already excludes them.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpContactId;
            if (_cursor.isNull(_cursorIndexOfContactId)) {
              _tmpContactId = null;
            } else {
              _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            }
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpOperator;
            _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
            final String _tmpTransactionType;
            _tmpTransactionType = _cursor.getString(_cursorIndexOfTransactionType);
            final String _tmpAirtimePackageType;
            if (_cursor.isNull(_cursorIndexOfAirtimePackageType)) {
              _tmpAirtimePackageType = null;
            } else {
              _tmpAirtimePackageType = _cursor.getString(_cursorIndexOfAirtimePackageType);
            }
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final double _tmpFee;
            _tmpFee = _cursor.getDouble(_cursorIndexOfFee);
            final double _tmpCommission;
            _tmpCommission = _cursor.getDouble(_cursorIndexOfCommission);
            final boolean _tmpIsCommissionPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCommissionPaid);
            _tmpIsCommissionPaid = _tmp != 0;
            final String _tmpReference;
            _tmpReference = _cursor.getString(_cursorIndexOfReference);
            final String _tmpTransactionCode;
            _tmpTransactionCode = _cursor.getString(_cursorIndexOfTransactionCode);
            final String _tmpUssdCode;
            _tmpUssdCode = _cursor.getString(_cursorIndexOfUssdCode);
            final String _tmpSimSlot;
            _tmpSimSlot = _cursor.getString(_cursorIndexOfSimSlot);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpResultMessage;
            if (_cursor.isNull(_cursorIndexOfResultMessage)) {
              _tmpResultMessage = null;
            } else {
              _tmpResultMessage = _cursor.getString(_cursorIndexOfResultMessage);
            }
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            final String _tmpUssdSessionId;
            if (_cursor.isNull(_cursorIndexOfUssdSessionId)) {
              _tmpUssdSessionId = null;
            } else {
              _tmpUssdSessionId = _cursor.getString(_cursorIndexOfUssdSessionId);
            }
            final String _tmpVerificationMethod;
            if (_cursor.isNull(_cursorIndexOfVerificationMethod)) {
              _tmpVerificationMethod = null;
            } else {
              _tmpVerificationMethod = _cursor.getString(_cursorIndexOfVerificationMethod);
            }
            final Long _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            }
            final Long _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getLong(_cursorIndexOfOrganizationId);
            }
            final String _tmpNodeId;
            if (_cursor.isNull(_cursorIndexOfNodeId)) {
              _tmpNodeId = null;
            } else {
              _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
            }
            final String _tmpBeneficiaryId;
            if (_cursor.isNull(_cursorIndexOfBeneficiaryId)) {
              _tmpBeneficiaryId = null;
            } else {
              _tmpBeneficiaryId = _cursor.getString(_cursorIndexOfBeneficiaryId);
            }
            final String _tmpExpectedRecipientDisplayName;
            if (_cursor.isNull(_cursorIndexOfExpectedRecipientDisplayName)) {
              _tmpExpectedRecipientDisplayName = null;
            } else {
              _tmpExpectedRecipientDisplayName = _cursor.getString(_cursorIndexOfExpectedRecipientDisplayName);
            }
            final String _tmpObservedRecipientName;
            if (_cursor.isNull(_cursorIndexOfObservedRecipientName)) {
              _tmpObservedRecipientName = null;
            } else {
              _tmpObservedRecipientName = _cursor.getString(_cursorIndexOfObservedRecipientName);
            }
            final Long _tmpNetworkProfileId;
            if (_cursor.isNull(_cursorIndexOfNetworkProfileId)) {
              _tmpNetworkProfileId = null;
            } else {
              _tmpNetworkProfileId = _cursor.getLong(_cursorIndexOfNetworkProfileId);
            }
            final String _tmpExternalSubtype;
            if (_cursor.isNull(_cursorIndexOfExternalSubtype)) {
              _tmpExternalSubtype = null;
            } else {
              _tmpExternalSubtype = _cursor.getString(_cursorIndexOfExternalSubtype);
            }
            final String _tmpTransactionUid;
            _tmpTransactionUid = _cursor.getString(_cursorIndexOfTransactionUid);
            final String _tmpResolvedByExternalSmsId;
            if (_cursor.isNull(_cursorIndexOfResolvedByExternalSmsId)) {
              _tmpResolvedByExternalSmsId = null;
            } else {
              _tmpResolvedByExternalSmsId = _cursor.getString(_cursorIndexOfResolvedByExternalSmsId);
            }
            final Integer _tmpSourceSimSlot;
            if (_cursor.isNull(_cursorIndexOfSourceSimSlot)) {
              _tmpSourceSimSlot = null;
            } else {
              _tmpSourceSimSlot = _cursor.getInt(_cursorIndexOfSourceSimSlot);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final String _tmpSyncedStatus;
            if (_cursor.isNull(_cursorIndexOfSyncedStatus)) {
              _tmpSyncedStatus = null;
            } else {
              _tmpSyncedStatus = _cursor.getString(_cursorIndexOfSyncedStatus);
            }
            _result = new TransactionEntity(_tmpId,_tmpContactId,_tmpPhoneNumber,_tmpContactName,_tmpCountry,_tmpOperator,_tmpTransactionType,_tmpAirtimePackageType,_tmpAmount,_tmpFee,_tmpCommission,_tmpIsCommissionPaid,_tmpReference,_tmpTransactionCode,_tmpUssdCode,_tmpSimSlot,_tmpStatus,_tmpCreatedAt,_tmpResultMessage,_tmpOrigin,_tmpUssdSessionId,_tmpVerificationMethod,_tmpUserId,_tmpOrganizationId,_tmpNodeId,_tmpBeneficiaryId,_tmpExpectedRecipientDisplayName,_tmpObservedRecipientName,_tmpNetworkProfileId,_tmpExternalSubtype,_tmpTransactionUid,_tmpResolvedByExternalSmsId,_tmpSourceSimSlot,_tmpSyncedAt,_tmpSyncedStatus);
          } else {
            _result = null;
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

  // A one-shot lookup by id that resumes with the entity, or with null when no row has that id.
  // Unlike the Flow readers, it releases the query object in finally right after its single run.
  @Override
  public Object getById(final long id, final Continuation<? super TransactionEntity> $completion) {
    final String _sql = "SELECT * FROM transactions WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The CancellationSignal lets Room stop the running query if the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means a plain read, not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TransactionEntity>() {
      @Override
      @Nullable
      public TransactionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_id");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_name");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "operator");
          final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_type");
          final int _cursorIndexOfAirtimePackageType = CursorUtil.getColumnIndexOrThrow(_cursor, "airtime_package_type");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfFee = CursorUtil.getColumnIndexOrThrow(_cursor, "fee");
          final int _cursorIndexOfCommission = CursorUtil.getColumnIndexOrThrow(_cursor, "commission");
          final int _cursorIndexOfIsCommissionPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "is_commission_paid");
          final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
          final int _cursorIndexOfTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_code");
          final int _cursorIndexOfUssdCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_code");
          final int _cursorIndexOfSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_slot");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfResultMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "result_message");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfUssdSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_session_id");
          final int _cursorIndexOfVerificationMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "verification_method");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_id");
          final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
          final int _cursorIndexOfBeneficiaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "beneficiary_id");
          final int _cursorIndexOfExpectedRecipientDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_recipient_display_name");
          final int _cursorIndexOfObservedRecipientName = CursorUtil.getColumnIndexOrThrow(_cursor, "observed_recipient_name");
          final int _cursorIndexOfNetworkProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "network_profile_id");
          final int _cursorIndexOfExternalSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "external_subtype");
          final int _cursorIndexOfTransactionUid = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_uid");
          final int _cursorIndexOfResolvedByExternalSmsId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolved_by_external_sms_id");
          final int _cursorIndexOfSourceSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "source_sim_slot");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_status");
          final TransactionEntity _result;
          // At most one row matches an id, so this checks only the first row.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpContactId;
            if (_cursor.isNull(_cursorIndexOfContactId)) {
              _tmpContactId = null;
            } else {
              _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            }
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpOperator;
            _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
            final String _tmpTransactionType;
            _tmpTransactionType = _cursor.getString(_cursorIndexOfTransactionType);
            final String _tmpAirtimePackageType;
            if (_cursor.isNull(_cursorIndexOfAirtimePackageType)) {
              _tmpAirtimePackageType = null;
            } else {
              _tmpAirtimePackageType = _cursor.getString(_cursorIndexOfAirtimePackageType);
            }
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final double _tmpFee;
            _tmpFee = _cursor.getDouble(_cursorIndexOfFee);
            final double _tmpCommission;
            _tmpCommission = _cursor.getDouble(_cursorIndexOfCommission);
            final boolean _tmpIsCommissionPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCommissionPaid);
            _tmpIsCommissionPaid = _tmp != 0;
            final String _tmpReference;
            _tmpReference = _cursor.getString(_cursorIndexOfReference);
            final String _tmpTransactionCode;
            _tmpTransactionCode = _cursor.getString(_cursorIndexOfTransactionCode);
            final String _tmpUssdCode;
            _tmpUssdCode = _cursor.getString(_cursorIndexOfUssdCode);
            final String _tmpSimSlot;
            _tmpSimSlot = _cursor.getString(_cursorIndexOfSimSlot);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpResultMessage;
            if (_cursor.isNull(_cursorIndexOfResultMessage)) {
              _tmpResultMessage = null;
            } else {
              _tmpResultMessage = _cursor.getString(_cursorIndexOfResultMessage);
            }
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            final String _tmpUssdSessionId;
            if (_cursor.isNull(_cursorIndexOfUssdSessionId)) {
              _tmpUssdSessionId = null;
            } else {
              _tmpUssdSessionId = _cursor.getString(_cursorIndexOfUssdSessionId);
            }
            final String _tmpVerificationMethod;
            if (_cursor.isNull(_cursorIndexOfVerificationMethod)) {
              _tmpVerificationMethod = null;
            } else {
              _tmpVerificationMethod = _cursor.getString(_cursorIndexOfVerificationMethod);
            }
            final Long _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            }
            final Long _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getLong(_cursorIndexOfOrganizationId);
            }
            final String _tmpNodeId;
            if (_cursor.isNull(_cursorIndexOfNodeId)) {
              _tmpNodeId = null;
            } else {
              _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
            }
            final String _tmpBeneficiaryId;
            if (_cursor.isNull(_cursorIndexOfBeneficiaryId)) {
              _tmpBeneficiaryId = null;
            } else {
              _tmpBeneficiaryId = _cursor.getString(_cursorIndexOfBeneficiaryId);
            }
            final String _tmpExpectedRecipientDisplayName;
            if (_cursor.isNull(_cursorIndexOfExpectedRecipientDisplayName)) {
              _tmpExpectedRecipientDisplayName = null;
            } else {
              _tmpExpectedRecipientDisplayName = _cursor.getString(_cursorIndexOfExpectedRecipientDisplayName);
            }
            final String _tmpObservedRecipientName;
            if (_cursor.isNull(_cursorIndexOfObservedRecipientName)) {
              _tmpObservedRecipientName = null;
            } else {
              _tmpObservedRecipientName = _cursor.getString(_cursorIndexOfObservedRecipientName);
            }
            final Long _tmpNetworkProfileId;
            if (_cursor.isNull(_cursorIndexOfNetworkProfileId)) {
              _tmpNetworkProfileId = null;
            } else {
              _tmpNetworkProfileId = _cursor.getLong(_cursorIndexOfNetworkProfileId);
            }
            final String _tmpExternalSubtype;
            if (_cursor.isNull(_cursorIndexOfExternalSubtype)) {
              _tmpExternalSubtype = null;
            } else {
              _tmpExternalSubtype = _cursor.getString(_cursorIndexOfExternalSubtype);
            }
            final String _tmpTransactionUid;
            _tmpTransactionUid = _cursor.getString(_cursorIndexOfTransactionUid);
            final String _tmpResolvedByExternalSmsId;
            if (_cursor.isNull(_cursorIndexOfResolvedByExternalSmsId)) {
              _tmpResolvedByExternalSmsId = null;
            } else {
              _tmpResolvedByExternalSmsId = _cursor.getString(_cursorIndexOfResolvedByExternalSmsId);
            }
            final Integer _tmpSourceSimSlot;
            if (_cursor.isNull(_cursorIndexOfSourceSimSlot)) {
              _tmpSourceSimSlot = null;
            } else {
              _tmpSourceSimSlot = _cursor.getInt(_cursorIndexOfSourceSimSlot);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final String _tmpSyncedStatus;
            if (_cursor.isNull(_cursorIndexOfSyncedStatus)) {
              _tmpSyncedStatus = null;
            } else {
              _tmpSyncedStatus = _cursor.getString(_cursorIndexOfSyncedStatus);
            }
            _result = new TransactionEntity(_tmpId,_tmpContactId,_tmpPhoneNumber,_tmpContactName,_tmpCountry,_tmpOperator,_tmpTransactionType,_tmpAirtimePackageType,_tmpAmount,_tmpFee,_tmpCommission,_tmpIsCommissionPaid,_tmpReference,_tmpTransactionCode,_tmpUssdCode,_tmpSimSlot,_tmpStatus,_tmpCreatedAt,_tmpResultMessage,_tmpOrigin,_tmpUssdSessionId,_tmpVerificationMethod,_tmpUserId,_tmpOrganizationId,_tmpNodeId,_tmpBeneficiaryId,_tmpExpectedRecipientDisplayName,_tmpObservedRecipientName,_tmpNetworkProfileId,_tmpExternalSubtype,_tmpTransactionUid,_tmpResolvedByExternalSmsId,_tmpSourceSimSlot,_tmpSyncedAt,_tmpSyncedStatus);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Release follows close in the same finally block because this query object is used
          // exactly once.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Resumes with up to limit distinct phone numbers that start with prefix, most used first and
  // most recent among ties. Only SUCCESS and PENDING rows count, and empty numbers are left out. A
  // number whose only rows are FAILED is never suggested.
  @Override
  public Object suggestRecipients(final String prefix, final int limit,
      final Continuation<? super List<RecipientSuggestion>> $completion) {
    // prefix || '%' builds the LIKE pattern. For example, prefix 024 becomes 024%, which matches
    // 0241234567 but not 1024. An empty prefix becomes % and matches any non-empty number, and %
    // or _ inside prefix also act as wildcards. MAX(contact_name) picks the name that sorts last
    // in the group, not the most recent one. Ordering example: A used 3 times last at 50, B used 3
    // times at 90, C used 5 times gives C, B, A.
    final String _sql = "\n"
            + "        SELECT\n"
            + "            phone_number          AS phoneNumber,\n"
            + "            MAX(contact_name)     AS contactName,\n"
            + "            COUNT(*)               AS useCount,\n"
            + "            MAX(created_at)        AS lastUsedAt\n"
            + "        FROM transactions\n"
            + "        WHERE phone_number LIKE ? || '%'\n"
            + "            AND phone_number != ''\n"
            + "            AND status IN ('SUCCESS', 'PENDING')\n"
            + "        GROUP BY phone_number\n"
            + "        ORDER BY useCount DESC, lastUsedAt DESC\n"
            + "        LIMIT ?\n"
            + "        ";
    // Two slots, for the prefix and the limit, in the order they appear in the text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, prefix);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RecipientSuggestion>>() {
      @Override
      @NonNull
      public List<RecipientSuggestion> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Positions 0 to 3 follow the SELECT order: number, name, use count, last use.
          final List<RecipientSuggestion> _result = new ArrayList<RecipientSuggestion>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RecipientSuggestion _item;
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(0);
            final String _tmpContactName;
            // MAX over a group returns NULL only when every contact_name in that group is NULL,
            // and only then is the name null.
            if (_cursor.isNull(1)) {
              _tmpContactName = null;
            } else {
              _tmpContactName = _cursor.getString(1);
            }
            final int _tmpUseCount;
            // useCount counts only the SUCCESS and PENDING rows for this number, so it is always
            // at least 1.
            _tmpUseCount = _cursor.getInt(2);
            final long _tmpLastUsedAt;
            _tmpLastUsedAt = _cursor.getLong(3);
            _item = new RecipientSuggestion(_tmpPhoneNumber,_tmpContactName,_tmpUseCount,_tmpLastUsedAt);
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

  // Uses the same grouping and status filter as suggestRecipients, but covers every number with no
  // prefix, ordering or limit. The list order is whatever SQLite's grouping produces, so callers
  // must sort it if order matters.
  @Override
  public Object getAllRecipientStats(
      final Continuation<? super List<RecipientStats>> $completion) {
    final String _sql = "\n"
            + "        SELECT\n"
            + "            phone_number   AS phoneNumber,\n"
            + "            COUNT(*)       AS useCount,\n"
            + "            MAX(created_at) AS lastUsedAt\n"
            + "        FROM transactions\n"
            + "        WHERE phone_number != ''\n"
            + "            AND status IN ('SUCCESS', 'PENDING')\n"
            + "        GROUP BY phone_number\n"
            + "        ";
    // No arguments, since both filters are literals in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RecipientStats>>() {
      @Override
      @NonNull
      public List<RecipientStats> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RecipientStats> _result = new ArrayList<RecipientStats>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RecipientStats _item;
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(0);
            final int _tmpUseCount;
            _tmpUseCount = _cursor.getInt(1);
            final long _tmpLastUsedAt;
            _tmpLastUsedAt = _cursor.getLong(2);
            // Each item carries one number, its use count and its latest created_at, with no name
            // column, unlike RecipientSuggestion.
            _item = new RecipientStats(_tmpPhoneNumber,_tmpUseCount,_tmpLastUsedAt);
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

  // Resumes with the transaction_type used most often for this exact phone number among SUCCESS
  // and PENDING rows, or null when there are none. If two types tie, for example two rows each,
  // the query does not fix which one is returned.
  @Override
  public Object getMostFrequentTypeForPhone(final String phoneNumber,
      final Continuation<? super String> $completion) {
    final String _sql = "\n"
            + "        SELECT transaction_type\n"
            + "        FROM transactions\n"
            + "        WHERE phone_number = ?\n"
            + "            AND status IN ('SUCCESS', 'PENDING')\n"
            + "        GROUP BY transaction_type\n"
            + "        ORDER BY COUNT(*) DESC\n"
            + "        LIMIT 1\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Matched with =, not LIKE, so only an exact number counts. A shorter or partial number finds
    // nothing.
    _statement.bindString(_argIndex, phoneNumber);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      @Nullable
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst()) {
            // A returned row still gets a NULL check on its single column, so a NULL
            // transaction_type comes back as null rather than failing the read.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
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

  // Resumes with every row that still needs sending: rows never synced, where synced_at is NULL,
  // and rows changed since, where status differs from synced_status. Example: a row marked synced
  // as PENDING that later becomes SUCCESS through updateIfPendingOrSameStatus comes back here,
  // because that update leaves synced_status at PENDING. A row with synced_at set but
  // synced_status NULL is not returned, because status != NULL evaluates to NULL.
  @Override
  public Object getUnsynced(
      final Continuation<? super List<TransactionEntity>> $completion) {
    // There is no ORDER BY, so rows arrive in whatever order SQLite scans them. Callers must not
    // rely on that order being by time.
    final String _sql = "SELECT * FROM transactions WHERE synced_at IS NULL OR status != synced_status";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TransactionEntity>>() {
      @Override
      @NonNull
      public List<TransactionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_id");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_name");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "operator");
          final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_type");
          final int _cursorIndexOfAirtimePackageType = CursorUtil.getColumnIndexOrThrow(_cursor, "airtime_package_type");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfFee = CursorUtil.getColumnIndexOrThrow(_cursor, "fee");
          final int _cursorIndexOfCommission = CursorUtil.getColumnIndexOrThrow(_cursor, "commission");
          final int _cursorIndexOfIsCommissionPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "is_commission_paid");
          final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
          final int _cursorIndexOfTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_code");
          final int _cursorIndexOfUssdCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_code");
          final int _cursorIndexOfSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "sim_slot");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfResultMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "result_message");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfUssdSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "ussd_session_id");
          final int _cursorIndexOfVerificationMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "verification_method");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfOrganizationId = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_id");
          final int _cursorIndexOfNodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "node_id");
          final int _cursorIndexOfBeneficiaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "beneficiary_id");
          final int _cursorIndexOfExpectedRecipientDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "expected_recipient_display_name");
          final int _cursorIndexOfObservedRecipientName = CursorUtil.getColumnIndexOrThrow(_cursor, "observed_recipient_name");
          final int _cursorIndexOfNetworkProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "network_profile_id");
          final int _cursorIndexOfExternalSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "external_subtype");
          final int _cursorIndexOfTransactionUid = CursorUtil.getColumnIndexOrThrow(_cursor, "transaction_uid");
          final int _cursorIndexOfResolvedByExternalSmsId = CursorUtil.getColumnIndexOrThrow(_cursor, "resolved_by_external_sms_id");
          final int _cursorIndexOfSourceSimSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "source_sim_slot");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_at");
          final int _cursorIndexOfSyncedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_status");
          // Every column is mapped as in the Flow readers, so a caller gets complete entities
          // ready to send, with their current sync fields included.
          final List<TransactionEntity> _result = new ArrayList<TransactionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TransactionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Long _tmpContactId;
            if (_cursor.isNull(_cursorIndexOfContactId)) {
              _tmpContactId = null;
            } else {
              _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            }
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            final String _tmpOperator;
            _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
            final String _tmpTransactionType;
            _tmpTransactionType = _cursor.getString(_cursorIndexOfTransactionType);
            final String _tmpAirtimePackageType;
            if (_cursor.isNull(_cursorIndexOfAirtimePackageType)) {
              _tmpAirtimePackageType = null;
            } else {
              _tmpAirtimePackageType = _cursor.getString(_cursorIndexOfAirtimePackageType);
            }
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final double _tmpFee;
            _tmpFee = _cursor.getDouble(_cursorIndexOfFee);
            final double _tmpCommission;
            _tmpCommission = _cursor.getDouble(_cursorIndexOfCommission);
            final boolean _tmpIsCommissionPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCommissionPaid);
            _tmpIsCommissionPaid = _tmp != 0;
            final String _tmpReference;
            _tmpReference = _cursor.getString(_cursorIndexOfReference);
            final String _tmpTransactionCode;
            _tmpTransactionCode = _cursor.getString(_cursorIndexOfTransactionCode);
            final String _tmpUssdCode;
            _tmpUssdCode = _cursor.getString(_cursorIndexOfUssdCode);
            final String _tmpSimSlot;
            _tmpSimSlot = _cursor.getString(_cursorIndexOfSimSlot);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpResultMessage;
            if (_cursor.isNull(_cursorIndexOfResultMessage)) {
              _tmpResultMessage = null;
            } else {
              _tmpResultMessage = _cursor.getString(_cursorIndexOfResultMessage);
            }
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            final String _tmpUssdSessionId;
            if (_cursor.isNull(_cursorIndexOfUssdSessionId)) {
              _tmpUssdSessionId = null;
            } else {
              _tmpUssdSessionId = _cursor.getString(_cursorIndexOfUssdSessionId);
            }
            final String _tmpVerificationMethod;
            if (_cursor.isNull(_cursorIndexOfVerificationMethod)) {
              _tmpVerificationMethod = null;
            } else {
              _tmpVerificationMethod = _cursor.getString(_cursorIndexOfVerificationMethod);
            }
            final Long _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            }
            final Long _tmpOrganizationId;
            if (_cursor.isNull(_cursorIndexOfOrganizationId)) {
              _tmpOrganizationId = null;
            } else {
              _tmpOrganizationId = _cursor.getLong(_cursorIndexOfOrganizationId);
            }
            final String _tmpNodeId;
            if (_cursor.isNull(_cursorIndexOfNodeId)) {
              _tmpNodeId = null;
            } else {
              _tmpNodeId = _cursor.getString(_cursorIndexOfNodeId);
            }
            final String _tmpBeneficiaryId;
            if (_cursor.isNull(_cursorIndexOfBeneficiaryId)) {
              _tmpBeneficiaryId = null;
            } else {
              _tmpBeneficiaryId = _cursor.getString(_cursorIndexOfBeneficiaryId);
            }
            final String _tmpExpectedRecipientDisplayName;
            if (_cursor.isNull(_cursorIndexOfExpectedRecipientDisplayName)) {
              _tmpExpectedRecipientDisplayName = null;
            } else {
              _tmpExpectedRecipientDisplayName = _cursor.getString(_cursorIndexOfExpectedRecipientDisplayName);
            }
            final String _tmpObservedRecipientName;
            if (_cursor.isNull(_cursorIndexOfObservedRecipientName)) {
              _tmpObservedRecipientName = null;
            } else {
              _tmpObservedRecipientName = _cursor.getString(_cursorIndexOfObservedRecipientName);
            }
            final Long _tmpNetworkProfileId;
            if (_cursor.isNull(_cursorIndexOfNetworkProfileId)) {
              _tmpNetworkProfileId = null;
            } else {
              _tmpNetworkProfileId = _cursor.getLong(_cursorIndexOfNetworkProfileId);
            }
            final String _tmpExternalSubtype;
            if (_cursor.isNull(_cursorIndexOfExternalSubtype)) {
              _tmpExternalSubtype = null;
            } else {
              _tmpExternalSubtype = _cursor.getString(_cursorIndexOfExternalSubtype);
            }
            final String _tmpTransactionUid;
            _tmpTransactionUid = _cursor.getString(_cursorIndexOfTransactionUid);
            final String _tmpResolvedByExternalSmsId;
            if (_cursor.isNull(_cursorIndexOfResolvedByExternalSmsId)) {
              _tmpResolvedByExternalSmsId = null;
            } else {
              _tmpResolvedByExternalSmsId = _cursor.getString(_cursorIndexOfResolvedByExternalSmsId);
            }
            final Integer _tmpSourceSimSlot;
            if (_cursor.isNull(_cursorIndexOfSourceSimSlot)) {
              _tmpSourceSimSlot = null;
            } else {
              _tmpSourceSimSlot = _cursor.getInt(_cursorIndexOfSourceSimSlot);
            }
            final Long _tmpSyncedAt;
            if (_cursor.isNull(_cursorIndexOfSyncedAt)) {
              _tmpSyncedAt = null;
            } else {
              _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            }
            final String _tmpSyncedStatus;
            if (_cursor.isNull(_cursorIndexOfSyncedStatus)) {
              _tmpSyncedStatus = null;
            } else {
              _tmpSyncedStatus = _cursor.getString(_cursorIndexOfSyncedStatus);
            }
            _item = new TransactionEntity(_tmpId,_tmpContactId,_tmpPhoneNumber,_tmpContactName,_tmpCountry,_tmpOperator,_tmpTransactionType,_tmpAirtimePackageType,_tmpAmount,_tmpFee,_tmpCommission,_tmpIsCommissionPaid,_tmpReference,_tmpTransactionCode,_tmpUssdCode,_tmpSimSlot,_tmpStatus,_tmpCreatedAt,_tmpResultMessage,_tmpOrigin,_tmpUssdSessionId,_tmpVerificationMethod,_tmpUserId,_tmpOrganizationId,_tmpNodeId,_tmpBeneficiaryId,_tmpExpectedRecipientDisplayName,_tmpObservedRecipientName,_tmpNetworkProfileId,_tmpExternalSubtype,_tmpTransactionUid,_tmpResolvedByExternalSmsId,_tmpSourceSimSlot,_tmpSyncedAt,_tmpSyncedStatus);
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

  // Returns an empty list because every column here maps straight to a primitive, a String or a
  // boxed number, so no type converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
