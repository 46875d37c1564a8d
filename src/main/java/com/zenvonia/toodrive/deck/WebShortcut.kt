package com.zenvonia.toodrive.deck

/** Veb xizmat yorlig'i. [appPackage] — xizmatning mobil ilovasi (ixtiyoriy). */
data class WebShortcut(
    val title: String, val url: String, val color: Int, val appPackage: String? = null)
