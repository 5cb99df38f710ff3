/*
 * Holds file-private report, schema and engine version strings plus a log tag.
 */
package com.galriren.momoassistant.core.security.sim

private const val REPORT_VERSION = "1.0"

private const val SCHEMA_VERSION = "1"

private const val TAG = "SimTrustService"

private const val ENGINE_VERSION = "1.0.0"
