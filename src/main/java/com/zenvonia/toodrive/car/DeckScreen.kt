/*
 * Car screen that observes its own lifecycle. onCreate points the host's surface callback at
 * DeckSurface, reports the connection to License, starts CarData reading and declares navigation.
 * onStart and onStop flip DeckSurface.started, and onDestroy undoes onCreate's steps. Its template
 * is a navigation template whose only action cycles the deck.
 */
package com.zenvonia.toodrive.car

import android.util.Log
import androidx.car.app.AppManager
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.CarIcon
import androidx.car.app.model.Template
import androidx.car.app.navigation.NavigationManager
import androidx.car.app.navigation.NavigationManagerCallback
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zenvonia.toodrive.R
import com.zenvonia.toodrive.license.License

// Navigation-template screen whose surface shows the deck through DeckSurface.
internal class DeckScreen(carContext: CarContext) :
    Screen(carContext), DefaultLifecycleObserver {
    private val surface = DeckSurface(carContext)
    private val carData = CarData.Reader(carContext)

    /**
     * Without this registration, none of the lifecycle overrides below would run.
     */
    init { lifecycle.addObserver(this) }

    override fun onCreate(owner: LifecycleOwner) {
        carContext.getCarService(AppManager::class.java).setSurfaceCallback(surface)
        License.onCarConnected()
        carData.start()
        try {
            val manager = carContext.getCarService(NavigationManager::class.java)
            // The callback is set before navigationStarted, which the navigation manager requires;
            // host requests to stop navigation are ignored.
            manager.setNavigationManagerCallback(object : NavigationManagerCallback {
                override fun onStopNavigation() {}
            })
            manager.navigationStarted()
        } catch (e: Exception) {
            Log.w("TooDrive", "navigationStarted", e)
        }
    }

    override fun onStart(owner: LifecycleOwner) { surface.started = true }

    override fun onStop(owner: LifecycleOwner) { surface.started = false }

    override fun onDestroy(owner: LifecycleOwner) {
        License.onCarDisconnected()
        try {
            // Errors are swallowed so that teardown still reaches carData.stop and
            // surface.release.
            carContext.getCarService(NavigationManager::class.java).navigationEnded()
        } catch (e: Exception) {
        }
        carData.stop()
        surface.release()
    }

    override fun onGetTemplate(): Template {
        val cycle = Action.Builder()
            .setIcon(CarIcon.Builder(IconCompat.createWithResource(carContext, R.drawable.ic_swap)).build())
            .setOnClickListener { surface.cycle() }
            .build()
        return NavigationTemplate.Builder()
            .setActionStrip(ActionStrip.Builder().addAction(cycle).build())
            .build()
    }
}
