/*
 * The shell helper: ShellStarter launches it as `app_process / com.zenvonia.toodrive.shell.Helper`
 * with the shell's rights. Its IShellHelper makes a virtual display on a surface the app sends,
 * starts a package's launcher activity on it and injects touches and keys there. It broadcasts its
 * binder to the app (ShellLink) until the app attaches, and again after the app dies.
 */
package com.zenvonia.toodrive.shell

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.view.InputEvent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import java.util.concurrent.FutureTask

class Helper private constructor(private val context: Context) : IShellHelper.Stub() {
    private val main = Handler(Looper.getMainLooper())
    private val displays = mutableMapOf<Int, VirtualDisplay>()
    @Volatile private var attached = false

    override fun version() = 6

    override fun attach(dummy: IBinder) {
        attached = true
        dummy.linkToDeath({ attached = false; main.post(announce) }, 0)
    }

    /** Broadcasts the binder each second while no app is attached. */
    private val announce: Runnable = object : Runnable {
        override fun run() {
            if (attached) return
            val bundle = Bundle().apply { putBinder(ShellLink.EXTRA_BINDER, this@Helper) }
            context.sendBroadcast(Intent(ShellLink.ACTION).setPackage(PACKAGE).putExtra(ShellLink.EXTRA_BINDER, bundle))
            main.postDelayed(this, 1000)
        }
    }

    override fun open(surface: Surface?, width: Int, height: Int, density: Int, pkg: String): Int = onMain {
        val dm = context.getSystemService(DisplayManager::class.java)!!
        val display = dm.createVirtualDisplay("toodrive-$pkg", width, height, density, surface,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC or DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY)
        val id = display.display.displayId
        displays[id] = display
        val launch = context.packageManager.getLaunchIntentForPackage(pkg)
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            context.startActivity(launch, ActivityOptions.makeBasic().setLaunchDisplayId(id).toBundle())
        }
        id
    }

    override fun resize(displayId: Int, surface: Surface?, width: Int, height: Int, density: Int) = onMain {
        displays[displayId]?.apply { this.surface = surface; resize(width, height, density) }
        Unit
    }

    override fun detach(displayId: Int) = onMain { displays[displayId]?.surface = null }

    override fun touch(displayId: Int, ev: MotionEvent) = inject(ev, displayId)

    override fun key(displayId: Int, keyCode: Int) {
        val now = SystemClock.uptimeMillis()
        inject(KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0), displayId)
        inject(KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0), displayId)
    }

    override fun close(displayId: Int) = onMain { displays.remove(displayId)?.release(); Unit }

    /** InputManager.injectInputEvent and InputEvent.setDisplayId are hidden: reached by reflection. */
    private fun inject(event: InputEvent, displayId: Int) {
        InputEvent::class.java.getMethod("setDisplayId", Int::class.javaPrimitiveType).invoke(event, displayId)
        val input = Class.forName("android.hardware.input.InputManager")
        val manager = input.getMethod("getInstance").invoke(null)
        input.getMethod("injectInputEvent", InputEvent::class.java, Int::class.javaPrimitiveType).invoke(manager, event, 0)
    }

    private fun <T> onMain(block: () -> T): T {
        if (Looper.myLooper() == main.looper) return block()
        val result = FutureTask(block)
        main.post(result)
        return result.get()
    }

    companion object {
        private const val PACKAGE = "com.zenvonia.toodrive"

        @JvmStatic
        fun main(args: Array<String>) {
            Looper.prepareMainLooper()
            val thread = Class.forName("android.app.ActivityThread")
            val system = thread.getMethod("systemMain").invoke(null)
            val context = thread.getMethod("getSystemContext").invoke(system) as Context
            Helper(context).announce.run()
            Looper.loop()
        }
    }
}
