/*
 * Renders two Compose views of a version-policy result: a full-screen blocking page and a
 * dismissible banner. Both read title, message and buttonText from the same VersionPolicyResult
 * and open the same download page through an ACTION_VIEW intent built from the file-private
 * constant. The blocking page shows no dismiss control, while the banner hands dismissal back
 * through onDismiss. The caller decides which view to compose and whether the banner stays hidden.
 */
package com.galriren.momoassistant.presentation.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.core.theme.tgaBackground
import com.galriren.momoassistant.core.theme.tgaDark
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.runtime.platform.PlatformApiClient

/**
 * App 版本策略拦截页。
 * 使用 tgaBackground/tgaWhite/tgaGray 色系。
 */
@Composable
fun VersionPolicyBlockedScreen(
    result: PlatformApiClient.VersionPolicyResult,
) {
    // The context is read during composition because the click lambda runs outside composition,
    // where LocalContext cannot be read.
    val context = LocalContext.current
    // fillMaxSize plus centered arrangement puts the title, message and button in the middle of
    // the whole screen, covering whatever the caller would otherwise show.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(tgaBackground)
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = result.title,
            style = MaterialTheme.typography.headlineSmall,
            color = tgaWhite,
            textAlign = TextAlign.Center,
        )
        Text(
            text = result.message,
            modifier = Modifier.padding(top = 12.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = tgaGray,
            textAlign = TextAlign.Center,
        )
        // ACTION_VIEW with the parsed link lets the system choose an app, usually a browser, to
        // open the download page.
        Button(
            onClick = {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_PAGE_URL))
                )
            },
            modifier = Modifier.padding(top = 24.dp),
        ) {
            Text(result.buttonText)
        }
    }
}

/**
 * 软提示 Banner。
 * 使用 tgaLime 单个高亮色。
 */
@Composable
fun VersionPolicySoftBanner(
    result: PlatformApiClient.VersionPolicyResult,
    onDismiss: () -> Unit,
) {
    // Captured here for the same reason as in the blocking screen: the button's onClick cannot
    // read composition locals.
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(tgaLime)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // weight(1f) gives the text column only the width left after the button row is measured,
        // so a long message wraps instead of pushing the buttons off the banner.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = result.title,
                style = MaterialTheme.typography.labelLarge,
                color = tgaDark,
            )
            Text(
                text = result.message,
                style = MaterialTheme.typography.bodySmall,
                color = tgaDark,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Button(
                onClick = {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_PAGE_URL))
                    )
                }
            ) {
                Text(result.buttonText)
            }
            // The banner keeps no hidden state of its own, so it stays visible until the caller
            // stops composing it in response to onDismiss.
            IconButton(onClick = onDismiss) {
            }
        }
    }
}

/**
 * Both screens use this one constant, so the target of both buttons is changed in a single place.
 */
private const val DOWNLOAD_PAGE_URL = "https://www.download-site.example/download"
