/*
 * The app's end of the shell helper. The helper broadcasts its binder (ACTION, in a bundle under
 * EXTRA_BINDER) until the app attaches to it; start registers the receiver that takes it. Listeners
 * hear on the main looper when the helper comes or dies.
 */
package com.zenvonia.toodrive.shell

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper

object ShellLink {
    const val ACTION = "com.zenvonia.toodrive.shell.HELPER"
    const val EXTRA_BINDER = "binder"

    interface Listener { fun onShellChanged() }

    private val listeners = mutableListOf<Listener>()
    fun addListener(listener: Listener) { if (listener !in listeners) listeners += listener }
    fun removeListener(listener: Listener) { listeners -= listener }

    @Volatile var helper: IShellHelper? = null
        private set

    val connected: Boolean get() = helper != null

    private val main = Handler(Looper.getMainLooper())
    /** Handed to the helper's attach, so the helper sees this app die. */
    private val token = Binder()
    private var started = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.getBundleExtra(EXTRA_BINDER)?.getBinder(EXTRA_BINDER)?.let(::take)
        }
    }

    fun start(context: Context) {
        if (started) return
        started = true
        context.applicationContext.registerReceiver(receiver, IntentFilter(ACTION), Context.RECEIVER_EXPORTED)
    }

    private fun take(binder: IBinder) {
        if (helper?.asBinder() == binder) return
        val next = IShellHelper.Stub.asInterface(binder)
        try {
            binder.linkToDeath({ main.post { if (helper === next) { helper = null; changed() } } }, 0)
            next.attach(token)
        } catch (e: Exception) {
            return
        }
        helper = next
        changed()
    }

    private fun changed() = listeners.toList().forEach { it.onShellChanged() }
}
