package com.galriren.momoassistant.domain.model

/**
 * Source d'une référence de transaction, avec son préfixe.
 */
enum class ReferenceSource(val prefix: String) {
    /**
     * Prefixes are stored separately from constant names, so renaming a constant keeps its prefix.
     */
    MA("MA"),
    HPT("HPT"),
    EXT("EXT"),
    SYS("SYS"),
    ADM("ADM")
}
