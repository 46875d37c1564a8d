package com.zenvonia.toodrive.notify

import android.app.Notification
import android.graphics.drawable.Drawable

/**
 * One notification, reduced to what the screen draws: plain strings, the post time,
 * an optional icon and an optional reply action.
 *
 * @property key The status-bar notification key; dismissing and forgetting use it.
 * @property app The source app's label, or its package name if the label could not be read.
 * @property icon The source app's icon, or the notification's small icon as a fallback; may be absent.
 */
data class Note(
    val key: String,
    val packageName: String,
    val app: String,
    val title: String,
    val text: String,
    val time: Long,
    val icon: Drawable?,
    /** The action that lets a note be answered with free-form text, if there is one. */
    val reply: Notification.Action? = null,
    /** True once the notification has left the shade and the note is kept only as history. */
    val past: Boolean = false,
)
