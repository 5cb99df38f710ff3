/*
 * Enumerates five possible enrollment origins, such as local, cloud or manual.
 */
package com.galriren.momoassistant.core.security.sim

/**
 * Enrollment source.
 */
enum class EnrollmentSource {
    LOCAL, RESTORED, CLOUD, IMPORTED, MANUAL
}
