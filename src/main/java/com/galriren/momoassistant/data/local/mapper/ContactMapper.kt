/*
 * Maps contacts between the Room entity and the domain model, renaming the stored favorite flag to
 * isFavorite and storing country, operator and type as enum constant names.
 */
package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.data.local.entity.ContactEntity
import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Operator

/**
 * A null country or operator stays null. A non-null stored name that matches no constant makes
 * valueOf throw, and so does an unknown type.
 */
fun ContactEntity.toDomain(): Contact = Contact(
    id = id, name = name, phone = phone,
    country = country?.let { Country.valueOf(it) },
    operator = operator?.let { Operator.valueOf(it) },
    type = ContactType.valueOf(type),
    isFavorite = favorite,
    createdAt = createdAt,
    transactionCount = transactionCount,
    lastTransactionAt = lastTransactionAt
)

fun Contact.toEntity(): ContactEntity = ContactEntity(
    id = id, name = name, phone = phone,
    country = country?.name,
    operator = operator?.name,
    type = type.name,
    favorite = isFavorite,
    createdAt = createdAt,
    transactionCount = transactionCount,
    lastTransactionAt = lastTransactionAt
)
