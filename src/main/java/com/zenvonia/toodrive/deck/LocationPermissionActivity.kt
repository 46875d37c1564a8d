/*
 * Requests fine and coarse location when first created. When the result arrives, it notifies
 * WidgetHub, lets LocationAsk answer its waiting callers and finishes.
 */
package com.zenvonia.toodrive.deck

import android.app.Activity
import android.os.Bundle
import com.zenvonia.toodrive.widgets.WidgetHub

/**
 * Invisible host for the single-shot location-permission request.
 */
class LocationPermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when recreated from saved state, so one request is not made twice.
        if (savedInstanceState == null) {
            requestPermissions(
                arrayOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
                1,
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, results: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, results)
        WidgetHub.notifyChanged()
        LocationAsk.answered(this)
        finish()
    }
}
