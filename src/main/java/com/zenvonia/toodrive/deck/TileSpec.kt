/*
 * Contract for a tile: a read-only string id and a display title.
 */
package com.zenvonia.toodrive.deck

/** Identity and title of a tile. */
interface TileSpec {
    val id: String
    val title: String
}
