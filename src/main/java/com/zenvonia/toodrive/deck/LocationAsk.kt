/*
 * Reports whether location is granted and, when it is not, starts LocationPermissionActivity once
 * for every caller waiting at that moment. Each ask queues its callback in a shared list, and only
 * the first one starts the activity. answered then reads the current grant state and passes it to
 * all queued callbacks. If starting the activity throws a RuntimeException, answered runs at once.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

/**
 * Asks for location access from anywhere by routing through the invisible
 * [LocationPermissionActivity]. Callers waiting at the same time share one request.
 */
object LocationAsk {

    private val waiting = ArrayList<(Boolean) -> Unit>()

    /**
     * Either fine or coarse access counts as granted.
     */
    fun granted(context: Context): Boolean =
        context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    fun ask(context: Context, answer: (granted: Boolean) -> Unit) {
        if (granted(context)) {
            answer(true)
            return
        }
        waiting.add(answer)
        if (waiting.size > 1) return
        try {
            context.startActivity(
                Intent(context, LocationPermissionActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        } catch (e: RuntimeException) {
            answered(context)
        }
    }

    fun answered(context: Context) {
        val result = granted(context)
        // Copied and cleared before the calls, so a callback that asks again starts a new request.
        val callbacks = waiting.toList()
        waiting.clear()
        callbacks.forEach { it(result) }
    }
}
