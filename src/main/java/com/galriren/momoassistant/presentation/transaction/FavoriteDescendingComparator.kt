/*
 * Orders contacts so that favorites come before non-favorites.
 */
package com.galriren.momoassistant.presentation.transaction

import com.galriren.momoassistant.domain.model.Contact

import java.util.Comparator

import kotlin.comparisons.compareValues

class FavoriteDescendingComparator<T> : Comparator<Contact> {
    /**
     * Swapping o1 and o2 reverses the usual false-before-true order, and equal flags return 0.
     */
    override fun compare(
        o1: Contact,
        o2: Contact,
    ): Int =
        compareValues(
            o2.isFavorite,
            o1.isFavorite,
        )
}
