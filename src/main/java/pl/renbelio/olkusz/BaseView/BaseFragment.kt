/*
 * Gives tour-screen fragments shared plumbing: a subscription bag cleared in onDestroy, a
 * Preferences store built on first use, and the host MainActivity's media service and view pager.
 * The host is reached through a safe cast, so these are null when the fragment is not attached to
 * a MainActivity.
 */
package pl.renbelio.olkusz.BaseView

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import io.reactivex.disposables.CompositeDisposable

import pl.renbelio.olkusz.MainActivity
import pl.renbelio.olkusz.Preferences.Preferences
import pl.renbelio.olkusz.listOfTracks

/**
 * A page or part of the tour screen: it inflates getLayout() and is told by MainActivity when it
 * is shown.
 */
abstract class BaseFragment : Fragment() {

    val disposable = CompositeDisposable()

    /**
     * requireContext throws while the fragment is not attached, so the first read must come after
     * attach.
     */
    val preferences by lazy { Preferences(requireContext()) }

    val mainActivity: MainActivity?
        get() = activity as? MainActivity

    val mediaService
        get() = mainActivity?.mediaService

    val viewPager
        get() = mainActivity?.getViewPager()

    abstract fun getLayout(): Int

    abstract fun onShown(position: Int)

    fun getTracks() = listOfTracks

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayout(), container, false)

    override fun onDestroy() {
        // clear disposes every subscription added so far but leaves the bag usable for later ones.
        disposable.clear()
        super.onDestroy()
    }
}
