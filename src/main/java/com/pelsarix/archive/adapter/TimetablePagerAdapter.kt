/*
 * Serves a fixed list of prebuilt fragments as pager pages, with a parallel list for the titles.
 * The page count comes from the fragment list, and a missing title becomes an empty string.
 */
package com.pelsarix.archive.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TimetablePagerAdapter(fm: FragmentManager, private val fragmentList: List<Fragment>, private val titleList: List<String>)
    : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return fragmentList.size
    }

    /**
     * Returns the instance held in the list instead of creating a new one.
     */
    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        // With three fragments and two titles, position 2 gets "".
        return if (titleList.size > position) titleList[position] else ""
    }

}
