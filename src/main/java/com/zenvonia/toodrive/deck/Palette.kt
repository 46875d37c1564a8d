/*
 * Holds the deck's shared colours as ARGB ints, parsed once when the object is first used; the
 * widgets read them for canvas, card, text and accent drawing.
 */
package com.zenvonia.toodrive.deck

import android.graphics.Color

/** Slim terminal-palette for the deck: dark canvas, glass cards, one accent. */
object Palette {
    val bgTop = Color.parseColor("#0A0F1A")
    val bgBottom = Color.parseColor("#04060B")
    val card = Color.parseColor("#F2141922")          // nearly opaque glass card
    /**
     * Eight-digit strings are read by parseColor with alpha first, so these two are low-alpha
     * whites laid over the card.
     */
    val cardStroke = Color.parseColor("#22FFFFFF")
    val header = Color.parseColor("#14FFFFFF")        // slim header bar
    val text = Color.parseColor("#F2F5FA")
    val textDim = Color.parseColor("#8A94A6")
    val accent = Color.parseColor("#3DD6FF")
    val accent2 = Color.parseColor("#7C5CFF")
}
