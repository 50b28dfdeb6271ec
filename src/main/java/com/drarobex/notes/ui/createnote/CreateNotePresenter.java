/*
 * Defines the actions the note-creation screen forwards to its presenter: lifecycle, saving and
 * sending with or without Facebook, back handling, group and contact selection, activity results
 * and an optional schedule, whose state hasSchedule and shouldWarnFacebook report.
 */
package com.drarobex.notes.ui.createnote;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;

public interface CreateNotePresenter {

	void init(Bundle b);
	void saveNote();
	void onBackPressed();
	void sendNote(MenuItem item);
	public void sendNoteWithFacebook(MenuItem item);
	public void onContactsSelected(ArrayList<String> group_uids, ArrayList<String> contact_uids);
	void onDestroy();
	public void onStart();
	public void handleActivityResult(int requestCode, int resultCode,
			Intent data);
	public void onSelectGroups();
    void setSchedule(Calendar calendar);
    boolean hasSchedule();
    boolean shouldWarnFacebook();

}
