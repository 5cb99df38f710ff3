package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType

/**
 * A CASH_OUT classified SUCCESS from text alone is not trusted without explicit
 * success evidence in [resultMessage]; in that case null is returned so the
 * transaction stays unresolved. Otherwise [classified] is returned unchanged.
 */
fun effectiveTextEvidenceStatus(
    classified: TransactionStatus?,
    transactionType: TransactionType,
    resultMessage: String?
): TransactionStatus? =
    if (classified == TransactionStatus.SUCCESS &&
        transactionType == TransactionType.CASH_OUT &&
        !hasCashOutSuccessEvidence(resultMessage)
    ) null else classified
