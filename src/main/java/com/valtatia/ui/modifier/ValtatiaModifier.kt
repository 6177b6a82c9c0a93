/*
 * Declares the node modifier type, whose companion doubles as the empty modifier.
 */
package com.valtatia.ui.modifier

/** The modifier a node carries; the companion is the empty one. */
interface ValtatiaModifier {
    companion object : ValtatiaModifier
}
