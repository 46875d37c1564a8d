package com.zenvonia.toodrive.deck

import android.graphics.drawable.Drawable

/** A launchable phone app in LauncherPanel. */
class AppEntry(val packageName: String, val label: String, val icon: Drawable?)
