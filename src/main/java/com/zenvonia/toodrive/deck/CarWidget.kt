/*
 * Shows CarData as three text lines in a black rounded box: a large headline, an energy/range line
 * and a model/odometer line. It subscribes on attach, fills in immediately, and refreshes on every
 * update. It picks between three states: not connected, connected but no values, and normal. Lines
 * that end up empty are hidden.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.zenvonia.toodrive.car.CarData
import com.zenvonia.toodrive.lang.tr

import kotlin.math.roundToInt

/**
 * Bosh ekranning mashina ma'lumotlari bloki: katta sarlavha (tezlik yoki quvvat),
 * quvvat va qolgan masofa qatori, model va yurilgan masofa qatori.
 */
class CarWidget(context: Context) : LinearLayout(context), CarData.Listener {

    private val headline: TextView = label(context, 34f, Palette.text).apply {
        typeface = Typeface.create("sans-serif-light", Typeface.NORMAL); maxLines = 1
    }
    private val energy: TextView = label(context, 16f, Palette.text, true).apply { maxLines = 1 }
    private val detail: TextView = label(context, 14f, Palette.textDim).apply { maxLines = 2 }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        // Opaque black background with 12dp corners.
        background = roundRect(Color.BLACK, context.dp(12f))
        val p = context.dp(16f); setPadding(p, context.dp(8f), p, context.dp(8f))
        addView(headline); addView(energy); addView(detail)
    }

    /**
     * Fills the lines right away instead of waiting for the first update.
     */
    override fun onAttachedToWindow() { super.onAttachedToWindow(); CarData.addListener(this); onCarData() }
    override fun onDetachedFromWindow() { CarData.removeListener(this); super.onDetachedFromWindow() }

    override fun onCarData() {
        // Converts m/s to km/h. For example, 13.9 × 3.6 = 50.04, which rounds to 50.
        val speedKmh = CarData.speedMs?.let { (it * 3.6f).roundToInt() }
        // Battery takes priority. Fuel is used only when the battery reading is null, and either
        // one ends up in `battery`.
        val battery = CarData.batteryPercent?.let { tr("Batareya {0}%", it.roundToInt()) }
            ?: CarData.fuelPercent?.let { tr("Yoqilg'i {0}%", it.roundToInt()) }
        // For example, 12 499 m gives 12.499 km, which rounds to 12.
        val range = CarData.rangeMeters?.let { tr("{0} km qoldi", (it / 1000f).roundToInt()) }
        val distance = CarData.odometerMeters?.let { tr("{0} km yurilgan", (it / 1000f).roundToInt()) }
        // The model name is not counted, so a car that reports only its model still takes the
        // empty branch.
        val empty = speedKmh == null && battery == null && range == null && distance == null

        when {
            // Checked first, so any stored values are ignored while disconnected.
            !CarData.connected -> {
                headline.text = "—"; energy.text = tr("Mashinaga ulanmagan")
                detail.text = tr("Android Auto'ga ulanganda chiqadi")
            }
            empty -> {
                // Ulangan, lekin mashina hech qanday qiymat bermayapti yoki ruxsat yo'q.
                headline.text = "—"
                energy.text = CarData.model ?: tr("Ma'lumot yo'q")
                detail.text = tr("Bu mashina ma'lumot bermayapti yoki telefonda ruxsat berilmagan")
            }
            else -> {
                // The headline falls back from speed to the energy text, then to a dash.
                headline.text = speedKmh?.let { tr("{0} km/soat", it) } ?: battery ?: "—"
                // The energy text appears here only when the speed took the headline, so it is
                // never shown twice. Parts are joined with " · ".
                energy.text = listOfNotNull(if (speedKmh != null) battery else null, range).joinToString(" · ")
                detail.text = listOfNotNull(CarData.model, distance).joinToString(" · ")
            }
        }
        // Hides a line whose text is empty. For example, no speed and no range leave the energy
        // line blank, so it is hidden.
        energy.visibility = if (energy.text.isNullOrEmpty()) GONE else VISIBLE
        detail.visibility = if (detail.text.isNullOrEmpty()) GONE else VISIBLE
    }
}
