/*
 * Nine filter values for contacts; ALL and FAVORITES come first.
 */
package com.galriren.momoassistant.presentation.contacts

enum class ContactFilter { ALL, FAVORITES, CLIENT, AGENT, MERCHANT, MTN, MOOV, TELECEL, CELTIS }
