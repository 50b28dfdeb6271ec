/*
 * Feeds the dialog's prebuilt page fragments to a ViewPager2 by position, and reports the list
 * size as the page count.
 */
package com.drarobex.quiz.ui.referMaterial.adaptor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.drarobex.quiz.ui.referMaterial.ReferMaterialNativeFragment
import java.util.ArrayList

class ReferMaterialViewPagerAdaptor(
    mFragmentManager: FragmentManager,
    mFragList: ArrayList<ReferMaterialNativeFragment>,
    lifecycle: Lifecycle
) :
    FragmentStateAdapter(mFragmentManager, lifecycle) {
    private val fragments: ArrayList<ReferMaterialNativeFragment> = mFragList


    override fun createFragment(position: Int): Fragment {
        // Returns the instance the caller created for that position rather than building a new
        // one.
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
