/*
 * Serves a fixed list of fragments to a pager in list order, and only the visible page is resumed
 * while the others stay started.
 */
package com.drarobex.quiz.ui.quizStart

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentViewPagerAdaptor(
    mFragmentManager: FragmentManager, private val mFragList: ArrayList<Fragment>
) : FragmentPagerAdapter(mFragmentManager,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return mFragList.size
    }

    override fun getItem(position: Int): Fragment {
        return mFragList[position]
    }

}
