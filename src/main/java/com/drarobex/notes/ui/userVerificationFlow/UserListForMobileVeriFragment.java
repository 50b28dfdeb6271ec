/*
 * Dialog that lists the users from the "userList" argument so one can be picked for mobile
 * verification. newInstance packs the list into arguments, onCreate reads it back, and
 * onViewCreated hands it to a VerifyNoUserListAdapter with this fragment as the click listener. A
 * Verify click closes this dialog, opens DialogEnterMobileFragment for the chosen user and logs an
 * analytics event. The close button dismisses and logs as well.
 */
package com.drarobex.notes.ui.userVerificationFlow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.ui.userVerificationFlow.enterMobile.DialogEnterMobileFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListForMobileVeriFragment extends BaseDialogFragment implements VerifyNoUserListAdapter.OnVerifyClickListener {
    RecyclerView recyclerView;
    /**
     * Restored from the Parcelable arguments in onCreate, so the list survives the system
     * recreating the fragment.
     */
    private ArrayList<User> users;

    /**
     * The list and second value go into a Bundle rather than fields so the framework can rebuild
     * the fragment with them after a configuration change or process death.
     */
    public static UserListForMobileVeriFragment newInstance(ArrayList<User> userList, String param2) {
        UserListForMobileVeriFragment fragment = new UserListForMobileVeriFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("userList", userList);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onVerifyClick(User user) {
        // dismiss only schedules the removal, so requireActivity still returns the host on the
        // next line. The activity's manager is used so the new dialog outlives this one.
        dismiss();
        DialogEnterMobileFragment dialog = DialogEnterMobileFragment.newInstance(user, "");
        dialog.show(requireActivity().getSupportFragmentManager(), "DialogEnterMobileFragmentTag");

        HashMap<String,Object> map = new HashMap<>();
        // The id is added only when a user was passed; the event is sent either way, possibly with
        // an empty map.
        if(user != null) map.put("selected_user_Id",user.id);
        CleverTapAnalyticsHelper.getInstance(getContext()).pushEventWithData("inbox_getFullAccess_VerifyNumberChildSelectorVerify_click",map);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            users = getArguments().getParcelableArrayList("userList");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_verify_no_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // super.onViewCreated has already run, so the base window styling and progress bar are set
        // before the list is built.
        recyclerView = view.findViewById(R.id.recyclerView);

        View closeView = view.findViewById(R.id.ib_close);
        closeView.setOnClickListener(view1 -> {
            dismiss();
            CleverTapAnalyticsHelper.getInstance(getContext()).pushEvent("inbox_getFullAccess_VerifyNumberChildSelectorClose_click");
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter keeps this fragment as its listener, so Verify taps come back to
        // onVerifyClick.
        recyclerView.setAdapter(new VerifyNoUserListAdapter(requireContext(),users,this));
    }
}
