package com.zenvonia.toodrive.deck

import com.zenvonia.toodrive.lang.tr

/** Tile spec for the Home screen. */
data class HomeTileSpec(override val title: String = tr("Bosh sahifa")) : TileSpec { override val id = "home" }
