package com.valtatia.ui.composition

import androidx.compose.runtime.ComposableTargetMarker

/** Marks composables that emit Valtatia nodes. */
@ComposableTargetMarker(description = "Valtatia Composable")
annotation class ValtatiaComposable
