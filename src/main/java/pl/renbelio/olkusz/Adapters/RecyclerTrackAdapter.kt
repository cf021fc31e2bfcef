/*
 * Binds a list of Track objects into RecyclerView rows, picking backgrounds, text colours and a
 * play indicator from each track's isEnabled, isChosen and isPlaying flags and from the top-level
 * contrast flag. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder. Each
 * ViewHolder sets its own click handler, which reports the row position to the TrackListener given
 * at construction. The adapter keeps no state besides its items list.
 */
package pl.renbelio.olkusz.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import pl.renbelio.olkusz.Models.Track
import pl.renbelio.olkusz.R
import pl.renbelio.olkusz.contrast

class RecyclerTrackAdapter(
    private val trackListener: TrackListener
) : RecyclerView.Adapter<RecyclerTrackAdapter.ViewHolder>() {
    /**
     * Callers replace or edit this list. The adapter never calls a notify method itself, so
     * changes show only after the caller notifies it.
     */
    var items: ArrayList<Track> = ArrayList<Track>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context: Context = parent.context
        // The parent is passed for layout parameters but the row is not attached to it, because
        // RecyclerView adds the row itself.
        val v: View =
            LayoutInflater.from(context.applicationContext).inflate(R.layout.item_track, parent, false)
        return ViewHolder(v, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val item: Track = items[position]
        holder.trackId.setText(item.id.toString())
        holder.trackDescription.setText(item.name)
        // For the container background, enabled wins over chosen, so a track that is both enabled
        // and chosen gets the selected look. In contrast mode every branch sets the same contrast
        // drawable.
        if (item.isEnabled) {
            if (contrast) {
                holder.container.background = holder.getContext().getResources()
                    .getDrawable(R.drawable.tracklist_bg_selected_contrast)
            } else {
                holder.container.background = holder.getContext().getResources()
                    .getDrawable(R.drawable.tracklist_bg_selected)
            }
        } else if (!item.isChosen) {
            if (contrast) {
                holder.container.background = holder.getContext().getResources()
                    .getDrawable(R.drawable.tracklist_bg_selected_contrast)
            } else {
                holder.container.background = holder.getContext().getResources()
                    .getDrawable(R.drawable.tracklist_bg_normal)
            }
        } else {
            if (contrast) {
                holder.container.background = holder.getContext().getResources()
                    .getDrawable(R.drawable.tracklist_bg_selected_contrast)
            } else {
                holder.container.background = holder.getContext().getResources()
                    .getDrawable(R.drawable.tracklist_bg_choise)
            }
        }
        if (item.isPlaying) {
            if (contrast) {
                holder.trackId.background = holder.getContext().getResources()
                    .getDrawable(R.drawable.circle_bg_selected_contrast)
            } else {
                holder.trackId.background = holder.getContext().getResources()
                    .getDrawable(R.drawable.circle_bg_selected)
            }
        } else {
            holder.trackId.background = holder.getContext().getResources()
                .getDrawable(R.drawable.circle_bg_disabled)
        }

        // The checks run in this order: contrast, then playing, chosen and enabled. For example,
        // outside contrast mode a track that is playing and enabled gets white text, because
        // isPlaying is tested before isEnabled.
        if (contrast) {
            holder.trackId.setTextColor(Color.BLACK)
        } else if (item.isPlaying) {
            holder.trackId.setTextColor(Color.WHITE)
        } else if (item.isChosen) {
            holder.trackId.setTextColor(Color.BLACK)
        } else if (item.isEnabled) {
            holder.trackId.setTextColor(Color.BLACK)
        } else {
            holder.trackId.setTextColor(Color.WHITE)
        }


        // The description colour depends only on isEnabled and contrast. Disabled rows are white
        // in both modes.
        if (item.isEnabled) {
            if (contrast) {
                holder.trackDescription.setTextColor(Color.parseColor("#FFD54F"))
            } else {
                holder.trackDescription.setTextColor(Color.parseColor("#FF414141"))
            }
        } else {
            holder.trackDescription.setTextColor(Color.WHITE)
        }

        if (item.isPlaying) {
            if (contrast) {
                holder.imageView.setImageResource(R.drawable.mc_play_indicator_contrast)
            } else {
                holder.imageView.setImageResource(R.drawable.mc_play_indicator)
            }
        } else {
            // Resource 0 sets no image, so only playing rows show the indicator.
            holder.imageView.setImageResource(0)
        }
        // The divider is recoloured only in contrast mode. Otherwise it keeps the colour from the
        // layout.
        if (contrast)
            holder.divider.setBackgroundColor(Color.YELLOW)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    // Every position gets its own view type
    override fun getItemViewType(position: Int): Int {
        return position
    }


    /**
     * Receives the adapter position of a clicked row. The click handler below calls it only for
     * enabled rows.
     */
    interface TrackListener {
        fun onTrackSelected(position: Int)
    }

    inner class ViewHolder(itemView: View, position: Int) : RecyclerView.ViewHolder(itemView) {
        var container: View = itemView.findViewById(R.id.track_container)
        var trackId: TextView = itemView.findViewById(R.id.track_id)
        var trackDescription: TextView = itemView.findViewById(R.id.track_description)
        var imageView: ImageView = itemView.findViewById(R.id.imageView)
        var divider: View = itemView.findViewById(R.id.divider)

        fun getString(string: Int, vararg args: Any): String {
            return getContext().getString(string, *args)
        }

        /**
         * Returns the application context, which the bind code uses to load drawables.
         */
        fun getContext(): Context {
            return itemView.context.applicationContext
        }

        init {
            itemView.setOnClickListener {
                // Clicks on rows that are not enabled, or that are leaving the list, are ignored.
                if (adapterPosition != RecyclerView.NO_POSITION && items[adapterPosition].isEnabled) {
                    trackListener.onTrackSelected(adapterPosition)
                }
            }
        }

    }

}
