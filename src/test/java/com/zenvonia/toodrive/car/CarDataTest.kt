package com.zenvonia.toodrive.car

import android.os.Looper
import androidx.car.app.CarContext
import androidx.car.app.ICarHost
import androidx.car.app.IOnDoneCallback
import androidx.car.app.hardware.CarHardwareManager
import androidx.car.app.hardware.ICarHardwareHost
import androidx.car.app.hardware.ICarHardwareResult
import androidx.car.app.hardware.ICarHardwareResultTypes
import androidx.car.app.hardware.ProjectedCarHardwareManager
import androidx.car.app.hardware.common.CarValue
import androidx.car.app.hardware.info.Speed
import androidx.car.app.serialization.Bundleable
import androidx.car.app.testing.FakeHost
import com.zenvonia.toodrive.startCar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CarDataTest {
    @Test
    fun carSessionFeedsCarDataFromTheProjectedHardwareOnceTheHostAnswers() {
        val (car, _) = startCar(800, 480, 160)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(car.getCarService(CarHardwareManager::class.java) is ProjectedCarHardwareManager)

        // The car host: the test host's own, plus a hardware host that records what is asked of it.
        val asked = mutableMapOf<Int, ICarHardwareResult>()
        val hardware = object : ICarHardwareHost.Stub() {
            override fun getCarHardwareResult(type: Int, params: Bundleable?, result: ICarHardwareResult) { asked[type] = result }
            override fun subscribeCarHardwareResult(type: Int, params: Bundleable?, result: ICarHardwareResult) { asked[type] = result }
            override fun unsubscribeCarHardwareResult(type: Int, params: Bundleable?) {}
        }
        val fake = FakeHost::class.java.getDeclaredMethod("getCarHost").apply { isAccessible = true }
            .invoke(car.fakeHost) as ICarHost
        car.setCarHost(object : ICarHost.Stub() {
            override fun startCarApp(intent: android.content.Intent?) = fake.startCarApp(intent)
            override fun getHost(type: String) = if (type == CarContext.HARDWARE_SERVICE) hardware else fake.getHost(type)
            override fun finish() = fake.finish()
        })
        // The car's permissions are granted: CarData starts listening.
        car.lastPermissionRequestInfo!!.listener.onRequestPermissionsResult(car.lastPermissionRequestInfo!!.permissionsRequested, emptyList())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(asked.keys.containsAll(listOf(ICarHardwareResultTypes.TYPE_INFO_SPEED, ICarHardwareResultTypes.TYPE_INFO_MODEL,
            ICarHardwareResultTypes.TYPE_SENSOR_COMPASS)))

        val speed = Speed.Builder().setDisplaySpeedMetersPerSecond(CarValue(25f, 0, CarValue.STATUS_SUCCESS)).build()
        asked.getValue(ICarHardwareResultTypes.TYPE_INFO_SPEED)
            .onCarHardwareResult(0, true, Bundleable.create(speed), object : IOnDoneCallback.Stub() {
                override fun onSuccess(response: Bundleable?) {}
                override fun onFailure(response: Bundleable?) {}
            })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(25f, CarData.speedMs)
    }
}
