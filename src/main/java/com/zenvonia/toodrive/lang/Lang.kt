/*
 * Holds the current language code and its translation table for lookups. load reads the saved
 * choice once. set persists a new code, installs its table and calls the listeners. Until load or
 * set runs, the table is empty and text returns the Uzbek key unchanged.
 */
package com.zenvonia.toodrive.lang

import android.content.Context

/**
 * App language, persisted in SharedPreferences. Uzbek is the default and the
 * language the UI text is *written* in, so all lookups key off Uzbek text.
 */
object Lang {
    private const val FILE = "toodrive.settings"

    class Choice(val code: String, val name: String)

    val choices = listOf(
        Choice("uz", "O'zbekcha"),
        Choice("en", "English"),
        Choice("ru", "Русский"),
        Choice("tr", "Türkçe"),
        Choice("kk", "Қазақша"),
        Choice("es", "Español"),
        Choice("fr", "Français"),
        Choice("de", "Deutsch"),
        Choice("ar", "العربية"),
        Choice("zh", "中文"),
        Choice("hi", "हिन्दी"),
    )

    /** Current language code. */
    var code = "uz"
        private set

    private var table: Map<String, String> = emptyMap()
    private var loaded = false
    /**
     * Callbacks run after set, for example so screens can re-read their translated text.
     */
    private val listeners = mutableListOf<() -> Unit>()

    /** Has the user ever picked a language (i.e. not relying on the default)? */
    fun chosen(context: Context): Boolean =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE).contains("lang")

    /** Load the saved language; later calls do nothing. */
    fun load(context: Context) {
        if (loaded) return
        // set also marks the state loaded, so a later load cannot replace a language chosen at
        // runtime.
        loaded = true
        val saved = context.applicationContext
            .getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .getString("lang", null) ?: "uz"
        use(saved)
    }

    /** Switch language, persist it, and notify listeners. */
    fun set(context: Context, code: String) {
        loaded = true
        context.applicationContext
            .getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .edit().putString("lang", code).apply()
        use(code)
        // Iterates over a copy, so a listener can add or remove listeners while being notified
        // without a concurrent-modification error.
        listeners.toList().forEach { it() }
    }

    private fun use(code: String) {
        // Codes not in choices fall back to "uz" with an empty table; set still persists the code
        // exactly as given.
        this.code = if (choices.any { it.code == code }) code else "uz"
        table = Translations.of(this.code)
    }

    /**
     * A listener already present (by equality) is not added twice.
     */
    fun addListener(listener: () -> Unit) { if (listener !in listeners) listeners.add(listener) }
    fun removeListener(listener: () -> Unit) { listeners.remove(listener) }

    /** Look up the translation for an Uzbek UI string (identity for Uzbek). */
    fun text(uz: String): String = table[uz] ?: uz
}
