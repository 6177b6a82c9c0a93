/*
 * Links a client-side visible-range report to a Kotlin callback. The composable builds an
 * identifier, collects observer events carrying that identifier, and returns a remembered action
 * with the same identifier.
 */
package com.valtatia.ui.actions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentCompositeKeyHashCode
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.serialization.Serializable

@Composable
fun visibleRangeChangeAction(
    key: Any? = null,
    onVisibleRangeChange: (first: Int, last: Int) -> Unit,
): VisibleRangeChangeAction {
    // Without a key, the composite key hash ties the identifier to this call's position in
    // composition.
    val identifier = "visibleRangeChange_${key ?: currentCompositeKeyHashCode}"

    // The collector always calls the newest lambda without restarting the effect.
    val currentOnVisibleRangeChange by rememberUpdatedState(onVisibleRangeChange)
    val actionObserver = LocalValtatiaActionObserver.current

    // A changed identifier cancels the old collector and starts one for the new identifier.
    LaunchedEffect(identifier) {
        actionObserver.events
            .filterIsInstance<VisibleRangeChangeAction>()
            .filter { it.identifier == identifier }
            .collect { event ->
                currentOnVisibleRangeChange(event.first, event.last)
            }
    }

    // The same action object is returned across recompositions until the identifier changes.
    return remember(identifier) {
        VisibleRangeChangeAction(identifier = identifier)
    }
}

/** The client's report of the first and last visible index. */
@Serializable
class VisibleRangeChangeAction(
    override val identifier: String,
    val first: Int = 0,
    val last: Int = 0,
) : ValtatiaAction()
