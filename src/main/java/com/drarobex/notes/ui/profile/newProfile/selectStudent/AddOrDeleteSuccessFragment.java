/*
 * Confirmation bottom sheet shown after a successful add or delete. Its message depends on the
 * source argument in the same way as the selection sheet's labels. It has no actions of its own;
 * the selection sheet schedules its dismissal.
 */
package com.drarobex.notes.ui.profile.newProfile.selectStudent;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.drarobex.notes.R;

public class AddOrDeleteSuccessFragment extends BottomSheetDialogFragment {

    private AppCompatTextView messageView;

    private String source;

    public static AddOrDeleteSuccessFragment newInstance(String param1, String param2) {
        AddOrDeleteSuccessFragment fragment = new AddOrDeleteSuccessFragment();
        Bundle args = new Bundle();
        args.putString("source", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            source = getArguments().getString("source");
            getArguments().getString("param2");
        }
        // The style is set in `onCreate`, before the dialog is built, so the no-title style and
        // the custom theme take effect.
        setStyle(STYLE_NO_TITLE, R.style.BottomSheetDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog window's background is cleared before inflating, so only this layout's own
        // background shows.
        return inflater.inflate(R.layout.fragment_add_or_delete_success, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = view.findViewById(R.id.tv_msg);
        // A layout without tv_msg leaves the sheet without text instead of failing.
        if (messageView != null){
            // Only "addNumber", in any letter case, gives the added message; every other source
            // shows the deleted one.
            if (source.equalsIgnoreCase("addNumber")){
                messageView.setText(getString(R.string.number_added));
            }else{
                messageView.setText(getString(R.string.number_deleted));
            }

        }
    }
}
