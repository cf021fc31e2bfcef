/*
 * Lays the language list out horizontally and snaps the nearest item to the centre. After each
 * layout pass and horizontal scroll, it rescales every child by its distance from the middle. When
 * scrolling stops, it finds the child nearest the centre, reports that child's position to the
 * callback, stores it in currentLangPosition and sets setLang. The list must be attached first,
 * because recyclerView is only set there.
 */
package pl.renbelio.olkusz.LangSlider

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import pl.renbelio.olkusz.currentLangPosition
import pl.renbelio.olkusz.setLang

class LangLayoutManager (context: Context?,

                            var onItemSelected: LangItemSelected,
  var focusCenter: Boolean):LinearLayoutManager(context) {

  private lateinit var recyclerView: RecyclerView
  // One helper for the list's lifetime: attaching it again to the same list does nothing.
  private val mSnapHelper: SnapHelper = LinearSnapHelper()

  init {
    orientation = HORIZONTAL
  }


  override fun onAttachedToWindow(view: RecyclerView?) {
    super.onAttachedToWindow(view)
    recyclerView = view!!
    mSnapHelper.attachToRecyclerView(recyclerView)
  }

  override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
    super.onLayoutChildren(recycler, state)
    scaleDownView()
  }

  override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
    if (orientation == HORIZONTAL) {
      val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
      scaleDownView()
      return scrolled
    }
    return 0
  }

  private fun scaleDownView() {
    val mid = width / 2.0f
    for (i in 0 until childCount) {
      // shrink the child the farther it is from the center
      val child = getChildAt(i)!!
      val childMid = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f
      // Scale is 1 - 0.66*sqrt(distance/width). With a width of 1000, a child centred at 500 keeps
      // 1.0, one at 750 gets 0.67, and one at 0 gets about 0.53.
      val d = 1.0f - 0.66f * Math.sqrt((Math.abs(mid - childMid)/width).toDouble())
                .toFloat()
      // Height always shrinks; width shrinks only when focusCenter is set.
      if(focusCenter) child.setScaleX(d)
      child.setScaleY(d)
    }
  }

  override fun onScrollStateChanged(state: Int) {
    super.onScrollStateChanged(state)
    if (state == RecyclerView.SCROLL_STATE_IDLE) {

      val recyclerViewCenterX = getRecyclerViewCenterX()
      // Because minDistance starts at the list width, -1 is reported and stored when no child is
      // attached.
      var minDistance = recyclerView.width
      var position = -1
      for (i in 0 until recyclerView.getChildCount()) {
        val child = recyclerView.getChildAt(i)
        val childCenterX = getDecoratedLeft(child!!) + (getDecoratedRight(child) - getDecoratedLeft(child)) / 2
        val newDistance = Math.abs(childCenterX - recyclerViewCenterX)
        // Strict less-than keeps the earlier child on a tie.
        if (newDistance < minDistance) {
          minDistance = newDistance
          position = recyclerView.getChildLayoutPosition(child)
        }
      }

      onItemSelected.menuItemSelected(position)
      currentLangPosition = position
      setLang = true

    }
  }

  /**
   * Integer division rounds down, so a width of 1081 gives a centre of 540.
   */
  private fun getRecyclerViewCenterX(): Int {
    // Children are placed in the list's own coordinates, so its centre is taken in them too.
    val recyclerviewRight = recyclerView.width
    val recyclerviewLeft = 0
    val recyclerviewCenterX = recyclerviewLeft + (recyclerviewRight - recyclerviewLeft) / 2
    return recyclerviewCenterX
  }
}
