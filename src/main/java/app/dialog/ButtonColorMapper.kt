/*
 * Picks a button color: only the exact style "destructive" gets destructiveColor, and any other
 * style gets defaultColor. Usable as a plain function.
 */
package app.dialog

import app.bridge.payload.AlertEvent

internal class ButtonColorMapper(
    val destructiveColor: Int,
    val defaultColor: Int
) : (AlertEvent.Button) -> Int {

    override fun invoke(b: AlertEvent.Button): Int = buttonColor(b)

    fun buttonColor(b: AlertEvent.Button): Int {
        return if (b.style == "destructive") destructiveColor else defaultColor
    }

}
