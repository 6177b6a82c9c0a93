/*
 * Describes the lazy list node that is serialized to the client, with typed setters for each field
 * and a float encoding for Dp. Only constructor properties are encoded, so the inherited children,
 * modifier and compositeKeyHash never reach the JSON.
 */
package com.valtatia.ui.widget

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.valtatia.annotations.ValtatiaSerializer
import com.valtatia.ui.actions.VisibleRangeChangeAction
import com.valtatia.ui.layout.LayoutNode
import com.valtatia.ui.layout.applier
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@ValtatiaSerializer
@Serializable
class LazyColumnNode(
    var itemCount: Int,
    @Serializable(with = DpSerializer::class) var estimatedItemHeight: Dp,
    var onVisibleRangeChange: VisibleRangeChangeAction,
    // Null while no scroll is pending.
    var scrollTo: LazyColumnScroll? = null,
) : LayoutNode() {
    companion object {
        val setItemCount = applier<LazyColumnNode, Int> { itemCount = it }
        val setEstimatedItemHeight = applier<LazyColumnNode, Dp> { estimatedItemHeight = it }
        val setOnVisibleRangeChange = applier<LazyColumnNode, VisibleRangeChangeAction> { onVisibleRangeChange = it }
        /**
         * With default Json settings, a null scrollTo equals its default and is left out of the
         * encoded object.
         */
        val setScrollTo = applier<LazyColumnNode, LazyColumnScroll?> { scrollTo = it }
    }
}

/** Asks the client to scroll the item at [index] into view. */
@Serializable
class LazyColumnScroll(val index: Int)

/** The receiver of each item's content. */
interface LazyColumnScope

/**
 * Carries no state, so one shared object can serve as the receiver for every item.
 */
internal object LazyColumnScopeInstance : LazyColumnScope

/** A [Dp] goes to the client as its float value. */
object DpSerializer : KSerializer<Dp> {
    override val descriptor = PrimitiveSerialDescriptor("Dp", PrimitiveKind.FLOAT)
    /**
     * For example, 48.dp is written as 48.0, as the list test expects.
     */
    override fun serialize(encoder: Encoder, value: Dp) = encoder.encodeFloat(value.value)
    override fun deserialize(decoder: Decoder) = decoder.decodeFloat().dp
}
