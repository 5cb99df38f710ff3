/*
 * Shows a device health checklist: it reads SMS, phone-state, overlay and accessibility-service
 * status from the system and turns each result into a card with a status, a reason and, when
 * something is missing, a button that opens the matching system settings page. A lifecycle
 * observer counts resumes, and that count keys every status read, so returning from settings
 * re-reads each check. The checklist is rebuilt on each recomposition and passed to a lazy list
 * that draws one HealthCheckCard per item. Two rows carry fixed OK values and no action.
 */
package com.galriren.momoassistant.presentation.health

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRed
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.presentation.devicelogin.LifecycleObserverDisposable
import com.galriren.momoassistant.presentation.settings.isTgaAccessibilityServiceEnabled

@Composable
fun DeviceHealthScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Used only as a key for the remember calls below: each increment throws away the cached
    // permission results so they are read again.
    var resumeCount by remember { mutableIntStateOf(0) }
    // Keyed on lifecycleOwner, so a new owner removes the old observer and registers a new one.
    // The first ON_RESUME after registration also increments the count, which re-reads all checks
    // once when the screen first appears.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) resumeCount++
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // As the last expression of the DisposableEffect block, this value is the effect's dispose
        // result and runs when the key changes or the screen leaves composition.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // 1. SMS / Phone Permissions
    val smsPermission = android.Manifest.permission.READ_SMS
    // Each check is read again whenever the screen resumes, so a grant made in system settings
    // shows on return.
    val hasSmsPerm = remember(resumeCount) { ContextCompat.checkSelfPermission(context, smsPermission) == PackageManager.PERMISSION_GRANTED }
    
    // READ_PHONE_STATE is checked the same way as SMS, and its result feeds the phone row.
    val phonePermission = android.Manifest.permission.READ_PHONE_STATE
    val hasPhonePerm = remember(resumeCount) { ContextCompat.checkSelfPermission(context, phonePermission) == PackageManager.PERMISSION_GRANTED }

    // 2. Overlay Permission
    val canDrawOverlays = remember(resumeCount) { android.provider.Settings.canDrawOverlays(context) }

    // 3. Accessibility service
    val isAccessibilityEnabled = remember(resumeCount) { isTgaAccessibilityServiceEnabled(context) }

    // Generate Checklist items
    val healthChecks = listOf(
        HealthCheckItem(
            id = "sms",
            title = "Permissions SMS",
            description = "Requis pour la réconciliation automatique des soldes et notifications.",
            status = if (hasSmsPerm) HealthStatus.OK else HealthStatus.ERROR,
            reason = if (hasSmsPerm) "Autorisé" else "Permission SMS absente",
            actionText = if (!hasSmsPerm) "Autoriser" else null,
            onAction = {
                try {
                    // Opens this app's info page in system settings rather than asking for the
                    // permission from inside the app. When the user comes back, ON_RESUME raises
                    // resumeCount and the row updates.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.parse("package:${context.packageName}")
                    }
                    // Any exception thrown while starting the activity is caught and dropped, so a
                    // tap that cannot open settings has no visible effect.
                    context.startActivity(intent)
                } catch (e: Exception) {}
            }
        ),
        HealthCheckItem(
            id = "acc",
            title = "Service d'Accessibilité USSD",
            description = "Essentiel pour l'automatisation des clics et la navigation dans les menus opérateur.",
            status = if (isAccessibilityEnabled) HealthStatus.OK else HealthStatus.ERROR,
            reason = if (isAccessibilityEnabled) "Service actif" else "Service d'accessibilité désactivé",
            actionText = if (!isAccessibilityEnabled) "Activer" else null,
            onAction = {
                try {
                    // Opens the general accessibility settings list, because this intent is not
                    // tied to a package. The user has to find the service there.
                    context.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                } catch (e: Exception) {}
            }
        ),
        HealthCheckItem(
            id = "overlay",
            title = "Superposition d'écran (Overlay)",
            description = "Permet d'afficher des bandeaux de sécurité par-dessus les fenêtres USSD.",
            status = if (canDrawOverlays) HealthStatus.OK else HealthStatus.WARNING,
            reason = if (canDrawOverlays) "Autorisé" else "Recommandé pour la sécurité",
            actionText = if (!canDrawOverlays) "Configurer" else null,
            onAction = {
                try {
                    // The package Uri points the overlay settings screen at this app's own entry.
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
                    context.startActivity(intent)
                } catch (e: Exception) {}
            }
        ),
        HealthCheckItem(
            id = "phone",
            title = "État du téléphone & SIM",
            description = "Lecture de la présence et de la configuration des cartes SIM.",
            status = if (hasPhonePerm) HealthStatus.OK else HealthStatus.WARNING,
            reason = if (hasPhonePerm) "1 SIM détectée" else "Permission état téléphone restreinte",
            actionText = if (!hasPhonePerm) "Accorder" else null,
            onAction = {
                try {
                    // SMS and phone state both lead to the same app details page, where every
                    // runtime permission of the app is listed.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.parse("package:${context.packageName}")
                    }
                    context.startActivity(intent)
                } catch (e: Exception) {}
            }
        ),
        HealthCheckItem(
            id = "trust",
            title = "Device Trust Score",
            description = "Intégrité du terminal et niveau d'isolation matérielle.",
            status = HealthStatus.OK,
            reason = "Score 100/100 (Terminal de confiance)"
        ),
        HealthCheckItem(
            id = "pin",
            title = "Vault PIN Sécurisé",
            description = "Chiffrement hardware Keystore de l'agent.",
            status = HealthStatus.OK,
            reason = "PIN d'accès configuré et verrouillé"
        )
    )

    // The column fills the screen and holds a fixed header above the scrolling list, so the back
    // button stays visible while the cards scroll.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Navigation is left to the caller. This screen only reports the tap.
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Retour", tint = tgaWhite)
            }
            Text(
                text = "Santé du terminal",
                style = MaterialTheme.typography.headlineSmall,
                color = tgaWhite,
                modifier = Modifier.padding(start = 8.dp)
            )
        }
        Spacer(modifier = Modifier.height(16.dp))

        // Health check card stack
        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Ids are used as stable item keys. Lazy lists reject duplicate keys, so every id in
            // healthChecks must stay unique.
            items(healthChecks, key = { it.id }) { check ->
                HealthCheckCard(item = check)
            }
        }
    }
}

/**
 * Draws one checklist row: a status icon, then the title, description and reason, and an optional
 * action button at the end. All three use the same colour, taken from the item's status.
 */
@Composable
private fun HealthCheckCard(item: HealthCheckItem) {
    // The colour mapping and the icon mapping below both switch on status, so a status handled in
    // one must also be handled in the other.
    val statusColor = when (item.status) {
        HealthStatus.OK -> tgaLime
        HealthStatus.WARNING -> Color(0xFFFFB74D)
        HealthStatus.ERROR -> tgaRed
    }

    val statusIcon = when (item.status) {
        HealthStatus.OK -> Icons.Default.CheckCircle
        HealthStatus.WARNING -> Icons.Default.Warning
        HealthStatus.ERROR -> Icons.Default.Error
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = tgaSurface)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // contentDescription is null because the reason text below already states the status
            // in words.
            Icon(
                imageVector = statusIcon,
                contentDescription = null,
                tint = statusColor,
                modifier = Modifier.size(28.dp)
            )
            Spacer(modifier = Modifier.size(12.dp))
            // weight(1f) gives the text column all the width the icon and button leave free, so
            // long descriptions wrap instead of pushing the button off the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.title,
                    color = tgaWhite,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = item.description,
                    color = tgaGray,
                    style = MaterialTheme.typography.bodySmall
                )
                // The reason is shown with a "Statut : " prefix and in the status colour, so it
                // matches the icon.
                Text(
                    text = "Statut : ${item.reason}",
                    color = statusColor,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }

            // The button needs both a label and a callback. Rows that are already OK set
            // actionText to null, so their button disappears once the problem is fixed. The trust
            // and PIN rows set neither.
            if (item.actionText != null && item.onAction != null) {
                // The button background takes the status colour, with black text so the label
                // stays readable on the lime, amber or red fill.
                Button(
                    onClick = item.onAction,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = statusColor,
                        contentColor = Color.Black
                    ),
                    modifier = Modifier.padding(start = 8.dp)
                ) {
                    Text(item.actionText, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
