/*
 * Holds the current notes and a history of removed ones, both newest first and each capped at
 * MAX_NOTES, and calls every registered listener after each change. NotifyService drives it
 * through attach, put, remove and detach, while other callers read notes and history, dismiss,
 * reply and forget. Once stage has run, put and remove do nothing and attach no longer refills the
 * list.
 */
package com.zenvonia.toodrive.notify

import android.app.PendingIntent
import android.app.RemoteInput
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings

/**
 * In-memory list of the current notifications, plus a short history of those that
 * have left the shade. Listeners are told about every change.
 */
object NotifyStore {

    /**
     * The cap applies separately to current notes and history; for example, a 41st post drops the
     * oldest current note.
     */
    private const val MAX_NOTES = 40

    /** Newest first. */
    private val items = ArrayList<Note>()
    private val listeners = ArrayList<Listener>()

    /** The connected listener service, if any. */
    private var service: NotifyService? = null

    /**
     * Notes removed from the shade, newest first, marked as past.
     */
    private val gone = ArrayList<Note>()

    /**
     * Notes that have left the shade, newest first.
     */
    val history: List<Note>
        get() = gone

    /** Drops the whole history. */
    fun clearHistory() {
        // Listeners are not called when there is nothing to clear.
        if (gone.isEmpty()) return
        gone.clear()
        changed()
    }

    /**
     * Drops the history entry with this key.
     */
    fun forget(key: String) {
        // removeAll returns true only if an entry matched, so listeners hear about it only then.
        if (gone.removeAll { it.key == key }) changed()
    }

    /**
     * Answers a note through its reply action, putting [text] into every remote input.
     *
     * `false` if the note has no reply action or sending it failed.
     */
    fun reply(context: Context, note: Note, text: String): Boolean {
        val action = note.reply ?: return false
        val inputs = action.remoteInputs ?: return false
        val intent = Intent()
        val bundle = Bundle()
        // Each input gets the same text under its own result key.
        for (input in inputs) bundle.putCharSequence(input.resultKey, text)
        // The results are stored in the intent so the receiving app can read them back with
        // RemoteInput.getResultsFromIntent.
        RemoteInput.addResultsToIntent(inputs, intent, bundle)
        return try {
            // The fill-in intent carries the reply; a cancelled pending intent or a runtime
            // failure yields false.
            action.actionIntent.send(context, 0, intent)
            true
        } catch (e: PendingIntent.CanceledException) {
            false
        } catch (e: RuntimeException) {
            false
        }
    }

    /** Whether any enabled notification listener belongs to this app. */
    fun hasAccess(context: Context): Boolean {
        val flat = Settings.Secure.getString(
            context.contentResolver,
            "enabled_notification_listeners",
        ) ?: return false
        // The setting holds flattened component names joined by colons, and an entry from this
        // package counts whatever its class.
        return flat.split(':').any { ComponentName.unflattenFromString(it)?.packageName == context.packageName }
    }

    /**
     * This is the backing list itself under a read-only type, so it reflects later changes.
     */
    val notes: List<Note> get() = items

    /**
     * Whether the listener service is currently attached.
     */
    val connected: Boolean get() = service != null

    interface Listener {
        fun onNotesChanged()
        /**
         * It defaults to doing nothing, so listeners need only implement onNotesChanged.
         */
        fun onNotePosted(note: Note) {}
    }

    /**
     * Adding a listener twice has no effect, so each listener is called once per change.
     */
    fun addListener(listener: Listener) { if (listener !in listeners) listeners += listener }
    fun removeListener(listener: Listener) { listeners -= listener }

    /** Cancels the notification on the phone; the service then reports its removal. */
    fun dismiss(key: String) {
        // The store is left unchanged here; the removal arrives later through remove. With no
        // service, nothing happens.
        service?.cancelNotification(key)
    }

    fun dismissAll() {
        val svc = service ?: return
        // This loops over a copy, so removals reaching remove during the loop cannot disturb it.
        items.toList().forEach { svc.cancelNotification(it.key) }
    }

    /** Set once [stage] has filled the store; real updates are ignored from then on. */
    private var staged = false

    /**
     * Replaces the contents with sample notes and clears the history.
     *
     * [announce], if given, is passed to listeners as though it had just been posted.
     */
    fun stage(sample: List<Note>, announce: Note?) {
        // Nothing in this object resets the flag.
        staged = true
        items.clear()
        gone.clear()
        items.addAll(sample)
        changed()
        // announce reaches only onNotePosted; it appears in notes only if it is also in sample.
        announce?.let { a -> listeners.toList().forEach { it.onNotePosted(a) } }
    }

    internal fun attach(owner: NotifyService, initial: List<Note>) {
        // The service is recorded even when staged, so connected and dismiss still work.
        service = owner
        // Staged samples are left in place.
        if (staged) return
        items.clear()
        // Newest first, capped.
        items.addAll(initial.sortedByDescending { it.time }.take(MAX_NOTES))
        changed()
    }

    internal fun detach(owner: NotifyService) {
        // Only the attached instance can detach, so a late call from an older service leaves a
        // newer one's notes alone.
        if (service !== owner) return
        service = null
        // Current notes are cleared while history is kept, and this happens even after stage.
        items.clear()
        changed()
    }

    internal fun put(note: Note) {
        if (staged) return
        // One key, one place: an update lands on top instead of twice.
        items.removeAll { it.key == note.key }
        // A re-posted key is current again, not history.
        gone.removeAll { it.key == note.key }
        items.add(0, note)
        // New notes enter at index 0, so trimming from the end drops the oldest.
        while (items.size > MAX_NOTES) items.removeAt(items.size - 1)
        changed()
        // onNotePosted runs after onNotesChanged, so listeners already see the updated list.
        listeners.toList().forEach { it.onNotePosted(note) }
    }

    internal fun remove(key: String) {
        if (staged) return
        // Keys that toNote never stored are ignored, so history holds only notes that were shown.
        val note = items.find { it.key == key } ?: return
        items.remove(note)
        // Move it to the top of the history, marked as past.
        gone.removeAll { it.key == key }
        // An older history entry with the same key is replaced by this copy at the top.
        gone.add(0, note.copy(past = true))
        while (gone.size > MAX_NOTES) gone.removeAt(gone.size - 1)
        changed()
    }

    private fun changed() {
        // Iterating over a copy lets listeners add or remove listeners inside the callback.
        listeners.toList().forEach { it.onNotesChanged() }
    }
}
