/*
 * Sets out the calls the note-detail presenter uses to drive its screen: state switching, text
 * setters, intents for calendar, preview and share, and the readers bottom sheet. Getters hand out
 * raw widgets where the presenter fills them itself. NoteDetailsActivity implements it, and
 * setTitle(CharSequence) is met by the method every Activity already has.
 */
package com.drarobex.notes.ui.notedetail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarobex.notes.BaseView;
import com.drarobex.notes.ui.notedetail.readuserdetails.NoteReadUsersRecyclerAdapter;
import com.drarobex.notes.views.CheckListItemTV;

import java.util.ArrayList;
import java.util.List;

public interface NoteDetailsView extends BaseView {

    /**
     * prevState chooses the one section to show; appendInfo, named isFile in the activity, keeps
     * the footer sections on screen.
     */
    void applyState(int prevState, boolean appendInfo);

    void setHeader(String header);

    void setContentText(String contentText);

    void setTitleText(CharSequence title);

    /**
     * Met by Activity's own setTitle, which is separate from setTitleText.
     */
    void setTitle(CharSequence title);

    void showTags(ArrayList<String> stringArrayList);

    void showCheckList(List<CheckListItemTV> items);

    ImageView getStatusIcon();

    ImageView getProfileImage();

    ImageView getBackgroundImage();

    ProgressBar getProgressBar();

    TextView getNameLabel();

    void setDueDate(String date);

    void setDescriptionText(String string);

    void setRsvpState(int state);

    void setPrimaryLabel(CharSequence string);

    void setSecondaryLabel(CharSequence string);

    void setAuthorText(CharSequence string);

    void setStatusText(CharSequence string);

    void setDateText(CharSequence string);

    /**
     * The bundle becomes the extras of a calendar insert intent.
     */
    void addToCalendar(Bundle bd);

    void openPreview(Bundle bd);

    void showSnackbar(String messageId);

    /**
     * type 3 sends as a JPEG image, any other value as plain text.
     */
    void shareContent(Bundle bd, int type);

    void setContentSpanned(Spanned string);

    void setStatsClickListener(View.OnClickListener listener);

    void setShareVisibility(int visibility);

    void loadCoverImage(int drawableId);

    void setCoverVisibility(int visibility);

    void setOwnerText(CharSequence charSequence);

    void setCoverClickListener(View.OnClickListener listener);

    ProgressBar getLoadingBar();

    TextView getActionLabel();

    void setPreviewDrawable(Drawable drawable);

    void setPreviewImageVisibility(int visibility);

    void setAttachmentVisibility(int visibility);

    void setDividerVisibility(int visibility);

    void setAttachmentsVisibility(int visibility);

    ImageView getPreviewImage();

    ImageView getSecondaryImage();

    View getDividerView();

    FrameLayout getAttachmentFrame();

    TextView getOwnerLabel();

    TextView getStatsLabel();

    TextView getFooterNote();

    TextView getInfoLabel();

    TextView getHeadingLabel();

    /**
     * subtitle lands in the header counter that updateBottomSheetSubtitle later rewrites.
     */
    void showReadUsersSheet(CharSequence title, CharSequence subtitle, NoteReadUsersRecyclerAdapter adapter);

    void updateBottomSheetSubtitle(CharSequence charSequence);



    void showError();

    void setSubtitleText(String subtitle);
}
