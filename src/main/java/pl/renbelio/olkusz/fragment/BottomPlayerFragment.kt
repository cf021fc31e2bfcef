/*
 * Shows the bottom player bar: the current track's name, a seek bar with elapsed and total time,
 * rewind, play/pause, forward, previous and next buttons, and a row of tab buttons. A 50 ms ticker
 * started in onCreate reads the playback state from mediaService and refreshes the seek bar, the
 * times and the play/pause icon. onViewCreated must run before any button works, because it wires
 * the listeners, hides or shows the player controls according to disablePlayer, and applies the
 * contrast colours when the "contrast_version_app" preference is set. onPageSelected and
 * onTrackSelected are public entry points: the first highlights the tab for a pager page, and the
 * second resets the bar for a newly chosen track. Track changes go through mainActivity by closing
 * and reopening the details view rather than through mediaService directly.
 */
package pl.renbelio.olkusz.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import pl.renbelio.olkusz.BaseView.BaseFragment
import pl.renbelio.olkusz.Models.Track
import pl.renbelio.olkusz.R
import pl.renbelio.olkusz.disablePlayer

class BottomPlayerFragment : BaseFragment() {


    /**
     * Turns a millisecond count into minutes and seconds. The UTC zone keeps a local offset from
     * shifting the value, so 83000 ms prints as "1:23".
     */
    private val timeFormatter = SimpleDateFormat("m:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }

    override fun getLayout(): Int = R.layout.fragment_player


    /**
     * Assigned in onViewCreated, after all the init calls, and only used there to set the contrast
     * background.
     */
    private lateinit var background: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ticker is created before the fragment has a view, so each tick has to check for the
        // view itself.
        try {
            // Refreshes the seek bar, times and play/pause icon every 50 ms
            disposable.add(Observable
                    .interval(0, 50, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            {
                                // Skips ticks before the view exists and after it is gone. Without
                                // this check, requireView would throw on those ticks.
                                this.view ?: return@subscribe

                                // With no media service bound, a tick changes nothing and the bar
                                // keeps its last values.
                                mediaService?.let {
                                    // The seek bar and both times are refreshed only while
                                    // playing. When paused they keep their last values unless a
                                    // button handler or onTrackSelected writes them.
                                    if (it.isPlaying) {
                                        requireView().findViewById<SeekBar>(R.id.seek_bar)?.apply {
                                            max = it.trackLength
                                            progress = it.position
                                        }
                                        requireView().findViewById<TextView>(R.id.currentTime).text = timeFormatter.format(it.position)
                                        requireView().findViewById<TextView>(R.id.endTime).text = timeFormatter.format(it.trackLength)
                                        if (preferences.getBoolean("contrast_version_app")) {
                                            // The view's tag holds the drawable id shown last, so
                                            // the icon is reloaded only when it has to change, not
                                            // on every 50 ms tick. The tag starts unset, so the
                                            // first tick always sets the icon.
                                            if (requireView().findViewById<ImageButton>(R.id.play_pause_toggle).tag != R.drawable.mc_pause_selector_contrast) {
                                                requireView().findViewById<ImageButton>(R.id.play_pause_toggle).tag = R.drawable.mc_pause_selector_contrast
                                                requireView().findViewById<ImageButton>(R.id.play_pause_toggle).setImageResource(requireView().findViewById<ImageButton>(R.id.play_pause_toggle).tag as Int)
                                            }
                                        } else {
                                            if (requireView().findViewById<ImageButton>(R.id.play_pause_toggle).tag != R.drawable.mc_pause_selector) {
                                                requireView().findViewById<ImageButton>(R.id.play_pause_toggle).tag = R.drawable.mc_pause_selector
                                                requireView().findViewById<ImageButton>(R.id.play_pause_toggle).setImageResource(requireView().findViewById<ImageButton>(R.id.play_pause_toggle).tag as Int)
                                            }
                                        }
                                    } else {
                                        // When not playing, the same tag check picks the play
                                        // icon, in the contrast or the normal variant.
                                        if (preferences.getBoolean("contrast_version_app")) {
                                            if (requireView().findViewById<ImageButton>(R.id.play_pause_toggle).tag != R.drawable.mc_play_selector_contrast) {
                                                requireView().findViewById<ImageButton>(R.id.play_pause_toggle).tag = R.drawable.mc_play_selector_contrast
                                                requireView().findViewById<ImageButton>(R.id.play_pause_toggle).setImageResource(requireView().findViewById<ImageButton>(R.id.play_pause_toggle).tag as Int)
                                            }
                                        } else {
                                            if (requireView().findViewById<ImageButton>(R.id.play_pause_toggle).tag != R.drawable.mc_play_selector) {
                                                requireView().findViewById<ImageButton>(R.id.play_pause_toggle).tag = R.drawable.mc_play_selector
                                                requireView().findViewById<ImageButton>(R.id.play_pause_toggle).setImageResource(requireView().findViewById<ImageButton>(R.id.play_pause_toggle).tag as Int)
                                            }
                                        }
                                    }
                                }
                            },
                            {}
                    ))
        } catch (e: IOException) {
            // These catches cover only building the subscription. Errors raised inside a tick go
            // to the empty error handler above.
            Log.e("BottomPlayerFragment.onCreate", e.message)
        } catch (e: Error) {
            Log.e("BottomPlayerFragment.onCreate", e.message)
        } catch (e: Exception) {
            Log.e("BottomPlayerFragment.onCreate", e.message)
        }

    }

    /**
     * The init calls rely on requireView, which is valid here because the view has just been
     * created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            initSeekBar()
            initRewindButton()
            initPlayPauseButton()
            initForwardButton()
            initTabButtons()
            initPrevButton()
            initNextButton()
            background = view.findViewById(R.id.background)
            // disablePlayer hides every playback control and the track name. Only the tab buttons
            // and the background stay on screen. Both branches set every listed view, so the
            // result does not depend on the layout's defaults.
            if (disablePlayer) {
                requireView().findViewById<LinearLayout>(R.id.wrap_text).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.wrap_seeck_bar).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.wrap_buttons).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.prev_button).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.next_button).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.forward_button).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.rewind_button).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.play_pause_toggle).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_current_track).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.endTime).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.currentTime).visibility = View.GONE
                requireView().findViewById<SeekBar>(R.id.seek_bar).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.wrap_text).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.wrap_seeck_bar).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.wrap_buttons).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.prev_button).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.next_button).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.forward_button).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.rewind_button).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.play_pause_toggle).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_current_track).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.endTime).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.currentTime).visibility = View.VISIBLE
                requireView().findViewById<SeekBar>(R.id.seek_bar).visibility = View.VISIBLE
            }

            // The contrast theme is applied only when the preference is set. Nothing here restores
            // the normal colours, so they are assumed to come from the layout.
            if (preferences.getBoolean("contrast_version_app")) {
                background.setBackgroundColor(resources.getColor(R.color.ContrastBackground600))
                requireView().findViewById<TextView>(R.id.currentTime).setTextColor(resources.getColor(R.color.ContrastTxt))
                requireView().findViewById<TextView>(R.id.endTime).setTextColor(resources.getColor(R.color.ContrastTxt))
                requireView().findViewById<TextView>(R.id.tv_current_track).setTextColor(resources.getColor(R.color.ContrastTxt))

                requireView().findViewById<ImageButton>(R.id.rewind_button).setBackgroundColor(resources.getColor(R.color.ContrastBackground600))
                requireView().findViewById<ImageButton>(R.id.play_pause_toggle).setBackgroundColor(resources.getColor(R.color.ContrastBackground600))
                requireView().findViewById<ImageButton>(R.id.forward_button).setBackgroundColor(resources.getColor(R.color.ContrastBackground600))

                requireView().findViewById<ImageButton>(R.id.rewind_button).setImageResource(R.drawable.mc_fr_contrast)
                requireView().findViewById<ImageButton>(R.id.forward_button).setImageResource(R.drawable.mc_ff_contrast)

                requireView().findViewById<ImageButton>(R.id.prev_button).setImageResource(R.drawable.mc_prew_contrast)
                requireView().findViewById<ImageButton>(R.id.next_button).setImageResource(R.drawable.mc_next_contrast)
                requireView().findViewById<ImageButton>(R.id.prev_button).setBackgroundColor(resources.getColor(R.color.ContrastBackground600))
                requireView().findViewById<ImageButton>(R.id.next_button).setBackgroundColor(resources.getColor(R.color.ContrastBackground600))
            }
        } catch (e: IOException) {
            // A failure anywhere in this block stops the remaining setup steps, so the views after
            // the failing step keep their layout defaults.
            Log.e("Player.onViewCreated", e.message)
        } catch (e: Error) {
            Log.e("Player.onViewCreated", e.message)

        } catch (e: Exception) {
            Log.e("Player.onViewCreated", e.message)
        }
    }

    /**
     * Registers the seek handler and picks the thumb drawable for the current theme.
     */
    private fun initSeekBar() {
        requireView().findViewById<SeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Seeks only when the finger is lifted, so a drag sends one seekTo with the final
            // progress instead of one per step. The progress is in milliseconds, because the
            // ticker sets max to trackLength.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mediaService?.seekTo(seekBar.progress)
            }
        })

        if (preferences.getBoolean("contrast_version_app")) {
            requireView().findViewById<SeekBar>(R.id.seek_bar).thumb = resources.getDrawable(R.drawable.seekbar_thumb_selector_contrast)
        } else {
            requireView().findViewById<SeekBar>(R.id.seek_bar).thumb = resources.getDrawable(R.drawable.seekbar_thumb_selector)
        }
    }

    private fun initRewindButton() {
        requireView().findViewById<ImageButton>(R.id.rewind_button).setOnClickListener {
            // A track id of 0 or more means a track is loaded. Without a media service the tap
            // does nothing.
            if ((mediaService?.trackId ?: return@setOnClickListener) >= 0) {
                // Steps back 5000 ms and clamps at zero. For example, a position of 3200 gives
                // -1800, which becomes 0.
                var newPosition = (mediaService?.position ?: 0) - 5000
                if (newPosition < 0) {
                    newPosition = 0
                }
                // Writes the time at once, because the ticker refreshes it only while playing.
                requireView().findViewById<TextView>(R.id.currentTime).text = timeFormatter.format(newPosition)
                startFrom(newPosition)
            }
        }
    }

    /**
     * The icon comes from the result of playPauseTrack. A true result is taken to mean playback is
     * now running, so the pause icon is shown. The tag is not updated here, so the ticker compares
     * against the icon it set last.
     */
    private fun initPlayPauseButton() {
        requireView().findViewById<ImageButton>(R.id.play_pause_toggle).setOnClickListener {
            if ((mediaService?.trackId ?: return@setOnClickListener) >= 0) {
                requireView().findViewById<ImageButton>(R.id.play_pause_toggle).setImageResource(
                        if (mediaService!!.playPauseTrack()) {
                            if (preferences.getBoolean("contrast_version_app")) {
                                R.drawable.mc_pause_selector_contrast
                            } else {
                                R.drawable.mc_pause_selector
                            }
                        } else {
                            if (preferences.getBoolean("contrast_version_app")) {
                                R.drawable.mc_play_selector_contrast
                            } else {
                                R.drawable.mc_play_selector
                            }
                        }
                )
            } else if (mediaService?.trackId!! >= -1) {
                mainActivity!!.onOpenDetails(0)
            }
        }
    }

    private fun initForwardButton() {
        requireView().findViewById<ImageButton>(R.id.forward_button).setOnClickListener {
            if ((mediaService?.trackId ?: return@setOnClickListener) >= 0) {
                // Steps forward 5000 ms and clamps at the track length. With a length of 180000
                // and a position of 178000, 183000 becomes 180000.
                val trackLength = (mediaService?.trackLength ?: 0)
                var newPosition = (mediaService?.position ?: 0) + 5000
                if (newPosition > trackLength) {
                    newPosition = trackLength
                }
                requireView().findViewById<TextView>(R.id.currentTime).text = timeFormatter.format(newPosition)
                // Seeks the service and moves the seek bar in one step.
                startFrom(newPosition)
            }
        }
    }

    /**
     * Goes to the previous track by closing the details view and reopening it with the track id
     * minus one.
     */
    private fun initPrevButton() {

        try {
            requireView().findViewById<ImageButton>(R.id.prev_button).setOnClickListener {
                if ((mediaService?.trackId ?: return@setOnClickListener) >= 0) {
                    Log.e("", (mediaService?.trackId!! - 2).toString())
                    mainActivity!!.onCloseDetails(true)
                    // The Handler is created on the click's thread. trackId is read again when the
                    // delayed call runs, one second later, not at the time of the tap. The call is
                    // skipped if the service is gone by then.
                    Handler().postDelayed({
                        mediaService?.let { mainActivity?.onOpenDetails(it.trackId - 1) }
                    }, 1000)
                }
            }
        } catch (e: Throwable) {

        }
    }

    /**
     * Works like initPrevButton, but opens the track id plus one after 500 ms.
     */
    private fun initNextButton() {

        try {
            requireView().findViewById<ImageButton>(R.id.next_button).setOnClickListener {
                if ((mediaService?.trackId ?: return@setOnClickListener) >= 0) {
                    mainActivity!!.onCloseDetails(true)
                    Handler().postDelayed({
                        mediaService?.let { mainActivity?.onOpenDetails(it.trackId + 1) }
                    }, 500)
                }
            }
        } catch (e: Throwable) {
        }


    }

    /**
     * Also moves the seek bar by hand, since the ticker would not do so while playback is paused.
     */
    private fun startFrom(newPosition: Int) {
        mediaService?.seekTo(newPosition)
        requireView().findViewById<SeekBar>(R.id.seek_bar).progress = newPosition
    }

    /**
     * Tab indexes map list to 0, map to 1 and informations to 2. The list tab starts highlighted,
     * matching page 0.
     */
    private fun initTabButtons() {
        var colorTabActive = resources.getColor(R.color.navigationTextActive)
        val colorTabNotActive = resources.getColor(R.color.navigationTextDefault)
        if (preferences.getBoolean("contrast_version_app")) {
            // In contrast mode the list tab gets the contrast active icon and all three clickable
            // tabs get the contrast background. The active text colour becomes ContrastTxt.
            requireView().findViewById<Button>(R.id.tab_button_list).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.list_active_contrast), null, null)
            requireView().findViewById<Button>(R.id.tab_button_list).setBackgroundColor(resources.getColor(R.color.ContrastBackground600))
            requireView().findViewById<Button>(R.id.tab_button_map).setBackgroundColor(resources.getColor(R.color.ContrastBackground600))
            requireView().findViewById<Button>(R.id.tab_button_informations).setBackgroundColor(resources.getColor(R.color.ContrastBackground600))
            colorTabActive = resources.getColor(R.color.ContrastTxt)
        }
        try {
            // Besides switching to page 0, the list tab also closes the details view, which the
            // other tabs do not do.
            requireView().findViewById<Button>(R.id.tab_button_list).setOnClickListener {
                viewPager!!.currentItem = 0
                mainActivity!!.onCloseDetails(true)
            }

            requireView().findViewById<Button>(R.id.tab_button_map).setOnClickListener { viewPager!!.currentItem = 1 }
            requireView().findViewById<Button>(R.id.tab_button_informations).setOnClickListener { viewPager!!.currentItem = 2 }

            requireView().findViewById<Button>(R.id.tab_button_list).setTextColor(colorTabActive)
            requireView().findViewById<Button>(R.id.tab_button_map).setTextColor(colorTabNotActive)
            // tab_buttom_muzeum only gets a text colour here. It has no click listener in this
            // method.
            requireView().findViewById<Button>(R.id.tab_buttom_muzeum).setTextColor(colorTabNotActive)
            requireView().findViewById<Button>(R.id.tab_button_informations).setTextColor(colorTabNotActive)
        } catch (e: Throwable) {
        }
    }

    /**
     * Called with a pager position. Each case resets every tab to its inactive icon and colour,
     * then highlights the selected one. Any position other than 0, 1 or 2 changes nothing.
     */
    fun onPageSelected(position: Int) {
        try {
            var colorTabActive = resources.getColor(R.color.navigationTextActive)
            // The active colour follows the contrast preference, while the inactive colour is the
            // same in both themes.
            if (preferences.getBoolean("contrast_version_app")) {
                colorTabActive = resources.getColor(R.color.ContrastTxt)
            }
            val colorTabNotActive = resources.getColor(R.color.navigationTextDefault)
            when (position) {
                0 -> {
                    requireView().findViewById<Button>(R.id.tab_button_map).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.map), null, null)
                    requireView().findViewById<Button>(R.id.tab_button_map).setTextColor(colorTabNotActive)

                    // The normal active icon is set first and replaced when contrast is on, so
                    // exactly one active variant is shown.
                    requireView().findViewById<Button>(R.id.tab_button_list).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.list_active), null, null)

                    if (preferences.getBoolean("contrast_version_app")) {
                        requireView().findViewById<Button>(R.id.tab_button_list).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.list_active_contrast), null, null)
                    }
                    requireView().findViewById<Button>(R.id.tab_button_list).setTextColor(colorTabActive)

                    // The muzeum tab is reset to its inactive key icon in every case and is never
                    // highlighted.
                    requireView().findViewById<Button>(R.id.tab_buttom_muzeum).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.key), null, null)
                    requireView().findViewById<Button>(R.id.tab_buttom_muzeum).setTextColor(colorTabNotActive)
                    requireView().findViewById<Button>(R.id.tab_button_informations).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.info), null, null)
                    requireView().findViewById<Button>(R.id.tab_button_informations).setTextColor(colorTabNotActive)

                }
                1 -> {
                    requireView().findViewById<Button>(R.id.tab_button_list).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.list), null, null)
                    requireView().findViewById<Button>(R.id.tab_button_list).setTextColor(colorTabNotActive)

                    requireView().findViewById<Button>(R.id.tab_button_map).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.map_active), null, null)
                    if (preferences.getBoolean("contrast_version_app")) {
                        requireView().findViewById<Button>(R.id.tab_button_map).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.map_active_contrast), null, null)
                    }
                    requireView().findViewById<Button>(R.id.tab_button_map).setTextColor(colorTabActive)

                    requireView().findViewById<Button>(R.id.tab_buttom_muzeum).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.key), null, null)
                    requireView().findViewById<Button>(R.id.tab_buttom_muzeum).setTextColor(colorTabNotActive)
                    requireView().findViewById<Button>(R.id.tab_button_informations).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.info), null, null)
                    requireView().findViewById<Button>(R.id.tab_button_informations).setTextColor(colorTabNotActive)
                }
                // Page 2 highlights the informations tab. The other three tabs are reset.
                2 -> {

                    requireView().findViewById<Button>(R.id.tab_button_map).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.map), null, null)
                    requireView().findViewById<Button>(R.id.tab_button_map).setTextColor(colorTabNotActive)
                    requireView().findViewById<Button>(R.id.tab_button_list).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.list), null, null)
                    requireView().findViewById<Button>(R.id.tab_button_list).setTextColor(colorTabNotActive)
                    requireView().findViewById<Button>(R.id.tab_buttom_muzeum).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.key), null, null)
                    requireView().findViewById<Button>(R.id.tab_buttom_muzeum).setTextColor(colorTabNotActive)
                    requireView().findViewById<Button>(R.id.tab_button_informations).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.info_active), null, null)

                    if (preferences.getBoolean("contrast_version_app")) {
                        requireView().findViewById<Button>(R.id.tab_button_informations).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.mipmap.info_active_contrast), null, null)
                    }

                    requireView().findViewById<Button>(R.id.tab_button_informations).setTextColor(colorTabActive)
                }
            }
        } catch (e: Throwable) {
        }

    }

    /**
     * Resets the bar for a new track: its name, an empty seek bar and zero times. The ticker fills
     * in real values once the service reports playback.
     */
    @SuppressLint("SetTextI18n")
    fun onTrackSelected(track: Track) {

        requireView().findViewById<TextView>(R.id.tv_current_track).text = track.name
        // A max of 0 keeps the bar empty until the first tick sets max to the track length.
        requireView().findViewById<SeekBar>(R.id.seek_bar).apply {
            max = 0
            progress = 0
        }
        requireView().findViewById<TextView>(R.id.currentTime).text = "0:00"
        requireView().findViewById<TextView>(R.id.endTime).text = "0:00"
        // Shows the play icon without touching the tag. If playback is running, the next tick sees
        // the tag and may leave this icon in place until the state changes.
        if (preferences.getBoolean("contrast_version_app")) {
            requireView().findViewById<ImageButton>(R.id.play_pause_toggle).setImageResource(R.drawable.mc_play_selector_contrast)
        } else {
            requireView().findViewById<ImageButton>(R.id.play_pause_toggle).setImageResource(R.drawable.mc_play_selector)
        }
    }

    /**
     * Required by BaseFragment. The bar does nothing when shown.
     */
    override fun onShown(position: Int) {
    }
}
