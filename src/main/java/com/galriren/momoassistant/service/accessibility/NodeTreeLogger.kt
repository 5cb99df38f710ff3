/*
 * Writes the accessibility tree to Logcat at debug level. `dump` wraps the output in start and end
 * markers, and `dumpNode` walks the tree depth-first, logging one indented line per node.
 */
package com.galriren.momoassistant.service.accessibility

import android.util.Log
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Utilitaire de DEBUG : dumpe l'arbre d'accessibilité dans Logcat sous le tag
 * "TgaNodeTree".
 *
 * Les champs sensibles (texte d'un champ password) sont masqués.
 */
object NodeTreeLogger {

    private const val TAG = "TgaNodeTree"
    private const val MAX_DEPTH = 12

    fun dump(root: AccessibilityNodeInfo?, reason: String) {
        if (root == null) {
            Log.d(TAG, "dump($reason) : root null")
            return
        }
        Log.d(TAG, "=== dump($reason) ===")
        dumpNode(root, 0)
        Log.d(TAG, "=== fin dump($reason) ===")
    }

    private fun dumpNode(node: AccessibilityNodeInfo, depth: Int) {
        // Root is depth 0, so at most 13 levels are logged, and deeper subtrees are cut off.
        if (depth > MAX_DEPTH) return

        val indent = "  ".repeat(depth)
        // Password text is replaced by a fixed marker, but the description is still logged as is.
        val text = if (node.isPassword) "<masqu\u00e9:password>" else node.text?.toString()
        val desc = node.contentDescription?.toString()
        val viewId = node.viewIdResourceName
        val className = node.className

        Log.d(
            TAG,
            "$indent class=$className clickable=${node.isClickable} " +
                "text=\"$text\" desc=\"$desc\" viewId=$viewId"
        )

        for (i in 0 until node.childCount) {
            // A null child is skipped.
            node.getChild(i)?.let { dumpNode(it, depth + 1) }
        }
    }
}
