/*
 * Describes the deck tile for notifications, with id "notes" and a translated default title.
 */
package com.zenvonia.toodrive.deck

import com.zenvonia.toodrive.lang.tr

/** The notifications tile. */
data class NotificationsTileSpec(override val title: String = tr("Xabarlar")) : TileSpec {
    override val id = "notes"
}
