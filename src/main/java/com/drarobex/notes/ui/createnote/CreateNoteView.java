/*
 * Lists what a presenter may ask of the note-creation screen: direct access to its layouts, text
 * fields, scroll view and Facebook menu item; string getters and setters for the title, note,
 * description and group label; and ways to show dialogs, snack bars, the group list or an error.
 * It can also close the screen with a result code plus either a note uid or channel ids.
 * CreateNoteActivity implements it by handing back its bound views directly.
 */
package com.drarobex.notes.ui.createnote;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarobex.notes.BaseView;
import com.drarobex.notes.commons.views.FloatLabelLayout;

public interface CreateNoteView extends BaseView{

	public void closeScreen();
	public View getContentLayout();
	public FloatLabelLayout getDescriptionLayout();
	public EditText getDescriptionEditText();
	public EditText getTitleEditText();
	public EditText getNoteEditText();
	public FloatLabelLayout getNoteLayout();
	public MenuItem getFbMenuItem();
	public HorizontalScrollView getScrollView();
	public String getDescriptionText();
	public String getNoteText();
	public void finishWithChannels(int resultCode, int noteId, String channelIds);
	public void showDialog(MaterialDialog dialog);
	public void finishWithResult(int result, int noteId, String noteUid);
	public void showGroupList(Bundle args);
	public void setNoteText(CharSequence cs);
	public void showSnackBar(String msg);
	public void setDescriptionText(CharSequence cs);
	public void setGroupsText(CharSequence cs);
	public int getNoteType();
	public String getTitleText();
	public View getHintLayout();
	public void showErrorAndFinish();
	public View getOverlayContentLayout();
    public void hideKeyboard();

}
