/*
 * Binds the language list into the rows of a RecyclerView. Each row shows the language name and
 * either its normal or its selected image, picked from the item's isSelected flag. A click
 * notifies the callback, makes the clicked item the only selected one and redraws the list.
 */
package pl.renbelio.olkusz.LangSlider

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

import pl.renbelio.olkusz.Models.Language
import pl.renbelio.olkusz.R
import pl.renbelio.olkusz.contrast

class LangAdapter(
    var data: ArrayList<Language>,
    var callback: LangItemSelected?
) : RecyclerView.Adapter<LangItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LangItemViewHolder {

        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.lang_item, parent, false)
        return LangItemViewHolder(layoutView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: LangItemViewHolder, position: Int) {

        holder.tvItem?.let {
            it.text = data[position].name
        }
        // In contrast mode, the row text is yellow.
        if (contrast) holder.tvItem?.let { it.setTextColor(Color.YELLOW) }

        holder.img?.let {
            it.setImageResource(data[position].itemImage)
        }

        holder.img_selected?.let {
            it.setImageResource(data[position].selectedImage)
        }


        // Both image views are forced non-null here, so the row layout must contain both ids or
        // binding throws.
        if(data[position].isSelected) {
            holder.img_selected!!.visibility = View.VISIBLE
            holder.img!!.visibility = View.GONE
        } else {

            holder.img_selected!!.visibility = View.GONE
            holder.img!!.visibility = View.VISIBLE
        }

        // callback must be non-null once a row is clicked. All flags are cleared and then this one
        // is set. This holder's views change at once, and every row is redrawn from its flag.
        holder.itemView.setOnClickListener {
            callback!!.menuItemSelected(it)
            // position is the value captured at bind time; notifyDataSetChanged rebinds every row,
            // so each listener gets a fresh position.
            for (i in 0..data.size - 1) {
                data[i].isSelected = false
            }
            data[position].isSelected = true

            if(data[position].isSelected) {
                holder.img_selected!!.visibility = View.VISIBLE
                holder.img!!.visibility = View.GONE
            } else {

                holder.img_selected!!.visibility = View.GONE
                holder.img!!.visibility = View.VISIBLE
            }
            notifyDataSetChanged()
        }
    }


}
