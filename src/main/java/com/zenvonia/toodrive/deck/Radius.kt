/*
 * Corner-radius constants without a unit; callers decide how to scale them.
 */
package com.zenvonia.toodrive.deck

/** Corner radii shared across the deck. */
object Radius {
    const val CARD = 20f
    const val TILE = 28f
    const val INNER = 12f
}
