/*
 * Lets the user pick students from the grade sections of a class, then requests access for them
 * and signs in. The student list from the navigation arguments is drawn as sections in a
 * RecyclerView. Taps from the adapter, and selections published through the shared view model,
 * fill selectedUsers, which drives the removable chip row and the Continue bar. A bottom sheet
 * lets the user pick grades again, which clears the selection and reloads the list. Continue asks
 * for limited access for the chosen ids; on success the fragment logs in, syncs through
 * DataSyncViewModel and opens the note list activity in a fresh task.
 */
package com.drarobex.onboarding.ui.studentList

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.drarobex.notes.commons.clevertapAnalytics.OnBoardCleverTapEventConstant
import com.drarobex.onboarding.R
import com.drarobex.onboarding.data.repository.UserRepositoryImpl
import com.drarobex.onboarding.databinding.BottomSheetSelectClassBinding
import com.drarobex.onboarding.databinding.StudentListFragLayoutBinding
import com.drarobex.onboarding.di.OnBoardingPreferences
import com.drarobex.onboarding.di.RetrofitClient
import com.drarobex.onboarding.di.ViewModelFactory
import com.drarobex.onboarding.dialog.OnBoardCustomDialog
import com.drarobex.onboarding.model.GradeListModel
import com.drarobex.onboarding.model.StudentListResponseModel
import com.drarobex.onboarding.model.StudentModel
import com.drarobex.onboarding.model.UserModel
import com.drarobex.onboarding.ui.BaseOnBoardingFragment
import com.drarobex.onboarding.ui.OnBoardActivity
import com.drarobex.onboarding.ui.sync.DataSyncViewModel
import com.drarobex.onboarding.utils.CommonUtils
import com.drarobex.onboarding.utils.Status
import org.json.JSONArray
import org.json.JSONObject

/**
 * Passes itself to the section adapter as OnStudentNameClickListener, so row taps and refused
 * selections come back through onStudentNameClicked and onStudentNameClickCancel.
 */
class StudentListFragment : BaseOnBoardingFragment(), OnStudentNameClickListener {
    /**
     * Assigned only in renderStudentList when the list is non-empty; refreshUserSelection,
     * removeSelectedUser and notifyDataSetChanged calls rely on that having happened.
     */
    lateinit var adapter: StudentListSectionRecyclerAdapter
    /**
     * Starts as the navigation argument, is replaced after a successful reload, and is handed to
     * the search screen as it stands.
     */
    lateinit var studentListResponseModel: StudentListResponseModel

    private var _binding: StudentListFragLayoutBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the observers that touch it are tied to
     * the view lifecycle or run while the view exists.
     */
    private val binding get() = _binding!!

    private val fragArgs: StudentListFragmentArgs by navArgs()

    /**
     * Kept in selection order, and buildUserIdsParams sends the ids in that order; as a fragment
     * field it outlives view recreation, so onViewCreated can redraw its chips.
     */
    private val selectedUsers = mutableListOf<UserModel>()
    /**
     * One header per student group; rebuilt by every render, and read by resetUserSelection to
     * clear the selection flags.
     */
    private var sectionHeaders: MutableList<SectionHeader> = mutableListOf()

    /**
     * Scoped to the activity, so the search screen shares this instance: publishStudentList sends
     * data to it and selectedUser brings picks back.
     */
    private val selectClassViewModel: SelectClassAndStudentListViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            ViewModelFactory(UserRepositoryImpl(RetrofitClient.instance)),
        ).get(SelectClassAndStudentListViewModel::class.java)
    }
    /**
     * Scoped to this fragment; it carries the login, sync and progress results used after access
     * is granted.
     */
    private val dataSyncViewModel: DataSyncViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(UserRepositoryImpl(RetrofitClient.instance)),
        ).get(DataSyncViewModel::class.java)
    }

    /**
     * Grade ids as integers; seeded from the navigation arguments and rebuilt while the bottom
     * sheet is open, where the chips cap it at 3 entries.
     */
    private var selectedGradeIds: ArrayList<Int> = ArrayList()
    /**
     * The school grades whose grade string matches an id in selectedGradeIds; renderGradeChips
     * uses it to pre-select the chips.
     */
    private var gradeList: ArrayList<GradeListModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString("param1")
            it.getString("param2")
            selectedGradeIds.clear()
            // Replaces the list object with the argument array; the clear on the line before
            // empties only the old empty list.
            selectedGradeIds = fragArgs.selectedClassArray as ArrayList<Int>
        }
        (requireActivity() as OnBoardActivity).onStudentListCreated()

        // Owned by the fragment rather than the view, so it is registered once per fragment; a
        // successful access request moves on to the login step in fetchUsers.
        selectClassViewModel.accessResult.observe(this) { response ->
            response?.let {
                when (it.status) {
                    Status.LOADING -> getBaseActivity().showLoader()
                    Status.ERROR -> {
                        getBaseActivity().hideLoader()
                        CommonUtils.showSnackbar(
                            binding.clMain,
                            CommonUtils.getErrorMessageOrDefault(requireContext(), it.message)
                        )
                    }
                    Status.SUCCESS -> {
                        getBaseActivity().hideLoader()
                        fetchUsers()
                    }
                }
            }
        }
        studentListResponseModel = fragArgs.studentList
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = StudentListFragLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        CommonUtils.setStatusBarColor(requireActivity(), R.color.white)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logCleverTapEvent(
            OnBoardCleverTapEventConstant.onboardingSelectStudentPageView,
            null
        )
        // Draws the list from the arguments, or the last reloaded list, each time the view is
        // created.
        renderStudentList(studentListResponseModel.studentModelList)
        setClickListeners()
        // Handles picks made on the search screen: a user is added only if not already held and
        // flagged for search, then goes through onStudentNameClicked so the chips and Continue bar
        // update as for a tap.
        selectClassViewModel.selectedUser.observe(viewLifecycleOwner) { userModel ->
            userModel?.let {
                if (!selectedUsers.contains(it) && it.isSelectedForSearch) {
                    it.isSelected = true
                    onStudentNameClicked(it)
                    adapter.refreshUserSelection(it)
                }
            }
        }
        // Rebuilds the chips and the Continue bar from selections that survived a view recreation.
        renderSelectedUserChips(selectedUsers)
        updateContinueButtonVisibility()
    }

    private fun logCleverTapEvent(cleverTapEventName: String, gradesId: String?) {
        CommonUtils.trackEvent(requireContext(), cleverTapEventName, gradesId)
    }

    /**
     * Joins the ids with ", " for analytics, e.g. [5, 6, 7] gives "5, 6, 7" and an empty list
     * gives "".
     */
    private fun getSelectedGradeIdsText(): String {
        val gradeIdsString = StringBuilder()
        for (i in selectedGradeIds.indices) {
            gradeIdsString.append(selectedGradeIds[i])
            if (i != selectedGradeIds.size - 1) {
                gradeIdsString.append(", ")
            }
        }
        return gradeIdsString.toString()
    }

    /**
     * Produces {"userIds": [id, ...]} in selection order.
     */
    private fun buildUserIdsParams(): HashMap<String, List<String>> {
        val params = HashMap<String, List<String>>()
        val userIds = mutableListOf<String>().apply {
            for (user in selectedUsers) add(user.id)
        }
        params["userIds"] = userIds
        return params
    }

    /**
     * Requests students of the division from the arguments for the grades now in selectedGradeIds;
     * the reply arrives on studentListResult and, on success, replaces the model and redraws the
     * sections with a new adapter.
     */
    private fun loadStudentList() {
        val headers = CommonUtils.getAuthHeaders(requireContext())
        val classId = fragArgs.selectClassInfo.verifySchoolCodeDataModel.divId.toString()
        selectClassViewModel.getStudentList(headers, classId, selectedGradeIds)
        selectClassViewModel.studentListResult.observe(viewLifecycleOwner, Observer {
            it?.let {
                when (it.status) {
                    Status.SUCCESS -> {
                        getBaseActivity().hideLoader()
                        it.data?.let { student ->
                            sectionHeaders.clear()

                            binding.rvStudentList.adapter?.notifyDataSetChanged()
                            studentListResponseModel = student
                            renderStudentList(student.studentModelList)
                        }
                    }

                    Status.LOADING -> getBaseActivity().showLoader()
                    Status.ERROR -> {
                        getBaseActivity().hideLoader()
                        CommonUtils.showSnackbar(
                            binding.clMain,
                            CommonUtils.getErrorMessageOrDefault(
                                requireContext(),
                                it.message
                            )
                        )
                    }
                }
            }
        })
    }

    /**
     * On a null or empty list it shows the empty view and returns before building an adapter, so
     * the old adapter, if any, stays attached.
     */
    private fun renderStudentList(studentList: List<StudentModel>?) {
        if (studentList.isNullOrEmpty()) {
            binding.rvStudentList.visibility = View.GONE
            binding.groupEmptyView.visibility = View.VISIBLE
            return
        }
        binding.groupEmptyView.visibility = View.GONE
        binding.rvStudentList.visibility = View.VISIBLE
        // A new list instance, so the adapter built below does not share the list cleared by
        // loadStudentList.
        sectionHeaders = mutableListOf()

        val layoutManager = LinearLayoutManager(requireContext())
        binding.rvStudentList.layoutManager = layoutManager
        binding.rvStudentList.setHasFixedSize(true)
        // one section per student group, indexed by its position
        studentList.filterIndexed { index, model ->
            sectionHeaders.add(
                SectionHeader(
                    model.userModelList.toMutableList(),
                    model.gradeInfo,
                    index
                )
            )
        }
        // toMutableList copies only the list; the UserModel objects are shared, so isSelected
        // flags set elsewhere show in the new adapter.
        adapter = StudentListSectionRecyclerAdapter(requireContext(), sectionHeaders, this)
        binding.rvStudentList.adapter = adapter
    }

    private fun setClickListeners() {
        binding.btnSelectClass.setOnClickListener {
            showBottomSheetDialog()
        }
        binding.btnSearch.setOnClickListener {
            // The model is published before navigating so the search screen can read the full list
            // from the shared view model.
            selectClassViewModel.publishStudentList(studentListResponseModel)
            val action = StudentListFragmentDirections.actionToSearchStudentFragment()

            Navigation.findNavController(binding.rvStudentList).navigate(action)
        }
        binding.btnChangeClass.setOnClickListener {
            showBottomSheetDialog()
        }
        binding.btnContinue.setOnClickListener {
            // The reply comes back on accessResult, observed in onCreate, which then calls
            // fetchUsers.
            selectClassViewModel.getLimitedAccess(
                CommonUtils.getAuthHeaders(requireContext()),
                buildUserIdsParams()
            )
        }
        binding.btnBack.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    /**
     * Compares each selected id, as text, with each grade string, e.g. id 6 matches grade "6";
     * gradeList keeps the order of the school's grade list.
     */
    private fun filterSelectedGrades() {
        gradeList.clear()
        val allGrades = fragArgs.selectClassInfo.verifySchoolCodeDataModel.gradeList
        for (i in allGrades.indices) {
            val grade = allGrades[i]
            for (j in selectedGradeIds.indices) {
                if (selectedGradeIds[j].toString() == grade.grade) {
                    gradeList.add(fragArgs.selectClassInfo.verifySchoolCodeDataModel.gradeList[i])
                }
            }
        }
    }

    /**
     * Finds the first selected user with the given id, removes it and clears its flag so the
     * adapter row shows it unselected; the break ends the loop right after the removal.
     */
    private fun removeUserById(userId: String) {
        for (user in selectedUsers) {
            if (!(user.id as String).contentEquals(userId)) {
                continue
            }
            selectedUsers.remove(user)
            user.isSelected = false
            adapter.refreshUserSelection(user)
            break
        }
    }

    /**
     * Skipped when there are no sections, which is also when no adapter has been built.
     */
    private fun resetUserSelection() {
        // clear the selection of all users
        if (sectionHeaders.isNotEmpty()) {
            for (i in sectionHeaders.indices) {
                if (sectionHeaders[i].childItems.isNotEmpty()) {
                    for (j in sectionHeaders[i].childItems.indices) {
                        sectionHeaders[i].childItems[j]?.isSelected = false
                    }
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The tag holds the grade string, parsed to Int here, so a grade string that is not a number
     * throws NumberFormatException.
     */
    private fun selectGradeChip(chip: Chip) {
        selectedGradeIds.add(chip.tag.toString().toInt())
        chip.isSelected = true

        chip.chipBackgroundColor =
            AppCompatResources.getColorStateList(requireContext(), R.color.pale_mauve_two)
        chip.chipStrokeColor =
            AppCompatResources.getColorStateList(requireContext(), R.color.warm_purple_two)
        chip.setTextColor(
            AppCompatResources.getColorStateList(
                requireContext(),
                R.color.warm_purple_two
            )
        )
    }

    /**
     * Opening the sheet already clears the student selection, chips and Continue row, so closing
     * it without confirming leaves no students selected.
     */
    private fun showBottomSheetDialog() {
        logCleverTapEvent(
            OnBoardCleverTapEventConstant.onboardingSelectClassChangeClassClick,
            getSelectedGradeIdsText()
        )
        // Must run before renderGradeChips, which clears selectedGradeIds; gradeList keeps the
        // previous choice so those chips start selected and their ids are added back.
        filterSelectedGrades()
        resetUserSelection()
        binding.horizontal.visibility = View.GONE
        binding.selectedUsersContainer.removeAllViews()
        selectedUsers.clear()
        val bottomSheetDialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogStyle)
        val bottomSheetBinding = BottomSheetSelectClassBinding.inflate(
            LayoutInflater.from(requireContext())
        )
        bottomSheetDialog.setContentView(bottomSheetBinding.root)
        // Shadows the field: this is every grade of the school, all of which get a chip.
        val gradeList = fragArgs.selectClassInfo.verifySchoolCodeDataModel.gradeList
        renderGradeChips(gradeList, bottomSheetBinding.chipGroup)
        bottomSheetBinding.btnClose.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        bottomSheetBinding.btnConfirm.setOnClickListener {
            logCleverTapEvent(OnBoardCleverTapEventConstant.onboardingSelectClassConfirmClick, null)
            bottomSheetDialog.dismiss()
            // With no grade chosen the list is not reloaded and the old sections stay on screen.
            if (selectedGradeIds.size > 0) {
                loadStudentList()
            } else {
                CommonUtils.showSnackbar(
                    binding.clMain,
                    resources.getString(R.string.please_select_class)
                )
            }
        }
        bottomSheetDialog.show()
    }

    private fun showErrorDialog(
        title: String,
        message: String,
        positiveBtnText: String,
        negativeBtnText: String
    ) {
        // Both buttons finish the activity, so this dialog always ends the onboarding screen.
        val onBoardCustomDialog = OnBoardCustomDialog(requireContext(), title,
            message, positiveBtnText,
            negativeBtnText,
            object : OnBoardCustomDialog.BtnClickListener {
                override fun onPositiveBtnClick() {
                    requireActivity().finish()
                }

                override fun onNegativeBtnClick() {
                    requireActivity().finish()
                }
            })
        onBoardCustomDialog.show()
    }

    /**
     * With a selection, the list gets 70dp of bottom padding so its last rows can scroll clear of
     * the Continue bar; otherwise the padding is 0.
     */
    private fun updateContinueButtonVisibility() {
        if (selectedUsers.size > 0) {
            binding.btnContinue.visibility = View.VISIBLE
            binding.horizontal.visibility = View.VISIBLE
            binding.rvStudentList.setPadding(
                CommonUtils.dpToPx(0, requireContext()),
                CommonUtils.dpToPx(0, requireContext()),
                CommonUtils.dpToPx(0, requireContext()),
                CommonUtils.dpToPx(70, requireContext())
            )
        } else {
            binding.btnContinue.visibility = View.GONE
            binding.horizontal.visibility = View.GONE
            binding.rvStudentList.setPadding(
                CommonUtils.dpToPx(0, requireContext()),
                CommonUtils.dpToPx(0, requireContext()),
                CommonUtils.dpToPx(0, requireContext()),
                CommonUtils.dpToPx(0, requireContext())
            )
        }
    }

    /**
     * Logs in with the stored login id and token; the hasObservers check keeps a second Continue
     * from adding another observer.
     */
    private fun fetchUsers() {
        dataSyncViewModel.login(
            OnBoardingPreferences.loginId,
            OnBoardingPreferences.token
        )
        if (!dataSyncViewModel.loginResult.hasObservers()) dataSyncViewModel.loginResult.observe(viewLifecycleOwner) { result ->
            when (result.status) {
                Status.LOADING -> getBaseActivity().showLoader()
                Status.SUCCESS -> {
                    getBaseActivity().hideLoader()
                    try {
                        val response = result.data as JSONObject
                        // Sync starts only when the response has data.users with at least one
                        // entry; otherwise the loader is hidden and nothing else happens.
                        if (response.has("data")) {
                            val dataResponse = response.getJSONObject("data")
                            if (dataResponse.has("users")) {
                                val users: JSONArray = dataResponse.getJSONArray("users")
                                if (users.length() > 0) {
                                    submitStudentSelection(response)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Status.ERROR -> {
                    getBaseActivity().hideLoader()
                    CommonUtils.showSnackbar(
                        binding.clMain,
                        CommonUtils.getErrorMessageOrDefault(requireContext(), result.message)
                    )
                }
            }
        }
    }

    private fun submitStudentSelection(response: JSONObject) {
        // Starts the sync from the login response; the observers below are owned by the fragment
        // and each is added only once.
        dataSyncViewModel.proceedWithLogin(requireContext(), response)

        if (!dataSyncViewModel.syncStatusLiveData.hasObservers()) dataSyncViewModel.syncStatusLiveData.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> getBaseActivity().showLoader()

                Status.SUCCESS -> {
                    getBaseActivity().hideLoader()
                    updateContinueButtonVisibility()
                    // Continue is disabled while the next activity is started, so it cannot be
                    // pressed again before the activity finishes.
                    updateContinueButton(false)

                    val intent = Intent().apply {
                        setClassName(requireContext(), "com.drarobex.notes.ui.notelist.NoteListActivity")
                        // NEW_TASK with CLEAR_TASK drops the onboarding activities, so Back does
                        // not return here; user_id carries the id the sync reports.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        putExtra("user_id", it.data)
                        putExtra("from_login", true)
                    }
                    startActivity(intent)
                    updateContinueButton(true)
                    requireActivity().finish()
                }

                Status.ERROR -> {
                    getBaseActivity().hideLoader()
                    val errorMsg = CommonUtils.getErrorMessageOrDefault(requireContext(), it.message)
                    // Shows the message both in a dialog whose buttons close the activity and in a
                    // snackbar.
                    showErrorDialog("", errorMsg, resources.getString(R.string.yes_text), resources.getString(R.string.go_back))
                    CommonUtils.showSnackbar(binding.clMain, errorMsg)
                }
            }
        })

        // Only progress errors are shown; loading and success values are ignored.
        if (!dataSyncViewModel.progressLiveData.hasObservers()) dataSyncViewModel.progressLiveData.observe(this, Observer {
            when (it.status) {
                Status.ERROR -> {
                    CommonUtils.showSnackbar(
                        binding.clMain,
                        CommonUtils.getErrorMessageOrDefault(
                            requireContext(),
                            it.message
                        )
                    )
                }
                else -> {}
            }
        })
    }

    /**
     * The adapter sets isSelected before calling this, so the flag tells whether to add or remove;
     * then the chips and Continue bar are redrawn.
     */
    override fun onStudentNameClicked(userModel: UserModel) {
        logCleverTapEvent(OnBoardCleverTapEventConstant.onboardingSelectStudentClick, null)
        if (userModel.isSelected) {
            selectedUsers.add(userModel)
        } else {
            selectedUsers.remove(userModel)
        }
        renderSelectedUserChips(selectedUsers)

        updateContinueButtonVisibility()
    }

    /**
     * Called by the adapter when it refuses a further selection.
     */
    override fun onStudentNameClickCancel() {
        CommonUtils.showSnackbar(
            binding.clMain,
            resources.getString(R.string.you_can_not_select_more_than_4_student)
        )
    }

    /**
     * Rebuilds every chip from the list and skips users whose flag is clear; the chip tag keeps
     * the user id for the close action.
     */
    private fun renderSelectedUserChips(selectedUserList: MutableList<UserModel>) {
        binding.selectedUsersContainer.removeAllViews()
        for (user in selectedUserList) {
            if (user.isSelected) {
                val chip = Chip(requireContext())
                chip.text = user.name
                chip.tag = user.id
                chip.isChipIconVisible = false
                chip.isCloseIconVisible = true
                chip.isClickable = true
                chip.isCheckable = false
                chip.isSelected = false
                chip.textSize = 16f
                chip.closeIconStartPadding = 5f
                chip.closeIconTint =
                    AppCompatResources.getColorStateList(
                        requireContext(),
                        R.color.warm_purple_two
                    )
                chip.chipBackgroundColor =
                    AppCompatResources.getColorStateList(
                        requireContext(),
                        R.color.pinkish_grey_two
                    )
                chip.chipStrokeColor =
                    AppCompatResources.getColorStateList(
                        requireContext(),
                        R.color.warm_purple_two
                    )
                chip.chipStrokeWidth = 1f
                chip.setTextColor(
                    AppCompatResources.getColorStateList(
                        requireContext(),
                        R.color.warm_purple_two
                    )
                )

                binding.selectedUsersContainer.addView(chip)
                // Closing a chip removes the user and clears their flag, drops the chip, updates
                // the Continue bar and tells the adapter to unselect the row.
                chip.setOnCloseIconClickListener {
                    removeUserById(chip.tag.toString())
                    binding.selectedUsersContainer.removeView(chip)
                    updateContinueButtonVisibility()
                    adapter.removeSelectedUser(user)

                }
            }
        }
    }

    /**
     * Clears selectedGradeIds first, so the ids left afterwards are only those added back for
     * chips pre-selected from gradeList.
     */
    private fun renderGradeChips(gradesList: ArrayList<GradeListModel>, chipGroup: ChipGroup) {
        selectedGradeIds.clear()
        for (grade in gradesList) {
            val chip = Chip(requireContext())
            chip.text = grade.displayName
            chip.tag = grade.grade
            chip.isChipIconVisible = false
            chip.isCloseIconVisible = false
            chip.isClickable = true
            chip.isSelected = false
            chip.isCheckable = false
            chip.textSize = 16f

            chip.setPadding(
                CommonUtils.dpToPx(26, requireContext()),
                CommonUtils.dpToPx(16, requireContext()),
                CommonUtils.dpToPx(26, requireContext()),
                CommonUtils.dpToPx(16, requireContext())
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

            // Pre-selects chips for grades chosen earlier, through the same path a tap uses, so
            // their ids are added back.
            if (gradeList.contains(grade)) {
                selectGradeChip(chip)
            }

            chipGroup.addView(chip)
            chip.setOnClickListener {
                if (chip.isSelected) {
                    // The value is an Int, so remove deletes that grade id, not an index.
                    selectedGradeIds.remove(chip.tag.toString().toInt())
                    chip.isSelected = false
                    chip.chipBackgroundColor = AppCompatResources.getColorStateList(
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
                    // Deselecting is always allowed, but with 3 grades chosen a fourth tap only
                    // shows the snackbar, e.g. grades 5, 6 and 7 chosen and 8 tapped leaves the
                    // three unchanged.
                    if (selectedGradeIds.size == 3) {
                        CommonUtils.showSnackbar(
                            binding.clMain,
                            getString(R.string.you_can_not_select_more_than_3)
                        )
                        return@setOnClickListener
                    }
                    selectGradeChip(chip)
                }
            }
        }
    }

    /**
     * Enables or disables Continue without changing whether it is visible.
     */
    private fun updateContinueButton(enabled: Boolean) {
        binding.btnContinue.isEnabled = enabled
    }
}
