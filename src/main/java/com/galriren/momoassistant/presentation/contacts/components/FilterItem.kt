package com.galriren.momoassistant.presentation.contacts.components

import com.galriren.momoassistant.presentation.contacts.ContactFilter

/**
 * Données d'un chip de filtre : association (type de filtre, libellé affiché).
 */
internal data class FilterItem(val filter: ContactFilter, val label: String)
