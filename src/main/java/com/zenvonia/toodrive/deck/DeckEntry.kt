/*
 * Pairs a fixed tile spec with a pinned flag that can change later.
 */
package com.zenvonia.toodrive.deck

/** One tile in the deck and whether it is pinned. */
class DeckEntry(val spec: TileSpec, var pinned: Boolean)
