/*
 * UI operations that SettingsPresenterImpl calls to show dialogs, snackbars, the username and the
 * notification switches, and to read back the switch states when saving.
 */
package com.drarobex.notes.ui.settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.widget.LoginButton;
import com.github.mrengineer13.snackbar.SnackBar;
import com.drarobex.notes.BaseView;

public interface SettingsView extends BaseView {

    void showDialog(MaterialDialog dialog);

    void showDialogWithMessage(MaterialDialog dialog, String message);

    void setUsername(CharSequence name);

    void showSnackBar(String message, SnackBar.Style style);

    void setNotifMainChecked(boolean checked);

    void dismissDialog(MaterialDialog dialog);

    void setNotifMainVisible(boolean visible);

    void setSoundChecked(boolean checked);

    void setVibrateChecked(boolean checked);

    void setFuzeChecked(boolean checked);

    void setFacebookConnected(boolean checked);

    void setCommunityChecked(boolean checked);

    boolean isNotifMainChecked();

    boolean isSoundChecked();

    boolean isVibrateChecked();

    /**
     * The presenter sets the publish permission on this button during onCreate.
     */
    LoginButton getLoginButton();

}
