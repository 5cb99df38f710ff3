package com.galriren.momoassistant.core.sms

/** Classification d'un compte commerce Moov — distingue le transfert interne du règlement. */
enum class MerchantAccountKind { INTERNAL_TRANSFER, SETTLEMENT }
