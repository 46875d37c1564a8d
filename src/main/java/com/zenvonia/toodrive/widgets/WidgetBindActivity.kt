/*
 * Binds an allocated widget id to the chosen provider, runs the provider's configure screen when
 * it has one, and then stores the id in its slot. It reads id, slot and provider from the
 * launching intent. If EXTRA_BOUND is set it skips the bind prompt and goes straight to
 * configuration. Both results come back through onActivityResult. A cancelled step deletes the id
 * from the host, and success leads to done, which records the id through WidgetHub and finishes.
 */
package com.zenvonia.toodrive.widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle

/**
 * Invisible transient activity behind the widget picker: asks the system to bind
 * the allocated widget id to the chosen provider, runs the provider's configure
 * activity when it has one, and then assigns the id to its slot.
 */
class WidgetBindActivity : Activity() {

    /**
     * Kept as fields because onActivityResult and done read them after onCreate returns; 0 marks a
     * missing id.
     */
    private var widgetId = 0
    private var slot = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        widgetId = intent.getIntExtra(EXTRA_ID, 0)
        slot = intent.getIntExtra(EXTRA_SLOT, 0)
        val provider = intent.getParcelableExtra<ComponentName>(EXTRA_PROVIDER)
        // Without an id or a provider there is nothing to bind, so the activity closes and no slot
        // changes.
        if (widgetId == 0 || provider == null) {
            finish()
            return
        }
        // Only a fresh launch may bind; on config change after the bind
        // prompt the id is already bound and must not be re-bound over.
        if (savedInstanceState != null) return
        // EXTRA_BOUND means the caller already bound the id, so only configuration remains.
        if (intent.getBooleanExtra(EXTRA_BOUND, false)) {
            configureOrFinish()
        } else {
            @Suppress("DEPRECATION")
            startActivityForResult(
                Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, provider),
                REQUEST_BIND,
            )
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel from either the bind prompt or the configure screen deletes the allocated id so
        // the host stops holding it, and the slot keeps its old occupant.
        if (resultCode != RESULT_OK) {
            WidgetHub.host(this).deleteAppWidgetId(widgetId)
            finish()
            return
        }
        // A successful bind moves on to configuration; any other request code here is the
        // configure result, so the id is assigned.
        if (requestCode == REQUEST_BIND) configureOrFinish() else done()
    }

    private fun configureOrFinish() {
        val info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId)
        // A null info or a provider without a configure activity is assigned at once.
        if (info?.configure == null) {
            done()
            return
        }
        try {
            // REQUEST_CONFIGURE routes the configure result back to onActivityResult.
            WidgetHub.host(this).startAppWidgetConfigureActivityForResult(
                this, widgetId, 0, REQUEST_CONFIGURE, null,
            )
        } catch (e: RuntimeException) {
            // A configure activity that cannot be launched must not block the
            // slot: accept the bound widget without configuration.
            done()
        }
    }

    private fun done() {
        WidgetHub.assign(this, slot, widgetId)
        finish()
    }

    companion object {
        const val EXTRA_ID = "id"
        const val EXTRA_SLOT = "slot"
        const val EXTRA_PROVIDER = "provider"
        const val EXTRA_BOUND = "bound"
        private const val REQUEST_BIND = 1
        private const val REQUEST_CONFIGURE = 2
    }
}
