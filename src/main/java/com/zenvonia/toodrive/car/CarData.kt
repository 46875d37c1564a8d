/*
 * Holds the car's latest readings in one shared singleton and notifies registered listeners
 * whenever any value changes. A Reader bound to a CarContext calls start() to mark the car
 * connected, checks or requests permissions, and then registers callbacks with the car hardware
 * service. Each callback writes its fields through ok(), so any reading without success status
 * becomes null. It then calls changed(). stop() unregisters the callbacks, clears every field and
 * notifies listeners one last time, so they always see the reset state.
 */
package com.zenvonia.toodrive.car

import android.content.pm.PackageManager
import androidx.car.app.CarContext
import androidx.car.app.hardware.CarHardwareManager
import androidx.car.app.hardware.common.CarValue
import androidx.car.app.hardware.common.OnCarDataAvailableListener
import androidx.car.app.hardware.info.Accelerometer
import androidx.car.app.hardware.info.CarSensors
import androidx.car.app.hardware.info.Compass
import androidx.car.app.hardware.info.EnergyLevel
import androidx.car.app.hardware.info.EnergyProfile
import androidx.car.app.hardware.info.Mileage
import androidx.car.app.hardware.info.Model
import androidx.car.app.hardware.info.Speed
import androidx.car.app.hardware.info.TollCard
import androidx.car.app.versioning.CarAppApiLevels
import androidx.core.content.ContextCompat
import com.zenvonia.toodrive.lang.tr
import java.util.concurrent.Executor

/**
 * Araçtan gelen canlı veriler — Android Auto CarHardwareManager üzerinden:
 * hız, yön açısı, g-kuvveti, yakıt / şarj / menzil, kilometre, yakıt türü,
 * geçiş kartı, model.
 */
object CarData {

    /**
     * Called with no arguments after any change; implementers read the public fields of CarData
     * themselves.
     */
    interface Listener { fun onCarData() }

    /**
     * Set to true by start() and demo() and to false by stop(). It does not show whether any
     * hardware callback was actually registered.
     */
    var connected: Boolean = false
        private set
    var model: String? = null
        private set

    /** m/s */
    var speedMs: Float? = null
        private set
    /** 0..100 */
    var fuelPercent: Float? = null
        private set
    var batteryPercent: Float? = null
        private set
    /** metre */
    var rangeMeters: Float? = null
        private set
    var odometerMeters: Float? = null
        private set
    var energyLow: Boolean? = null
        private set
    var fuel: String? = null
        private set

    /** TollCard kart durumu; bilinmeyen (0) null olur. */
    var tollCard: Int? = null
        private set

    // CarSensors kanalları:
    /** Compass — yön açısı, 0..360. */
    var headingDeg: Float? = null
        private set
    /** Accelerometer yanal kuvvet — dönüş g-kuvveti. */
    var lateralG: Float? = null
        private set
    /** Accelerometer boylamsal kuvvet — hızlanma / frenleme g-kuvveti. */
    var forwardG: Float? = null
        private set

    /**
     * Fills the fields with fixed sample values and notifies listeners. batteryPercent is left as
     * it was.
     */
    fun demo() {
        connected = true
        model = "Demo"
        speedMs = 20f; fuelPercent = 64f; rangeMeters = 412000f
        odometerMeters = 48_215_000f; energyLow = false; fuel = tr("Benzin"); tollCard = 1
        headingDeg = 48f; lateralG = 0.18f; forwardG = -0.10f
        changed()
    }

    private val listeners = ArrayList<Listener>()
    /**
     * Adding a listener that is already registered does nothing, so each listener gets one call
     * per change.
     */
    fun addListener(l: Listener) { if (!listeners.contains(l)) listeners.add(l) }
    fun removeListener(l: Listener) { listeners.remove(l) }
    /**
     * Iterates over a copy, so a listener may add or remove listeners inside onCarData() without a
     * concurrent-modification error.
     */
    private fun changed() { ArrayList(listeners).forEach { it.onCarData() } }

    /**
     * Maps energy-profile fuel type codes to translated names. Several codes share one name, and
     * unlisted codes return null so they are dropped.
     */
    private fun fuelName(t: Int): String? = when (t) {
        1, 2, 6 -> tr("Benzin")
        3, 4, 5 -> tr("Dizel")
        7 -> tr("Propan")
        8, 9 -> tr("Metan")
        10 -> tr("Elektr")
        11 -> tr("Vodorod")
        else -> null
    }

    @Suppress("DEPRECATION")
    class Reader(private val carContext: CarContext) {
        /**
         * Every car callback is delivered on the main thread, so the fields are written from that
         * one thread.
         */
        private val executor: Executor = ContextCompat.getMainExecutor(carContext)
        /**
         * Guards against registering twice and tells stop() whether there is anything to
         * unregister.
         */
        private var listening = false

        /**
         * Callbacks are kept as fields so the same instances passed to the add calls can later be
         * passed to the remove calls.
         */
        private val onSpeed = OnCarDataAvailableListener<Speed> {
            // Prefers the display speed and falls back to the raw speed when the display value is
            // unavailable.
            speedMs = it.displaySpeedMetersPerSecond.ok() ?: it.rawSpeedMetersPerSecond.ok()
            changed()
        }
        private val onEnergy = OnCarDataAvailableListener<EnergyLevel> {
            fuelPercent = it.fuelPercent.ok()
            batteryPercent = it.batteryPercent.ok()
            rangeMeters = it.rangeRemainingMeters.ok()
            energyLow = it.energyIsLow.ok()
            changed()
        }
        private val onProfile = OnCarDataAvailableListener<EnergyProfile> {
            // For example, codes [1, 2, 3] give "Benzin", "Benzin", "Dizel", then distinct and
            // join give "Benzin + Dizel". An empty or unmapped list yields "", which becomes null.
            fuel = it.fuelTypes.ok()?.mapNotNull { t -> fuelName(t) }?.distinct()
                ?.joinToString(" + ")?.ifBlank { null }
            changed()
        }
        private val onToll = OnCarDataAvailableListener<TollCard> {
            // A state of 0 is stored as null, as is a failed read.
            tollCard = it.cardState.ok()?.takeIf { s -> s != 0 }
            changed()
        }
        private val onCompass = OnCarDataAvailableListener<Compass> {
            // Orientations[0] = yön açısı, derece; 0..360 aralığına getirilir.
            headingDeg = (it.orientations.ok()?.firstOrNull()
                ?.takeIf { a -> !a.isNaN() })
                ?.let { a -> ((a % 360) + 360) % 360 }
            changed()
        }
        private val onForces = OnCarDataAvailableListener<Accelerometer> {
            // Kuvvetler m/s²; g için 9,81'e bölünür.
            val f = it.forces.ok()
            // Index 0 is lateral and index 1 is longitudinal. For example, 4.905 m/s² gives 0.5 g.
            // A shorter array gives null for the missing axis.
            lateralG  = f?.getOrNull(0)?.div(9.81f)
            forwardG = f?.getOrNull(1)?.div(9.81f)
            changed()
        }
        private val onMileage = OnCarDataAvailableListener<Mileage> {
            odometerMeters = it.odometerMeters.ok()
            changed()
        }
        private val onModel = OnCarDataAvailableListener<Model> {
            // Joins the parts that are present. A manufacturer alone gives just that text, and if
            // both are missing the result is "", which becomes null.
            model = listOfNotNull(it.manufacturer.ok(), it.name.ok())
                .joinToString(" ").ifBlank { null }
            changed()
        }

        /** Kompas + ivmeölçer — CarSensors üzerinden; alınamazsa null. */
        private fun sensors(): CarSensors? {
            // Returns null if the hardware service cannot be obtained, so listen() and stop()
            // simply skip the sensor callbacks.
            return try {
                carContext.getCarService(CarHardwareManager::class.java).carSensors
            } catch (e: RuntimeException) {
                null
            }
        }

        fun start() {
            // Listeners learn about the connection before any data arrives, even when the API
            // level check below stops further work.
            connected = true
            changed()
            // Hız / yakıt / kilometre izinleri gerekir — eksikse iste.
            if (carContext.carAppApiLevel < CarAppApiLevels.LEVEL_3) return
            val missing = PERMISSIONS.filter {
                carContext.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
            }
            if (missing.isEmpty()) listen()
            else try {
                // listen() runs on any permission result, granted or not, and each registration
                // that fails is ignored by attempt().
                carContext.requestPermissions(missing) { _, _ -> listen() }
            } catch (e: RuntimeException) {
                listen()   // istek başarısızsa yine de dinle
            }
        }

        private fun listen() {
            if (listening) return
            listening = true
            val ci = try {
                carContext.getCarService(CarHardwareManager::class.java).carInfo
            } catch (e: RuntimeException) {
                return
            }
            // Each call is wrapped on its own, so one unsupported property does not prevent the
            // others from registering.
            attempt { ci.fetchModel(executor, onModel) }
            attempt { ci.addSpeedListener(executor, onSpeed) }
            attempt { ci.addEnergyLevelListener(executor, onEnergy) }
            attempt { ci.addMileageListener(executor, onMileage) }
            attempt { ci.fetchEnergyProfile(executor, onProfile) }
            attempt { ci.addTollListener(executor, onToll) }
            sensors()?.let { s ->
                attempt { s.addCompassListener(1, executor, onCompass) }
                attempt { s.addAccelerometerListener(1, executor, onForces) }
            }
        }

        fun stop() {
            // Only add-style listeners are removed here. The fetch calls for model and energy
            // profile are not removed.
            if (listening) {
                listening = false
                val ci = try {
                    carContext.getCarService(CarHardwareManager::class.java).carInfo
                } catch (e: RuntimeException) {
                    null
                }
                ci?.let {
                    attempt { it.removeSpeedListener(onSpeed) }
                    attempt { it.removeEnergyLevelListener(onEnergy) }
                    attempt { it.removeMileageListener(onMileage) }
                    attempt { it.removeTollListener(onToll) }
                }
                sensors()?.let {
                    attempt { it.removeCompassListener(onCompass) }
                    attempt { it.removeAccelerometerListener(onForces) }
                }
            }
            // Clearing and notifying happens even when nothing was registered, so listeners always
            // end up with every value null.
            connected = false
            speedMs = null; fuelPercent = null; batteryPercent = null
            rangeMeters = null; odometerMeters = null; energyLow = null
            fuel = null; tollCard = null; model = null
            headingDeg = null; lateralG = null; forwardG = null
            changed()
        }

        /**
         * Swallows RuntimeException from a single car API call and lets the caller go on to the
         * next one.
         */
        private inline fun attempt(block: () -> Unit) {
            try {
                block()
            } catch (e: RuntimeException) {
                // desteklenmeyen alan — yok say
            }
        }
    }

    /**
     * Any status other than success, whether unknown, unavailable or failed, is treated the same
     * as having no value.
     */
    private fun <T> CarValue<T>.ok(): T? =
        if (status == CarValue.STATUS_SUCCESS) value else null

    /**
     * start() checks these permissions and requests only the ones not yet granted.
     */
    private val PERMISSIONS = listOf(
        "com.google.android.gms.permission.CAR_SPEED",
        "com.google.android.gms.permission.CAR_FUEL",
        "com.google.android.gms.permission.CAR_MILEAGE",
    )
}
