/*
 * A tile spec with the fixed id "apps" and an overridable title that defaults to a tr string.
 */
package com.zenvonia.toodrive.deck

import com.zenvonia.toodrive.lang.tr

/** The launcher shortcut tile that opens the app panel. */
data class LauncherTileSpec(
    override val title: String = tr("Ilovalar"),
) : TileSpec {
    override val id = "apps"
}
