package com.zenvonia.toodrive.deck

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.notify.Note
import com.zenvonia.toodrive.notify.NotifyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.zenvonia.toodrive.descendants

@RunWith(RobolectricTestRunner::class)
class DeckViewTest {
    private lateinit var activity: Activity
    private lateinit var deck: DeckView

    @Before
    fun open() {
        DeckStore.reload()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Prefs.setGuideSeen(activity)
        deck = DeckView(activity)
        activity.setContentView(deck)
        settle()
    }

    private fun settle() {
        shadowOf(Looper.getMainLooper()).idle()
        val exact = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        deck.measure(exact(1920), exact(1080))
        deck.layout(0, 0, 1920, 1080)
    }

    private fun tiles() = (0 until deck.childCount).map(deck::getChildAt).filterIsInstance<TileView>()
    private fun main() = tiles().single { it.main }
    private fun tile(id: String) = tiles().single { it.spec.id == id }

    /** Clicks the dock slot that shows the tile's icon. */
    private fun pick(tile: TileView) {
        val dock = tiles().let { (0 until deck.childCount).map(deck::getChildAt).single { it is DockView } }
        descendants(dock).filterIsInstance<ImageView>().single { it.drawable === tile.icon }.let { (it.parent as View).performClick() }
        settle()
    }

    @Test
    fun opensWithStoreEntriesAsTilesAndHomeAsMain() {
        assertEquals(DeckStore.entries(activity).map { it.spec.id }.sorted(), tiles().map { it.spec.id }.sorted())
        assertTrue(main().spec is HomeTileSpec)
    }

    @Test
    fun pickingADockEntryPromotesItAndPickingTheMainAgainZooms() {
        val maps = tile("web:https://yandex.com/maps/")
        pick(maps)
        assertTrue(maps.main)
        val slotWidth = maps.width
        pick(maps)
        assertTrue(maps.width > slotWidth)
        pick(maps)
        assertEquals(slotWidth, maps.width)
    }

    @Test
    fun cycleWalksDockOrder() {
        val order = DeckStore.entries(activity).map { it.spec.id }
        deck.cycle()
        assertEquals(order[1], main().spec.id)
        repeat(order.size - 1) { deck.cycle() }
        assertEquals(order[0], main().spec.id)
    }

    @Test
    fun launchingAnAppWithoutTheHelperShowsTheMessage() {
        deck.launchApp("com.example.music", "Music")
        settle()
        val banner = (0 until deck.childCount).map(deck::getChildAt).single { it is NotePopup }
        assertEquals(View.VISIBLE, banner.visibility)
        assertTrue(descendants(banner).filterIsInstance<TextView>().any {
            it.text.toString() == tr("Ilovalarni shu oynada ochish uchun yordamchi hali ulanmagan")
        })
        assertFalse(tiles().any { it.spec.id == "app:com.example.music" })
    }

    @Test
    fun aPostedNoteOpensTheBannerAndTheNotificationsTileCountsIt() {
        val note = Note("k1", "org.telegram.messenger", "Telegram", "Aziza", "Yo'ldamisan?", System.currentTimeMillis(), null)
        NotifyStore.stage(listOf(note), note)
        settle()
        val banner = (0 until deck.childCount).map(deck::getChildAt).single { it is NotePopup }
        assertEquals(View.VISIBLE, banner.visibility)
        assertTrue(descendants(banner).filterIsInstance<TextView>().any { it.text.toString() == "Aziza" })
        assertEquals(1, tile("notes").badge)
    }

    @Test
    fun removingAnEntryDropsItsTile() {
        DeckStore.remove(activity, "web:https://yandex.com/maps/")
        settle()
        assertFalse(tiles().any { it.spec.id == "web:https://yandex.com/maps/" })
        assertEquals(DeckStore.entries(activity).size, tiles().size)
    }
}
