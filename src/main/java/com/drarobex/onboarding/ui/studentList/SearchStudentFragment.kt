/*
 * Lets the user search students by name and pick one for the shared view model. The
 * activity-scoped view model supplies the student list. Each emission flattens the per-class user
 * lists into students and builds a fresh adapter over a copy of them. Typing filters that list by
 * name. Picking a row or pressing back leaves the screen and resets the view model's student list,
 * and a pick also records the chosen user.
 */
package com.drarobex.onboarding.ui.studentList

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.drarobex.onboarding.R
import com.drarobex.onboarding.data.repository.UserRepositoryImpl
import com.drarobex.onboarding.databinding.FragmentSearchStudentBinding
import com.drarobex.onboarding.di.RetrofitClient
import com.drarobex.onboarding.di.ViewModelFactory
import com.drarobex.onboarding.model.UserModel
import com.drarobex.onboarding.ui.BaseOnBoardingFragment
import com.drarobex.onboarding.utils.CommonUtils

import java.util.Locale

class SearchStudentFragment : BaseOnBoardingFragment(),
    SearchStudentAdapter.OnSearchItemClickListener {

    private var binding: FragmentSearchStudentBinding? = null
    /**
     * Scoped to the activity, so this fragment shares the same instance, with its studentList and
     * selectedUser, with other screens in that activity.
     */
    private val selectClassAndStudentListViewModel: SelectClassAndStudentListViewModel by lazy {
        val factory = ViewModelFactory(
            UserRepositoryImpl(
                RetrofitClient.instance
            )
        )
        ViewModelProvider(requireActivity(), factory).get(
            SelectClassAndStudentListViewModel::class.java
        )
    }

    lateinit var searchStudentAdapter: SearchStudentAdapter
    /**
     * The full list of loaded users; filterStudents reads from here rather than from the adapter's
     * replaced copy.
     */
    val students: MutableList<UserModel> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString("param1")
            it.getString("param2")
        }
    }

    private fun getBinding(): FragmentSearchStudentBinding {
        // Throws if called before onCreateView has set the binding.
        return binding!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentSearchStudentBinding.inflate(
            inflater,
            container,
            false
        )
        return getBinding().root
    }

    /**
     * To show status bar in white color
     */
    override fun onResume() {
        super.onResume()
        CommonUtils.setStatusBarColor(requireActivity(), R.color.white)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears any earlier pick before observing, so selectedUser starts empty on this visit.
        selectClassAndStudentListViewModel.resetSelectedUser()

        selectClassAndStudentListViewModel.studentList.observe(viewLifecycleOwner, Observer {
            it?.let { response ->
                for (student in response.studentModelList) {
                    students.addAll(student.userModelList)
                }

                // The adapter gets its own copy, so replaceUserList leaves students intact.
                searchStudentAdapter =
                    SearchStudentAdapter(
                        requireContext(),
                        students.toMutableList(), this
                    )
                getBinding().recyclerView.layoutManager = LinearLayoutManager(requireContext())
                getBinding().recyclerView.adapter = searchStudentAdapter
            }
        })

        binding!!.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Filtering runs once the whole search text is longer than three characters.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if ((s?.length ?: 0) > 3) {
                    filterStudents(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Leaving without a pick resets the student list but leaves selectedUser as it is.
        getBinding().ivBack.setOnClickListener {
            requireActivity().onBackPressed()
            selectClassAndStudentListViewModel.resetStudentList()
        }
    }

    /**
     * Case-insensitive substring match on the name, using the default locale; for example, the
     * text "anit" keeps "Anita" and drops "Ravi". An empty result shows a toast and leaves the
     * current rows unchanged.
     */
    private fun filterStudents(s: String) {
        val result: MutableList<UserModel> = ArrayList()

        for (user in students) {
            if (user.name.lowercase(Locale.getDefault())
                    .contains(s.lowercase(Locale.getDefault()))
            ) {
                result.add(user)
            }
        }

        if (result.isEmpty()) {
            Toast.makeText(requireContext(), "No Data Found..", Toast.LENGTH_SHORT).show()
        } else {
            searchStudentAdapter.replaceUserList(result)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * The back press leaves this screen first; the user is recorded before the student list is
     * reset, so observers of selectedUser receive the pick.
     */
    override fun onItemClick(userModel: UserModel) {
        requireActivity().onBackPressed()
        selectClassAndStudentListViewModel.selectUser(userModel)
        selectClassAndStudentListViewModel.resetStudentList()
    }
}
