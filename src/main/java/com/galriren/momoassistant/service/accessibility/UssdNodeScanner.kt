/*
 * Depth-first, pre-order search of accessibility node trees, where every match decision comes from
 * DialerNodeMatcher. Each public lookup passes a different predicate to findFirst and returns the
 * first matching node in tree order, or null.
 */
package com.galriren.momoassistant.service.accessibility

import android.view.accessibility.AccessibilityNodeInfo

/** Searches USSD dialog node trees for input fields and buttons. */
class UssdNodeScanner(
    private val nodeMatcher: DialerNodeMatcher
) {
    fun findInputField(root: AccessibilityNodeInfo): AccessibilityNodeInfo? {
        return findFirst(root) { nodeMatcher.isInputField(it) }
    }

    /**
     * A primary dial action anywhere in the tree beats any send or confirm button, because the
     * second full scan runs only when the first finds nothing.
     */
    fun findButton(root: AccessibilityNodeInfo): AccessibilityNodeInfo? {
        return findFirst(root) { nodeMatcher.isPrimaryDialAction(it) }
            ?: findFirst(root) { nodeMatcher.isSendButton(it) || nodeMatcher.isConfirmButton(it) }
    }

    /**
     * Only clickable nodes qualify; the match is a case-insensitive substring of either the text
     * or the content description.
     */
    fun findClickableContaining(root: AccessibilityNodeInfo, text: String): AccessibilityNodeInfo? {
        return findFirst(root) { node ->
            node.isClickable &&
                (node.text?.contains(text, ignoreCase = true) == true ||
                    node.contentDescription?.contains(text, ignoreCase = true) == true)
        }
    }

    /**
     * The node is tested before its children, and null children are skipped.
     */
    private fun findFirst(
        node: AccessibilityNodeInfo,
        predicate: (AccessibilityNodeInfo) -> Boolean
    ): AccessibilityNodeInfo? {
        if (predicate(node)) return node
        for (i in 0 until node.childCount) {
            val child = node.getChild(i) ?: continue
            findFirst(child, predicate)?.let { return it }
        }
        return null
    }
}
