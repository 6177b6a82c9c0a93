/*
 * Serializable layout node holding a mutable item index, which the shared companion applier
 * overwrites in place.
 */
package com.valtatia.ui.widget

import com.valtatia.annotations.ValtatiaSerializer
import com.valtatia.ui.layout.LayoutNode
import com.valtatia.ui.layout.applier
import kotlinx.serialization.Serializable

@ValtatiaSerializer
@Serializable
class LazyColumnItemNode(var index: Int) : LayoutNode() {
    companion object {
        // Applies a new item index to the node.
        val setIndex = applier<LazyColumnItemNode, Int> {
            // Plain assignment with no range check, so any Int, including a negative one, is
            // stored as given.
            index = it
        }
    }
}
