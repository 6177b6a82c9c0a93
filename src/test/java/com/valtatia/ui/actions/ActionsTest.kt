/*
 * Checks that each action composable calls back only for reports that match both its identifier
 * and its action type. Each test emits a report with a foreign identifier, one of the wrong type
 * with the right identifier, and one matching report, then expects exactly the matching value.
 */
package com.valtatia.ui.actions

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.valtatia.awaitUntil
import com.valtatia.runComposition
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals

class ActionsTest {
    private val observer = ValtatiaActionObserver()

    // Reports arrive in order: once the matching one is in, those before it were dropped.
    @Test
    fun sizeChangeActionCallsBackWithItsOwnReportsOnly() {
        val sizes = mutableListOf<Dp>()
        lateinit var action: SizeChangeAction
        runComposition(observer, { action = sizeChangeAction(key = "a") { sizes += it } }) {
            // The identifier differs from the action's, so this report must be ignored.
            observer.events.tryEmit(SizeChangeAction("sizeChange_b", size = 1f))
            // Right identifier but a range report, which a size action must not accept.
            observer.events.tryEmit(VisibleRangeChangeAction(action.identifier, first = 1, last = 2))
            // The matching report comes as a client sends it, in JSON.
            val json = """{"type":"${SizeChangeAction::class.qualifiedName}","identifier":"${action.identifier}","size":12.5}"""
            observer.events.tryEmit(Json.decodeFromString<ValtatiaAction>(json))
            awaitUntil { sizes.isNotEmpty() }
        }
        assertEquals(listOf(12.5.dp), sizes)
    }

    @Test
    fun visibleRangeChangeActionCallsBackWithItsOwnReportsOnly() {
        val ranges = mutableListOf<Pair<Int, Int>>()
        lateinit var action: VisibleRangeChangeAction
        runComposition(observer, { action = visibleRangeChangeAction { first, last -> ranges += first to last } }) {
            observer.events.tryEmit(VisibleRangeChangeAction("visibleRangeChange_other", first = 1, last = 2))
            observer.events.tryEmit(SizeChangeAction(action.identifier, size = 3f))
            observer.events.tryEmit(VisibleRangeChangeAction(action.identifier, first = 4, last = 9))
            awaitUntil { ranges.isNotEmpty() }
        }
        assertEquals(listOf(4 to 9), ranges)
    }
}
