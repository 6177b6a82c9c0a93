package com.valtatia.annotations

/** Marks a node class that the client receives serialized. */
annotation class ValtatiaSerializer
