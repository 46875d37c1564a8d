/*
 * Splits a screen rectangle into a bottom dock strip and up to four tile rectangles. mode sorts
 * the area, measured in dp, by size and aspect ratio. arrange converts pixels with density, picks
 * a case from the mode, the tile count and solo, and hands the side tiles to column or row.
 * Nothing is kept between calls.
 */
package com.zenvonia.toodrive.deck

import android.graphics.Rect

/**
 * Pure tile arrangement. It consumes screen geometry and tile count, never resources or content.
 */
object DeckLayout {
    enum class Mode { COMPACT, ULTRAWIDE, WIDE, TALL }

    class Arrangement(
        val dock: Rect,
        val compact: Boolean,
        /** Tile rectangles; the first one is the main tile. */
        val tiles: List<Rect>
    )

    /**
     * Small screens are checked first, so 1000×300 dp is COMPACT despite its 3.3 aspect; 1280×600
     * (2.13) is ULTRAWIDE, 1000×600 (1.67) WIDE and 800×700 (1.14) TALL.
     */
    fun mode(widthDp: Float, heightDp: Float): Mode {
        val aspect = widthDp / heightDp
        return when {
            widthDp < 640f || heightDp < 320f -> Mode.COMPACT
            aspect >= 2.1f -> Mode.ULTRAWIDE
            aspect >= 1.25f -> Mode.WIDE
            else -> Mode.TALL
        }
    }

    /**
     * Carves the dock strip at the bottom of [area] first, then places the main tile in the rest.
     * A single tile, compact mode or [solo] gives one tile over the whole rest; otherwise up to two
     * more tiles (three in ultrawide mode) are placed beside or below the main one.
     */
    fun arrange(
        area: Rect,
        density: Float,
        count: Int,
        gap: Int,
        dockPx: Int,
        solo: Boolean
    ): Arrangement {
        val mode = mode(area.width() / density, area.height() / density)
        val compact = mode == Mode.COMPACT
        val dock = Rect(area.left, area.bottom - dockPx, area.right, area.bottom)
        val cards = Rect(area.left, area.top, area.right, dock.top - gap)
        // Tiles beyond the first; every case adds the main tile first, so tiles[0] is the main one
        // whenever the list is not empty.
        val activeCount = count - 1
        val tiles = ArrayList<Rect>()
        // Width of a 16:9 main tile at the full cards height; for example, 900 px gives 1600, so
        // the inset is 1024 and the gap 576.
        val playbackW = cards.height() * 16f / 9f
        val singleConsumerInset = playbackW * 0.64f
        val secondConsumerGap = playbackW * 0.36f

        when {
            count < 1 -> Unit
            activeCount == 0 || compact || solo -> tiles.add(Rect(cards))
            mode == Mode.ULTRAWIDE && activeCount >= 2 -> {
                // Worked example: width 2400 with cards height 900 gives a floor of (2400−1024)/2
                // = 688, which beats 24% (576) and stays under the 1152 cap. So wall is 688 and
                // the main tile ends near 1024.
                val wall = (cards.width() * 0.24f)
                    .coerceAtLeast((cards.width() - singleConsumerInset) / 2f)
                    .coerceAtMost(secondConsumerGap * 2f)
                // Two walls from the right: a middle tile, then a far-right column; count 3 puts
                // one tile in it, and count 4 or more puts two.
                val p2 = cards.right - (wall * 2f).toInt()
                val right = cards.right - wall.toInt()
                val half = gap / 2
                tiles.add(Rect(cards.left, cards.top, p2 - half, cards.bottom))
                tiles.add(Rect(p2 + half, cards.top, right - half, cards.bottom))
                tiles += column(Rect(right + half, cards.top, cards.right, cards.bottom),
                    consumers = (count - 2).coerceAtMost(2), gap)
            }
            mode == Mode.TALL -> {
                val playbackHeight = (cards.height() * 0.6f).toInt()
                val bottom = cards.top + playbackHeight
                val half = gap / 2
                tiles.add(Rect(cards.left, cards.top, cards.right, bottom - half))
                tiles += row(Rect(cards.left, bottom + half, cards.right, cards.bottom),
                    consumers = activeCount.coerceAtMost(2), gap)
            }
            else -> {
                val wall = (cards.width() * 0.36f)
                    .coerceAtLeast(cards.width() - singleConsumerInset)
                    .coerceAtMost(secondConsumerGap * 2f)
                    .toInt()
                val left = cards.right - wall
                val half = gap / 2
                tiles.add(Rect(cards.left, cards.top, left - half, cards.bottom))
                tiles += column(Rect(left + half, cards.top, cards.right, cards.bottom),
                    consumers = activeCount.coerceAtMost(2), gap)
            }
        }
        return Arrangement(dock, compact, tiles)
    }

    private fun column(area: Rect, consumers: Int, gap: Int): List<Rect> {
        // Integer division drops the remainder, so the last tile stretches to area.bottom. For
        // example, 101 px with gap 10 and two tiles gives heights of 45 and 46.
        val height = (area.height() - gap * (consumers - 1)) / consumers
        return List(consumers) { index ->
            val top = area.top + index * (height + gap)
            val bottom = if (index == consumers - 1) area.bottom else top + height
            Rect(area.left, top, area.right, bottom)
        }
    }

    private fun row(area: Rect, consumers: Int, gap: Int): List<Rect> {
        val width = (area.width() - gap * (consumers - 1)) / consumers
        return List(consumers) { index ->
            val left = area.left + index * (width + gap)
            val right = if (index == consumers - 1) area.right else left + width
            Rect(left, area.top, right, area.bottom)
        }
    }
}
