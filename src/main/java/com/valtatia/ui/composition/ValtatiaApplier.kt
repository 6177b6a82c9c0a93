/*
 * Applies composition changes to a LayoutNode tree by editing the children of the node the applier
 * currently points at.
 */
package com.valtatia.ui.composition

import androidx.compose.runtime.AbstractApplier
import com.valtatia.ui.layout.LayoutNode

/** Builds the [LayoutNode] tree under [root]; children are inserted bottom-up, once built. */
class ValtatiaApplier(root: LayoutNode) : AbstractApplier<LayoutNode>(root) {
    /**
     * Left empty because every node is added in insertBottomUp instead; inserting in both would
     * add each node twice.
     */
    override fun insertTopDown(index: Int, instance: LayoutNode) {}
    override fun insertBottomUp(index: Int, instance: LayoutNode) = current.children.add(index, instance)
    override fun remove(index: Int, count: Int) = current.children.remove(index, count)
    override fun move(from: Int, to: Int, count: Int) = current.children.move(from, to, count)
    override fun onClear() = root.children.clear()
}
