package com.galriren.momoassistant.tools.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaBackground
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaSurfaceElevated
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.repository.ToolHistoryRepository
import com.galriren.momoassistant.tools.calculator.CalculatorScreen
import com.galriren.momoassistant.tools.cash.CashBreakdownScreen
import com.galriren.momoassistant.tools.cash.CashCounterScreen
import com.galriren.momoassistant.tools.models.ToolOutput
import com.galriren.momoassistant.tools.registry.ToolModule
import com.galriren.momoassistant.tools.registry.ToolRegistry

/** Tools of [ToolRegistry] that have a screen. */
private val TOOLS_WITH_SCREEN = setOf(
    ToolRegistry.Calculator.id,
    ToolRegistry.CashCounter.id,
    ToolRegistry.CashBreakdown.id,
)

/**
 * Écran « Outils agent » : la liste des outils de [ToolRegistry] ; un outil choisi
 * s'ouvre à la place de la liste, et retour revient à la liste. Le « Utiliser » de la
 * calculatrice remonte le type choisi et le montant via [onNavigateToTransactionEntry].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AgentToolsScreen(
    toolHistoryRepository: ToolHistoryRepository,
    onNavigateToTransactionEntry: (TransactionType, ToolOutput) -> Unit,
    onBack: () -> Unit,
) {
    var selectedToolId by rememberSaveable { mutableStateOf<String?>(null) }
    val selectedTool = ToolRegistry.tools().firstOrNull { it.id == selectedToolId }
    val closeOrBack: () -> Unit = { if (selectedTool != null) selectedToolId = null else onBack() }
    BackHandler(enabled = selectedTool != null) { selectedToolId = null }

    Scaffold(
        containerColor = tgaBackground,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(selectedTool?.titleRes ?: R.string.agent_tools_title),
                        fontWeight = FontWeight.Bold,
                    )
                },
                navigationIcon = { IconButton(onClick = closeOrBack, content = `lambda-1`) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = tgaBackground,
                    titleContentColor = tgaWhite,
                ),
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            when (selectedTool?.id) {
                ToolRegistry.Calculator.id -> CalculatorScreen(
                    toolHistoryRepository = toolHistoryRepository,
                    onUseAmount = onNavigateToTransactionEntry,
                )
                ToolRegistry.CashCounter.id -> CashCounterScreen()
                ToolRegistry.CashBreakdown.id -> CashBreakdownScreen()
                else -> ToolList(onSelect = { selectedToolId = it.id })
            }
        }
    }
}

@Composable
private fun ToolList(onSelect: (ToolModule) -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.agent_tools_tagline), color = tgaWhite, style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.agent_tools_subtitle), color = tgaGray, style = MaterialTheme.typography.bodyMedium)
        Text(stringResource(R.string.agent_tools_select_tool), color = tgaGray, style = MaterialTheme.typography.labelLarge)
        ToolRegistry.tools().forEach { tool ->
            val hasScreen = tool.id in TOOLS_WITH_SCREEN
            Card(
                onClick = { onSelect(tool) },
                enabled = hasScreen,
                modifier = Modifier.fillMaxWidth(),
                shape = TgaShapes.cardMedium,
                colors = CardDefaults.cardColors(containerColor = tgaSurfaceElevated),
            ) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(tool.icon, contentDescription = null, tint = if (hasScreen) tgaLime else tgaGray)
                    Spacer(Modifier.width(12.dp))
                    Text(stringResource(tool.titleRes), color = if (hasScreen) tgaWhite else tgaGray)
                }
            }
        }
    }
}
