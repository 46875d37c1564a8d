/*
 * Chooses the LANG_ table that Lang.use installs for a code. Every code in Lang.choices except
 * "uz" has its own branch here.
 */
package com.zenvonia.toodrive.lang

/**
 * Per-language translation maps, keyed by the Uzbek source text. Uzbek and
 * unknown codes get an empty map, so lookups fall through to the key.
 */
object Translations {
    fun of(code: String): Map<String, String> = when (code) {
        "en" -> LANG_EN
        "ru" -> LANG_RU
        "tr" -> LANG_TR
        "kk" -> LANG_KK
        "es" -> LANG_ES
        "fr" -> LANG_FR
        "de" -> LANG_DE
        "ar" -> LANG_AR
        "zh" -> LANG_ZH
        "hi" -> LANG_HI
        else -> emptyMap()
    }

}
