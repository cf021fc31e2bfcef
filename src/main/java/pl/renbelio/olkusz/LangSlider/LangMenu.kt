package pl.renbelio.olkusz.LangSlider

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import pl.renbelio.olkusz.Models.Language
import pl.renbelio.olkusz.R

/**
 * The start menu's flag slider: LangAdapter shows the routes' flags, LangLayoutManager centres
 * and shrinks them, and both hand their selections here.
 */
class LangMenu(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs), LangItemSelected {

    private var items = ArrayList<Language>()

    fun setItems(list: ArrayList<Language>) {
        items = list
        // A second layout manager would attach a second snap helper, which RecyclerView refuses.
        if (layoutManager == null) layoutManager = LangLayoutManager(context, this, true)
        adapter = LangAdapter(items, this)
    }

    /** The padding lets the first and the last flag reach the centre. */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val pad = (w - resources.getDimensionPixelSize(R.dimen.lang_item_width)) / 2
        setPadding(pad, 0, pad, 0)
    }

    /** A tapped flag is scrolled to the centre; the layout manager selects it when it comes to rest. */
    override fun menuItemSelected(view: View) {
        smoothScrollBy((view.left + view.right) / 2 - width / 2, 0)
    }

    override fun menuItemSelected(layoutPosition: Int) {
        if (layoutPosition < 0) return
        items.forEachIndexed { i, language -> language.isSelected = i == layoutPosition }
        adapter?.notifyDataSetChanged()
    }
}
