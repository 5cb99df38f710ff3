/*
 * Three sort orders, with MOST_USED first in declaration order.
 */
package com.galriren.momoassistant.presentation.contacts

enum class ContactSort { MOST_USED, RECENT, ALPHABETICAL }
