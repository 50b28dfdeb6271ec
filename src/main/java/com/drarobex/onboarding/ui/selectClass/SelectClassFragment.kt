/*
 * Shows the grades passed in the navigation arguments as chips, lets the user pick up to three,
 * and then loads the student list for the chosen grades. addChipsToGroup builds one chip per
 * grade, and each click toggles that grade in selectedClassIds, restyles the chip and updates the
 * continue button. The continue button logs an analytics event with the selected ids and calls
 * fetchStudentList. That method starts the view model request, then reacts to its loading, error
 * and success states, and navigates to the student list on success. The binding is only valid
 * between onCreateView and onDestroyView.
 */
package com.drarobex.onboarding.ui.selectClass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import com.google.android.material.chip.Chip
import com.drarobex.notes.commons.clevertapAnalytics.OnBoardCleverTapEventConstant
import com.drarobex.onboarding.R
import com.drarobex.onboarding.data.repository.UserRepositoryImpl
import com.drarobex.onboarding.databinding.SelectClassFragmentBinding
import com.drarobex.onboarding.di.RetrofitClient
import com.drarobex.onboarding.di.ViewModelFactory
import com.drarobex.onboarding.model.GradeListModel
import com.drarobex.onboarding.ui.BaseOnBoardingFragment
import com.drarobex.onboarding.ui.studentList.SelectClassAndStudentListViewModel
import com.drarobex.onboarding.utils.CommonUtils
import com.drarobex.onboarding.utils.Status

class SelectClassFragment : BaseOnBoardingFragment() {
    private var _binding: SelectClassFragmentBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, because _binding is null outside
     * the view's lifetime.
     */
    private val binding get() = _binding!!
    private val navArgs: SelectClassFragmentArgs by navArgs()
    /**
     * Created on first access and scoped to this fragment, so the factory and repository only
     * build a new view model when none is already stored for this fragment.
     */
    private val viewModel: SelectClassAndStudentListViewModel by lazy {
        val repository = UserRepositoryImpl(RetrofitClient.instance)
        val factory = ViewModelFactory(repository)
        ViewModelProvider(this, factory).get(SelectClassAndStudentListViewModel::class.java)
    }

    /**
     * Grade values read from chip tags, in the order they were tapped. The click listener keeps it
     * at three entries or fewer, and onViewCreated empties it.
     */
    private val selectedClassIds = arrayListOf<Int>()


    /**
     * Dynamically add chips
     */
    private fun addChipsToGroup(gradeList: List<GradeListModel>) {
        gradeList.forEach { grade ->
            // Create a new Chip
            val chip = Chip(requireContext())
            chip.text = grade.displayName
            // The tag is later read back with toString().toInt(), so a grade must print as a plain
            // integer.
            chip.tag = grade.grade
            chip.isChipIconVisible = false
            chip.isCloseIconVisible = false
            chip.isClickable = true
            // The chip's built-in checked state is not used; selection is tracked with isSelected
            // and the colours are set by hand in the click listener.
            chip.isCheckable = false
            chip.isSelected = false
            chip.textSize = 16f

            val horizontalPadding = CommonUtils.dpToPx(26, requireContext())
            val verticalPadding = CommonUtils.dpToPx(16, requireContext())
            chip.setPadding(
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding
            )
            chip.chipBackgroundColor =
                AppCompatResources.getColorStateList(requireContext(), R.color.white)
            chip.chipStrokeColor =
                AppCompatResources.getColorStateList(requireContext(), R.color.greyish_brown)
            chip.chipStrokeWidth = 1f
            chip.setTextColor(
                AppCompatResources.getColorStateList(
                    requireContext(),
                    R.color.greyish_brown
                )
            )

            // Add to ChipGroup
            binding.chipGroupClassName.addView(chip)

            // Handle chip interactions
            chip.setOnClickListener {
                // A tap on a selected chip removes its grade and restores the default colours;
                // otherwise the grade is added and the chip is highlighted. After either branch,
                // the continue button is enabled exactly when at least one grade remains.
                if (chip.isSelected) {
                    // Deselect chip
                    selectedClassIds.remove(chip.tag.toString().toInt())
                    chip.isSelected = false
                    chip.chipBackgroundColor =
                        AppCompatResources.getColorStateList(
                            requireContext(),
                            R.color.white
                        )
                    chip.chipStrokeColor =
                        AppCompatResources.getColorStateList(
                            requireContext(),
                            R.color.greyish_brown
                        )
                    chip.setTextColor(
                        AppCompatResources.getColorStateList(
                            requireContext(),
                            R.color.greyish_brown
                        )
                    )
                } else {
                    // Check if the limit is reached
                    if (selectedClassIds.size == 3) {
                        CommonUtils.showSnackbar(
                            binding.chipGroupClassName,
                            getString(R.string.you_can_not_select_more_than_3)
                        )
                        return@setOnClickListener
                    }

                    // Select chip
                    selectedClassIds.add(chip.tag.toString().toInt())
                    chip.isSelected = true
                    chip.chipBackgroundColor =
                        AppCompatResources.getColorStateList(
                            requireContext(),
                            R.color.pale_mauve_two
                        )
                    chip.chipStrokeColor =
                        AppCompatResources.getColorStateList(
                            requireContext(),
                            R.color.warm_purple_two
                        )
                    chip.setTextColor(
                        AppCompatResources.getColorStateList(
                            requireContext(),
                            R.color.warm_purple_two
                        )
                    )
                }
                // Enable or disable the button based on selection
                updateContinueButton(selectedClassIds.size > 0)
            }
        }
    }


    /**
     * Changes the enabled flag and also swaps the background drawable, so the button looks active
     * or inactive.
     */
    private fun updateContinueButton(enabled: Boolean) {
        binding.btnContinue.isEnabled = enabled
        if (enabled) {
            binding.btnContinue.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_button_active
            ) // Active background
        } else {
            binding.btnContinue.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_button_inactive
            ) // Inactive background
        }
    }

    /**
     * Only flips isEnabled and leaves the current background as it is.
     */
    private fun setContinueEnabled(enabled: Boolean) {
        binding.btnContinue.isEnabled = enabled
    }

    private fun fetchStudentList() {
        // Sends the auth headers, the division id from the navigation arguments as a string, and
        // the current selection.
        viewModel.getStudentList(
            CommonUtils.getAuthHeaders(requireContext()),
            navArgs.selectClassInfo.verifySchoolCodeDataModel.divId.toString(),
            selectedClassIds
        )
        // Observed through viewLifecycleOwner, so updates stop once the view is destroyed.
        viewModel.studentListResult.observe(viewLifecycleOwner) {
            it?.let { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        getBaseActivity().hideLoader()
                        // The button is disabled while the navigation action runs and enabled
                        // again afterwards. If data is null, nothing navigates and the button
                        // simply ends up enabled.
                        setContinueEnabled(false)

                        resource.data?.let { data ->
                            val action =
                                SelectClassFragmentDirections.actionSelectClassFragmentToStudentListFragment(
                                    navArgs.selectClassInfo,
                                    data,
                                    selectedClassIds

                                )
                            // The student list screen gets the same selection info, the loaded
                            // data and the selected grade ids.
                            Navigation.findNavController(binding.clMain).navigate(action)
                        }
                        setContinueEnabled(true)
                    }

                    Status.ERROR -> {
                        getBaseActivity().hideLoader()
                        // Shows the resource message, or a default text when
                        // getErrorMessageOrDefault finds none.
                        CommonUtils.showSnackbar(
                            binding.clMain,
                            CommonUtils.getErrorMessageOrDefault(requireContext(), it.message)
                        )
                    }

                    Status.LOADING -> {
                        getBaseActivity().showLoader()
                    }
                }
            }
        }
    }

    /**
     * Joins the ids with a comma and a space. For example, [3, 5, 7] gives "3, 5, 7", and an empty
     * selection gives an empty string.
     */
    private fun formatSelectedIds(): String {
        val buffer = StringBuffer()
        for (i in 0 until selectedClassIds.size) {
            buffer.append(selectedClassIds[i].toString())
            if (i != selectedClassIds.size - 1) {
                buffer.append(", ")
            }
        }
        return buffer.toString()
    }



    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            Navigation.findNavController(requireView()).popBackStack()
        }

        binding.btnContinue.setOnClickListener {
            // The event is logged before the request starts and carries the selection as it is at
            // the moment of the tap.
            trackEventWithClasses(OnBoardCleverTapEventConstant.onboardingSelectClassConfirmClick)
            fetchStudentList()
        }
    }

    private fun trackEventWithClasses(event: String) {
        CommonUtils.trackEvent(
            requireContext(),
            event, formatSelectedIds()
        )
    }




    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = SelectClassFragmentBinding
            .inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references so the fragment holds no views once its view is gone.
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the status bar colour is set again when the user returns to
        // this screen.
        CommonUtils.setStatusBarColor(requireActivity(), R.color.cerulean_blue)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged before the clear below, so if the fragment instance kept ids from an earlier
        // view, the page view event carries them.
        trackEventWithClasses(OnBoardCleverTapEventConstant.onboardingSelectClassPageView)

        // The chips below are always rebuilt unselected, so any ids kept from an earlier view
        // would no longer match what is on screen.
        selectedClassIds.clear()

        // The button starts disabled until the first chip is selected.
        updateContinueButton(false)

        val gradeList = navArgs.selectClassInfo.verifySchoolCodeDataModel.gradeList

        addChipsToGroup(gradeList)

        setupClickListeners()
    }
}
