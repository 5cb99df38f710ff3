/*
 * Shows a device integrity report on one Compose screen, fed by two observed values from the view
 * model: the current report and a refreshing flag. The header is always drawn. Below it, a spinner
 * fills the screen while the report is null; otherwise a lazy list shows a summary card, an
 * active-threat card when there are active threats, and one card per detector result. The refresh
 * button calls the view model's onRefresh and is replaced by a small spinner while the refreshing
 * flag is true. The private extensions at the end map evaluation status and threat severity to the
 * French labels and colours used by the status pills.
 */
package com.galriren.momoassistant.presentation.security.trust

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galriren.momoassistant.core.security.trust.DetectorResult
import com.galriren.momoassistant.core.security.trust.DeviceTrustReport
import com.galriren.momoassistant.core.security.trust.ThreatSeverity
import com.galriren.momoassistant.core.security.trust.ThreatSignal
import com.galriren.momoassistant.core.security.trust.TrustEvaluationStatus
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRedLight
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaSurfaceElevated
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.core.theme.tgaYellow
import com.galriren.momoassistant.core.utils.toShortDateTime
import com.galriren.momoassistant.presentation.components.StatusPill
import com.galriren.momoassistant.presentation.components.deviceTrustLevelColor

@Composable
fun DeviceTrustDetailScreen(
    viewModel: DeviceTrustDetailViewModel,
    onBack: () -> Unit
) {
    // collectAsState recomposes the screen whenever a new value is emitted; a null report is
    // treated as not loaded yet and shows the full-screen spinner.
    val report by viewModel.report.collectAsState()
    // Only the header reads this flag, so a refresh in progress leaves any report already shown in
    // place.
    val isRefreshing by viewModel.isRefreshing.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header is placed outside the null check, so back and refresh stay usable while the
        // first report is still loading.
        DetailHeader(
            isRefreshing = isRefreshing,
            onBack = onBack,
            onRefresh = viewModel::onRefresh
        )

        // report is a delegated local, and Kotlin does not smart-cast delegated properties; that
        // is why each use below repeats report!! even inside this non-null branch.
        if (report == null) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = tgaLime
                )
            }
        } else {
            // The list is only built once a report exists, so every section in it reads the same
            // report.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
            ) {
                item {
                    SummaryCard(report = report!!)
                }
                item { Spacer(modifier = Modifier.height(12.dp)) }

                // The heading, spacers and card are emitted together only when active threats
                // exist, so an empty list leaves no orphan "Menaces actives" heading or gap.
                if (report!!.activeThreats.isNotEmpty()) {
                    item {
                        Text(
                            text = "Menaces actives",
                            style = MaterialTheme.typography.labelLarge,
                            color = tgaGray,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    item { Spacer(modifier = Modifier.height(8.dp)) }
                    item {
                        ActiveThreatsCard(report!!.activeThreats)
                    }
                    item { Spacer(modifier = Modifier.height(12.dp)) }
                }

                item {
                    Text(
                        text = "Détecteurs",
                        style = MaterialTheme.typography.labelLarge,
                        color = tgaGray,
                        fontWeight = FontWeight.Medium
                    )
                }
                item { Spacer(modifier = Modifier.height(8.dp)) }
                // Detectors get one lazy entry each, with no key supplied, so entries are
                // identified by position; an empty detectorResults shows the heading with nothing
                // under it.
                items(report!!.detectorResults) { detector ->
                    DetectorResultCard(detector)
                }
                // Trailing space keeps the last detector card from sitting flush against the
                // bottom edge when scrolled to the end.
                item { Spacer(modifier = Modifier.height(24.dp)) }
            }
        }
    }
}

@Composable
private fun DetailHeader(
    isRefreshing: Boolean,
    onBack: () -> Unit,
    onRefresh: () -> Unit
) {
    // SpaceBetween pushes the back arrow and title group to the start and the refresh control to
    // the end of the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Retour",
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
            Text(
                text = "Intégrité de l'appareil",
                style = MaterialTheme.typography.headlineSmall,
                color = tgaWhite,
                fontWeight = FontWeight.Bold
            )
        }
        // Swapping the button for a spinner removes the tap target, so onRefresh cannot be
        // triggered again from here until isRefreshing turns false.
        if (isRefreshing) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = tgaLime,
                strokeWidth = 2.dp
            )
        } else {
            IconButton(onClick = onRefresh) {
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = "Actualiser",
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
        }
    }
}

@Composable
internal fun SummaryCard(report: DeviceTrustReport) {
    // The level colour comes from the shared helper, so the pill matches how trust levels are
    // coloured elsewhere in the app.
    val levelColor = deviceTrustLevelColor(report.level)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = TgaShapes.cardLarge,
        colors = CardDefaults.cardColors(containerColor = tgaSurfaceElevated)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The level pill shows the raw enum constant name, while the status pill next to
                // it goes through localizedLabel for a French label.
                StatusPill(label = report.level.name, color = levelColor)
                Spacer(modifier = Modifier.width(10.dp))
                StatusPill(
                    label = report.status.localizedLabel(),
                    color = report.status.statusColor()
                )
            }
            Spacer(modifier = Modifier.height(12.dp))
            // The score is printed as is against a fixed "/ 100"; no clamping or rounding happens
            // here.
            Text(
                text = "Score de confiance: ${report.score} / 100",
                style = MaterialTheme.typography.titleLarge,
                color = tgaWhite,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(12.dp))

            // Each metadata row is a label/value pair laid out by DetailField; values that are not
            // strings are converted first, such as the timestamp through toShortDateTime and
            // schemaVersion through toString.
            DetailField("ID rapport", report.reportId)
            DetailField("Évalué le", report.evaluationTimestamp.toShortDateTime())
            // Duration is shown as raw milliseconds with an " ms" suffix; for example 1250 becomes
            // "1250 ms", not seconds.
            DetailField("Durée d'évaluation", "${report.evaluationDurationMs} ms")
            DetailField("Version politique", report.policyVersion)
            DetailField("Version moteur", report.engineVersion)
            DetailField("Version schéma", report.schemaVersion.toString())
        }
    }
}

@Composable
private fun DetailField(label: String, value: String) {
    // The label sits at the start and the value at the end; Top alignment keeps a value that wraps
    // onto several lines level with the top of its label.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = tgaGray
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            color = tgaWhite,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
internal fun ActiveThreatsCard(threats: List<ThreatSignal>) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = TgaShapes.cardMedium,
        colors = CardDefaults.cardColors(containerColor = tgaSurface)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // The index is used only to skip the spacer after the last row, so n threats get n - 1
            // gaps; for example 3 threats give 2 gaps of 10 dp.
            threats.forEachIndexed { index, threat ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The name goes on the first line and the machine code in smaller grey text
                    // beneath it, so both stay visible for each threat.
                    Column {
                        Text(
                            text = threat.name,
                            style = MaterialTheme.typography.bodyMedium,
                            color = tgaWhite,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = threat.code,
                            style = MaterialTheme.typography.labelSmall,
                            color = tgaGray
                        )
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The severity pill shows the enum constant name and takes its colour from
                        // severityColor below.
                        StatusPill(
                            label = threat.severity.name,
                            color = threat.severity.severityColor()
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        // The penalty is drawn with a leading minus in red to mark it as points
                        // taken off the score; for example a penalty of 15 shows "-15".
                        Text(
                            text = "-${threat.penalty}",
                            style = MaterialTheme.typography.labelMedium,
                            color = tgaRedLight,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                if (index != threats.lastIndex) {
                    Spacer(modifier = Modifier.height(10.dp))
                }
            }
        }
    }
}

@Composable
internal fun DetectorResultCard(detector: DetectorResult) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = TgaShapes.cardMedium,
        colors = CardDefaults.cardColors(containerColor = tgaSurface)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title is the name of the nested detector value, read from detector.detector
                // rather than from the result itself.
                Text(
                    text = detector.detector.name,
                    style = MaterialTheme.typography.bodyLarge,
                    color = tgaWhite,
                    fontWeight = FontWeight.SemiBold
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The "Cache" pill appears only for results marked as cached; the duration
                    // text is shown in both cases.
                    if (detector.cached) {
                        StatusPill(label = "Cache", color = tgaGray)
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    Text(
                        text = "${detector.durationMs} ms",
                        style = MaterialTheme.typography.labelSmall,
                        color = tgaGray
                    )
                }
            }

            // Two mutually exclusive bodies follow: an empty threat list gives one lime-dot
            // "Aucune menace détectée" line, and a non-empty one gives one red-dot row per threat.
            if (detector.threats.isEmpty()) {
                Spacer(modifier = Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .background(tgaLime, CircleShape)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "Aucune menace détectée",
                        style = MaterialTheme.typography.bodySmall,
                        color = tgaGray
                    )
                }
            } else {
                Spacer(modifier = Modifier.height(6.dp))
                // Each threat becomes one line formatted as "name (code)", with 2 dp vertical
                // padding between rows and no explicit separators.
                detector.threats.forEach { threat ->
                    Row(
                        modifier = Modifier.padding(vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            modifier = Modifier
                                .size(6.dp)
                                .background(tgaRedLight, CircleShape)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "${threat.name} (${threat.code})",
                            style = MaterialTheme.typography.bodySmall,
                            color = tgaWhite
                        )
                    }
                }
            }
        }
    }
}

/**
 * The when has no else branch, so it compiles only while it covers every TrustEvaluationStatus
 * value; a new value needs a label here before the build succeeds.
 */
private fun TrustEvaluationStatus.localizedLabel(): String = when (this) {
    TrustEvaluationStatus.SUCCESS -> "Complète"
    TrustEvaluationStatus.PARTIAL -> "Partielle"
    TrustEvaluationStatus.FAILED -> "Échouée"
}

/**
 * This uses the same branch order as localizedLabel so label and colour stay paired: lime for
 * complete, yellow for partial, light red for failed.
 */
private fun TrustEvaluationStatus.statusColor(): Color = when (this) {
    TrustEvaluationStatus.SUCCESS -> tgaLime
    TrustEvaluationStatus.PARTIAL -> tgaYellow
    TrustEvaluationStatus.FAILED -> tgaRedLight
}

/**
 * Severity colours step up from grey through yellow to light red; HIGH uses an inline fully opaque
 * ARGB literal rather than a theme constant, so a theme change does not affect it.
 */
private fun ThreatSeverity.severityColor(): Color = when (this) {
    ThreatSeverity.LOW -> tgaGray
    ThreatSeverity.MEDIUM -> tgaYellow
    ThreatSeverity.HIGH -> Color(0xFFEF6C00)
    ThreatSeverity.CRITICAL -> tgaRedLight
}
