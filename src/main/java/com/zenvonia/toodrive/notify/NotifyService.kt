/*
 * Listens to the system notification stream and turns each usable posting into a Note for
 * NotifyStore. On connect, the notifications already in the shade are converted and handed to
 * attach. After that, each post goes to put and each removal goes to remove by key, while both
 * disconnect and destroy call detach. toNote drops this app's own notifications, ongoing ones,
 * group summaries and any with neither title nor text, then resolves the app label and icon and
 * picks a reply action.
 */
package com.zenvonia.toodrive.notify

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

/**
 * Notification listener that feeds the phone's notifications into [NotifyStore].
 */
class NotifyService : NotificationListenerService() {

    override fun onListenerConnected() {
        // Seed the store with whatever is already in the shade.
        val already = try {
            // A null list or a SecurityException gives an empty seed, so attach still runs and the
            // store counts as connected.
            activeNotifications?.mapNotNull { it.toNote() } ?: emptyList()
        } catch (e: SecurityException) {
            emptyList()
        }
        NotifyStore.attach(this, already)
    }

    override fun onListenerDisconnected() {
        NotifyStore.detach(this)
    }

    override fun onDestroy() {
        // detach ignores a service that is not the attached one, so a second call after
        // onListenerDisconnected returns early.
        NotifyStore.detach(this)
        super.onDestroy()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val note = sbn.toNote() ?: return
        NotifyStore.put(note)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        // Only the key is passed on; the store ignores keys it does not hold.
        NotifyStore.remove(sbn.key)
    }

    /**
     * Reduce a posted notification to a [Note], or `null` if it should not be shown.
     */
    private fun StatusBarNotification.toNote(): Note? {
        // Our own posts are not the user's shade.
        if (packageName == this@NotifyService.packageName) return null
        // Ongoing notifications are skipped.
        if (isOngoing) return null

        val n = notification ?: return null
        // Group summaries only stand in for their children.
        if (n.flags and Notification.FLAG_GROUP_SUMMARY != 0) return null

        val extras = n.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty().trim()
        // Expanded big text takes precedence over the short text when both are set.
        val text = (extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
            ?: extras.getCharSequence(Notification.EXTRA_TEXT))?.toString().orEmpty().trim()

        // Nothing to read.
        if (title.isEmpty() && text.isEmpty()) return null

        // The label stays the package name unless the lookup below succeeds; if getApplicationInfo
        // throws, the small icon is tried instead.
        var app = packageName
        val icon = try {
            val pm = packageManager
            val info = pm.getApplicationInfo(packageName, 0)
            app = pm.getApplicationLabel(info).toString()
            pm.getApplicationIcon(info)
        } catch (e: Exception) {
            // Fall back to the notification's own small icon.
            try { n.smallIcon?.loadDrawable(this@NotifyService) } catch (e2: Exception) { null }
        }

        // The first action that accepts free-form text input serves as the reply.
        val reply = n.actions
            ?.firstOrNull { a -> a.remoteInputs?.any { it.allowFreeFormInput } == true }

        // reply is null when no action accepts free-form input, and past keeps its default of
        // false.
        return Note(key, packageName, app, title, text, postTime, icon, reply)
    }
}
