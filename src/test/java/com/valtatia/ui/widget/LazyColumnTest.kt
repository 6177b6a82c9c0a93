/*
 * Checks the lazy list's composed window, its JSON form and how it reacts to range reports and a
 * shrinking item count.
 */
package com.valtatia.ui.widget

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import com.valtatia.awaitUntil
import com.valtatia.itemIndices
import com.valtatia.runComposition
import com.valtatia.ui.actions.ValtatiaActionObserver
import com.valtatia.ui.actions.VisibleRangeChangeAction
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals

class LazyColumnTest {
    @Test
    fun composesTheReportedWindowPlusOverscan() {
        val observer = ValtatiaActionObserver()
        // Read during composition, so writing it later recomposes the list once awaitUntil sends
        // apply notifications.
        var itemCount by mutableStateOf(1000)
        runComposition(observer, {
            LazyColumn(itemCount, estimatedItemHeight = 48.dp, scrollTo = LazyColumnScroll(7)) { }
        }) { root ->
            val list = root.children.single() as LazyColumnNode
            val identifier = list.onVisibleRangeChange.identifier
            // Before any report the list composes items 0..39.
            assertEquals((0..39).toList(), list.itemIndices())
            // Only constructor properties appear, estimatedItemHeight is a float, and the
            // identifier is built from the node's compositeKeyHash.
            assertEquals(
                """{"itemCount":1000,"estimatedItemHeight":48.0,""" +
                    """"onVisibleRangeChange":{"identifier":"visibleRangeChange_${list.compositeKeyHash}"},"scrollTo":{"index":7}}""",
                Json.encodeToString(list),
            )

            observer.events.tryEmit(VisibleRangeChangeAction(identifier, first = 500, last = 519))
            awaitUntil { list.itemIndices() == (480..539).toList() }

            // An inverted range is ignored, so the shrunk count trims the 480..539 window.
            observer.events.tryEmit(VisibleRangeChangeAction(identifier, first = 10, last = 5))
            itemCount = 500
            // Indices stop at 499 because the count is now 500.
            awaitUntil { list.itemIndices() == (480..499).toList() }
            // Confirms the new count also reached the node through its setter.
            assertEquals(500, list.itemCount)
        }
    }
}
