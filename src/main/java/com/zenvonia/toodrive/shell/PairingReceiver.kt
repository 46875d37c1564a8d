/*
 * Receives the reply typed into the pairing notification and hands the code to ShellStarter.pair,
 * keeping the broadcast alive until pairing has finished.
 */
package com.zenvonia.toodrive.shell

import android.app.RemoteInput
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class PairingReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val code = RemoteInput.getResultsFromIntent(intent)?.getCharSequence(ShellStarter.KEY_CODE) ?: return
        val pending = goAsync()
        ShellStarter.pair(context.applicationContext, code.toString()) { pending.finish() }
    }
}
