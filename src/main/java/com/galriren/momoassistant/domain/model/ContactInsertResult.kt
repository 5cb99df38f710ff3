package com.galriren.momoassistant.domain.model

/**
 * Result of a contact insertion.
 *
 * - [Success]: the contact was saved and its generated DB id is carried
 * - [DuplicatePhone]: a contact already exists for this phone
 * - [Error]: the insertion failed, with a description of the cause
 */
sealed class ContactInsertResult {
    data class Success(val id: Long) : ContactInsertResult()
    /**
     * Holds no data, so it is a data object: every duplicate result is the same instance.
     */
    data object DuplicatePhone : ContactInsertResult()
    data class Error(val cause: String) : ContactInsertResult()
}
