package com.drarobex.onboarding.ui

import androidx.fragment.app.Fragment

/**
 * Base of the onboarding screens: gives them their host, which shows the progress loader.
 */
open class BaseOnBoardingFragment : Fragment() {

    fun getBaseActivity(): OnBoardActivity = requireActivity() as OnBoardActivity
}
