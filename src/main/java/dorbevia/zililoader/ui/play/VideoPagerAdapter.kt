/*
 * Serves a fixed, ordered list of fragments to a pager, one page per fragment, with the list
 * collected through Builder.
 */
package dorbevia.zililoader.ui.play

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class VideoPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {

    class Builder(private val manager: FragmentManager) {

        /**
         * Public so the caller can reach the built fragments by page index; the adapter receives
         * this same list object, so page index and list index match.
         */
        val fragments: MutableList<Fragment> = mutableListOf()

        fun addFragment(fragment: Fragment): Builder {
            fragments.add(fragment)
            return this
        }

        fun build(): VideoPagerAdapter {
            return VideoPagerAdapter(manager, fragments)
        }

    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
