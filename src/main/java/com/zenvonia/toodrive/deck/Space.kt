/*
 * Spacing constants without a unit; callers decide how to scale them.
 */
package com.zenvonia.toodrive.deck

/** Shared spacing values. */
object Space {
    const val EDGE = 16f
    const val INSET = 16f
    const val GAP = 8f
}
