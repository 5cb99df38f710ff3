/*
 * Two-state flag marking a balance snapshot as normal or anomalous.
 */
package com.galriren.momoassistant.domain.model

enum class BalanceSnapshotStatus { NORMAL, ANOMALY }
