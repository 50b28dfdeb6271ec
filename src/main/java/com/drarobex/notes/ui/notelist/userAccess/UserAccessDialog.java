/*
 * Shows a progress dialog while the allowed languages load, then replaces itself with a language
 * picker. onViewCreated makes the progress bar visible, builds a UserAccessPresenterImpl and
 * starts loadLanguage, and the presenter answers through showLanguageSelection or showError. On
 * success this dialog dismisses itself and opens SelectLanguageDialogFragment, whose choice
 * reaches the GetLanguageSuccessInterface passed in. progressBar and showToast are inherited from
 * BaseDialogFragment.
 */
package com.drarobex.notes.ui.notelist.userAccess;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.userVerificationFlow.BaseDialogFragment;
import com.drarobex.onboarding.model.SelectLanguageModel;
import com.drarobex.onboarding.ui.verifySchoolCode.SelectLanguageDialogFragment;

public class UserAccessDialog extends BaseDialogFragment implements UserAccessView {

    private Context context = null;
    private UserAccessPresenterImpl presenter;
    private GetLanguageSuccessInterface languageListener;


    /**
     * Built this way, no listener is set, so the picker still opens but the chosen language goes
     * nowhere.
     */
    public UserAccessDialog(Context context) {
        this.context = context;
    }

    public UserAccessDialog(Context context, GetLanguageSuccessInterface languageListener) {
        this.context = context;
        this.languageListener = languageListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_access_select_lenguage_play_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar.setVisibility(View.VISIBLE);
        // The presenter is created here, after the view exists, because it needs requireContext()
        // and a live view to call back.
        presenter = new UserAccessPresenterImpl(requireContext(), this);
        presenter.loadLanguage();
    }

    @Override
    public void showLanguageSelection(SelectLanguageModel list) {
        dismissAllowingStateLoss();
        progressBar.setVisibility(View.GONE);
        SelectLanguageDialogFragment fragment = new SelectLanguageDialogFragment(new SelectLanguageDialogFragment.SelectedLanguageListener() {
            @Override
            public void onLanguageSelected(String language) {
                // A selection is forwarded only if a context and a listener were passed to the constructor.
                if (context != null && languageListener != null) {
                    languageListener.onLanguageSelected(language);
                }
            }
        }, list);
        // The picker is shown through the activity's fragment manager, since this dialog has just
        // been dismissed.
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        fragment.show(fragmentManager, UserAccessDialog.class.getName());
    }


    @Override
    public void showError(String message) {
        dismissAllowingStateLoss();
        progressBar.setVisibility(View.GONE);
        showToast(message);
        dismiss();
    }

    /**
     * Implemented by the caller to receive the language string picked in the follow-up dialog.
     */
    public interface GetLanguageSuccessInterface {
        void onLanguageSelected(String language);
    }
}
