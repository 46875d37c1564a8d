/*
 * Context helpers for tiles: looking up an app's icon by package name and converting dp values to
 * whole pixels.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue

/** Icon of an installed app, or null when the package is missing or unknown. */
fun Context.appIconOrNull(pkg: String?): Drawable? {
    if (pkg == null) return null
    // Any lookup failure, such as a package that is not installed, yields null instead of
    // throwing.
    return try {
        packageManager.getApplicationIcon(pkg)
    } catch (e: Exception) {
        null
    }
}

/**
 * toInt truncates: 10.3 dp at density 1.5 is 15.45 px and returns 15.
 */
fun Context.dp(v: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, resources.displayMetrics).toInt()

@JvmName("dpOf")
fun dp(context: Context, v: Float): Int = context.dp(v)

@JvmName("appIconOf")
fun appIconOrNull(context: Context, pkg: String?): Drawable? = context.appIconOrNull(pkg)
