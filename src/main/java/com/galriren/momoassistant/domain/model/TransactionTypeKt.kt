@file:JvmName("TransactionTypeKt")

package com.galriren.momoassistant.domain.model

/** Mot-clé de résultat pour [BALANCE_CHECK] / [COMMISSION_CHECK] ; null pour les autres types. */
fun checkResultKeyword(type: TransactionType): String? = when (type) {
    // The keywords are English, unlike the labels. Neither keyword appears inside the other, so a
    // text check for one never matches the other.
    TransactionType.BALANCE_CHECK -> "available balance"
    TransactionType.COMMISSION_CHECK -> "available commission balance"
    else -> null
}
