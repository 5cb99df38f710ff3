/*
 * Translates transactions between the Room row and the domain Transaction in both directions,
 * matching fields by name. Enum fields such as country, operator, status and simSlot are stored as
 * their constant name and read back with valueOf. valueOf is case-sensitive and throws
 * IllegalArgumentException when a stored string matches no constant, so renaming a constant makes
 * existing rows unreadable. Nullable enum columns (airtimePackageType, verificationMethod,
 * externalSubtype, syncedStatus) go through ?.let on read, so null stays null instead of failing.
 * All other values, including sourceSimSlot, are copied without conversion.
 */
package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.data.local.entity.TransactionEntity
import com.galriren.momoassistant.domain.model.AirtimePackageType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionOrigin
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.VerificationMethod
import com.galriren.momoassistant.domain.model.sms.ExternalSubtype

/**
 * Mappers between the Room TransactionEntity and the domain Transaction model.
 * Enums are converted using their `name` (Room stores strings).
 */

fun TransactionEntity.toDomain(): Transaction = Transaction(
    id = id,
    contactId = contactId,
    phoneNumber = phoneNumber,
    contactName = contactName,
    country = Country.valueOf(country),
    operator = Operator.valueOf(operator),
    transactionType = TransactionType.valueOf(transactionType),
    airtimePackageType = airtimePackageType?.let { AirtimePackageType.valueOf(it) },
    amount = amount,
    fee = fee,
    commission = commission,
    isCommissionPaid = isCommissionPaid,
    reference = reference,
    transactionCode = transactionCode,
    ussdCode = ussdCode,
    simSlot = SimSlot.valueOf(simSlot),
    status = TransactionStatus.valueOf(status),
    createdAt = createdAt,
    resultMessage = resultMessage,
    origin = TransactionOrigin.valueOf(origin),
    ussdSessionId = ussdSessionId,
    verificationMethod = verificationMethod?.let { VerificationMethod.valueOf(it) },
    userId = userId,
    organizationId = organizationId,
    nodeId = nodeId,
    beneficiaryId = beneficiaryId,
    expectedRecipientDisplayName = expectedRecipientDisplayName,
    observedRecipientName = observedRecipientName,
    networkProfileId = networkProfileId,
    externalSubtype = externalSubtype?.let { ExternalSubtype.valueOf(it) },
    transactionUid = transactionUid,
    resolvedByExternalSmsId = resolvedByExternalSmsId,
    sourceSimSlot = sourceSimSlot,
    syncedAt = syncedAt,
    syncedStatus = syncedStatus?.let { TransactionStatus.valueOf(it) },
)

fun Transaction.toEntity(): TransactionEntity = TransactionEntity(
    id = id,
    contactId = contactId,
    phoneNumber = phoneNumber,
    contactName = contactName,
    country = country.name,
    operator = operator.name,
    transactionType = transactionType.name,
    airtimePackageType = airtimePackageType?.name,
    amount = amount,
    fee = fee,
    commission = commission,
    isCommissionPaid = isCommissionPaid,
    reference = reference,
    transactionCode = transactionCode,
    ussdCode = ussdCode,
    simSlot = simSlot.name,
    status = status.name,
    createdAt = createdAt,
    resultMessage = resultMessage,
    origin = origin.name,
    ussdSessionId = ussdSessionId,
    verificationMethod = verificationMethod?.name,
    userId = userId,
    organizationId = organizationId,
    nodeId = nodeId,
    beneficiaryId = beneficiaryId,
    expectedRecipientDisplayName = expectedRecipientDisplayName,
    observedRecipientName = observedRecipientName,
    networkProfileId = networkProfileId,
    externalSubtype = externalSubtype?.name,
    transactionUid = transactionUid,
    resolvedByExternalSmsId = resolvedByExternalSmsId,
    sourceSimSlot = sourceSimSlot,
    syncedAt = syncedAt,
    syncedStatus = syncedStatus?.name,
)
