package com.galriren.momoassistant.tools.calculator

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galriren.momoassistant.domain.model.ToolHistoryEntry
import com.galriren.momoassistant.domain.repository.ToolHistoryRepository
import com.galriren.momoassistant.tools.registry.ToolRegistry
import com.galriren.momoassistant.tools.shared.ExpressionEvaluator

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlin.math.sqrt

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * ViewModel du Momo Calculator.
 *
 * Gère l'état de la calculatrice via [MutableStateFlow], applique le formatage Swiss (thousands `'`),
 * et sauvegarde les calculs dans l'historique via [ToolHistoryRepository].
 *
 * Logique de calcul :
 * - [ExpressionEvaluator.evaluate] parse et calcule l'expression.
 * - Les affichages sont live-format : les entiers longs reçoivent des apostrophes `'` tous les 3 chiffres.
 * - Gestion du pourcentage : en cas d'addition/soustraction, calcule le pourcentage comme % de la base.
 * - Mémoire : mémorise la valeur ; [CalculatorUiState.hasMemory] passe à vrai après M+ / M-.
 * - Grand Total : accumule les résultats du calcul (remis à zéro uniquement par AC).
 *
 * Persistance :
 * - Les résultats (Égal) sont sauvegardés dans [toolHistoryRepository] en tant que [ToolHistoryEntry].
 */
class CalculatorViewModel(
    private val toolHistoryRepository: ToolHistoryRepository
) : ViewModel() {

    /**
     * Handlers read and write this flow directly, so they work even when nobody collects uiState.
     */
    private val _uiState = MutableStateFlow(CalculatorUiState())

    /**
     * État UI exposé à la vue.
     *
     * Combine en temps réel :
     * - L'état local des opérations (expression, résultat, mémoire).
     * - L'historique de la calculatrice issu de [toolHistoryRepository].
     *
     * L'écoute persiste 5 secondes après le dernier abonné (WhileSubscribed).
     */
    val uiState: StateFlow<CalculatorUiState> = combine(
        _uiState,
        toolHistoryRepository.getByTool(ToolRegistry.Calculator.id)
    ) { localState, history ->
        localState.copy(history = history)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        initialValue = CalculatorUiState()
    )

    /**
     * Retourne l'expression courante telle que saisie (avec son formatage).
     */
    private fun currentExpression(): String = _uiState.value.expression

    /**
     * Calcule le "aperçu en direct" du résultat pendant la frappe.
     *
     * Fonctionnement :
     * - Si l'expression est vide → affiche `"0"`.
     * - Si l'expression est invalide → affiche le résultat de l'expression sans son dernier caractère, si elle est valide.
     * - Sinon → affiche `"Erreur"`.
     *
     * Appelée à chaque mise à jour du `expression` buffer (après concaténation d'un chiffre, etc.).
     * Le résultat vit dans [CalculatorUiState.result].
     */
    private fun recomputeLiveResult() {
        val expr = currentExpression()
        if (expr.isBlank()) {
            _uiState.update { it.copy(result = "0") }
            return
        }
        // The evaluator receives the displayed text, apostrophes included.
        when (val live = ExpressionEvaluator.evaluate(expr)) {
            is ExpressionEvaluator.Result.Success -> _uiState.update {
                it.copy(result = formatResult(live.value))
            }

            is ExpressionEvaluator.Result.Error -> {
                // L'expression est invalide (ex: "5+") : tenter d'évaluer l'expression sans le dernier caractère
                // pour fournir un aperçu permissif au lieu d'afficher "Erreur" brutalement.
                if (expr.length > 1) {
                    // Only one trailing character is dropped: "12+" previews 12, but "12+×" still
                    // shows "Erreur".
                    val stripped = expr.dropLast(1)
                    when (val strippedLive = ExpressionEvaluator.evaluate(stripped)) {
                        is ExpressionEvaluator.Result.Success -> {
                            _uiState.update { it.copy(result = formatResult(strippedLive.value)) }
                            return
                        }
                        is ExpressionEvaluator.Result.Error -> {
                            // fallback to error display
                        }
                    }
                }
                _uiState.update { it.copy(result = "Erreur") }
            }
        }
    }

    fun onDigit(digit: String) {
        // Si un premier opérande a été validé (par =), remplacer le résultat
        val newExp = if (_uiState.value.completedFirstOperand != null) {
            digit  // Remplacer le résultat validé par le chiffre saisi
        } else {
            currentExpression() + digit
        }
        updateExpression(newExp, resetFirstOperand = true)
    }

    fun onOperator(symbol: String) {
        val expr = _uiState.value.expression
        val hasPercentage = expr.endsWith("%")
        
        // CAS 1 : expression se termine par % + opérateur d'addition/soustraction
        if (hasPercentage && symbol in listOf("+", "-")) {
            if (expr.contains("×") || expr.contains("÷") || expr.contains("*") || expr.contains("/")) {
                val firstOp = extractFirstOperand(expr)
                val pctValue = currentResultValue()
                
                if (firstOp != null && pctValue != null) {
                    val newExp = formatResult(firstOp) + symbol + formatResult(pctValue)
                    updateExpression(newExp, resetFirstOperand = true)
                    return
                }
            }
        }
        
        // CAS 2 : opérateur après =
        if (_uiState.value.completedFirstOperand != null) {
            // Continues from the displayed result, which can be "Erreur".
            val firstOp = _uiState.value.result
            updateExpression(firstOp + symbol, resetFirstOperand = true)
            return
        }

        // CAS 3 : % ajouté tel quel à l'expression
        if (symbol == "%") {
            updateExpression(expr + symbol, resetFirstOperand = true)
            return
        }

        // CAS 4 : calcul normal - évaluer l'expression actuelle
        val result = ExpressionEvaluator.evaluate(expr)
        
        if (result is ExpressionEvaluator.Result.Success) {
            val formattedResult = formatResult(result.value)
            updateExpression(formattedResult + symbol, resetFirstOperand = true)
        } else {
            // Expression invalide : remplacer l'opérateur existant si nécessaire
            if (expr.isNotEmpty() && expr.last() in listOf('+', '-', '×', '÷')) {
                updateExpression(expr.dropLast(1) + symbol, resetFirstOperand = true)
            } else {
                updateExpression(expr + symbol, resetFirstOperand = true)
            }
        }
    }

    fun onBackspace() {
        // Works on the grouped text and regroups afterwards: "1'234" loses its 4 and becomes
        // "123".
        updateExpression(_uiState.value.expression.dropLast(1), resetFirstOperand = true)
    }

    fun onClear(isAllClear: Boolean = false) {
        _uiState.update {
            it.copy(
                expression = "",
                result = "0",
                completedFirstOperand = null,
                grandTotal = if (isAllClear) 0.0 else it.grandTotal
            )
        }
    }

    fun onEquals() {
        val expr = currentExpression()
        if (expr.isBlank()) return

        when (val evalResult = ExpressionEvaluator.evaluate(expr)) {
            is ExpressionEvaluator.Result.Success -> {
                val finalResult = formatResult(evalResult.value)
                _uiState.update {
                    it.copy(
                        expression = finalResult,
                        result = finalResult,
                        grandTotal = it.grandTotal + evalResult.value,
                        completedFirstOperand = extractFirstOperand(finalResult),
                    )
                }

                // Sauvegarder dans l'historique (asynchrone)
                viewModelScope.launch {
                    val entry = ToolHistoryEntry(
                        toolId = ToolRegistry.Calculator.id,
                        summary = expr,
                        result = finalResult,
                        currencyCode = _uiState.value.currencyCode,
                        createdAt = System.currentTimeMillis(),
                    )
                    toolHistoryRepository.insert(entry)
                }
            }

            is ExpressionEvaluator.Result.Error -> {
                _uiState.update {
                    it.copy(
                        result = "Erreur"
                    )
                }
            }
        }
    }

    /**
     * Extrait le premier nombre d'une expression formatée.
     * Exemple : "725'710.20" → 725710.20
     */
    private fun extractFirstOperand(formattedResult: String): Double? {
        // Anchored at the start, so "-5+3" yields -5. Both grouping characters are stripped before
        // parsing.
        val numStr = Regex("^-?[0-9,']+(\\.\\d+)?").find(formattedResult)?.value
        return numStr?.replace("'", "")?.replace(",", "")?.toDoubleOrNull()
    }

    fun onMemoryAdd() {
        // "Erreur" and other non-numeric results parse to null, and memory is left untouched.
        val currentValue = currentResultValue() ?: return
        _uiState.update { it.copy(memory = it.memory + currentValue, hasMemory = true) }
    }

    fun onMemorySubtract() {
        val currentValue = currentResultValue() ?: return
        _uiState.update { it.copy(memory = it.memory - currentValue, hasMemory = true) }
    }

    fun onMemoryRecall() {
        // hasMemory is tracked apart from the value: after M+ 5 then M- 5, memory is 0 but recall
        // still works.
        if (!_uiState.value.hasMemory) return
        val memValue = _uiState.value.memory
        updateExpression(
            newExpr = (if (_uiState.value.completedFirstOperand != null) "" else _uiState.value.expression) + formatResult(memValue),
            resetFirstOperand = true,
        )
    }

    fun onMemoryClear() {
        _uiState.update { it.copy(memory = 0.0, hasMemory = false) }
    }

    fun onGrandTotalRecall() {
        val total = _uiState.value.grandTotal
        updateExpression(
            newExpr = (if (_uiState.value.completedFirstOperand != null) "" else _uiState.value.expression) + formatResult(total),
            resetFirstOperand = true,
        )
    }

    fun onSquareRoot() {
        val root = currentResultValue() ?: return
        if (root < 0.0) {
            // Only the result shows the error; the expression stays as it was.
            _uiState.update { it.copy(result = "Erreur", completedFirstOperand = null) }
            return
        }
        updateExpression(formatResult(sqrt(root)), resetFirstOperand = true)
    }

    fun onToggleSign() {
        val current = currentResultValue() ?: return
        // Replaces the whole expression with the negated live result: "2+3" becomes "-5".
        updateExpression(formatResult(-current), resetFirstOperand = true)
    }

    fun onCurrencyChanged(code: String) {
        _uiState.update { it.copy(currencyCode = code, showCurrencyMenu = false) }
    }

    fun onToggleCurrencyMenu(show: Boolean) {
        _uiState.update { it.copy(showCurrencyMenu = show) }
    }

    fun onToggleHistory(show: Boolean) {
        _uiState.update { it.copy(showHistory = show) }
    }

    fun onReuseHistoryEntry(entry: ToolHistoryEntry) {
        // Loads the saved expression, not its result, so it can be edited.
        updateExpression(entry.summary, resetFirstOperand = true)
        _uiState.update { it.copy(showHistory = false) }
    }

    fun onShowUseAmountSheet(show: Boolean) {
        _uiState.update { it.copy(showUseAmountSheet = show) }
    }

    fun shareText(): String = "${currentExpression()} = ${_uiState.value.result}"

    fun currentResultValue(): Double? {
        val raw = _uiState.value.result
            .replace("'", "")
            .replace(",", "")
        // Returns null for "Erreur".
        return raw.toDoubleOrNull()
    }

    private fun formatResult(value: Double): String {
        // NaN and infinite values never reach the formatter.
        if (value.isNaN() || value.isInfinite()) return "Erreur"
        val symbols = DecimalFormatSymbols(Locale.US).apply { groupingSeparator = '\'' }
        // Locale.US keeps "." as the decimal point. At most six decimals, no trailing zeros:
        // 1234.5 gives "1'234.5".
        val formatter = DecimalFormat("#,##0.######", symbols)
        return formatter.format(value)
    }

    private fun updateExpression(newExpr: String, resetFirstOperand: Boolean = true) {
        // Strips old grouping so every call regroups from plain digits.
        val sanitized = newExpr
            .replace("'", "")
            .replace(",", "")

        val symbols = DecimalFormatSymbols(Locale.US).apply { groupingSeparator = '\'' }
        val formatter = DecimalFormat("#,###", symbols)

        // Only the integer part is regrouped; decimals stay as typed: "1234567.5+89" gives
        // "1'234'567.5+89". A trailing "." survives because the pattern needs a digit after it.
        val formattedExpr = sanitized.replace(Regex("-?\\d+(?:\\.\\d+)?")) { matchResult ->
            val raw = matchResult.value
            val parts = raw.split(".")
            val integerPart = parts[0]
            val isNegative = integerPart.startsWith("-")
            // Digit runs beyond the Long range fail to parse and are kept as typed.
            val number = integerPart.replace("-", "").toLongOrNull()
            if (number == null) {
                raw
            } else {
                val formattedInt = (if (isNegative) "-" else "") + formatter.format(number)
                if (parts.size > 1) formattedInt + "." + parts[1] else formattedInt
            }
        }

        _uiState.update { 
            it.copy(
                expression = formattedExpr,
                completedFirstOperand = if (resetFirstOperand) null else it.completedFirstOperand
            )
        }
        // Every expression change refreshes the live preview.
        recomputeLiveResult()
    }
}
