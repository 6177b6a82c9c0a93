/*
 * Builds a serializable size-change action keyed by an identifier, and collects matching events
 * from the action observer to pass each reported size to a callback as Dp. Collection runs in a
 * LaunchedEffect keyed on the same identifier as the returned action.
 */
package com.valtatia.ui.actions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentCompositeKeyHashCode
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.serialization.Serializable

@Composable
fun sizeChangeAction(
    key: Any? = null,
    onSizeChange: (Dp) -> Unit,
): SizeChangeAction {
    // Without an explicit key, the position in the composition identifies the action
    val actionId = "sizeChange_${key ?: currentCompositeKeyHashCode}"

    // The running collector reads the latest lambda, so a new onSizeChange does not restart
    // collection.
    val callback by rememberUpdatedState(onSizeChange)

    val actionObserver = LocalValtatiaActionObserver.current

    // A changed actionId cancels this collection and starts a new one.
    LaunchedEffect(actionId) {
        actionObserver.events
            .filterIsInstance<SizeChangeAction>()
            .filter { it.identifier == actionId }
            .collect {
                // The raw Float is read as dp, so 120f becomes 120.dp.
                callback(it.size.dp)
            }
    }

    // Keyed like the effect, so the returned action and its listener always share one identifier.
    return remember(actionId) {
        SizeChangeAction(identifier = actionId)
    }
}

/** The client's report of a size, in dp. */
@Serializable
class SizeChangeAction(override val identifier: String, val size: Float = 0f) : ValtatiaAction()
