/*
 * Runs a composition headlessly on the calling thread and drives it the way a client would.
 * runComposition composes the content, hands the root to a block, then tears everything down.
 * awaitUntil pumps snapshot notifications and yields so that recomposition and action collectors
 * can run. main emits reports and waits for the list window and the size to follow.
 */
package com.valtatia

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.unit.Dp
import com.valtatia.ui.actions.LocalValtatiaActionObserver
import com.valtatia.ui.actions.SizeChangeAction
import com.valtatia.ui.actions.ValtatiaActionObserver
import com.valtatia.ui.actions.VisibleRangeChangeAction
import com.valtatia.ui.actions.sizeChangeAction
import com.valtatia.ui.composition.ValtatiaApplier
import com.valtatia.ui.layout.LayoutNode
import com.valtatia.ui.widget.LazyColumn
import com.valtatia.ui.widget.LazyColumnItemNode
import com.valtatia.ui.widget.LazyColumnNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import kotlinx.serialization.json.Json

/** Composes [content] under a root node, with [observer] provided, while [block] runs. */
fun runComposition(
    observer: ValtatiaActionObserver,
    content: @Composable () -> Unit,
    block: suspend (root: LayoutNode) -> Unit,
) = runBlocking {
    // Nothing is drawn, so each frame is taken at once.
    val clock = object : MonotonicFrameClock {
        override suspend fun <R> withFrameNanos(onFrame: (Long) -> R) = onFrame(System.nanoTime())
    }
    // Effects start undispatched, so the actions collect before the client reports anything.
    val recomposer = Recomposer(coroutineContext + Dispatchers.Unconfined)
    // runRecomposeAndApplyChanges needs a frame clock in its context, so the clock is added to
    // this launch.
    launch(clock) { recomposer.runRecomposeAndApplyChanges() }
    val root = LayoutNode()
    val composition = Composition(ValtatiaApplier(root), recomposer)
    try {
        // setContent composes once before returning, so values captured during composition are set
        // before block runs.
        composition.setContent { CompositionLocalProvider(LocalValtatiaActionObserver provides observer, content) }
        block(root)
    } finally {
        composition.dispose()
        // Cancelling ends the recompose loop launched above; without it runBlocking would wait for
        // that loop forever.
        recomposer.cancel()
    }
}

/** Lets state changes reach the composition until [condition] holds. */
suspend fun awaitUntil(condition: () -> Boolean) = withTimeout(10_000) {
    while (!condition()) {
        // Writes made outside composition, such as a test changing a state, reach the recomposer
        // only after this call.
        Snapshot.sendApplyNotifications()
        yield()
    }
}

/**
 * Throws ClassCastException if any child is not a LazyColumnItemNode.
 */
fun LazyColumnNode.itemIndices() = children.map { (it as LazyColumnItemNode).index }

fun main() {
    val observer = ValtatiaActionObserver()
    lateinit var sizeAction: SizeChangeAction
    var size: Dp? = null
    runComposition(observer, {
        sizeAction = sizeChangeAction { size = it }
        LazyColumn(itemCount = 1000) { }
    }) { root ->
        val list = root.children.single() as LazyColumnNode
        fun window() = list.itemIndices().let { "${it.first()}..${it.last()}" }
        println(Json.encodeToString(list))
        println("window ${window()}")
        // The client's part: report with the identifiers it received.
        observer.events.tryEmit(VisibleRangeChangeAction(list.onVisibleRangeChange.identifier, first = 500, last = 519))
        observer.events.tryEmit(SizeChangeAction(sizeAction.identifier, size = 240f))
        // The awaited window 480..539 is the reported 500..519 widened by twenty items on each
        // side.
        awaitUntil { window() == "480..539" && size != null }
        println("window ${window()}, size $size")
    }
}
