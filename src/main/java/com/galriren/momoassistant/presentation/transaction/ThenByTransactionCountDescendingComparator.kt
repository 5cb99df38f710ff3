/*
 * Adds a tie-breaker to another contact comparator: the contact with more transactions sorts first
 * when the wrapped comparator finds the two equal.
 */
package com.galriren.momoassistant.presentation.transaction

import com.galriren.momoassistant.domain.model.Contact

import java.util.Comparator

import kotlin.comparisons.compareValues

class ThenByTransactionCountDescendingComparator<T>(
    private val previousComparator: Comparator<Contact>,
) : Comparator<Contact> {
    override fun compare(
        o1: Contact,
        o2: Contact,
    ): Int {
        val previousResult = previousComparator.compare(o1, o2)

        // For example, two favorites with counts 5 and 2 tie on the first comparator, so the
        // contact with 5 sorts first.
        return if (previousResult == 0) {
            compareValues(o2.transactionCount, o1.transactionCount)
        } else {
            previousResult
        }
    }
}
