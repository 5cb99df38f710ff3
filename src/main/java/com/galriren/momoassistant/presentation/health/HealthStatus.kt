/*
 * The three status levels a HealthCheckItem can report: OK, WARNING or ERROR.
 */
package com.galriren.momoassistant.presentation.health

enum class HealthStatus { OK, WARNING, ERROR }
