/*
 * Callback for language picks: one overload takes a layout position, the other takes the clicked
 * row view.
 */
package pl.renbelio.olkusz.LangSlider

import android.view.View

interface LangItemSelected {
    fun menuItemSelected(layoutPosition: Int)
    fun menuItemSelected(view : View)
}
