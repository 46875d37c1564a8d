/*
 * Describes the clock tile: every instance shares the id "clock", and the title defaults to
 * "Cockpit".
 */
package com.zenvonia.toodrive.deck

/** Плитка с часами. */
data class ClockTileSpec(override val title: String = "Cockpit") : TileSpec {
    override val id = "clock"
}
