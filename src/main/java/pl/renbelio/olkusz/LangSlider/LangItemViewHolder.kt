/*
 * Holds one language row's name text and its normal and selected images, looked up once when the
 * holder is made; the constructor requires a non-null view.
 */
package pl.renbelio.olkusz.LangSlider

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import pl.renbelio.olkusz.R

/**
 * View holder przechowuje widoki pojedynczego wiersza listy języków
 */
class LangItemViewHolder (itemView: View?): RecyclerView.ViewHolder(itemView!!) {
    val tvItem = itemView?.findViewById<TextView>(R.id.tv_item)
    val img = itemView?.findViewById<ImageView>(R.id.img_item_menu)
    val img_selected = itemView?.findViewById<ImageView>(R.id.selected_img)
}
