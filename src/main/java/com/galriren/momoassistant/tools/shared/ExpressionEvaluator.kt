package com.galriren.momoassistant.tools.shared

/**
 * ExpressionEvaluator — évaluateur d'expressions arithmétiques PUR, sans
 * dépendance Android (aucun import de `android.*`).
 *
 * Grammaire supportée :
 * - Nombres entiers ou décimaux (`123`, `45.6`).
 * - Opérateurs : `+`, `-` (binaires et unaire préfixe), `*`, `/`, et `%`
 *   postfixé (pourcentage).
 * - Parenthèses `(` `)`.
 * - Le caractère `'` est ignoré (séparateur de milliers, ex: `1'024`).
 * - La virgule `,` est ignorée (séparateur de milliers, ex: `1,024`).
 * - Priorité des opérateurs : parenthèses, `-` unaire et `%` postfixé >
 *   `*`/`/` > `+`/`-` binaires.
 *
 * `evaluate` renvoie [Result.Error] pour toute saisie malformée, expression
 * vide ou division par zéro.
 */
object ExpressionEvaluator {

    sealed class Result {
        data class Success(val value: Double) : Result()
        data object Error : Result()
    }

    /**
     * Évalue [expression] et renvoie le résultat, ou [Result.Error] en cas de
     * saisie malformée, division par zéro ou expression vide.
     */
    fun evaluate(expression: String): Result {
        // Normalisation : `×`/`÷` (symboles affichés par l'interface) sont
        // convertis en `*`/`/`, `'` et `,` (séparateurs de milliers) sont
        // supprimés, les espaces sont retirés.
        val normalized = expression
            .replace('×', '*')
            .replace('÷', '/')
            .replace("'", "")
            .replace(",", "")
            .replace(',', '.')
            .filterNot { it.isWhitespace() }

        // Input made only of spaces, quotes or commas becomes empty here.
        if (normalized.isBlank()) return Result.Error

        return try {
            val tokens = tokenize(normalized)
            val parser = Parser(tokens)
            val result = parser.parseExpression()
            // Catches leftovers such as 2(3), because no implicit multiplication exists and
            // parsing stops after 2, or 5%% where only one '%' binds.
            if (parser.isAtEnd().not()) {
                // Un token imprévu subsiste après une expression pourtant valide
                // (ex: `5)` non apparié) : saisie considérée malformée.
                Result.Error
            } else {
                Result.Success(result)
            }
        } catch (_: ArithmeticException) {
            // Division par zéro.
            Result.Error
        } catch (_: IllegalStateException) {
            // Problème de syntaxe (token inattendu, parenthèse non fermée,
            // opérande manquant, caractère inconnu).
            Result.Error
        } catch (_: NumberFormatException) {
            Result.Error
        }
    }

    // ------------------------------------------------------------------
    // Tokenizer
    // ------------------------------------------------------------------

    private sealed class Token {
        data class Number(val value: Double) : Token()
        data class Op(val symbol: Char) : Token()
        data object LParen : Token()
        data object RParen : Token()
    }

    private fun tokenize(input: String): List<Token> {
        val tokens = mutableListOf<Token>()
        var i = 0
        while (i < input.length) {
            val c = input[i]
            when {
                c.isDigit() || c == '.' -> {
                    val start = i
                    while (i < input.length && (input[i].isDigit() || input[i] == '.')) {
                        i++
                    }
                    // Peut lever NumberFormatException (ex: ".." ou "1.2.3")
                    // — intentionnel, évalué en Error par l'appelant.
                    val number = input.substring(start, i).toDouble()
                    tokens.add(Token.Number(number))
                }
                c == '(' -> {
                    tokens.add(Token.LParen)
                    i++
                }
                c == ')' -> {
                    tokens.add(Token.RParen)
                    i++
                }
                c in "+-*/%" -> {
                    tokens.add(Token.Op(c))
                    i++
                }
                else -> {
                    // Caractère inconnu → erreur de syntaxe.
                    error("Caractère inattendu : $c")
                }
            }
        }
        return tokens
    }

    // ------------------------------------------------------------------
    // Parser descendant récursif (une méthode par niveau de priorité).
    // ------------------------------------------------------------------

    private class Parser(private val tokens: List<Token>) {
        private var pos = 0

        fun isAtEnd(): Boolean = pos >= tokens.size

        // expression := term (('+' | '-') term)*
        //
        // Comportement façon calculatrice de bureau : un terme suivant
        // réduit à un pourcentage nu (`nombre %`, voir [isBarePercentTermAhead])
        // est compris comme une part du montant courant (`base` ici), et non
        // comme le seul opérande divisé par 100 (ex. `100 + 15 % = 115`,
        // pas `100.15`).
        //
        // Dans tous les autres cas (ex. `100 + 10 % * 2`), le terme est lu
        // normalement par [parseTerm], où `%` divise son facteur par 100.
        fun parseExpression(): Double {
            // Holds the total of every term read so far, which a following bare percent is
            // computed from.
            var base = parseTerm()
            while (isAtEnd().not() && tokens[pos] is Token.Op
                && (tokens[pos] as Token.Op).symbol in "+-"
            ) {
                val op = (tokens[pos] as Token.Op).symbol
                pos++
                val rhs = if (isBarePercentTermAhead()) {
                    val percent = (tokens[pos] as Token.Number).value
                    // Safe because isBarePercentTermAhead has just checked that a Number and a '%'
                    // sit at pos and pos + 1.
                    pos += 2 // consomme le nombre ET le '%' qui suit
                    // A bare percent is taken as a share of the running total, so 200 - 10 % - 10
                    // % gives 200 - 20 = 180, then 180 - 18 = 162.
                    percent / 100.0 * base
                } else {
                    parseTerm()
                }
                base = if (op == '+') base + rhs else base - rhs
            }
            return base
        }

        /** True si le prochain terme est un nombre suivi d'un `%` nu (non
         *  suivi d'un `*`, `/` ou `%`) — `pos` pointe sur le NOMBRE quand
         *  cette fonction est appelée. */
        private fun isBarePercentTermAhead(): Boolean {
            // Only a literal number qualifies. In 100 + -15 % the '-' sends the term to parseTerm,
            // giving 100 + (-0.15) = 99.85. The first term never gets this treatment, so 15 % +
            // 100 = 100.15.
            if (pos + 1 >= tokens.size || tokens[pos] !is Token.Number) return false
            if ((tokens[pos + 1] as? Token.Op)?.symbol != '%') return false
            val afterPercent = tokens.getOrNull(pos + 2)
            // Nothing after the '%', a ')' or a binary '+'/'-' still counts as bare, so (50 + 10
            // %) gives 55, while 100 + 10 % * 2 gives 100.2.
            return !(afterPercent is Token.Op && afterPercent.symbol in "*/%")
        }

        // term := postfixFactor (('*' | '/') postfixFactor)*
        //
        // Le `%` postfixé se lie à son facteur avant `*` et `/` : `(2+3)%`
        // applique le % à toute l'expression entre parenthèses (= 0,05),
        // tandis que `10 % * 2` se lit `(10%) * 2` = 0,2.
        private fun parseTerm(): Double {
            var left = parsePostfixFactor()
            while (isAtEnd().not() && tokens[pos] is Token.Op
                && (tokens[pos] as Token.Op).symbol in "*/"
            ) {
                val op = (tokens[pos] as Token.Op).symbol
                pos++
                val right = parsePostfixFactor()
                left = if (op == '*') {
                    left * right
                } else {
                    // Double division would yield Infinity or NaN instead of failing, so zero is
                    // rejected explicitly; -0.0 also matches. evaluate turns the exception into
                    // Error.
                    if (right == 0.0) throw ArithmeticException("Division par zéro")
                    left / right
                }
            }
            return left
        }

        // postfixFactor := factor '%'?
        private fun parsePostfixFactor(): Double {
            var value = parseFactor()
            if (isAtEnd().not() && tokens[pos] is Token.Op
                && (tokens[pos] as Token.Op).symbol == '%'
            ) {
                pos++
                value /= 100.0
            }
            return value
        }

        // factor := NUMBER | '-' factor | '(' expression ')'
        private fun parseFactor(): Double {
            if (isAtEnd()) error("Expression incomplète")
            val token = tokens[pos]
            return when (token) {
                is Token.Number -> {
                    pos++
                    token.value
                }
                is Token.Op -> {
                    // Le seul opérateur qui peut commencer un facteur ici est
                    // le `-` unaire préfixe (`+` unaire n'existe pas).
                    if (token.symbol == '-') {
                        pos++
                        -parseFactor()
                    } else {
                        // A leading '+', '*', '/' or '%', as in *5 or +5, ends up here.
                        error("Opérateur inattendu")
                    }
                }
                Token.LParen -> {
                    pos++
                    val inner = parseExpression()
                    // Also reached when the input ends right after an opening group, as in (2+3.
                    if (isAtEnd() || tokens[pos] != Token.RParen) {
                        error("Parenthèse fermante manquante")
                    }
                    pos++
                    inner
                }
                Token.RParen -> error("Parenthèse inattendue")
            }
        }
    }
}
