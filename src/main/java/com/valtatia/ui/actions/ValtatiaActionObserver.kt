/*
 * Defines the reports a client sends back and a shared flow that fans them out to the composables.
 * The flow has no replay, so a report emitted while nobody collects is lost, and collectors must
 * be running first.
 */
package com.valtatia.ui.actions

import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.serialization.Serializable

/** An action the client reports back; [identifier] names the composable it is for. */
@Serializable
sealed class ValtatiaAction {
    abstract val identifier: String
}

/** Carries the client's reports to the action composables. */
class ValtatiaActionObserver {
    // Unbounded, so tryEmit never waits on a slow collector.
    val events = MutableSharedFlow<ValtatiaAction>(extraBufferCapacity = Channel.UNLIMITED)
}

/** Provided by whoever runs the composition. */
val LocalValtatiaActionObserver = staticCompositionLocalOf<ValtatiaActionObserver> {
    error("No ValtatiaActionObserver provided")
}
