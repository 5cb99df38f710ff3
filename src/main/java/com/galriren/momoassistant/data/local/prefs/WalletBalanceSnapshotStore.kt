package com.galriren.momoassistant.data.local.prefs

import com.galriren.momoassistant.core.finance.balance.BalanceSnapshot
import com.galriren.momoassistant.core.finance.balance.WalletBalanceStore
import com.galriren.momoassistant.data.local.dao.BalanceSnapshotDao
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.data.local.mapper.toEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Stockage Room de la dernière lecture de solde par SIM.
 * Contrat synchrone (lecture sans suspend) soutenu par un StateFlow seedé
 * au démarrage depuis Room ; les écritures sont persistées en arrière-plan via le scope injecté.
 */
class WalletBalanceSnapshotStore(
    private val dao: BalanceSnapshotDao,
    private val scope: CoroutineScope,
) : WalletBalanceStore {

    /**
     * saveIfNewer() keeps at most one entry per SIM id.
     */
    private val _allSnapshotsFlow = MutableStateFlow<List<BalanceSnapshot>>(emptyList())
    override val allSnapshotsFlow: StateFlow<List<BalanceSnapshot>> = _allSnapshotsFlow.asStateFlow()

    /**
     * Until this coroutine finishes, get() and getAll() see only snapshots saved since startup.
     */
    init {
        // Seed du cache mémoire depuis le disque, sans bloquer l'appelant.
        scope.launch {
            val fromDisk = dao.getAll().map { it.toDomain() }
            _allSnapshotsFlow.update { current ->
                val kept = fromDisk.filter { disk ->
                    current.none { it.simId == disk.simId && it.verifiedAtMillis >= disk.verifiedAtMillis }
                }
                current.filter { mem -> kept.none { it.simId == mem.simId } } + kept
            }
        }
    }

    override fun get(simId: String): BalanceSnapshot? =
        _allSnapshotsFlow.value.find { it.simId == simId }

    override fun getAll(): List<BalanceSnapshot> = _allSnapshotsFlow.value

    override fun saveIfNewer(snapshot: BalanceSnapshot) {
        // Snapshots without a SIM id are ignored.
        val simId = snapshot.simId ?: return
        val existing = get(simId)
        // Only strictly older readings are rejected. An equal timestamp replaces the existing
        // entry.
        if (existing != null && existing.verifiedAtMillis > snapshot.verifiedAtMillis) return

        // 1) UI immédiate.
        _allSnapshotsFlow.value = _allSnapshotsFlow.value
            .filter { it.simId != simId } + snapshot

        // 2) Persistance durable en arrière-plan.
        scope.launch {
            // Runs after the in-memory update, so readers see the new value before it reaches
            // Room.
            dao.upsert(snapshot.toEntity())
        }
    }

}
