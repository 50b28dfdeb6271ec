/*
 * Declares what the group detail screen offers its presenter: setters for title, name, subtitle,
 * code and member count, the member list adapter, progress button states, snackbars and dialogs,
 * the photo flow through camera, gallery and crop, two first-use tooltips, and the finish paths
 * that set the screen's result.
 */
package com.drarobex.notes.ui.channel;

import android.net.Uri;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mrengineer13.snackbar.SnackBar;
import com.drarobex.notes.BaseView;

public interface GroupChannelDetailView extends BaseView {

    void setActionsVisible(boolean b);
    void showSubtitle(CharSequence labels);
    void setName(CharSequence vacationInfo);

    void showSnackBar(String message, SnackBar.OnMessageClickListener listener);

    /**
     * In GroupChannelDetailActivity this is not a pure query: an open picker is asked to close and
     * false is returned.
     */
    boolean isPickerClosed();

    void openInvitation(Bundle bundle);

    void finishCancelled();

    void finishWithSuccess();

    /**
     * Activity already has a public getMenuInflater, so an activity meets this without extra code.
     */
    MenuInflater getMenuInflater();

    void setAdapter(RecyclerView.Adapter memberListAdapter);

    void setProgressLongClick(View.OnLongClickListener buttonOnLongClickListener);

    void presentDialog(MaterialDialog dialog);

    void setCode(String inviteCode);

    /**
     * Ties the contract to GroupChannelDetailActivity through its nested PROGRESS_STATE enum.
     */
    void setProgressState(GroupChannelDetailActivity.PROGRESS_STATE state);

    void hideProgress();

    void openCamera();

    void openGallery();

    void cropImage(Uri uri, Uri stockUri);

    void showUpdatingDialog();

    void dismissUpdatingDialog();

    void markProfileUpdated();

    ImageView getPhotoView();

    void showGroupCodeTooltip();

    void showInviteTooltip();

    void setMemberCount(String count);

    void showTitle(String groupDetails);

    void showMessage(String inviteCodeNotSet);
}
