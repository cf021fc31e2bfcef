/*
 * Shows the tracks from getTracks in a vertical RecyclerView. The adapter is created once in
 * onCreate and attached to each new view in onViewCreated. onShown refills the adapter, and a tap
 * on a row passes its position to mainActivity to open details.
 */
package pl.renbelio.olkusz.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pl.renbelio.olkusz.Adapters.RecyclerTrackAdapter
import pl.renbelio.olkusz.BaseView.BaseFragment
import pl.renbelio.olkusz.R

class ListPageFragment : BaseFragment() {

  override fun getLayout(): Int {
    return R.layout.fragment_list
  }

  private lateinit var recyclerView: RecyclerView
  private lateinit var adapter: RecyclerTrackAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The adapter is built before any view exists, so it outlives view recreation. If mainActivity
    // is null, the tap is dropped.
    adapter = RecyclerTrackAdapter(object : RecyclerTrackAdapter.TrackListener {
      override fun onTrackSelected(position: Int) {
        mainActivity?.onOpenDetails(position)
      }
    })
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    recyclerView = view.findViewById(R.id.recyclerView)
    if(preferences.getBoolean("contrast_version_app")) {
      recyclerView.setBackgroundColor(resources.getColor(R.color.ContrastBackground))
    }
    recyclerView.setHasFixedSize(true)
    recyclerView.layoutManager = LinearLayoutManager(context!!.applicationContext)
    recyclerView.adapter = adapter
    // This fills the list once the adapter is attached.
    onShown(0)
  }

  override fun onShown(position: Int) {
    // Clearing before adding replaces the rows, so repeated calls don't duplicate tracks.
    // notifyDataSetChanged then redraws every row.
    adapter.items.clear()
    adapter.items.addAll(getTracks())
    adapter.notifyDataSetChanged()
  }
}
