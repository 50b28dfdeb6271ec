/*
 * Reads the navigation argument, shows the school name and loads the school image with Glide when
 * the image string is non-empty. Confirm passes the same selectClassInfo argument on unchanged to
 * the next screen. The view binding exists only between onCreateView and onDestroyView.
 */
package com.drarobex.onboarding.ui.confirmSchool

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.drarobex.onboarding.databinding.ConfirmSchoolFragLayoutBinding
import com.drarobex.onboarding.ui.BaseOnBoardingFragment

/**
 * Shows the school that the code named; Confirm goes on to the class screen with it, back or
 * Change returns to the code.
 */
class ConfirmSchoolFragment : BaseOnBoardingFragment() {

    private var _binding: ConfirmSchoolFragLayoutBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, when _binding is null.
     */
    private val binding get() = _binding!!

    private val args: ConfirmSchoolFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = ConfirmSchoolFragLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val school = args.selectClassInfo.verifySchoolCodeDataModel
        binding.tvSchoolName.text = school.name
        if (school.image.isNotEmpty()) {
            // Glide.with(this) ties the load to this fragment's lifecycle, so it is paused or
            // cleared along with the fragment.
            Glide.with(this).load(school.image).into(binding.ivSchoolImage)
        }
        binding.btnBack.setOnClickListener { Navigation.findNavController(it).popBackStack() }
        binding.tvChange.setOnClickListener { Navigation.findNavController(it).popBackStack() }
        binding.btnConfirm.setOnClickListener {
            val action = ConfirmSchoolFragmentDirections.actionToSelectClassFragment(args.selectClassInfo)
            Navigation.findNavController(it).navigate(action)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, and clearing the reference lets the old views be
        // collected.
        _binding = null
    }
}
