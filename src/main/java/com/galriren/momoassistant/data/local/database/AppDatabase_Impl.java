/*
 * Implements the app's Room database over SQLite. It creates every table and index on a new file,
 * and after a create or migration it compares the file's real tables with the expected shape. It
 * also hands out one lazily built data-access object per DAO type. createOpenHelper wraps a
 * RoomOpenHelper delegate whose callbacks Room runs in a fixed sequence: create or migrate,
 * validate, then open, where foreign keys are switched on and change tracking starts. The same 28
 * table names recur in the create, drop, validate, clear and invalidation lists, so adding,
 * renaming or removing a table means editing every one of those lists in step.
 */
package com.galriren.momoassistant.data.local.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galriren.momoassistant.data.local.dao.BalanceSnapshotDao;
import com.galriren.momoassistant.data.local.dao.BalanceSnapshotDao_Impl;
import com.galriren.momoassistant.data.local.dao.ContactDao;
import com.galriren.momoassistant.data.local.dao.ContactDao_Impl;
import com.galriren.momoassistant.data.local.dao.DeviceOwnerDao;
import com.galriren.momoassistant.data.local.dao.DeviceOwnerDao_Impl;
import com.galriren.momoassistant.data.local.dao.DiagnosticTraceDao;
import com.galriren.momoassistant.data.local.dao.DiagnosticTraceDao_Impl;
import com.galriren.momoassistant.data.local.dao.ExecutionRecordDao;
import com.galriren.momoassistant.data.local.dao.ExecutionRecordDao_Impl;
import com.galriren.momoassistant.data.local.dao.FundsReservationDao;
import com.galriren.momoassistant.data.local.dao.FundsReservationDao_Impl;
import com.galriren.momoassistant.data.local.dao.IncomingTransferEventDao;
import com.galriren.momoassistant.data.local.dao.IncomingTransferEventDao_Impl;
import com.galriren.momoassistant.data.local.dao.NetworkProfileDao;
import com.galriren.momoassistant.data.local.dao.NetworkProfileDao_Impl;
import com.galriren.momoassistant.data.local.dao.OrganizationDao;
import com.galriren.momoassistant.data.local.dao.OrganizationDao_Impl;
import com.galriren.momoassistant.data.local.dao.ProcessedExecutionJobDao;
import com.galriren.momoassistant.data.local.dao.ProcessedExecutionJobDao_Impl;
import com.galriren.momoassistant.data.local.dao.ReferenceSequenceDao;
import com.galriren.momoassistant.data.local.dao.ReferenceSequenceDao_Impl;
import com.galriren.momoassistant.data.local.dao.RuntimeDeviceDao;
import com.galriren.momoassistant.data.local.dao.RuntimeDeviceDao_Impl;
import com.galriren.momoassistant.data.local.dao.SimNetworkAssociationDao;
import com.galriren.momoassistant.data.local.dao.SimNetworkAssociationDao_Impl;
import com.galriren.momoassistant.data.local.dao.StationDao;
import com.galriren.momoassistant.data.local.dao.StationDao_Impl;
import com.galriren.momoassistant.data.local.dao.ToolHistoryDao;
import com.galriren.momoassistant.data.local.dao.ToolHistoryDao_Impl;
import com.galriren.momoassistant.data.local.dao.TransactionDao;
import com.galriren.momoassistant.data.local.dao.TransactionDao_Impl;
import com.galriren.momoassistant.data.local.dao.TransactionReportDao;
import com.galriren.momoassistant.data.local.dao.TransactionReportDao_Impl;
import com.galriren.momoassistant.data.local.dao.UserDao;
import com.galriren.momoassistant.data.local.dao.UserDao_Impl;
import com.galriren.momoassistant.data.local.dao.UssdFlowCacheDao;
import com.galriren.momoassistant.data.local.dao.UssdFlowCacheDao_Impl;
import com.galriren.momoassistant.data.local.dao.UssdFlowConfigDao;
import com.galriren.momoassistant.data.local.dao.UssdFlowConfigDao_Impl;
import com.galriren.momoassistant.data.local.dao.UssdPairSyncStateDao;
import com.galriren.momoassistant.data.local.dao.UssdPairSyncStateDao_Impl;
import com.galriren.momoassistant.data.local.dao.security.AgentAccessPinDao;
import com.galriren.momoassistant.data.local.dao.security.AgentAccessPinDao_Impl;
import com.galriren.momoassistant.data.local.dao.security.AgentPermissionDao;
import com.galriren.momoassistant.data.local.dao.security.AgentPermissionDao_Impl;
import com.galriren.momoassistant.data.local.dao.security.DeviceHistoryDao;
import com.galriren.momoassistant.data.local.dao.security.DeviceHistoryDao_Impl;
import com.galriren.momoassistant.data.local.dao.security.PinVaultDao;
import com.galriren.momoassistant.data.local.dao.security.PinVaultDao_Impl;
import com.galriren.momoassistant.data.local.dao.security.SimCertificationHistoryDao;
import com.galriren.momoassistant.data.local.dao.security.SimCertificationHistoryDao_Impl;
import com.galriren.momoassistant.data.local.dao.security.SimSwapDao;
import com.galriren.momoassistant.data.local.dao.security.SimSwapDao_Impl;
import com.galriren.momoassistant.data.local.dao.security.TrustedSimDao;
import com.galriren.momoassistant.data.local.dao.security.TrustedSimDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies what RoomDatabase asks a subclass for: the open helper with its schema callbacks, the
 * invalidation tracker, table clearing, converter and auto-migration requirements, and the DAO
 * objects declared on AppDatabase.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is set at most once by its accessor while holding the lock on
  // this instance. volatile lets a thread that reads the field outside the lock see a fully built
  // object, so the lock-free fast path in the accessors does not need locking.
  private volatile ContactDao _contactDao;

  private volatile TransactionDao _transactionDao;

  private volatile PinVaultDao _pinVaultDao;

  private volatile NetworkProfileDao _networkProfileDao;

  private volatile UssdFlowConfigDao _ussdFlowConfigDao;

  private volatile SimNetworkAssociationDao _simNetworkAssociationDao;

  private volatile OrganizationDao _organizationDao;

  private volatile UserDao _userDao;

  private volatile DeviceOwnerDao _deviceOwnerDao;

  private volatile RuntimeDeviceDao _runtimeDeviceDao;

  private volatile IncomingTransferEventDao _incomingTransferEventDao;

  private volatile ToolHistoryDao _toolHistoryDao;

  private volatile AgentAccessPinDao _agentAccessPinDao;

  private volatile AgentPermissionDao _agentPermissionDao;

  private volatile TransactionReportDao _transactionReportDao;

  private volatile StationDao _stationDao;

  private volatile TrustedSimDao _trustedSimDao;

  private volatile SimSwapDao _simSwapDao;

  private volatile SimCertificationHistoryDao _simCertificationHistoryDao;

  private volatile ExecutionRecordDao _executionRecordDao;

  private volatile FundsReservationDao _fundsReservationDao;

  private volatile BalanceSnapshotDao _balanceSnapshotDao;

  private volatile ProcessedExecutionJobDao _processedExecutionJobDao;

  private volatile DiagnosticTraceDao _diagnosticTraceDao;

  private volatile DeviceHistoryDao _deviceHistoryDao;

  private volatile ReferenceSequenceDao _referenceSequenceDao;

  private volatile UssdFlowCacheDao _ussdFlowCacheDao;

  // This is the last of the 28 DAO fields; the count matches the 28 tables, but each field belongs
  // to its accessor rather than to a table, and the accessors pair them up by name alone.
  private volatile UssdPairSyncStateDao _ussdPairSyncStateDao;

  // Builds the SQLite open helper that Room drives. The anonymous delegate holds every schema
  // callback, and the configuration passed in supplies the context, file name and helper factory.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(51) passes the schema version, which RoomOpenHelper compares with the version
    // stored in the file to choose create, migrate or open as is. The two strings after the
    // delegate are the identity hash and the legacy hash; the helper compares the one stored in
    // room_master_table against them when it opens a file, so they must move together with the
    // INSERT at the end of createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(51) {
      // Runs on an empty file, and also after dropAllTables when Room rebuilds the schema instead
      // of migrating it. Every CREATE uses IF NOT EXISTS, so a rerun over tables or indexes that
      // already exist does not fail. The column lists here must match the TableInfo entries built
      // in onValidateSchema exactly, including nullability and primary-key position, or validation
      // reports a mismatch for that table.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // transaction_count is the one column in the schema with a SQL default, DEFAULT 0. That is
        // why its validation entry carries "0" as the default value, and an INSERT that leaves the
        // column out stores 0 rather than failing NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT NOT NULL, `country` TEXT, `operator` TEXT, `type` TEXT NOT NULL, `favorite` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `transaction_count` INTEGER NOT NULL DEFAULT 0, `last_transaction_at` INTEGER)");
        // The unique index compares phone strings exactly, so two contacts with the same text
        // collide, while two spellings of one number (for example with and without a country
        // prefix) are accepted as different rows.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_contacts_phone` ON `contacts` (`phone`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_contacts_favorite` ON `contacts` (`favorite`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_contacts_country` ON `contacts` (`country`)");
        // Thirty-five columns and no FOREIGN KEY clauses. contact_id, user_id, organization_id and
        // network_profile_id are plain nullable integers, so SQLite does not check them against
        // other tables, and deleting a contact or user leaves its transactions as they are.
        db.execSQL("CREATE TABLE IF NOT EXISTS `transactions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contact_id` INTEGER, `phone_number` TEXT NOT NULL, `contact_name` TEXT NOT NULL, `country` TEXT NOT NULL, `operator` TEXT NOT NULL, `transaction_type` TEXT NOT NULL, `airtime_package_type` TEXT, `amount` REAL NOT NULL, `fee` REAL NOT NULL, `commission` REAL NOT NULL, `is_commission_paid` INTEGER NOT NULL, `reference` TEXT NOT NULL, `transaction_code` TEXT NOT NULL, `ussd_code` TEXT NOT NULL, `sim_slot` TEXT NOT NULL, `status` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `result_message` TEXT, `origin` TEXT NOT NULL, `ussd_session_id` TEXT, `verification_method` TEXT, `user_id` INTEGER, `organization_id` INTEGER, `node_id` TEXT, `beneficiary_id` TEXT, `expected_recipient_display_name` TEXT, `observed_recipient_name` TEXT, `network_profile_id` INTEGER, `external_subtype` TEXT, `transaction_uid` TEXT NOT NULL, `resolved_by_external_sms_id` TEXT, `source_sim_slot` INTEGER, `synced_at` INTEGER, `synced_status` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_created_at` ON `transactions` (`created_at`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_contact_id` ON `transactions` (`contact_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_status` ON `transactions` (`status`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_transaction_code` ON `transactions` (`transaction_code`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_user_id` ON `transactions` (`user_id`)");
        // transaction_uid is NOT NULL and unique, so every transaction row carries a distinct
        // value; inserting a second row with the same uid raises a constraint error unless the
        // DAO's insert uses a different conflict strategy.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_transactions_transaction_uid` ON `transactions` (`transaction_uid`)");
        // reference is also NOT NULL and unique in this table, unlike execution_records.reference,
        // which has only a plain index and so allows repeats.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_transactions_reference` ON `transactions` (`reference`)");
        // resolved_by_external_sms_id is nullable, and SQLite treats NULLs as distinct in a unique
        // index. Any number of transactions may leave it NULL, but one non-null SMS id can be
        // stored on at most one transaction.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_transactions_resolved_by_external_sms_id` ON `transactions` (`resolved_by_external_sms_id`)");
        // Keyed by network_profile_id without AUTOINCREMENT, so there is at most one row per
        // profile id, and writing a second row for the same id conflicts. ciphertext and iv are
        // raw BLOBs and both are required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pin_vault` (`network_profile_id` INTEGER NOT NULL, `ciphertext` BLOB NOT NULL, `iv` BLOB NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`network_profile_id`))");
        // Most tables here use INTEGER PRIMARY KEY AUTOINCREMENT; in SQLite that keeps ids of
        // deleted rows from being handed out again, by tracking the highest id in the
        // sqlite_sequence table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `network_profiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `country` TEXT NOT NULL, `operator_label` TEXT NOT NULL, `base_code` TEXT NOT NULL, `is_default` INTEGER NOT NULL, `is_enabled` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `provider_code` TEXT, `wallet_category` TEXT NOT NULL)");
        // Three-column unique index: two profiles with the same country and operator_label but
        // different wallet_category may coexist, while a third that matches an existing one in all
        // three columns is rejected.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_network_profiles_country_operator_label_wallet_category` ON `network_profiles` (`country`, `operator_label`, `wallet_category`)");
        // provider_code is nullable, so many profiles may have no provider code, but a given
        // non-null code can appear on only one profile.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_network_profiles_provider_code` ON `network_profiles` (`provider_code`)");
        // steps_json is stored as opaque TEXT; the database does not parse or check its contents.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ussd_flow_configs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `network_profile_id` INTEGER NOT NULL, `transaction_type` TEXT NOT NULL, `steps_json` TEXT NOT NULL, `updated_at` INTEGER NOT NULL)");
        // At most one flow config per pair of network_profile_id and transaction_type, for example
        // one row for a profile's first type and another for its second type, but never two rows
        // for the same profile and type.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ussd_flow_configs_network_profile_id_transaction_type` ON `ussd_flow_configs` (`network_profile_id`, `transaction_type`)");
        // Keyed by the sim_slot string itself, so there is at most one association per slot value.
        // network_profile_id may be NULL, which lets a slot row exist without being linked to a
        // profile.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sim_network_associations` (`sim_slot` TEXT NOT NULL, `network_profile_id` INTEGER, `updated_at` INTEGER NOT NULL, `bound_sim_identity` TEXT, PRIMARY KEY(`sim_slot`))");
        // No indexes and no foreign keys of its own, but stations points at this table's id with
        // ON DELETE CASCADE, so deleting an organization also removes its stations while foreign
        // keys are enabled.
        db.execSQL("CREATE TABLE IF NOT EXISTS `organizations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `status` TEXT NOT NULL, `logo_uri` TEXT, `primary_country` TEXT, `secondary_country` TEXT, `organization_code` TEXT NOT NULL, `uuid` TEXT NOT NULL, `created_at` INTEGER NOT NULL)");
        // organization_id is required and station_id optional; neither is declared as a foreign
        // key, so SQLite does not check that the organization or station exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `organization_id` INTEGER NOT NULL, `station_id` INTEGER, `display_name` TEXT NOT NULL, `phone_number` TEXT, `role` TEXT NOT NULL, `email` TEXT, `uuid` TEXT NOT NULL, `created_at` INTEGER NOT NULL)");
        // Both user indexes are non-unique, so they speed up lookups by organization or station
        // without limiting how many users share one.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_users_organization_id` ON `users` (`organization_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_users_station_id` ON `users` (`station_id`)");
        // user_id and device_identifier are both nullable, so an owner row can name only an
        // organization; is_active is stored as INTEGER, which is how SQLite stores the boolean
        // flag.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device_owners` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `organization_id` INTEGER NOT NULL, `user_id` INTEGER, `device_identifier` TEXT, `is_active` INTEGER NOT NULL, `assigned_at` INTEGER NOT NULL)");
        // A non-unique index on is_active, so any number of rows may share the same flag value.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_device_owners_is_active` ON `device_owners` (`is_active`)");
        // The id is declared through a separate PRIMARY KEY clause without AUTOINCREMENT, which
        // its validation entry mirrors with primary-key position 1. trust_score is NOT NULL while
        // trust_level may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `runtime_devices` (`id` INTEGER NOT NULL, `device_code` TEXT NOT NULL, `device_name` TEXT NOT NULL, `android_version` TEXT NOT NULL, `app_version` TEXT NOT NULL, `status` TEXT NOT NULL, `registered_at` INTEGER, `last_heartbeat_at` INTEGER, `trust_level` TEXT, `trust_score` INTEGER NOT NULL, `lifecycle_status` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // sender_phone, balance_after and the emission timestamp are nullable, while amount,
        // sender_name, sms_reference and both timing columns are required on every row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `incoming_transfer_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `amount` REAL NOT NULL, `currency_label` TEXT NOT NULL, `sender_name` TEXT NOT NULL, `sender_phone` TEXT, `balance_after` REAL, `sms_reference` TEXT NOT NULL, `sms_timestamp_millis` INTEGER NOT NULL, `detected_at` INTEGER NOT NULL, `emitted_to_hustlerpay_at` INTEGER)");
        // Unique on sms_reference, so recording the same SMS reference twice hits a constraint
        // conflict instead of creating a duplicate transfer event.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_incoming_transfer_events_sms_reference` ON `incoming_transfer_events` (`sms_reference`)");
        // currency_code is the only optional column here; tool_id, summary and result are required
        // text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tool_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tool_id` TEXT NOT NULL, `summary` TEXT NOT NULL, `result` TEXT NOT NULL, `currency_code` TEXT, `created_at` INTEGER NOT NULL)");
        // A non-unique index, so many history rows may share a tool_id.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_tool_history_tool_id` ON `tool_history` (`tool_id`)");
        // One row per user_id. pin_hash and salt are required BLOBs, and failed_attempts and
        // locked_until are NOT NULL integers, so every row holds a concrete count and a concrete
        // lock time rather than NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `agent_access_pins` (`user_id` INTEGER NOT NULL, `pin_hash` BLOB NOT NULL, `salt` BLOB NOT NULL, `updated_at` INTEGER NOT NULL, `failed_attempts` INTEGER NOT NULL, `locked_until` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
        // The composite primary key holds a user and permission pair at most once. For example,
        // user 5 may have two different permissions, but granting the same permission to user 5 a
        // second time conflicts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `agent_permissions` (`user_id` INTEGER NOT NULL, `permission` TEXT NOT NULL, PRIMARY KEY(`user_id`, `permission`))");
        // A separate non-unique index on user_id, declared and validated alongside the composite
        // key.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_agent_permissions_user_id` ON `agent_permissions` (`user_id`)");
        // Every column is NOT NULL. reference here has no index, so unlike transactions.reference
        // it is not checked for uniqueness.
        db.execSQL("CREATE TABLE IF NOT EXISTS `transaction_reports` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `reference` TEXT NOT NULL, `organization_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `filters_used` TEXT NOT NULL, `generated_at` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `stations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `organization_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `uuid` TEXT NOT NULL, `created_at` INTEGER NOT NULL, FOREIGN KEY(`organization_id`) REFERENCES `organizations`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes the child column of the foreign key. SQLite looks up child rows on every parent
        // delete to apply the cascade, and this index avoids a full scan of stations for each one.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_stations_organization_id` ON `stations` (`organization_id`)");
        // Keyed by sim_id text. iccid, imsi, phone_number, country_iso and certified_at may be
        // NULL, while the slot numbers, subscription_id and last_used_at are required integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS `trusted_sims` (`sim_id` TEXT NOT NULL, `iccid` TEXT, `imsi` TEXT, `phone_number` TEXT, `operator_label` TEXT NOT NULL, `country_iso` TEXT, `subscription_id` INTEGER NOT NULL, `logical_slot` INTEGER NOT NULL, `physical_slot` INTEGER NOT NULL, `sim_type` TEXT NOT NULL, `enrollment_source` TEXT NOT NULL, `certification_status` TEXT NOT NULL, `certified_at` INTEGER, `last_used_at` INTEGER NOT NULL, PRIMARY KEY(`sim_id`))");
        // iccid is unique but nullable, so many SIMs without a known iccid may coexist, but one
        // non-null iccid can belong to at most one row.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_trusted_sims_iccid` ON `trusted_sims` (`iccid`)");
        // Every old and new identifier, and reason, trigger_source and detected_by, may be NULL,
        // so a swap row can be stored with only a slot and a detection time.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sim_swaps_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `logical_slot` INTEGER NOT NULL, `detected_at` INTEGER NOT NULL, `old_iccid` TEXT, `new_iccid` TEXT, `old_imsi` TEXT, `new_imsi` TEXT, `reason` TEXT, `trigger_source` TEXT, `detected_by` TEXT)");
        // old_status, new_status and reason are all required, so each history row records a full
        // status change; admin_user_id may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sim_certification_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sim_id` TEXT NOT NULL, `changed_at` INTEGER NOT NULL, `admin_user_id` INTEGER, `old_status` TEXT NOT NULL, `new_status` TEXT NOT NULL, `reason` TEXT NOT NULL)");
        // No unique constraint besides the id, so the same sim_id, type and reference can be
        // recorded any number of times.
        db.execSQL("CREATE TABLE IF NOT EXISTS `execution_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sim_id` TEXT NOT NULL, `type` TEXT NOT NULL, `amount` REAL NOT NULL, `reference` TEXT NOT NULL, `timestamp_millis` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_execution_records_sim_id` ON `execution_records` (`sim_id`)");
        // A plain, non-unique index on reference, which speeds lookups but allows repeated
        // references.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_execution_records_reference` ON `execution_records` (`reference`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_execution_records_type` ON `execution_records` (`type`)");
        // transaction_id and resolved_at_millis are nullable, so a reservation can exist before it
        // is linked to a transaction or resolved.
        db.execSQL("CREATE TABLE IF NOT EXISTS `funds_reservations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `reference` TEXT NOT NULL, `transaction_id` INTEGER, `sim_id` TEXT NOT NULL, `amount` REAL NOT NULL, `status` TEXT NOT NULL, `created_at_millis` INTEGER NOT NULL, `resolved_at_millis` INTEGER)");
        // Unique on reference, so two reservations cannot share one reference string; an insert
        // that repeats one hits a constraint conflict.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_funds_reservations_reference` ON `funds_reservations` (`reference`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_funds_reservations_transaction_id` ON `funds_reservations` (`transaction_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_funds_reservations_sim_id` ON `funds_reservations` (`sim_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_funds_reservations_status` ON `funds_reservations` (`status`)");
        // Keyed by sim_id, so the table holds at most one snapshot per SIM; saving another
        // snapshot for the same sim_id conflicts with the existing row unless the write replaces
        // it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `balance_snapshots` (`sim_id` TEXT NOT NULL, `subscription_id` INTEGER, `iccid` TEXT, `verified_balance` REAL NOT NULL, `confidence` TEXT NOT NULL, `sim_attribution_confidence` TEXT NOT NULL, `source` TEXT NOT NULL, `verified_at_millis` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`sim_id`))");
        // Keyed by the job_id text, so each job id has at most one row. outcome, detail and
        // observed_recipient_name may stay NULL while only dialed_at_millis is known.
        db.execSQL("CREATE TABLE IF NOT EXISTS `processed_execution_jobs` (`job_id` TEXT NOT NULL, `dialed_at_millis` INTEGER NOT NULL, `outcome` TEXT, `detail` TEXT, `observed_recipient_name` TEXT, PRIMARY KEY(`job_id`))");
        // trace_id, job_id and execution_session_id are all nullable, so a checkpoint row can
        // belong to any subset of these groupings or to none.
        db.execSQL("CREATE TABLE IF NOT EXISTS `diagnostic_traces` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `checkpoint_id` TEXT NOT NULL, `checkpoint_order` INTEGER NOT NULL, `source` TEXT NOT NULL, `trace_id` TEXT, `job_id` TEXT, `execution_session_id` TEXT, `status` TEXT NOT NULL, `duration_ms` INTEGER, `payload_json` TEXT, `timestamp_millis` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)");
        // Three separate single-column indexes follow, one for each grouping id; a query that
        // filters on two of them at once can use at most one of these indexes.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diagnostic_traces_trace_id` ON `diagnostic_traces` (`trace_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diagnostic_traces_job_id` ON `diagnostic_traces` (`job_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_diagnostic_traces_execution_session_id` ON `diagnostic_traces` (`execution_session_id`)");
        // All columns are NOT NULL, so every history row names a device, both statuses, a reason,
        // an actor and a timestamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device_trust_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_identifier` TEXT NOT NULL, `previous_status` TEXT NOT NULL, `new_status` TEXT NOT NULL, `reason` TEXT NOT NULL, `actor` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_device_trust_history_device_identifier` ON `device_trust_history` (`device_identifier`)");
        // The timestamp index supports ordering or range scans by time; it is not unique, so two
        // entries may share one timestamp.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_device_trust_history_timestamp` ON `device_trust_history` (`timestamp`)");
        // Composite key of organization_code and date_key, so there is one counter row per pair.
        // For example, one organization code with two date keys gives two rows, each holding its
        // own last_sequence.
        db.execSQL("CREATE TABLE IF NOT EXISTS `reference_sequence_counters` (`organization_code` TEXT NOT NULL, `date_key` TEXT NOT NULL, `last_sequence` INTEGER NOT NULL, PRIMARY KEY(`organization_code`, `date_key`))");
        // Keyed by a text id rather than an integer. version, definition_json, checksum and
        // synced_at are all required on every cached row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ussd_flow_cache` (`id` TEXT NOT NULL, `country` TEXT NOT NULL, `operator_label` TEXT NOT NULL, `operation` TEXT NOT NULL, `version` INTEGER NOT NULL, `lifecycle` TEXT NOT NULL, `definition_json` TEXT NOT NULL, `checksum` TEXT NOT NULL, `synced_at` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // At most one cached row per country, operator_label, operation and lifecycle. Two rows
        // that differ only in lifecycle may coexist, and a second row with the same four values
        // collides whatever its version.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ussd_flow_cache_lifecycle_unique` ON `ussd_flow_cache` (`country`, `operator_label`, `operation`, `lifecycle`)");
        // One sync status row per country and operator_label pair, held by the composite primary
        // key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ussd_pair_sync_state` (`country` TEXT NOT NULL, `operator_label` TEXT NOT NULL, `status` TEXT NOT NULL, `last_synced_at` INTEGER NOT NULL, PRIMARY KEY(`country`, `operator_label`))");
        // Room's own bookkeeping table, which the file keeps next to the app tables; it is not in
        // the drop, clear or tracker lists.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row however often this runs. The stored string must
        // equal the identity hash passed to RoomOpenHelper, since a later open compares the two
        // and raises an error when they differ.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ab780068655b66daef3a73aa0051b3f1')");
      }

      // Called by RoomOpenHelper before createAllTables when it rebuilds the schema instead of
      // migrating, which deletes all stored rows. room_master_table is not dropped here;
      // createAllTables rewrites its row.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `contacts`");
        db.execSQL("DROP TABLE IF EXISTS `transactions`");
        db.execSQL("DROP TABLE IF EXISTS `pin_vault`");
        db.execSQL("DROP TABLE IF EXISTS `network_profiles`");
        db.execSQL("DROP TABLE IF EXISTS `ussd_flow_configs`");
        db.execSQL("DROP TABLE IF EXISTS `sim_network_associations`");
        db.execSQL("DROP TABLE IF EXISTS `organizations`");
        db.execSQL("DROP TABLE IF EXISTS `users`");
        db.execSQL("DROP TABLE IF EXISTS `device_owners`");
        db.execSQL("DROP TABLE IF EXISTS `runtime_devices`");
        db.execSQL("DROP TABLE IF EXISTS `incoming_transfer_events`");
        db.execSQL("DROP TABLE IF EXISTS `tool_history`");
        db.execSQL("DROP TABLE IF EXISTS `agent_access_pins`");
        db.execSQL("DROP TABLE IF EXISTS `agent_permissions`");
        db.execSQL("DROP TABLE IF EXISTS `transaction_reports`");
        db.execSQL("DROP TABLE IF EXISTS `stations`");
        db.execSQL("DROP TABLE IF EXISTS `trusted_sims`");
        db.execSQL("DROP TABLE IF EXISTS `sim_swaps_history`");
        db.execSQL("DROP TABLE IF EXISTS `sim_certification_history`");
        db.execSQL("DROP TABLE IF EXISTS `execution_records`");
        db.execSQL("DROP TABLE IF EXISTS `funds_reservations`");
        db.execSQL("DROP TABLE IF EXISTS `balance_snapshots`");
        db.execSQL("DROP TABLE IF EXISTS `processed_execution_jobs`");
        db.execSQL("DROP TABLE IF EXISTS `diagnostic_traces`");
        db.execSQL("DROP TABLE IF EXISTS `device_trust_history`");
        db.execSQL("DROP TABLE IF EXISTS `reference_sequence_counters`");
        db.execSQL("DROP TABLE IF EXISTS `ussd_flow_cache`");
        db.execSQL("DROP TABLE IF EXISTS `ussd_pair_sync_state`");
        // Reads mCallbacks into a local once. The list is null when no callbacks were registered
        // on the builder, hence the check before the loop.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Each registered callback is told about the destructive rebuild after every table has
            // been dropped and before createAllTables runs again.
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs once, after createAllTables has built a fresh file, so callbacks registered on the
      // builder can seed data into tables that already exist.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs each time the file is opened, after any create or migration has finished.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open connection on the RoomDatabase base before anything else, so that the
        // setup steps and callbacks that follow work on the database this instance will use.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracking that feeds the InvalidationTracker built in
        // createInvalidationTracker; this happens before user callbacks run.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Called before any migration runs. It removes FTS sync triggers so that migrations work on
      // plain tables.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Does nothing after migrations. RoomOpenHelper still calls it after a migration pass, so
      // work placed here would run once per upgrade.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Builds the expected TableInfo for each table in turn, reads the real one from the file
      // with TableInfo.read, and compares the two. The first table that differs stops the check
      // and returns a failure that names the table, its entity and both descriptions; later tables
      // are not examined. Room raises an error on a failed result, so a migration that leaves any
      // column, index or foreign key different from these expectations stops the database from
      // opening.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The map capacity is only a sizing hint equal to the column count, 10 here; Room does not
        // enforce it, and comparison uses the entries actually put into the map.
        final HashMap<String, TableInfo.Column> _columnsContacts = new HashMap<String, TableInfo.Column>(10);
        // Column arguments are name, declared type, NOT NULL flag, primary-key position (0 for a
        // column outside the key, 1 for the first key column), default value as SQL text or null,
        // and a tag marking it as coming from the entity.
        _columnsContacts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is false for country, matching the SQL. If a migration had created country as
        // TEXT NOT NULL, the column read from the file would have notNull true, equals would fail,
        // and the result would name contacts.
        _columnsContacts.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("operator", new TableInfo.Column("operator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "0" must match the DEFAULT 0 in the CREATE statement; a migration that adds
        // this column without the same default leaves the file different from what this check
        // expects.
        _columnsContacts.put("transaction_count", new TableInfo.Column("transaction_count", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("last_transaction_at", new TableInfo.Column("last_transaction_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty set means contacts is expected to have no foreign keys; a file whose contacts
        // table had one would fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysContacts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContacts = new HashSet<TableInfo.Index>(3);
        // Index arguments are name, unique flag, column list and per-column sort order. The unique
        // flag true matches the CREATE UNIQUE INDEX on phone.
        _indicesContacts.add(new TableInfo.Index("index_contacts_phone", true, Arrays.asList("phone"), Arrays.asList("ASC")));
        _indicesContacts.add(new TableInfo.Index("index_contacts_favorite", false, Arrays.asList("favorite"), Arrays.asList("ASC")));
        _indicesContacts.add(new TableInfo.Index("index_contacts_country", false, Arrays.asList("country"), Arrays.asList("ASC")));
        final TableInfo _infoContacts = new TableInfo("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
        // Reads columns, foreign keys and indexes from the file for the named table. A missing
        // table reads as empty and does not equal the expected description.
        final TableInfo _existingContacts = TableInfo.read(db, "contacts");
        // TableInfo.equals compares the table name, the column map, the foreign-key set and the
        // index set, so an extra or missing column or index is enough to fail.
        if (!_infoContacts.equals(_existingContacts)) {
          // The message starts with the table name and its entity class, then prints both
          // descriptions so the difference can be read directly from the error.
          return new RoomOpenHelper.ValidationResult(false, "contacts(com.galriren.momoassistant.data.local.entity.ContactEntity).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        // Capacity 35 matches the thirty-five columns in the CREATE statement; here the hint
        // equals the number of put calls that follow.
        final HashMap<String, TableInfo.Column> _columnsTransactions = new HashMap<String, TableInfo.Column>(35);
        _columnsTransactions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("contact_id", new TableInfo.Column("contact_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("contact_name", new TableInfo.Column("contact_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("operator", new TableInfo.Column("operator", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("transaction_type", new TableInfo.Column("transaction_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("airtime_package_type", new TableInfo.Column("airtime_package_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("fee", new TableInfo.Column("fee", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("commission", new TableInfo.Column("commission", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("is_commission_paid", new TableInfo.Column("is_commission_paid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("reference", new TableInfo.Column("reference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("transaction_code", new TableInfo.Column("transaction_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("ussd_code", new TableInfo.Column("ussd_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("sim_slot", new TableInfo.Column("sim_slot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("result_message", new TableInfo.Column("result_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("origin", new TableInfo.Column("origin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("ussd_session_id", new TableInfo.Column("ussd_session_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("verification_method", new TableInfo.Column("verification_method", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("user_id", new TableInfo.Column("user_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("organization_id", new TableInfo.Column("organization_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("node_id", new TableInfo.Column("node_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("beneficiary_id", new TableInfo.Column("beneficiary_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("expected_recipient_display_name", new TableInfo.Column("expected_recipient_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("observed_recipient_name", new TableInfo.Column("observed_recipient_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("network_profile_id", new TableInfo.Column("network_profile_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("external_subtype", new TableInfo.Column("external_subtype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("transaction_uid", new TableInfo.Column("transaction_uid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("resolved_by_external_sms_id", new TableInfo.Column("resolved_by_external_sms_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("source_sim_slot", new TableInfo.Column("source_sim_slot", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("synced_at", new TableInfo.Column("synced_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("synced_status", new TableInfo.Column("synced_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty foreign-key set agrees with the CREATE statement, which declares no FOREIGN KEY
        // on transactions.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactions = new HashSet<TableInfo.ForeignKey>(0);
        // Eight indexes are expected, three of them unique; the unique flags below must match the
        // CREATE UNIQUE INDEX statements one for one.
        final HashSet<TableInfo.Index> _indicesTransactions = new HashSet<TableInfo.Index>(8);
        _indicesTransactions.add(new TableInfo.Index("index_transactions_created_at", false, Arrays.asList("created_at"), Arrays.asList("ASC")));
        _indicesTransactions.add(new TableInfo.Index("index_transactions_contact_id", false, Arrays.asList("contact_id"), Arrays.asList("ASC")));
        _indicesTransactions.add(new TableInfo.Index("index_transactions_status", false, Arrays.asList("status"), Arrays.asList("ASC")));
        _indicesTransactions.add(new TableInfo.Index("index_transactions_transaction_code", false, Arrays.asList("transaction_code"), Arrays.asList("ASC")));
        _indicesTransactions.add(new TableInfo.Index("index_transactions_user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
        // unique true on transaction_uid, reference and resolved_by_external_sms_id. Leaving out
        // the word UNIQUE in a migration would make this set differ and fail validation.
        _indicesTransactions.add(new TableInfo.Index("index_transactions_transaction_uid", true, Arrays.asList("transaction_uid"), Arrays.asList("ASC")));
        _indicesTransactions.add(new TableInfo.Index("index_transactions_reference", true, Arrays.asList("reference"), Arrays.asList("ASC")));
        _indicesTransactions.add(new TableInfo.Index("index_transactions_resolved_by_external_sms_id", true, Arrays.asList("resolved_by_external_sms_id"), Arrays.asList("ASC")));
        final TableInfo _infoTransactions = new TableInfo("transactions", _columnsTransactions, _foreignKeysTransactions, _indicesTransactions);
        final TableInfo _existingTransactions = TableInfo.read(db, "transactions");
        if (!_infoTransactions.equals(_existingTransactions)) {
          return new RoomOpenHelper.ValidationResult(false, "transactions(com.galriren.momoassistant.data.local.entity.TransactionEntity).\n"
                  + " Expected:\n" + _infoTransactions + "\n"
                  + " Found:\n" + _existingTransactions);
        }
        // pin_vault has four columns and no foreign keys or indexes beyond its primary key.
        final HashMap<String, TableInfo.Column> _columnsPinVault = new HashMap<String, TableInfo.Column>(4);
        // Primary-key position 1 on network_profile_id matches PRIMARY KEY(network_profile_id);
        // the primary key is not listed in the index set.
        _columnsPinVault.put("network_profile_id", new TableInfo.Column("network_profile_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPinVault.put("ciphertext", new TableInfo.Column("ciphertext", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPinVault.put("iv", new TableInfo.Column("iv", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPinVault.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPinVault = new HashSet<TableInfo.ForeignKey>(0);
        // An empty index set, so an index added to pin_vault by a migration would not match.
        final HashSet<TableInfo.Index> _indicesPinVault = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPinVault = new TableInfo("pin_vault", _columnsPinVault, _foreignKeysPinVault, _indicesPinVault);
        final TableInfo _existingPinVault = TableInfo.read(db, "pin_vault");
        if (!_infoPinVault.equals(_existingPinVault)) {
          return new RoomOpenHelper.ValidationResult(false, "pin_vault(com.galriren.momoassistant.data.local.entity.security.PinVaultEntity).\n"
                  + " Expected:\n" + _infoPinVault + "\n"
                  + " Found:\n" + _existingPinVault);
        }
        // network_profiles expects ten columns, two unique indexes and no foreign keys.
        final HashMap<String, TableInfo.Column> _columnsNetworkProfiles = new HashMap<String, TableInfo.Column>(10);
        _columnsNetworkProfiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkProfiles.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkProfiles.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkProfiles.put("operator_label", new TableInfo.Column("operator_label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkProfiles.put("base_code", new TableInfo.Column("base_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkProfiles.put("is_default", new TableInfo.Column("is_default", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkProfiles.put("is_enabled", new TableInfo.Column("is_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkProfiles.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkProfiles.put("provider_code", new TableInfo.Column("provider_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkProfiles.put("wallet_category", new TableInfo.Column("wallet_category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNetworkProfiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNetworkProfiles = new HashSet<TableInfo.Index>(2);
        // Column and order lists are parallel and positional: country, operator_label and
        // wallet_category, each ASC. Swapping two column names here, or in the CREATE, would make
        // the expected and found indexes differ.
        _indicesNetworkProfiles.add(new TableInfo.Index("index_network_profiles_country_operator_label_wallet_category", true, Arrays.asList("country","operator_label","wallet_category"), Arrays.asList("ASC","ASC","ASC")));
        _indicesNetworkProfiles.add(new TableInfo.Index("index_network_profiles_provider_code", true, Arrays.asList("provider_code"), Arrays.asList("ASC")));
        final TableInfo _infoNetworkProfiles = new TableInfo("network_profiles", _columnsNetworkProfiles, _foreignKeysNetworkProfiles, _indicesNetworkProfiles);
        final TableInfo _existingNetworkProfiles = TableInfo.read(db, "network_profiles");
        if (!_infoNetworkProfiles.equals(_existingNetworkProfiles)) {
          return new RoomOpenHelper.ValidationResult(false, "network_profiles(com.galriren.momoassistant.data.local.entity.NetworkProfileEntity).\n"
                  + " Expected:\n" + _infoNetworkProfiles + "\n"
                  + " Found:\n" + _existingNetworkProfiles);
        }
        // ussd_flow_configs: five columns, with the composite unique index checked below.
        final HashMap<String, TableInfo.Column> _columnsUssdFlowConfigs = new HashMap<String, TableInfo.Column>(5);
        _columnsUssdFlowConfigs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUssdFlowConfigs.put("network_profile_id", new TableInfo.Column("network_profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUssdFlowConfigs.put("transaction_type", new TableInfo.Column("transaction_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUssdFlowConfigs.put("steps_json", new TableInfo.Column("steps_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUssdFlowConfigs.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUssdFlowConfigs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUssdFlowConfigs = new HashSet<TableInfo.Index>(1);
        // The two-column unique index must list network_profile_id before transaction_type, as the
        // CREATE statement does.
        _indicesUssdFlowConfigs.add(new TableInfo.Index("index_ussd_flow_configs_network_profile_id_transaction_type", true, Arrays.asList("network_profile_id","transaction_type"), Arrays.asList("ASC","ASC")));
        final TableInfo _infoUssdFlowConfigs = new TableInfo("ussd_flow_configs", _columnsUssdFlowConfigs, _foreignKeysUssdFlowConfigs, _indicesUssdFlowConfigs);
        final TableInfo _existingUssdFlowConfigs = TableInfo.read(db, "ussd_flow_configs");
        if (!_infoUssdFlowConfigs.equals(_existingUssdFlowConfigs)) {
          return new RoomOpenHelper.ValidationResult(false, "ussd_flow_configs(com.galriren.momoassistant.data.local.entity.UssdFlowConfigEntity).\n"
                  + " Expected:\n" + _infoUssdFlowConfigs + "\n"
                  + " Found:\n" + _existingUssdFlowConfigs);
        }
        // sim_network_associations uses the text column sim_slot as primary-key position 1 and has
        // no indexes.
        final HashMap<String, TableInfo.Column> _columnsSimNetworkAssociations = new HashMap<String, TableInfo.Column>(4);
        _columnsSimNetworkAssociations.put("sim_slot", new TableInfo.Column("sim_slot", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // network_profile_id has notNull false, which is what allows an association row without a
        // linked profile.
        _columnsSimNetworkAssociations.put("network_profile_id", new TableInfo.Column("network_profile_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimNetworkAssociations.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimNetworkAssociations.put("bound_sim_identity", new TableInfo.Column("bound_sim_identity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSimNetworkAssociations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSimNetworkAssociations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSimNetworkAssociations = new TableInfo("sim_network_associations", _columnsSimNetworkAssociations, _foreignKeysSimNetworkAssociations, _indicesSimNetworkAssociations);
        final TableInfo _existingSimNetworkAssociations = TableInfo.read(db, "sim_network_associations");
        if (!_infoSimNetworkAssociations.equals(_existingSimNetworkAssociations)) {
          return new RoomOpenHelper.ValidationResult(false, "sim_network_associations(com.galriren.momoassistant.data.local.entity.SimNetworkAssociationEntity).\n"
                  + " Expected:\n" + _infoSimNetworkAssociations + "\n"
                  + " Found:\n" + _existingSimNetworkAssociations);
        }
        // organizations: nine columns, no indexes. Its foreign key relationship is recorded on
        // stations, not here.
        final HashMap<String, TableInfo.Column> _columnsOrganizations = new HashMap<String, TableInfo.Column>(9);
        _columnsOrganizations.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizations.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizations.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizations.put("logo_uri", new TableInfo.Column("logo_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizations.put("primary_country", new TableInfo.Column("primary_country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizations.put("secondary_country", new TableInfo.Column("secondary_country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizations.put("organization_code", new TableInfo.Column("organization_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizations.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrganizations.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrganizations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrganizations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrganizations = new TableInfo("organizations", _columnsOrganizations, _foreignKeysOrganizations, _indicesOrganizations);
        final TableInfo _existingOrganizations = TableInfo.read(db, "organizations");
        if (!_infoOrganizations.equals(_existingOrganizations)) {
          return new RoomOpenHelper.ValidationResult(false, "organizations(com.galriren.momoassistant.data.local.entity.OrganizationEntity).\n"
                  + " Expected:\n" + _infoOrganizations + "\n"
                  + " Found:\n" + _existingOrganizations);
        }
        // users: nine columns and two non-unique indexes, on organization_id and station_id.
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(9);
        _columnsUsers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("organization_id", new TableInfo.Column("organization_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("station_id", new TableInfo.Column("station_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("phone_number", new TableInfo.Column("phone_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("role", new TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(2);
        _indicesUsers.add(new TableInfo.Index("index_users_organization_id", false, Arrays.asList("organization_id"), Arrays.asList("ASC")));
        _indicesUsers.add(new TableInfo.Index("index_users_station_id", false, Arrays.asList("station_id"), Arrays.asList("ASC")));
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        final TableInfo _existingUsers = TableInfo.read(db, "users");
        if (!_infoUsers.equals(_existingUsers)) {
          return new RoomOpenHelper.ValidationResult(false, "users(com.galriren.momoassistant.data.local.entity.UserEntity).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        // device_owners: six columns; the only index is on is_active.
        final HashMap<String, TableInfo.Column> _columnsDeviceOwners = new HashMap<String, TableInfo.Column>(6);
        _columnsDeviceOwners.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceOwners.put("organization_id", new TableInfo.Column("organization_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceOwners.put("user_id", new TableInfo.Column("user_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceOwners.put("device_identifier", new TableInfo.Column("device_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceOwners.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceOwners.put("assigned_at", new TableInfo.Column("assigned_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceOwners = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceOwners = new HashSet<TableInfo.Index>(1);
        _indicesDeviceOwners.add(new TableInfo.Index("index_device_owners_is_active", false, Arrays.asList("is_active"), Arrays.asList("ASC")));
        final TableInfo _infoDeviceOwners = new TableInfo("device_owners", _columnsDeviceOwners, _foreignKeysDeviceOwners, _indicesDeviceOwners);
        final TableInfo _existingDeviceOwners = TableInfo.read(db, "device_owners");
        if (!_infoDeviceOwners.equals(_existingDeviceOwners)) {
          return new RoomOpenHelper.ValidationResult(false, "device_owners(com.galriren.momoassistant.data.local.entity.DeviceOwnerEntity).\n"
                  + " Expected:\n" + _infoDeviceOwners + "\n"
                  + " Found:\n" + _existingDeviceOwners);
        }
        // runtime_devices: eleven columns, primary key on id, no indexes.
        final HashMap<String, TableInfo.Column> _columnsRuntimeDevices = new HashMap<String, TableInfo.Column>(11);
        _columnsRuntimeDevices.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRuntimeDevices.put("device_code", new TableInfo.Column("device_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRuntimeDevices.put("device_name", new TableInfo.Column("device_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRuntimeDevices.put("android_version", new TableInfo.Column("android_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRuntimeDevices.put("app_version", new TableInfo.Column("app_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRuntimeDevices.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRuntimeDevices.put("registered_at", new TableInfo.Column("registered_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRuntimeDevices.put("last_heartbeat_at", new TableInfo.Column("last_heartbeat_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRuntimeDevices.put("trust_level", new TableInfo.Column("trust_level", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // trust_score is NOT NULL while trust_level just above it is not; a migration that made
        // both nullable would fail here.
        _columnsRuntimeDevices.put("trust_score", new TableInfo.Column("trust_score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRuntimeDevices.put("lifecycle_status", new TableInfo.Column("lifecycle_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRuntimeDevices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRuntimeDevices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRuntimeDevices = new TableInfo("runtime_devices", _columnsRuntimeDevices, _foreignKeysRuntimeDevices, _indicesRuntimeDevices);
        final TableInfo _existingRuntimeDevices = TableInfo.read(db, "runtime_devices");
        if (!_infoRuntimeDevices.equals(_existingRuntimeDevices)) {
          return new RoomOpenHelper.ValidationResult(false, "runtime_devices(com.galriren.momoassistant.data.local.entity.RuntimeDeviceEntity).\n"
                  + " Expected:\n" + _infoRuntimeDevices + "\n"
                  + " Found:\n" + _existingRuntimeDevices);
        }
        // incoming_transfer_events: ten columns, with the unique sms_reference index checked
        // below.
        final HashMap<String, TableInfo.Column> _columnsIncomingTransferEvents = new HashMap<String, TableInfo.Column>(10);
        _columnsIncomingTransferEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIncomingTransferEvents.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIncomingTransferEvents.put("currency_label", new TableInfo.Column("currency_label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIncomingTransferEvents.put("sender_name", new TableInfo.Column("sender_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIncomingTransferEvents.put("sender_phone", new TableInfo.Column("sender_phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIncomingTransferEvents.put("balance_after", new TableInfo.Column("balance_after", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIncomingTransferEvents.put("sms_reference", new TableInfo.Column("sms_reference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIncomingTransferEvents.put("sms_timestamp_millis", new TableInfo.Column("sms_timestamp_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIncomingTransferEvents.put("detected_at", new TableInfo.Column("detected_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIncomingTransferEvents.put("emitted_to_hustlerpay_at", new TableInfo.Column("emitted_to_hustlerpay_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIncomingTransferEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIncomingTransferEvents = new HashSet<TableInfo.Index>(1);
        _indicesIncomingTransferEvents.add(new TableInfo.Index("index_incoming_transfer_events_sms_reference", true, Arrays.asList("sms_reference"), Arrays.asList("ASC")));
        final TableInfo _infoIncomingTransferEvents = new TableInfo("incoming_transfer_events", _columnsIncomingTransferEvents, _foreignKeysIncomingTransferEvents, _indicesIncomingTransferEvents);
        final TableInfo _existingIncomingTransferEvents = TableInfo.read(db, "incoming_transfer_events");
        if (!_infoIncomingTransferEvents.equals(_existingIncomingTransferEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "incoming_transfer_events(com.galriren.momoassistant.data.local.entity.IncomingTransferEventEntity).\n"
                  + " Expected:\n" + _infoIncomingTransferEvents + "\n"
                  + " Found:\n" + _existingIncomingTransferEvents);
        }
        // tool_history: six columns, with one non-unique index on tool_id.
        final HashMap<String, TableInfo.Column> _columnsToolHistory = new HashMap<String, TableInfo.Column>(6);
        _columnsToolHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToolHistory.put("tool_id", new TableInfo.Column("tool_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToolHistory.put("summary", new TableInfo.Column("summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToolHistory.put("result", new TableInfo.Column("result", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToolHistory.put("currency_code", new TableInfo.Column("currency_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToolHistory.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysToolHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesToolHistory = new HashSet<TableInfo.Index>(1);
        _indicesToolHistory.add(new TableInfo.Index("index_tool_history_tool_id", false, Arrays.asList("tool_id"), Arrays.asList("ASC")));
        final TableInfo _infoToolHistory = new TableInfo("tool_history", _columnsToolHistory, _foreignKeysToolHistory, _indicesToolHistory);
        final TableInfo _existingToolHistory = TableInfo.read(db, "tool_history");
        if (!_infoToolHistory.equals(_existingToolHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "tool_history(com.galriren.momoassistant.data.local.entity.ToolHistoryEntity).\n"
                  + " Expected:\n" + _infoToolHistory + "\n"
                  + " Found:\n" + _existingToolHistory);
        }
        // agent_access_pins: six columns keyed by user_id, with BLOB types for pin_hash and salt.
        final HashMap<String, TableInfo.Column> _columnsAgentAccessPins = new HashMap<String, TableInfo.Column>(6);
        _columnsAgentAccessPins.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgentAccessPins.put("pin_hash", new TableInfo.Column("pin_hash", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgentAccessPins.put("salt", new TableInfo.Column("salt", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgentAccessPins.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // failed_attempts and locked_until are both expected NOT NULL with no default, so a
        // migration adding them to existing rows needs a default or a value for each row.
        _columnsAgentAccessPins.put("failed_attempts", new TableInfo.Column("failed_attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgentAccessPins.put("locked_until", new TableInfo.Column("locked_until", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAgentAccessPins = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAgentAccessPins = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAgentAccessPins = new TableInfo("agent_access_pins", _columnsAgentAccessPins, _foreignKeysAgentAccessPins, _indicesAgentAccessPins);
        final TableInfo _existingAgentAccessPins = TableInfo.read(db, "agent_access_pins");
        if (!_infoAgentAccessPins.equals(_existingAgentAccessPins)) {
          return new RoomOpenHelper.ValidationResult(false, "agent_access_pins(com.galriren.momoassistant.data.local.entity.security.AgentAccessPinEntity).\n"
                  + " Expected:\n" + _infoAgentAccessPins + "\n"
                  + " Found:\n" + _existingAgentAccessPins);
        }
        // agent_permissions: two columns, both part of the primary key.
        final HashMap<String, TableInfo.Column> _columnsAgentPermissions = new HashMap<String, TableInfo.Column>(2);
        _columnsAgentPermissions.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Primary-key positions 1 and 2 encode the key order: user_id first, permission second,
        // matching PRIMARY KEY(`user_id`, `permission`). Swapping the positions would no longer
        // match the file.
        _columnsAgentPermissions.put("permission", new TableInfo.Column("permission", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAgentPermissions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAgentPermissions = new HashSet<TableInfo.Index>(1);
        _indicesAgentPermissions.add(new TableInfo.Index("index_agent_permissions_user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
        final TableInfo _infoAgentPermissions = new TableInfo("agent_permissions", _columnsAgentPermissions, _foreignKeysAgentPermissions, _indicesAgentPermissions);
        final TableInfo _existingAgentPermissions = TableInfo.read(db, "agent_permissions");
        if (!_infoAgentPermissions.equals(_existingAgentPermissions)) {
          return new RoomOpenHelper.ValidationResult(false, "agent_permissions(com.galriren.momoassistant.data.local.entity.security.AgentPermissionEntity).\n"
                  + " Expected:\n" + _infoAgentPermissions + "\n"
                  + " Found:\n" + _existingAgentPermissions);
        }
        // transaction_reports: six required columns, no indexes, no foreign keys.
        final HashMap<String, TableInfo.Column> _columnsTransactionReports = new HashMap<String, TableInfo.Column>(6);
        _columnsTransactionReports.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionReports.put("reference", new TableInfo.Column("reference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionReports.put("organization_id", new TableInfo.Column("organization_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionReports.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionReports.put("filters_used", new TableInfo.Column("filters_used", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionReports.put("generated_at", new TableInfo.Column("generated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactionReports = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransactionReports = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactionReports = new TableInfo("transaction_reports", _columnsTransactionReports, _foreignKeysTransactionReports, _indicesTransactionReports);
        final TableInfo _existingTransactionReports = TableInfo.read(db, "transaction_reports");
        if (!_infoTransactionReports.equals(_existingTransactionReports)) {
          return new RoomOpenHelper.ValidationResult(false, "transaction_reports(com.galriren.momoassistant.data.local.entity.TransactionReportEntity).\n"
                  + " Expected:\n" + _infoTransactionReports + "\n"
                  + " Found:\n" + _existingTransactionReports);
        }
        // stations is the one table whose expected foreign-key set is non-empty.
        final HashMap<String, TableInfo.Column> _columnsStations = new HashMap<String, TableInfo.Column>(5);
        _columnsStations.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStations.put("organization_id", new TableInfo.Column("organization_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStations.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStations.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStations.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Capacity 1 for the single foreign key that follows.
        final HashSet<TableInfo.ForeignKey> _foreignKeysStations = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are referenced table, ON DELETE action, ON UPDATE action, child
        // columns and parent columns. "CASCADE" then "NO ACTION" mirror ON DELETE CASCADE and ON
        // UPDATE NO ACTION in the CREATE statement; swapping them would fail validation.
        _foreignKeysStations.add(new TableInfo.ForeignKey("organizations", "CASCADE", "NO ACTION", Arrays.asList("organization_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesStations = new HashSet<TableInfo.Index>(1);
        // The organization_id index must exist as well; a migration that kept the foreign key but
        // dropped this index would fail here.
        _indicesStations.add(new TableInfo.Index("index_stations_organization_id", false, Arrays.asList("organization_id"), Arrays.asList("ASC")));
        final TableInfo _infoStations = new TableInfo("stations", _columnsStations, _foreignKeysStations, _indicesStations);
        final TableInfo _existingStations = TableInfo.read(db, "stations");
        if (!_infoStations.equals(_existingStations)) {
          return new RoomOpenHelper.ValidationResult(false, "stations(com.galriren.momoassistant.data.local.entity.StationEntity).\n"
                  + " Expected:\n" + _infoStations + "\n"
                  + " Found:\n" + _existingStations);
        }
        // trusted_sims: fourteen columns keyed by the text sim_id.
        final HashMap<String, TableInfo.Column> _columnsTrustedSims = new HashMap<String, TableInfo.Column>(14);
        _columnsTrustedSims.put("sim_id", new TableInfo.Column("sim_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedSims.put("iccid", new TableInfo.Column("iccid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedSims.put("imsi", new TableInfo.Column("imsi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedSims.put("phone_number", new TableInfo.Column("phone_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedSims.put("operator_label", new TableInfo.Column("operator_label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedSims.put("country_iso", new TableInfo.Column("country_iso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedSims.put("subscription_id", new TableInfo.Column("subscription_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedSims.put("logical_slot", new TableInfo.Column("logical_slot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedSims.put("physical_slot", new TableInfo.Column("physical_slot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedSims.put("sim_type", new TableInfo.Column("sim_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedSims.put("enrollment_source", new TableInfo.Column("enrollment_source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedSims.put("certification_status", new TableInfo.Column("certification_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedSims.put("certified_at", new TableInfo.Column("certified_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrustedSims.put("last_used_at", new TableInfo.Column("last_used_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrustedSims = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrustedSims = new HashSet<TableInfo.Index>(1);
        // unique true on the nullable iccid column, matching CREATE UNIQUE INDEX.
        _indicesTrustedSims.add(new TableInfo.Index("index_trusted_sims_iccid", true, Arrays.asList("iccid"), Arrays.asList("ASC")));
        final TableInfo _infoTrustedSims = new TableInfo("trusted_sims", _columnsTrustedSims, _foreignKeysTrustedSims, _indicesTrustedSims);
        final TableInfo _existingTrustedSims = TableInfo.read(db, "trusted_sims");
        if (!_infoTrustedSims.equals(_existingTrustedSims)) {
          return new RoomOpenHelper.ValidationResult(false, "trusted_sims(com.galriren.momoassistant.data.local.entity.security.TrustedSimEntity).\n"
                  + " Expected:\n" + _infoTrustedSims + "\n"
                  + " Found:\n" + _existingTrustedSims);
        }
        // sim_swaps_history: ten columns, only id, logical_slot and detected_at marked NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsSimSwapsHistory = new HashMap<String, TableInfo.Column>(10);
        _columnsSimSwapsHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimSwapsHistory.put("logical_slot", new TableInfo.Column("logical_slot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimSwapsHistory.put("detected_at", new TableInfo.Column("detected_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimSwapsHistory.put("old_iccid", new TableInfo.Column("old_iccid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimSwapsHistory.put("new_iccid", new TableInfo.Column("new_iccid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimSwapsHistory.put("old_imsi", new TableInfo.Column("old_imsi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimSwapsHistory.put("new_imsi", new TableInfo.Column("new_imsi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimSwapsHistory.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimSwapsHistory.put("trigger_source", new TableInfo.Column("trigger_source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimSwapsHistory.put("detected_by", new TableInfo.Column("detected_by", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSimSwapsHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSimSwapsHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSimSwapsHistory = new TableInfo("sim_swaps_history", _columnsSimSwapsHistory, _foreignKeysSimSwapsHistory, _indicesSimSwapsHistory);
        final TableInfo _existingSimSwapsHistory = TableInfo.read(db, "sim_swaps_history");
        if (!_infoSimSwapsHistory.equals(_existingSimSwapsHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "sim_swaps_history(com.galriren.momoassistant.data.local.entity.security.SimSwapEntity).\n"
                  + " Expected:\n" + _infoSimSwapsHistory + "\n"
                  + " Found:\n" + _existingSimSwapsHistory);
        }
        // sim_certification_history: seven columns, no indexes.
        final HashMap<String, TableInfo.Column> _columnsSimCertificationHistory = new HashMap<String, TableInfo.Column>(7);
        _columnsSimCertificationHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimCertificationHistory.put("sim_id", new TableInfo.Column("sim_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimCertificationHistory.put("changed_at", new TableInfo.Column("changed_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimCertificationHistory.put("admin_user_id", new TableInfo.Column("admin_user_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimCertificationHistory.put("old_status", new TableInfo.Column("old_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimCertificationHistory.put("new_status", new TableInfo.Column("new_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSimCertificationHistory.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSimCertificationHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSimCertificationHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSimCertificationHistory = new TableInfo("sim_certification_history", _columnsSimCertificationHistory, _foreignKeysSimCertificationHistory, _indicesSimCertificationHistory);
        final TableInfo _existingSimCertificationHistory = TableInfo.read(db, "sim_certification_history");
        if (!_infoSimCertificationHistory.equals(_existingSimCertificationHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "sim_certification_history(com.galriren.momoassistant.data.local.entity.security.SimCertificationHistoryEntity).\n"
                  + " Expected:\n" + _infoSimCertificationHistory + "\n"
                  + " Found:\n" + _existingSimCertificationHistory);
        }
        // execution_records: six columns and three non-unique indexes.
        final HashMap<String, TableInfo.Column> _columnsExecutionRecords = new HashMap<String, TableInfo.Column>(6);
        _columnsExecutionRecords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionRecords.put("sim_id", new TableInfo.Column("sim_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionRecords.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionRecords.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionRecords.put("reference", new TableInfo.Column("reference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionRecords.put("timestamp_millis", new TableInfo.Column("timestamp_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExecutionRecords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExecutionRecords = new HashSet<TableInfo.Index>(3);
        _indicesExecutionRecords.add(new TableInfo.Index("index_execution_records_sim_id", false, Arrays.asList("sim_id"), Arrays.asList("ASC")));
        // unique false on reference here, whereas the same column name in transactions and
        // funds_reservations is unique.
        _indicesExecutionRecords.add(new TableInfo.Index("index_execution_records_reference", false, Arrays.asList("reference"), Arrays.asList("ASC")));
        _indicesExecutionRecords.add(new TableInfo.Index("index_execution_records_type", false, Arrays.asList("type"), Arrays.asList("ASC")));
        final TableInfo _infoExecutionRecords = new TableInfo("execution_records", _columnsExecutionRecords, _foreignKeysExecutionRecords, _indicesExecutionRecords);
        final TableInfo _existingExecutionRecords = TableInfo.read(db, "execution_records");
        if (!_infoExecutionRecords.equals(_existingExecutionRecords)) {
          return new RoomOpenHelper.ValidationResult(false, "execution_records(com.galriren.momoassistant.data.local.entity.ExecutionRecordEntity).\n"
                  + " Expected:\n" + _infoExecutionRecords + "\n"
                  + " Found:\n" + _existingExecutionRecords);
        }
        // funds_reservations: eight columns and four indexes, one of them unique.
        final HashMap<String, TableInfo.Column> _columnsFundsReservations = new HashMap<String, TableInfo.Column>(8);
        _columnsFundsReservations.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFundsReservations.put("reference", new TableInfo.Column("reference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFundsReservations.put("transaction_id", new TableInfo.Column("transaction_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFundsReservations.put("sim_id", new TableInfo.Column("sim_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFundsReservations.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFundsReservations.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFundsReservations.put("created_at_millis", new TableInfo.Column("created_at_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFundsReservations.put("resolved_at_millis", new TableInfo.Column("resolved_at_millis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFundsReservations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFundsReservations = new HashSet<TableInfo.Index>(4);
        // The reference index is the only unique one among the four on this table.
        _indicesFundsReservations.add(new TableInfo.Index("index_funds_reservations_reference", true, Arrays.asList("reference"), Arrays.asList("ASC")));
        _indicesFundsReservations.add(new TableInfo.Index("index_funds_reservations_transaction_id", false, Arrays.asList("transaction_id"), Arrays.asList("ASC")));
        _indicesFundsReservations.add(new TableInfo.Index("index_funds_reservations_sim_id", false, Arrays.asList("sim_id"), Arrays.asList("ASC")));
        _indicesFundsReservations.add(new TableInfo.Index("index_funds_reservations_status", false, Arrays.asList("status"), Arrays.asList("ASC")));
        final TableInfo _infoFundsReservations = new TableInfo("funds_reservations", _columnsFundsReservations, _foreignKeysFundsReservations, _indicesFundsReservations);
        final TableInfo _existingFundsReservations = TableInfo.read(db, "funds_reservations");
        if (!_infoFundsReservations.equals(_existingFundsReservations)) {
          return new RoomOpenHelper.ValidationResult(false, "funds_reservations(com.galriren.momoassistant.data.local.entity.FundsReservationEntity).\n"
                  + " Expected:\n" + _infoFundsReservations + "\n"
                  + " Found:\n" + _existingFundsReservations);
        }
        // balance_snapshots: nine columns keyed by sim_id, no indexes.
        final HashMap<String, TableInfo.Column> _columnsBalanceSnapshots = new HashMap<String, TableInfo.Column>(9);
        _columnsBalanceSnapshots.put("sim_id", new TableInfo.Column("sim_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBalanceSnapshots.put("subscription_id", new TableInfo.Column("subscription_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBalanceSnapshots.put("iccid", new TableInfo.Column("iccid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBalanceSnapshots.put("verified_balance", new TableInfo.Column("verified_balance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBalanceSnapshots.put("confidence", new TableInfo.Column("confidence", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBalanceSnapshots.put("sim_attribution_confidence", new TableInfo.Column("sim_attribution_confidence", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBalanceSnapshots.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBalanceSnapshots.put("verified_at_millis", new TableInfo.Column("verified_at_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // version is a required INTEGER with no default.
        _columnsBalanceSnapshots.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBalanceSnapshots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBalanceSnapshots = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBalanceSnapshots = new TableInfo("balance_snapshots", _columnsBalanceSnapshots, _foreignKeysBalanceSnapshots, _indicesBalanceSnapshots);
        final TableInfo _existingBalanceSnapshots = TableInfo.read(db, "balance_snapshots");
        if (!_infoBalanceSnapshots.equals(_existingBalanceSnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "balance_snapshots(com.galriren.momoassistant.data.local.entity.BalanceSnapshotEntity).\n"
                  + " Expected:\n" + _infoBalanceSnapshots + "\n"
                  + " Found:\n" + _existingBalanceSnapshots);
        }
        // processed_execution_jobs: five columns keyed by the text job_id, no indexes.
        final HashMap<String, TableInfo.Column> _columnsProcessedExecutionJobs = new HashMap<String, TableInfo.Column>(5);
        _columnsProcessedExecutionJobs.put("job_id", new TableInfo.Column("job_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessedExecutionJobs.put("dialed_at_millis", new TableInfo.Column("dialed_at_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessedExecutionJobs.put("outcome", new TableInfo.Column("outcome", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessedExecutionJobs.put("detail", new TableInfo.Column("detail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessedExecutionJobs.put("observed_recipient_name", new TableInfo.Column("observed_recipient_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProcessedExecutionJobs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProcessedExecutionJobs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProcessedExecutionJobs = new TableInfo("processed_execution_jobs", _columnsProcessedExecutionJobs, _foreignKeysProcessedExecutionJobs, _indicesProcessedExecutionJobs);
        final TableInfo _existingProcessedExecutionJobs = TableInfo.read(db, "processed_execution_jobs");
        if (!_infoProcessedExecutionJobs.equals(_existingProcessedExecutionJobs)) {
          return new RoomOpenHelper.ValidationResult(false, "processed_execution_jobs(com.galriren.momoassistant.data.local.entity.ProcessedExecutionJobEntity).\n"
                  + " Expected:\n" + _infoProcessedExecutionJobs + "\n"
                  + " Found:\n" + _existingProcessedExecutionJobs);
        }
        // diagnostic_traces: twelve columns and three non-unique indexes on the grouping ids.
        final HashMap<String, TableInfo.Column> _columnsDiagnosticTraces = new HashMap<String, TableInfo.Column>(12);
        _columnsDiagnosticTraces.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiagnosticTraces.put("checkpoint_id", new TableInfo.Column("checkpoint_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiagnosticTraces.put("checkpoint_order", new TableInfo.Column("checkpoint_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiagnosticTraces.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiagnosticTraces.put("trace_id", new TableInfo.Column("trace_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiagnosticTraces.put("job_id", new TableInfo.Column("job_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiagnosticTraces.put("execution_session_id", new TableInfo.Column("execution_session_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiagnosticTraces.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiagnosticTraces.put("duration_ms", new TableInfo.Column("duration_ms", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiagnosticTraces.put("payload_json", new TableInfo.Column("payload_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiagnosticTraces.put("timestamp_millis", new TableInfo.Column("timestamp_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiagnosticTraces.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiagnosticTraces = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDiagnosticTraces = new HashSet<TableInfo.Index>(3);
        _indicesDiagnosticTraces.add(new TableInfo.Index("index_diagnostic_traces_trace_id", false, Arrays.asList("trace_id"), Arrays.asList("ASC")));
        _indicesDiagnosticTraces.add(new TableInfo.Index("index_diagnostic_traces_job_id", false, Arrays.asList("job_id"), Arrays.asList("ASC")));
        _indicesDiagnosticTraces.add(new TableInfo.Index("index_diagnostic_traces_execution_session_id", false, Arrays.asList("execution_session_id"), Arrays.asList("ASC")));
        final TableInfo _infoDiagnosticTraces = new TableInfo("diagnostic_traces", _columnsDiagnosticTraces, _foreignKeysDiagnosticTraces, _indicesDiagnosticTraces);
        final TableInfo _existingDiagnosticTraces = TableInfo.read(db, "diagnostic_traces");
        if (!_infoDiagnosticTraces.equals(_existingDiagnosticTraces)) {
          return new RoomOpenHelper.ValidationResult(false, "diagnostic_traces(com.galriren.momoassistant.data.local.entity.DiagnosticTraceEntity).\n"
                  + " Expected:\n" + _infoDiagnosticTraces + "\n"
                  + " Found:\n" + _existingDiagnosticTraces);
        }
        // device_trust_history: seven required columns and two non-unique indexes.
        final HashMap<String, TableInfo.Column> _columnsDeviceTrustHistory = new HashMap<String, TableInfo.Column>(7);
        _columnsDeviceTrustHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceTrustHistory.put("device_identifier", new TableInfo.Column("device_identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceTrustHistory.put("previous_status", new TableInfo.Column("previous_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceTrustHistory.put("new_status", new TableInfo.Column("new_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceTrustHistory.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceTrustHistory.put("actor", new TableInfo.Column("actor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceTrustHistory.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceTrustHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceTrustHistory = new HashSet<TableInfo.Index>(2);
        _indicesDeviceTrustHistory.add(new TableInfo.Index("index_device_trust_history_device_identifier", false, Arrays.asList("device_identifier"), Arrays.asList("ASC")));
        _indicesDeviceTrustHistory.add(new TableInfo.Index("index_device_trust_history_timestamp", false, Arrays.asList("timestamp"), Arrays.asList("ASC")));
        final TableInfo _infoDeviceTrustHistory = new TableInfo("device_trust_history", _columnsDeviceTrustHistory, _foreignKeysDeviceTrustHistory, _indicesDeviceTrustHistory);
        final TableInfo _existingDeviceTrustHistory = TableInfo.read(db, "device_trust_history");
        if (!_infoDeviceTrustHistory.equals(_existingDeviceTrustHistory)) {
          // The message names the table device_trust_history together with the entity class
          // DeviceHistoryEntity, so the error identifies both when this table does not match.
          return new RoomOpenHelper.ValidationResult(false, "device_trust_history(com.galriren.momoassistant.data.local.entity.security.DeviceHistoryEntity).\n"
                  + " Expected:\n" + _infoDeviceTrustHistory + "\n"
                  + " Found:\n" + _existingDeviceTrustHistory);
        }
        // reference_sequence_counters: three columns, two of them forming the primary key.
        final HashMap<String, TableInfo.Column> _columnsReferenceSequenceCounters = new HashMap<String, TableInfo.Column>(3);
        _columnsReferenceSequenceCounters.put("organization_code", new TableInfo.Column("organization_code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Positions 1 and 2 give the key order organization_code then date_key; last_sequence has
        // position 0 and is not part of the key.
        _columnsReferenceSequenceCounters.put("date_key", new TableInfo.Column("date_key", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferenceSequenceCounters.put("last_sequence", new TableInfo.Column("last_sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReferenceSequenceCounters = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReferenceSequenceCounters = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReferenceSequenceCounters = new TableInfo("reference_sequence_counters", _columnsReferenceSequenceCounters, _foreignKeysReferenceSequenceCounters, _indicesReferenceSequenceCounters);
        final TableInfo _existingReferenceSequenceCounters = TableInfo.read(db, "reference_sequence_counters");
        if (!_infoReferenceSequenceCounters.equals(_existingReferenceSequenceCounters)) {
          return new RoomOpenHelper.ValidationResult(false, "reference_sequence_counters(com.galriren.momoassistant.data.local.entity.ReferenceSequenceEntity).\n"
                  + " Expected:\n" + _infoReferenceSequenceCounters + "\n"
                  + " Found:\n" + _existingReferenceSequenceCounters);
        }
        // ussd_flow_cache: nine columns keyed by a text id.
        final HashMap<String, TableInfo.Column> _columnsUssdFlowCache = new HashMap<String, TableInfo.Column>(9);
        _columnsUssdFlowCache.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUssdFlowCache.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUssdFlowCache.put("operator_label", new TableInfo.Column("operator_label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUssdFlowCache.put("operation", new TableInfo.Column("operation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUssdFlowCache.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUssdFlowCache.put("lifecycle", new TableInfo.Column("lifecycle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUssdFlowCache.put("definition_json", new TableInfo.Column("definition_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUssdFlowCache.put("checksum", new TableInfo.Column("checksum", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUssdFlowCache.put("synced_at", new TableInfo.Column("synced_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUssdFlowCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUssdFlowCache = new HashSet<TableInfo.Index>(1);
        // The four-column unique index is named index_ussd_flow_cache_lifecycle_unique rather than
        // following the column-list naming of the other indexes; the name is compared too, so it
        // must match the CREATE statement exactly.
        _indicesUssdFlowCache.add(new TableInfo.Index("index_ussd_flow_cache_lifecycle_unique", true, Arrays.asList("country","operator_label","operation","lifecycle"), Arrays.asList("ASC","ASC","ASC","ASC")));
        final TableInfo _infoUssdFlowCache = new TableInfo("ussd_flow_cache", _columnsUssdFlowCache, _foreignKeysUssdFlowCache, _indicesUssdFlowCache);
        final TableInfo _existingUssdFlowCache = TableInfo.read(db, "ussd_flow_cache");
        if (!_infoUssdFlowCache.equals(_existingUssdFlowCache)) {
          return new RoomOpenHelper.ValidationResult(false, "ussd_flow_cache(com.galriren.momoassistant.data.local.entity.UssdFlowCacheEntity).\n"
                  + " Expected:\n" + _infoUssdFlowCache + "\n"
                  + " Found:\n" + _existingUssdFlowCache);
        }
        // ussd_pair_sync_state: four columns, composite key of country and operator_label.
        final HashMap<String, TableInfo.Column> _columnsUssdPairSyncState = new HashMap<String, TableInfo.Column>(4);
        _columnsUssdPairSyncState.put("country", new TableInfo.Column("country", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // operator_label has primary-key position 2, after country at position 1.
        _columnsUssdPairSyncState.put("operator_label", new TableInfo.Column("operator_label", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUssdPairSyncState.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUssdPairSyncState.put("last_synced_at", new TableInfo.Column("last_synced_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUssdPairSyncState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUssdPairSyncState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUssdPairSyncState = new TableInfo("ussd_pair_sync_state", _columnsUssdPairSyncState, _foreignKeysUssdPairSyncState, _indicesUssdPairSyncState);
        final TableInfo _existingUssdPairSyncState = TableInfo.read(db, "ussd_pair_sync_state");
        if (!_infoUssdPairSyncState.equals(_existingUssdPairSyncState)) {
          return new RoomOpenHelper.ValidationResult(false, "ussd_pair_sync_state(com.galriren.momoassistant.data.local.entity.UssdPairSyncStateEntity).\n"
                  + " Expected:\n" + _infoUssdPairSyncState + "\n"
                  + " Found:\n" + _existingUssdPairSyncState);
        }
        // Reached only when all 28 tables matched; a null message goes with a valid result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ab780068655b66daef3a73aa0051b3f1", "406182b91797072face2718258b61fa5");
    // Builds the SQLite configuration from the context and file name in the Room configuration,
    // with the RoomOpenHelper above as the callback. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the Room configuration, so the concrete SQLite helper implementation
    // is chosen by the builder rather than here.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Creates the tracker that tells observers which tables changed after writes.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: the schema declares no FTS shadow tables and no views, so every tracked
    // name is a plain table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the same 28 tables as createAllTables. An observer registered for a name missing from
    // this list raises an error, so a new table must be added here before anything can observe it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contacts","transactions","pin_vault","network_profiles","ussd_flow_configs","sim_network_associations","organizations","users","device_owners","runtime_devices","incoming_transfer_events","tool_history","agent_access_pins","agent_permissions","transaction_reports","stations","trusted_sims","sim_swaps_history","sim_certification_history","execution_records","funds_reservations","balance_snapshots","processed_execution_jobs","diagnostic_traces","device_trust_history","reference_sequence_counters","ussd_flow_cache","ussd_pair_sync_state");
  }

  // Deletes every row from every app table in one transaction, then compacts the file. Table
  // definitions and room_master_table stay in place.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // Gets the writable database from the open helper, which opens the file if it is not yet open,
    // so the onOpen steps have already run when the deletes start.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses Room's own beginTransaction, so the transaction covers every DELETE below and the
      // invalidation tracker is involved.
      super.beginTransaction();
      // Postpones foreign-key checks until commit, so the stations rows that point at
      // organizations do not make a DELETE fail partway through. SQLite turns this setting off
      // again when the transaction ends.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Deletes run in the same order as createAllTables. DELETE leaves the AUTOINCREMENT counters
      // in sqlite_sequence untouched, so if contacts once reached id 7, the first contact inserted
      // after clearing gets id 8.
      _db.execSQL("DELETE FROM `contacts`");
      _db.execSQL("DELETE FROM `transactions`");
      _db.execSQL("DELETE FROM `pin_vault`");
      _db.execSQL("DELETE FROM `network_profiles`");
      _db.execSQL("DELETE FROM `ussd_flow_configs`");
      _db.execSQL("DELETE FROM `sim_network_associations`");
      // With foreign keys on, deleting organizations also cascades to stations, so by the time
      // stations is cleared it may already be empty.
      _db.execSQL("DELETE FROM `organizations`");
      _db.execSQL("DELETE FROM `users`");
      _db.execSQL("DELETE FROM `device_owners`");
      _db.execSQL("DELETE FROM `runtime_devices`");
      _db.execSQL("DELETE FROM `incoming_transfer_events`");
      _db.execSQL("DELETE FROM `tool_history`");
      _db.execSQL("DELETE FROM `agent_access_pins`");
      _db.execSQL("DELETE FROM `agent_permissions`");
      _db.execSQL("DELETE FROM `transaction_reports`");
      // A second delete on stations is harmless when the cascade has already emptied it; it still
      // covers the case where stations rows remain.
      _db.execSQL("DELETE FROM `stations`");
      _db.execSQL("DELETE FROM `trusted_sims`");
      _db.execSQL("DELETE FROM `sim_swaps_history`");
      _db.execSQL("DELETE FROM `sim_certification_history`");
      _db.execSQL("DELETE FROM `execution_records`");
      _db.execSQL("DELETE FROM `funds_reservations`");
      _db.execSQL("DELETE FROM `balance_snapshots`");
      _db.execSQL("DELETE FROM `processed_execution_jobs`");
      _db.execSQL("DELETE FROM `diagnostic_traces`");
      _db.execSQL("DELETE FROM `device_trust_history`");
      _db.execSQL("DELETE FROM `reference_sequence_counters`");
      _db.execSQL("DELETE FROM `ussd_flow_cache`");
      _db.execSQL("DELETE FROM `ussd_pair_sync_state`");
      // Reached only when every DELETE succeeded. If any statement throws, this is skipped and
      // endTransaction rolls back, so all tables keep their rows.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in finally, committing on success and rolling back otherwise. If the
      // caller already had a transaction open, this ends only the inner level.
      super.endTransaction();
      // Forces a full WAL checkpoint so that the deletions are written into the main database
      // file. The result cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When the caller holds an outer transaction,
      // the connection is still in one after endTransaction, so VACUUM is skipped and the file
      // keeps its size.
      if (!_db.inTransaction()) {
        // Rebuilds the file to give back the space freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation reports as required, so
  // Room can check that every converter a DAO needs was supplied when the database was built.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // No initial capacity is given; the map gets one entry per DAO, 28 in all.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The list for each key comes from the matching _Impl class; pairing a DAO interface with a
    // different _Impl would attach the wrong requirements to it.
    _typeConvertersMap.put(ContactDao.class, ContactDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TransactionDao.class, TransactionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PinVaultDao.class, PinVaultDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NetworkProfileDao.class, NetworkProfileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UssdFlowConfigDao.class, UssdFlowConfigDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SimNetworkAssociationDao.class, SimNetworkAssociationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OrganizationDao.class, OrganizationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeviceOwnerDao.class, DeviceOwnerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RuntimeDeviceDao.class, RuntimeDeviceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IncomingTransferEventDao.class, IncomingTransferEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ToolHistoryDao.class, ToolHistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AgentAccessPinDao.class, AgentAccessPinDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AgentPermissionDao.class, AgentPermissionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TransactionReportDao.class, TransactionReportDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StationDao.class, StationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TrustedSimDao.class, TrustedSimDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SimSwapDao.class, SimSwapDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SimCertificationHistoryDao.class, SimCertificationHistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ExecutionRecordDao.class, ExecutionRecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FundsReservationDao.class, FundsReservationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BalanceSnapshotDao.class, BalanceSnapshotDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProcessedExecutionJobDao.class, ProcessedExecutionJobDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DiagnosticTraceDao.class, DiagnosticTraceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeviceHistoryDao.class, DeviceHistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReferenceSequenceDao.class, ReferenceSequenceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UssdFlowCacheDao.class, UssdFlowCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UssdPairSyncStateDao.class, UssdPairSyncStateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set: the database declares no auto-migration specs, so there is nothing for
  // Room to instantiate.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list, so any version change from an older file relies on migrations added to
  // the builder, or on a destructive rebuild if the builder allows one.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation. The first read runs without a lock and returns at once once the
  // field is set; otherwise the method takes the lock on this instance and checks again before
  // building. Without the inner check, two threads that both saw null would each build a
  // ContactDao_Impl, and the later assignment would replace the earlier one, leaving callers with
  // different objects.
  @Override
  public ContactDao contactDao() {
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDao_Impl(this);
        }
        // Returns the field while still holding the lock, so a thread that lost the race gets the
        // object the winner stored rather than null.
        return _contactDao;
      }
    }
  }

  // Same pattern as contactDao. After the first call every later call takes the unlocked branch,
  // so repeated lookups cost one volatile read.
  @Override
  public TransactionDao transactionDao() {
    if (_transactionDao != null) {
      return _transactionDao;
    } else {
      synchronized(this) {
        if(_transactionDao == null) {
          // The DAO is given this database instance, so it belongs to this instance; another
          // AppDatabase_Impl builds its own.
          _transactionDao = new TransactionDao_Impl(this);
        }
        return _transactionDao;
      }
    }
  }

  // First calls to different accessors all lock the same object, this instance, so two threads
  // building two different DAOs at the same moment wait for each other briefly.
  @Override
  public PinVaultDao pinVaultDao() {
    if (_pinVaultDao != null) {
      return _pinVaultDao;
    } else {
      synchronized(this) {
        if(_pinVaultDao == null) {
          _pinVaultDao = new PinVaultDao_Impl(this);
        }
        return _pinVaultDao;
      }
    }
  }

  @Override
  public NetworkProfileDao networkProfileDao() {
    if (_networkProfileDao != null) {
      return _networkProfileDao;
    } else {
      synchronized(this) {
        if(_networkProfileDao == null) {
          _networkProfileDao = new NetworkProfileDao_Impl(this);
        }
        return _networkProfileDao;
      }
    }
  }

  // Trace for two racing callers: both see null and enter the else branch; the first to get the
  // lock builds and stores the DAO; the second then sees the field set, skips construction and
  // returns the same object.
  @Override
  public UssdFlowConfigDao ussdFlowConfigDao() {
    if (_ussdFlowConfigDao != null) {
      return _ussdFlowConfigDao;
    } else {
      synchronized(this) {
        if(_ussdFlowConfigDao == null) {
          _ussdFlowConfigDao = new UssdFlowConfigDao_Impl(this);
        }
        return _ussdFlowConfigDao;
      }
    }
  }

  @Override
  public SimNetworkAssociationDao simNetworkAssociationDao() {
    if (_simNetworkAssociationDao != null) {
      return _simNetworkAssociationDao;
    } else {
      synchronized(this) {
        if(_simNetworkAssociationDao == null) {
          _simNetworkAssociationDao = new SimNetworkAssociationDao_Impl(this);
        }
        return _simNetworkAssociationDao;
      }
    }
  }

  @Override
  public OrganizationDao organizationDao() {
    if (_organizationDao != null) {
      return _organizationDao;
    } else {
      synchronized(this) {
        if(_organizationDao == null) {
          _organizationDao = new OrganizationDao_Impl(this);
        }
        return _organizationDao;
      }
    }
  }

  // Each accessor reads and writes only its own field, so building the user DAO has no effect on
  // whether any other DAO exists yet.
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public DeviceOwnerDao deviceOwnerDao() {
    if (_deviceOwnerDao != null) {
      return _deviceOwnerDao;
    } else {
      synchronized(this) {
        if(_deviceOwnerDao == null) {
          _deviceOwnerDao = new DeviceOwnerDao_Impl(this);
        }
        return _deviceOwnerDao;
      }
    }
  }

  @Override
  public RuntimeDeviceDao runtimeDeviceDao() {
    if (_runtimeDeviceDao != null) {
      return _runtimeDeviceDao;
    } else {
      synchronized(this) {
        if(_runtimeDeviceDao == null) {
          _runtimeDeviceDao = new RuntimeDeviceDao_Impl(this);
        }
        return _runtimeDeviceDao;
      }
    }
  }

  // Nothing here opens the database or runs SQL; the accessor only ensures that a single
  // incoming-transfer DAO object exists for this instance.
  @Override
  public IncomingTransferEventDao incomingTransferEventDao() {
    if (_incomingTransferEventDao != null) {
      return _incomingTransferEventDao;
    } else {
      synchronized(this) {
        if(_incomingTransferEventDao == null) {
          _incomingTransferEventDao = new IncomingTransferEventDao_Impl(this);
        }
        return _incomingTransferEventDao;
      }
    }
  }

  @Override
  public ToolHistoryDao toolHistoryDao() {
    if (_toolHistoryDao != null) {
      return _toolHistoryDao;
    } else {
      synchronized(this) {
        if(_toolHistoryDao == null) {
          _toolHistoryDao = new ToolHistoryDao_Impl(this);
        }
        return _toolHistoryDao;
      }
    }
  }

  @Override
  public AgentAccessPinDao agentAccessPinDao() {
    if (_agentAccessPinDao != null) {
      return _agentAccessPinDao;
    } else {
      synchronized(this) {
        if(_agentAccessPinDao == null) {
          _agentAccessPinDao = new AgentAccessPinDao_Impl(this);
        }
        return _agentAccessPinDao;
      }
    }
  }

  // The permissions DAO is created on first use like the others; calling this accessor repeatedly
  // returns the same object for the life of this instance.
  @Override
  public AgentPermissionDao agentPermissionDao() {
    if (_agentPermissionDao != null) {
      return _agentPermissionDao;
    } else {
      synchronized(this) {
        if(_agentPermissionDao == null) {
          _agentPermissionDao = new AgentPermissionDao_Impl(this);
        }
        return _agentPermissionDao;
      }
    }
  }

  @Override
  public TransactionReportDao transactionReportDao() {
    if (_transactionReportDao != null) {
      return _transactionReportDao;
    } else {
      synchronized(this) {
        if(_transactionReportDao == null) {
          _transactionReportDao = new TransactionReportDao_Impl(this);
        }
        return _transactionReportDao;
      }
    }
  }

  // Same lazy, once-only construction; writes through this DAO to stations are subject to the
  // foreign key that onOpen enables.
  @Override
  public StationDao stationDao() {
    if (_stationDao != null) {
      return _stationDao;
    } else {
      synchronized(this) {
        if(_stationDao == null) {
          _stationDao = new StationDao_Impl(this);
        }
        return _stationDao;
      }
    }
  }

  @Override
  public TrustedSimDao trustedSimDao() {
    if (_trustedSimDao != null) {
      return _trustedSimDao;
    } else {
      synchronized(this) {
        if(_trustedSimDao == null) {
          _trustedSimDao = new TrustedSimDao_Impl(this);
        }
        return _trustedSimDao;
      }
    }
  }

  @Override
  public SimSwapDao simSwapDao() {
    if (_simSwapDao != null) {
      return _simSwapDao;
    } else {
      synchronized(this) {
        if(_simSwapDao == null) {
          _simSwapDao = new SimSwapDao_Impl(this);
        }
        return _simSwapDao;
      }
    }
  }

  // If the constructor throws, the field stays null and the exception reaches the caller; the next
  // call tries to build the DAO again.
  @Override
  public SimCertificationHistoryDao simCertificationHistoryDao() {
    if (_simCertificationHistoryDao != null) {
      return _simCertificationHistoryDao;
    } else {
      synchronized(this) {
        if(_simCertificationHistoryDao == null) {
          _simCertificationHistoryDao = new SimCertificationHistoryDao_Impl(this);
        }
        return _simCertificationHistoryDao;
      }
    }
  }

  @Override
  public ExecutionRecordDao executionRecordDao() {
    if (_executionRecordDao != null) {
      return _executionRecordDao;
    } else {
      synchronized(this) {
        if(_executionRecordDao == null) {
          _executionRecordDao = new ExecutionRecordDao_Impl(this);
        }
        return _executionRecordDao;
      }
    }
  }

  @Override
  public FundsReservationDao fundsReservationDao() {
    if (_fundsReservationDao != null) {
      return _fundsReservationDao;
    } else {
      synchronized(this) {
        if(_fundsReservationDao == null) {
          _fundsReservationDao = new FundsReservationDao_Impl(this);
        }
        return _fundsReservationDao;
      }
    }
  }

  // The outer null check reads the volatile field once; if it sees a non-null value, the object it
  // refers to is fully built, because the write happened after construction under the lock.
  @Override
  public BalanceSnapshotDao balanceSnapshotDao() {
    if (_balanceSnapshotDao != null) {
      return _balanceSnapshotDao;
    } else {
      synchronized(this) {
        if(_balanceSnapshotDao == null) {
          _balanceSnapshotDao = new BalanceSnapshotDao_Impl(this);
        }
        return _balanceSnapshotDao;
      }
    }
  }

  @Override
  public ProcessedExecutionJobDao processedExecutionJobDao() {
    if (_processedExecutionJobDao != null) {
      return _processedExecutionJobDao;
    } else {
      synchronized(this) {
        if(_processedExecutionJobDao == null) {
          _processedExecutionJobDao = new ProcessedExecutionJobDao_Impl(this);
        }
        return _processedExecutionJobDao;
      }
    }
  }

  @Override
  public DiagnosticTraceDao diagnosticTraceDao() {
    if (_diagnosticTraceDao != null) {
      return _diagnosticTraceDao;
    } else {
      synchronized(this) {
        if(_diagnosticTraceDao == null) {
          _diagnosticTraceDao = new DiagnosticTraceDao_Impl(this);
        }
        return _diagnosticTraceDao;
      }
    }
  }

  // Uses the same double-checked pattern on its own field; nothing ties the DAO's name here to the
  // name of any table.
  @Override
  public DeviceHistoryDao deviceHistoryDao() {
    if (_deviceHistoryDao != null) {
      return _deviceHistoryDao;
    } else {
      synchronized(this) {
        if(_deviceHistoryDao == null) {
          _deviceHistoryDao = new DeviceHistoryDao_Impl(this);
        }
        return _deviceHistoryDao;
      }
    }
  }

  @Override
  public ReferenceSequenceDao referenceSequenceDao() {
    if (_referenceSequenceDao != null) {
      return _referenceSequenceDao;
    } else {
      synchronized(this) {
        if(_referenceSequenceDao == null) {
          _referenceSequenceDao = new ReferenceSequenceDao_Impl(this);
        }
        return _referenceSequenceDao;
      }
    }
  }

  // The flow-cache DAO is built at most once per database instance, like every accessor above.
  @Override
  public UssdFlowCacheDao ussdFlowCacheDao() {
    if (_ussdFlowCacheDao != null) {
      return _ussdFlowCacheDao;
    } else {
      synchronized(this) {
        if(_ussdFlowCacheDao == null) {
          _ussdFlowCacheDao = new UssdFlowCacheDao_Impl(this);
        }
        return _ussdFlowCacheDao;
      }
    }
  }

  // The last accessor, same pattern. A new DAO type added to AppDatabase needs its own volatile
  // field, an accessor like this one and an entry in getRequiredTypeConverters.
  @Override
  public UssdPairSyncStateDao ussdPairSyncStateDao() {
    if (_ussdPairSyncStateDao != null) {
      return _ussdPairSyncStateDao;
    } else {
      synchronized(this) {
        if(_ussdPairSyncStateDao == null) {
          _ussdPairSyncStateDao = new UssdPairSyncStateDao_Impl(this);
        }
        return _ussdPairSyncStateDao;
      }
    }
  }
}
