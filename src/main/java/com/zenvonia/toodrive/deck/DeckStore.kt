/*
 * Keeps the deck as one in-memory list that load fills lazily from a JSON string in shared
 * preferences, reseeding it when needed. Every mutator fetches that same cached list through load,
 * changes it in place, then calls commit. Commit rewrites the whole list to storage and notifies
 * listeners. Because every caller shares this one list, changes must go through these methods.
 * Reload discards the cache so that the next read reparses storage.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * The personal Deck — persisted ordered list of tiles.
 *
 * Seeded when nothing valid is stored: Home, the first offered app of each catalog
 * group, then Notes, Apps and Manage. Every added tile (web or app) is placed just
 * before Notes, or at the end when there is no Notes tile.
 *
 * Listeners get [Listener.onDeckChanged] after any mutation, so the UI refreshes
 * without polling.
 */
object DeckStore {

    interface Listener { fun onDeckChanged() }

    /**
     * Registered observers. addListener skips a listener that is already present, so each one is
     * notified once per change.
     */
    private val listeners = mutableListOf<Listener>()
    fun addListener(listener: Listener) { if (listener !in listeners) listeners += listener }
    fun removeListener(listener: Listener) { listeners -= listener }

    private const val PREFS = "toodrive.deck"
    private const val KEY = "entries"

    /**
     * Null until the first load and after reload. Otherwise every caller gets this same list
     * object, and the mutators change it in place.
     */
    private var cache: MutableList<DeckEntry>? = null

    fun entries(context: Context): List<DeckEntry> = load(context)

    /** Drops the cached list so the next read comes from storage, and notifies listeners. */
    fun reload() {
        cache = null
        // Iterates over a copy, so a listener that adds or removes listeners during its callback
        // does not disturb the loop.
        listeners.toList().forEach { it.onDeckChanged() }
    }

    /** Adds a web tile unless one with the same id exists. Placed just before Notes. */
    fun addWeb(context: Context, title: String, url: String, appPackage: String?) {
        val list = load(context)
        val spec = WebTileSpec(title, url, appPackage)
        // A duplicate id is a silent no-op: nothing is stored and listeners are not notified.
        if (list.any { it.spec.id == spec.id }) return
        val notesIndex = list.indexOfFirst { it.spec is NotificationsTileSpec }
        // No Notes tile → append at the end.
        val insertAt = if (notesIndex >= 0) notesIndex else list.size
        list.add(insertAt, DeckEntry(spec, pinned = false))
        commit(context)
    }

    /**
     * Uses the same duplicate check and placement rule as addWeb, for a tile tied only to a
     * package.
     */
    fun addApp(context: Context, title: String, appPackage: String) {
        val list = load(context)
        val spec = AppTileSpec(title, appPackage)
        if (list.any { it.spec.id == spec.id }) return
        val notesIndex = list.indexOfFirst { it.spec is NotificationsTileSpec }
        val insertAt = if (notesIndex >= 0) notesIndex else list.size
        list.add(insertAt, DeckEntry(spec, pinned = false))
        commit(context)
    }

    /** The package behind a tile that lives on a real app (web + app tiles), else null. */
    private fun packageOf(spec: TileSpec): String? = when (spec) {
        is AppTileSpec -> spec.appPackage
        is WebTileSpec -> spec.appPackage
        else -> null
    }

    /** Whether [appPackage] already has a tile. */
    fun has(context: Context, appPackage: String): Boolean =
        load(context).any { packageOf(it.spec) == appPackage }

    /**
     * Toggle the chosen [app]:
     *  - on + single group → the other apps of the group are removed, the choice added
     *  - on otherwise → add
     *  - off → remove the app's tile
     *
     * Closes any session for a removed app. An added tile takes the place of the first
     * removed one, else goes just before Notes (or at the end).
     */
    fun choose(context: Context, group: CatalogGroup, app: CatalogApp, on: Boolean) {
        val list = load(context)

        val removePackages = when {
            on && group.single -> group.apps.map { it.appPackage }
            on -> emptyList()
            else -> listOf(app.appPackage)
        }
        // Example: single group {A, C}, deck [Home, A, Notes], choosing C on. removePackages is
        // [A, C] and removed is [A], since C itself is excluded. insertAt is 1, the list becomes
        // [Home, Notes], and C is added at 1, giving [Home, C, Notes].
        val removed = list.filter {
            (packageOf(it.spec) in removePackages && packageOf(it.spec) != app.appPackage) ||
            (!on && packageOf(it.spec) == app.appPackage)
        }
        // The index is taken before removal. After removeAll, the entries behind it shift down, so
        // that index is where the first removed tile stood.
        val insertAt = removed.firstOrNull()
            ?.let { list.indexOf(it) }
            ?: -1
        list.removeAll(removed)
        removed.forEach { packageOf(it.spec)?.let(AppSessions::close) }

        if (on) {
            // Choosing an app that already has a tile only persists the removals, so no duplicate
            // tile is added.
            if (list.any { packageOf(it.spec) == app.appPackage }) {
                commit(context); return
            }
            val at = when {
                // Keeps the index within 0..size so that list.add cannot throw.
                insertAt >= 0 && insertAt <= list.size -> insertAt
                else -> list.indexOfFirst { it.spec is NotificationsTileSpec }.let { if (it < 0) list.size else it }
            }
            // The new entry takes its pin state from the group, not from the tile it replaces.
            list.add(at, DeckEntry(Catalog.spec(app), pinned = group.pinned))
        }
        commit(context)
    }

    /** Removes a custom tile (web or installed app) by id and closes any session. */
    fun remove(context: Context, id: String) {
        val list = load(context)
        // Built-in tiles such as Home or Notes are never removed here, even when their id matches.
        val victims = list.filter { (it.spec.id == id) && (it.spec is WebTileSpec || it.spec is AppTileSpec) }
        if (victims.isEmpty()) return
        list.removeAll(victims)
        // Only AppTileSpec entries pass their package to AppSessions.close. Web tiles are removed
        // without that call.
        victims.forEach { (it.spec as? AppTileSpec)?.let { a -> AppSessions.close(a.appPackage) } }
        commit(context)
    }

    /** Moves a tile by id up (-1) or down (+1) one slot. */
    fun move(context: Context, id: String, delta: Int) {
        val list = load(context)
        val from = list.indexOfFirst { it.spec.id == id }
        val to = from + delta
        // Example: in a 4-tile deck, moving index 3 by +1 gives to = 4, which is out of range, so
        // nothing changes and nothing is committed.
        if (from < 0 || to < 0 || to >= list.size) return
        // Example: [a, b, c, d], moving b by +1: removeAt(1) leaves [a, c, d], and add(2, b) gives
        // [a, c, b, d].
        list.add(to, list.removeAt(from))
        commit(context)
    }

    /** Pins or unpins a tile. */
    fun setPinned(context: Context, id: String, pinned: Boolean) {
        // An unknown id changes nothing, but the list is still committed and listeners are still
        // notified.
        load(context).firstOrNull { it.spec.id == id }?.pinned = pinned
        commit(context)
    }

    private fun load(context: Context): MutableList<DeckEntry> {
        cache?.let { return it }
        val raw = prefs(context).getString(KEY, null)
        // A null parse result (malformed data) and absent data both become an empty list here.
        val list = (raw?.let(::parse) ?: emptyList()).toMutableList()
        // Reseed when nothing was stored, parsing failed or Home is missing.
        if (list.none { it.spec is HomeTileSpec }) {
            // The reseeded list is only cached here. It reaches storage on the next commit.
            list.clear(); list += defaults(context)
        }
        cache = list
        return list
    }

    private fun defaults(context: Context): List<DeckEntry> {
        // Home + the first offered app of each catalog group, then Notes, Apps and Manage.
        val starters = Catalog.groups.mapNotNull { g ->
            Catalog.offered(context, g).firstOrNull()?.let { DeckEntry(Catalog.spec(it), pinned = g.pinned) }
        }
        // Home and the three built-in tiles are always present. A group with no offered app
        // contributes no starter.
        return listOf(DeckEntry(HomeTileSpec(), pinned = false)) +
            starters +
            DeckEntry(NotificationsTileSpec(), pinned = true) +
            DeckEntry(LauncherTileSpec(), pinned = false) +
            DeckEntry(ManageTileSpec(), pinned = false)
    }

    /**
     * Any exception, such as invalid JSON or a missing kind, title, url or pkg, discards the whole
     * stored list by returning null. An unknown kind, by contrast, drops only that one entry.
     */
    private fun parse(raw: String): List<DeckEntry>? = try {
        val arr = JSONArray(raw)
        (0 until arr.length()).map { arr.getJSONObject(it) }.mapNotNull { o ->
            val spec: TileSpec? = when (o.getString("kind")) {
                "home" -> HomeTileSpec()
                "notes" -> NotificationsTileSpec()
                "apps" -> LauncherTileSpec()
                "manage" -> ManageTileSpec()
                "web" -> WebTileSpec(
                    title = o.getString("title"),
                    url = o.getString("url").let { if (it == "https://www.google.com/maps") "https://www.google.com/maps?force=pwa" else it },
                    appPackage = if (o.isNull("pkg")) null else o.getString("pkg"),
                )
                "app" -> AppTileSpec(o.getString("title"), o.getString("pkg"))
                else -> null // skip unknown kinds
            }
            // An entry without a pinned flag is read as unpinned.
            spec?.let { DeckEntry(it, pinned = o.optBoolean("pinned", false)) }
        }
    } catch (e: Exception) {
        null
    }

    private fun commit(context: Context) {
        val arr = JSONArray()
        // Serializes the cached list, so the mutators' in-place changes are exactly what gets
        // written.
        load(context).forEach { e ->
            val o = JSONObject().put("pinned", e.pinned)
            when (val s = e.spec) {
                is HomeTileSpec -> o.put("kind", "home")
                is NotificationsTileSpec -> o.put("kind", "notes")
                is ClockTileSpec -> return@forEach // clock tiles are not stored
                is LauncherTileSpec -> o.put("kind", "apps")
                is ManageTileSpec -> o.put("kind", "manage")
                is WebTileSpec -> o.put("kind", "web").put("title", s.title).put("url", s.url)
                    .put("pkg", s.appPackage ?: JSONObject.NULL)
                is AppTileSpec -> o.put("kind", "app").put("title", s.title).put("pkg", s.appPackage)
            }
            arr.put(o)
        }
        // apply writes asynchronously. The cache already holds the new state, so reads right after
        // a commit see it.
        prefs(context).edit().putString(KEY, arr.toString()).apply()
        // Notify so the screen rebinds its views.
        listeners.toList().forEach { it.onDeckChanged() }
    }

    /**
     * Uses the application context, so any Context passed in reaches the same private preferences
     * file.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
