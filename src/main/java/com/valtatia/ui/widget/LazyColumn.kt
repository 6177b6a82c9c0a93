package com.valtatia.ui.widget

import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReusableComposeNode
import androidx.compose.runtime.currentCompositeKeyHashCode
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.valtatia.ui.actions.visibleRangeChangeAction
import com.valtatia.ui.composition.ValtatiaComposable
import com.valtatia.ui.layout.LayoutNode
import com.valtatia.ui.modifier.ValtatiaModifier
import kotlin.math.max
import kotlin.math.min

private const val InitialWindow = 20

/**
 * A vertically scrolling list that only composes items in (or near) the visible range,
 * so [itemCount] is decoupled from what's on screen. The host reports which index window
 * is visible, and only those items (plus [overscan]) are composed.
 *
 * [content] receives each item's index. [estimatedItemHeight] is handed to the node so it
 * can size the list before items are realized.
 *
 * Pass [scrollTo] to have the list scroll an item into view.
 */
@ValtatiaComposable
@Composable
fun LazyColumn(
	itemCount: Int,
	modifier: ValtatiaModifier = ValtatiaModifier,
	estimatedItemHeight: Dp = 32.dp,
	overscan: Int = 20,
	scrollTo: LazyColumnScroll? = null,
	content: @Composable LazyColumnScope.(index: Int) -> Unit,
) {
	// The window the client last reported realized (first, last inclusive). Defaults to
	// `InitialWindow` rows from the top, which is what gets composed before the host
	// reports the real one.
	var firstVisible by remember { mutableStateOf(0) }
	var lastVisible by remember { mutableStateOf(InitialWindow - 1) }

	// The same hash goes to the action and is set once on the node, so both identify this list.
	val nodeId = currentCompositeKeyHashCode
	// A stable callback: the handler closes over the state delegates, so it never changes.
	val report = remember {
		{ first: Int, last: Int ->
			// Ignore an empty/invalid range and keep composing the previous window.
			if (last >= first) {
				firstVisible = first
				lastVisible = last
			}
		}
	}
	val onVisibleRangeChange = visibleRangeChangeAction(nodeId, report)

	// Compose only the realized window plus an overscan so scrolling a little doesn't
	// briefly blank out before the next recompose lands.
	val from = max(0, firstVisible - overscan)
	// Worked example: first 0, last 19, overscan 20 gives from 0 and to min(itemCount - 1, 39).
	// With itemCount 0, to is -1, and after the count shrinks from can pass to; either way the
	// loop below composes nothing.
	val to = min(itemCount - 1, lastVisible + overscan)

	// The factory captures the count, height and action.
	val factory = remember(itemCount, estimatedItemHeight, onVisibleRangeChange) {
		{ LazyColumnNode(itemCount, estimatedItemHeight, onVisibleRangeChange) }
	}

	// The factory only runs when a node is created; later changes reach an existing node through
	// the setters in update.
	ReusableComposeNode<LazyColumnNode, Applier<Any>>(
		factory = factory,
		update = {
			set(modifier, LayoutNode.setModifier)
			init(nodeId, LayoutNode.setCompositeKeyHash)
			set(itemCount, LazyColumnNode.setItemCount)
			set(estimatedItemHeight, LazyColumnNode.setEstimatedItemHeight)
			set(onVisibleRangeChange, LazyColumnNode.setOnVisibleRangeChange)
			// A null slot means no scroll is pending.
			set(scrollTo, LazyColumnNode.setScrollTo)
		},
	) {
		// The range is inclusive at both ends, matching the reported first and last.
		for (index in from..to) {
			// Key by index so each item keeps its own state across window shifts.
			key(index) {
				LazyColumnItem(index) { content(LazyColumnScopeInstance, index) }
			}
		}
	}
}

@ValtatiaComposable
@Composable
private fun LazyColumnItem(index: Int, content: @Composable () -> Unit) {
	val nodeId = currentCompositeKeyHashCode
	// Remembered per index, so a new factory is built only when the index changes.
	val factory = remember(index) { { LazyColumnItemNode(index) } }
	ReusableComposeNode<LazyColumnItemNode, Applier<Any>>(
		factory = factory,
		update = {
			init(nodeId, LayoutNode.setCompositeKeyHash)
			set(index, LazyColumnItemNode.setIndex)
		},
		content = content,
	)
}
