/*
 * A tile spec with the fixed id "manage" and an overridable title that defaults to a tr string.
 */
package com.zenvonia.toodrive.deck

import com.zenvonia.toodrive.lang.tr

/** The settings shortcut that opens the management home. */
data class ManageTileSpec(
    override val title: String = tr("Sozlamalar"),
) : TileSpec {
    override val id = "manage"
}
