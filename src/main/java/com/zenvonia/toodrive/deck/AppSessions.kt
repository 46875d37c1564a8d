/*
 * One virtual-display session per phone app on the shell helper, shown in one AppWindow at a time.
 * A window that asks for an app shown elsewhere takes it over, and the other window is told it was
 * displaced. Without the helper, or when it fails, show answers false.
 */
package com.zenvonia.toodrive.deck

import android.view.MotionEvent
import android.view.Surface
import com.zenvonia.toodrive.shell.IShellHelper
import com.zenvonia.toodrive.shell.ShellLink

object AppSessions {
    private class Session(val displayId: Int, var window: AppWindow?)

    private val sessions = mutableMapOf<String, Session>()

    fun show(pkg: String, window: AppWindow, surface: Surface, w: Int, h: Int, dpi: Int): Boolean {
        val helper = ShellLink.helper ?: return false
        return try {
            val session = sessions[pkg]
            if (session == null) {
                val id = helper.open(surface, w, h, dpi, pkg)
                if (id < 0) return false
                sessions[pkg] = Session(id, window)
            } else {
                val old = session.window
                session.window = window
                if (old != null && old !== window) old.displaced()
                helper.resize(session.displayId, surface, w, h, dpi)
            }
            true
        } catch (e: Exception) {
            // A dead helper loses its displays.
            sessions.clear()
            false
        }
    }

    fun shownOn(pkg: String, window: AppWindow): Boolean = sessions[pkg]?.window === window

    fun release(pkg: String, window: AppWindow) {
        val session = sessions[pkg]?.takeIf { it.window === window } ?: return
        session.window = null
        call { it.detach(session.displayId) }
    }

    fun touch(pkg: String, window: AppWindow, event: MotionEvent) {
        val session = sessions[pkg]?.takeIf { it.window === window } ?: return
        call { it.touch(session.displayId, event) }
    }

    fun key(pkg: String, window: AppWindow, keyCode: Int) {
        val session = sessions[pkg]?.takeIf { it.window === window } ?: return
        call { it.key(session.displayId, keyCode) }
    }

    fun close(pkg: String) {
        val session = sessions.remove(pkg) ?: return
        call { it.close(session.displayId) }
    }

    private fun call(block: (IShellHelper) -> Unit) {
        val helper = ShellLink.helper ?: return
        try { block(helper) } catch (_: Exception) {}
    }
}
