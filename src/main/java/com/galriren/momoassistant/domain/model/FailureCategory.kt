/*
 * Classifies where a failure came from; operator message is the only category.
 */
package com.galriren.momoassistant.domain.model

enum class FailureCategory {
    OPERATOR_MESSAGE,
}
