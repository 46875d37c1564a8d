/*
 * Phone app tile spec whose id is the package name prefixed with "app:".
 */
package com.zenvonia.toodrive.deck

/** Telefon ilovasi tile'i; id paket bo'yicha, bitta paketga bitta tile. */
data class AppTileSpec(override val title: String, val appPackage: String) : TileSpec {
    override val id: String get() = "app:$appPackage"
}
