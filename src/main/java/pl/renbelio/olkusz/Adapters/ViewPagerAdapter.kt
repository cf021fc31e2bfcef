/*
 * Supplies the three pages of a FragmentPagerAdapter: position 0 is ListPageFragment, 1 is
 * MapPageFragment and 2 is InfoPageFragment. Titles are read from string resources through the
 * stored context. Both getItem and getPageTitle return null for any other position, or if creating
 * the page or reading the string throws.
 */
package pl.renbelio.olkusz.Adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import pl.renbelio.olkusz.R
import pl.renbelio.olkusz.fragment.InfoPageFragment
import pl.renbelio.olkusz.fragment.ListPageFragment
import pl.renbelio.olkusz.fragment.MapPageFragment

class ViewPagerAdapter(private val context: Context, fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment? {
        try {
            return when (position) {
                0 -> ListPageFragment()
                1 -> MapPageFragment()
                2 -> InfoPageFragment()
                else -> null
            }
        } catch (e: Error) {
            return null
        } catch (e: Exception) {
            return null
        }

    }

    override fun getPageTitle(position: Int): CharSequence? {
        try {
            return when (position) {
                0 -> context.getString(R.string.button_nav_list)
                1 -> context.getString(R.string.button_nav_map)
                2 -> context.getString(R.string.button_nav_info)
                else -> null
            }
        } catch (e: Error) {
            return null
        } catch (e: Exception) {
            return null
        }

    }

    override fun getCount(): Int {
        return NUMBER_OF_FRAGMENTS
    }

    companion object {
        /**
         * Must equal the number of positions handled in getItem and getPageTitle, or the pager
         * asks for a page that comes back null.
         */
        private const val NUMBER_OF_FRAGMENTS = 3
    }
}
