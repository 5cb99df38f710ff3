/*
 * Defines the app's Room database file, tga_momo.db. The annotation lists the entity classes that
 * become tables and the schema version, and the abstract getters expose their DAOs. Room generates
 * the concrete subclass and every DAO body from these declarations at build time. When an existing
 * file is older than version 51, Room runs the registered migrations up to 51 before any DAO query
 * reaches the tables.
 */
package com.galriren.momoassistant.data.local.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.galriren.momoassistant.data.local.dao.BalanceSnapshotDao
import com.galriren.momoassistant.data.local.dao.ContactDao
import com.galriren.momoassistant.data.local.dao.DeviceOwnerDao
import com.galriren.momoassistant.data.local.dao.DiagnosticTraceDao
import com.galriren.momoassistant.data.local.dao.ExecutionRecordDao
import com.galriren.momoassistant.data.local.dao.FundsReservationDao
import com.galriren.momoassistant.data.local.dao.IncomingTransferEventDao
import com.galriren.momoassistant.data.local.dao.NetworkProfileDao
import com.galriren.momoassistant.data.local.dao.OrganizationDao
import com.galriren.momoassistant.data.local.dao.ProcessedExecutionJobDao
import com.galriren.momoassistant.data.local.dao.ReferenceSequenceDao
import com.galriren.momoassistant.data.local.dao.RuntimeDeviceDao
import com.galriren.momoassistant.data.local.dao.SimNetworkAssociationDao
import com.galriren.momoassistant.data.local.dao.StationDao
import com.galriren.momoassistant.data.local.dao.ToolHistoryDao
import com.galriren.momoassistant.data.local.dao.TransactionDao
import com.galriren.momoassistant.data.local.dao.TransactionReportDao
import com.galriren.momoassistant.data.local.dao.UserDao
import com.galriren.momoassistant.data.local.dao.UssdFlowCacheDao
import com.galriren.momoassistant.data.local.dao.UssdFlowConfigDao
import com.galriren.momoassistant.data.local.dao.UssdPairSyncStateDao
import com.galriren.momoassistant.data.local.dao.security.AgentAccessPinDao
import com.galriren.momoassistant.data.local.dao.security.AgentPermissionDao
import com.galriren.momoassistant.data.local.dao.security.DeviceHistoryDao
import com.galriren.momoassistant.data.local.dao.security.PinVaultDao
import com.galriren.momoassistant.data.local.dao.security.SimCertificationHistoryDao
import com.galriren.momoassistant.data.local.dao.security.SimSwapDao
import com.galriren.momoassistant.data.local.dao.security.TrustedSimDao
import com.galriren.momoassistant.data.local.entity.*
import com.galriren.momoassistant.data.local.entity.security.*

@Database(
    entities = [
        UsableProfileEntity::class,
        ExecutionRecordEntity::class,
        BalanceSnapshotEntity::class,
        ReferenceSequenceEntity::class,
        NetworkProfileEntity::class,
        SimNetworkAssociationEntity::class,
        RuntimeDeviceEntity::class,
        ProcessedExecutionJobEntity::class,
        TransactionReportEntity::class,
        FundsReservationEntity::class,
        UssdFlowConfigEntity::class,
        UssdFlowCacheEntity::class,
        DiagnosticTraceEntity::class,
        IncomingTransferEventEntity::class,
        UssdPairSyncStateEntity::class,
        ToolHistoryEntity::class,
        TrustedSimEntity::class,
        SimSwapEntity::class,
        SimCertificationHistoryEntity::class,
        DeviceHistoryEntity::class,
        AgentPermissionEntity::class,
        AgentAccessPinEntity::class,
        PinVaultEntity::class,
        UserEntity::class,
        DeviceOwnerEntity::class,
        OrganizationEntity::class,
        StationEntity::class,
        TransactionEntity::class,
        ContactEntity::class,
    ],
    version = 51,
    exportSchema = false,
)
/**
 * Adding or changing an entity means listing it in the annotation, raising version and registering
 * a matching migration in create. Changing an entity's columns without a version bump makes Room
 * fail its schema identity check when opening an existing file.
 */
abstract class AppDatabase : RoomDatabase() {
    // All DAOs taken from one instance share its connections and transactions, which lets
    // RoomTransactionProvider group calls from different DAOs atomically.
    abstract fun executionRecordDao(): ExecutionRecordDao
    abstract fun balanceSnapshotDao(): BalanceSnapshotDao
    abstract fun referenceSequenceDao(): ReferenceSequenceDao
    abstract fun networkProfileDao(): NetworkProfileDao
    abstract fun simNetworkAssociationDao(): SimNetworkAssociationDao
    abstract fun runtimeDeviceDao(): RuntimeDeviceDao
    abstract fun processedExecutionJobDao(): ProcessedExecutionJobDao
    abstract fun transactionReportDao(): TransactionReportDao
    abstract fun fundsReservationDao(): FundsReservationDao
    abstract fun ussdFlowConfigDao(): UssdFlowConfigDao
    abstract fun ussdFlowCacheDao(): UssdFlowCacheDao
    abstract fun diagnosticTraceDao(): DiagnosticTraceDao
    abstract fun incomingTransferEventDao(): IncomingTransferEventDao
    abstract fun ussdPairSyncStateDao(): UssdPairSyncStateDao
    abstract fun toolHistoryDao(): ToolHistoryDao
    // This getter and the six after it expose the security tables: trusted SIMs, SIM swaps,
    // certification history, device history, agent permissions, access PINs and the PIN vault.
    abstract fun trustedSimDao(): TrustedSimDao
    abstract fun simSwapDao(): SimSwapDao
    abstract fun simCertificationHistoryDao(): SimCertificationHistoryDao
    abstract fun deviceHistoryDao(): DeviceHistoryDao
    abstract fun agentPermissionDao(): AgentPermissionDao
    abstract fun agentAccessPinDao(): AgentAccessPinDao
    abstract fun pinVaultDao(): PinVaultDao
    abstract fun userDao(): UserDao
    abstract fun deviceOwnerDao(): DeviceOwnerDao
    abstract fun organizationDao(): OrganizationDao
    abstract fun stationDao(): StationDao
    abstract fun transactionDao(): TransactionDao
    abstract fun contactDao(): ContactDao


    companion object {
        /**
         * Passes the application context so the database keeps no reference to the Activity or
         * Service that called it. Each call builds a new instance over the same file, so how many
         * instances exist is up to the caller.
         */
        fun create(context: Context): AppDatabase {
            // The migrations must form an unbroken chain from 1 to the declared version; a file at
            // version 48, for example, runs 48_49, 49_50 and 50_51 in turn. With no destructive
            // fallback set, a missing step makes opening an older file throw rather than wipe
            // data, and exportSchema = false writes no schema JSON.
            return Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "tga_momo.db",
            )
                .addMigrations(
                    MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6,
                    MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11,
                    MIGRATION_11_12, MIGRATION_12_13, MIGRATION_13_14, MIGRATION_14_15, MIGRATION_15_16,
                    MIGRATION_16_17, MIGRATION_17_18, MIGRATION_18_19, MIGRATION_19_20, MIGRATION_20_21,
                    MIGRATION_21_22, MIGRATION_22_23, MIGRATION_23_24, MIGRATION_24_25, MIGRATION_25_26,
                    MIGRATION_26_27, MIGRATION_27_28, MIGRATION_28_29, MIGRATION_29_30, MIGRATION_30_31,
                    MIGRATION_31_32, MIGRATION_32_33, MIGRATION_33_34, MIGRATION_34_35, MIGRATION_35_36,
                    MIGRATION_36_37, MIGRATION_37_38, MIGRATION_38_39, MIGRATION_39_40, MIGRATION_40_41,
                    MIGRATION_41_42, MIGRATION_42_43, MIGRATION_43_44, MIGRATION_44_45,
                    MIGRATION_45_46, MIGRATION_46_47, MIGRATION_47_48, MIGRATION_48_49, MIGRATION_49_50,
                    MIGRATION_50_51,
                )
                .build()
        }
    }
}
