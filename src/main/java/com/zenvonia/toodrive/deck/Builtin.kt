package com.zenvonia.toodrive.deck

import android.graphics.drawable.Drawable

/** Bosh ekranga qo'shiladigan ichki vidjet haqida yozuv. */
class Builtin(
    /** Vidjet kaliti, masalan "chat:<paket>", "car:speed" yoki "weather" */
    val key: String,
    val title: String,
    val subtitle: String,
    val icon: Drawable?,
)
