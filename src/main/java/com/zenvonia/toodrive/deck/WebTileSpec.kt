/*
 * Website tile spec whose id is the url prefixed with "web:".
 */
package com.zenvonia.toodrive.deck

/** Sayt tile'i; id url bo'yicha. */
data class WebTileSpec(override val title: String, val url: String, val appPackage: String? = null) : TileSpec {
    override val id: String get() = "web:$url"
}
