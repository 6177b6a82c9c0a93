/*
 * Holds the base node tree and typed setters that update blocks use to write node fields.
 */
package com.valtatia.ui.layout

import com.valtatia.ui.modifier.ValtatiaModifier

/** Gives the setter that a node's update block hands to `set` and `init`. */
fun <N, V> applier(block: N.(V) -> Unit): N.(V) -> Unit = block

/** The base of every node the composition emits. */
open class LayoutNode {
    val children = mutableListOf<LayoutNode>()
    var modifier: ValtatiaModifier = ValtatiaModifier
    var compositeKeyHash = 0L

    companion object {
        /**
         * Kept in the companion so one setter instance is shared by every update rather than built
         * per call.
         */
        val setModifier = applier<LayoutNode, ValtatiaModifier> { modifier = it }
        val setCompositeKeyHash = applier<LayoutNode, Long> { compositeKeyHash = it }
    }
}
