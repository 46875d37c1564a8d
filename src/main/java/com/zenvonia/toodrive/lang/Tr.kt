/*
 * String lookup helpers that route through Lang, plus a variant that fills numbered placeholders.
 */
@file:JvmName("LangKt")

package com.zenvonia.toodrive.lang

/**
 * Translate [uz] (Uzbek, which is also the source-of-truth text in the code)
 * into the current language. Identity for Uzbek and for untranslated strings,
 * so missing entries degrade gracefully.
 */
fun tr(uz: String): String = Lang.text(uz)

/**
 * Translate a template string, then replace the indexed placeholders
 * {0}, {1}, … with the given values.
 */
fun tr(uz: String, vararg args: Any?): String {
    var s = Lang.text(uz)
    // Replaces each placeholder in argument order after translating; for example, "{0} km" with 5
    // becomes "5 km", and a null argument becomes "null".
    args.forEachIndexed { i, a -> s = s.replace("{$i}", a.toString()) }
    return s
}
