/*
 * The app's start in the car: Android Auto binds this service, whose session loads License and
 * Lang and shows DeckScreen (the deck on the car's surface).
 */
package com.zenvonia.toodrive.car

import android.content.Intent
import androidx.car.app.CarAppService
import androidx.car.app.Screen
import androidx.car.app.Session
import androidx.car.app.validation.HostValidator
import com.zenvonia.toodrive.lang.Lang
import com.zenvonia.toodrive.license.License

class TooDriveCarService : CarAppService() {
    /** The project ships no list of the car hosts' signing digests, so any host is accepted. */
    override fun createHostValidator(): HostValidator = HostValidator.ALLOW_ALL_HOSTS_VALIDATOR

    override fun onCreateSession(): Session = DeckSession()

    class DeckSession : Session() {
        override fun onCreateScreen(intent: Intent): Screen {
            License.load(carContext)
            Lang.load(carContext)
            return DeckScreen(carContext)
        }
    }
}
