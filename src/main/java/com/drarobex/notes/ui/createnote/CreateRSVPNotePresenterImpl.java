/*
 * Holds the begin and end of an event note, checks every change to them, and turns them into a
 * note that is sent and stored. init reads an existing event from the saved bundle's "message"
 * string, or else falls back to a one-hour slot a day ahead. It must run before the other methods,
 * which all use the calendars it sets. The four setters keep begin after the moment init ran and
 * end after begin, pushing formatted text to the view. saveNote packs the event as JSON into a
 * Note, sends it at once as a socket request event or hands it to the media uploader when a
 * schedule time is set, then stores it locally and finishes the view.
 */
package com.drarobex.notes.ui.createnote;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.MediaUploaderEvent;
import com.drarobex.notes.noteobject.RSVPNoteObject;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRSVPNotePresenterImpl extends CreateNotePresenterImpl implements CreateRSVPNotePresenter {
	private Context context;
	/**
	 * Event start and end. They are set in init and then replaced only through the four setters,
	 * each of which works on a clone, so an earlier reference keeps the old value.
	 */
	private Calendar beginCalendar;
	private Calendar endCalendar;
	/**
	 * Captured once in init; begin changes are checked against this moment, not against the time
	 * of the pick.
	 */
	private Calendar currentTime;

	private CreateRSVPNoteView view;

	public CreateRSVPNotePresenterImpl(CreateNoteView createNoteVoiceView, Context context) {
		super(createNoteVoiceView, context);
		// The view passed in must also implement CreateRSVPNoteView, otherwise this cast throws
		// ClassCastException.
		this.view = (CreateRSVPNoteView) createNoteVoiceView;
		this.context = context;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		// Without saved state the view is told to show an error and finish, and the calendars are
		// left unset.
		if (savedInstanceState == null) {
			view.showErrorAndFinish();
		} else {
			super.init(savedInstanceState);

			currentTime = Calendar.getInstance();
			// An existing event arrives as a string under "message" and is parsed by
			// RSVPNoteObject; its description fills the body field.
			String rsvp = savedInstanceState.getString("message");
			if (rsvp != null) {
				RSVPNoteObject rsvpObject = new RSVPNoteObject(context, "temp_uid", rsvp);
				beginCalendar = rsvpObject.getBeginCalendar();
				endCalendar = rsvpObject.getEndCalendar();
				String description = rsvpObject.getDescription();
				bodyEditText.setText(description);
			}
			// Each missing calendar gets its own default, a one-hour slot starting on the hour a
			// day ahead. At 14:37 now, begin becomes tomorrow 14:00, and end becomes tomorrow
			// 15:00 (25 hours ahead is 15:37, then the minutes are zeroed). Seconds and
			// milliseconds are left as they were.
			if (beginCalendar == null) {
				beginCalendar = Calendar.getInstance();
				beginCalendar.add(Calendar.HOUR_OF_DAY, 24);
				beginCalendar.set(Calendar.MINUTE, 0);
			}
			if (endCalendar == null) {
				endCalendar = Calendar.getInstance();
				endCalendar.add(Calendar.HOUR_OF_DAY, 25);
				endCalendar.set(Calendar.MINUTE, 0);
			}
			UoloLogger.info("CreateRSVPNotePresenter", "set Display date");
			view.setBeginDateText(DateUtils.formatLongDate(beginCalendar));
			view.setEndDateText(DateUtils.formatLongDate(endCalendar));
			view.setBeginTimeText(DateUtils.formatHourMinute(beginCalendar));
			view.setEndTimeText(DateUtils.formatHourMinute(endCalendar));
		}
	}

	@Override
	public void saveNote() {
		view.hideKeyboard();

		String title = view.getNoteText();

		String recipients = getRecipients();
		// With no recipients the user is asked to pick a group, and nothing is built or stored.
		if (recipients == null || recipients.isEmpty()) {
			UoloLogger.error("CreateRSVPNotePresenter", "null recipients");
			view.showMessage("Please select at least 1 group");
			return;
		}

		Note note = new Note();

		Date date = new Date();
		// The creation time in milliseconds serves as both local id and id.
		note.local_id = String.valueOf(date.getTime());
		note.id = note.local_id;
		note.composer_id = composerId;
		note.message = buildEventJson();
		note.title = title;
		note.tags = getTagsText();
		note.mtype = 1;
		note.mmtype = 1;
		note.mmsize = 0;
		note.mmpath = "";
		note.note_type = 4;
		note.src = 1;
		note.capture_ts = new Date();
		note.recipient_id = "";

		// Group notes use the recipient list as channel id with mtype 1. An individual chat puts
		// the composer first, so composer "c1" and recipient "u9" give channel "c1,u9",
		// recipient_id "u9" and mtype 2.
		if (!isIndividualChat) {
			note.channel_id = getRecipients();
			note.mtype = 1;
		} else {
			note.channel_id = composerId + "," + getRecipients();
			note.recipient_id = getRecipients();
			note.mtype = 2;
		}
		note.state = 0;
		note.systemCreatedAt = note.capture_ts;
		note.systemCreatedBy = composerId;

		// Save an individual channel for each recipient
		String recepientId = getRecipients();
		// Splits the comma list and trims each entry, so "a, b" gives individual channels for "a"
		// and "b".
		String[] recipientIdArray = recepientId.split(",");
		for (int i = 0; i < recipientIdArray.length; i++) {
			ensureIndividualChannel(recipientIdArray[i].trim());
		}

		JSONObject noteRequest = null;
		// With no schedule time the note is sent now. A compose request named "compose_note/v3.0"
		// is built around the note and posted on the event bus as a WebSocketRequestEvent.
		if (scheduleTime == null) {
			// Post to the WebSocketService
			UoloLogger.error("CreateRSVPNotePresenter", "Posting notes to WebSocketService.");

			try {
				String version = "3.0";
				// Message note compose request.
				noteRequest = NoteUtils.getBaseRequest(user, note, context);
				noteRequest.put("request", "compose_note/v" + version);
				noteRequest.put("version", version);
				noteRequest.put("composer_id", composerId);

				noteRequest.put("note", NoteUtils.getNoteRequestData(note));
			} catch (JSONException e) {
				UoloLogger.logException("CreateRSVPNotePresenter", "JSONException", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
				return;
			}

			// sendTime is recorded only on this immediate path.
			sendTime = new Date();

			eventBus.post(new WebSocketRequestEvent(2, noteRequest.toString()));
		} else {

			// Post to MediaUploaderService
			UoloLogger.error("CreateRSVPNotePresenter", "Posting schedule notes to MediaUploaderService.");
			// Scheduled notes get state 1 and schedulestate 1 and carry the schedule time in
			// milliseconds; they go out as a MediaUploaderEvent instead of a socket request.
			note.state = 1;
			note.schedulestate = 1;
			note.schedulets = scheduleTime.getTime();

			MediaUploaderEvent mediaEventBus = new MediaUploaderEvent(note, 1);
			eventBus.post(mediaEventBus);

		}

		// Both paths reach this point and store the note locally, marked read.
		note.read_status = 1;
		// Insert the note into local DB
		noteRepository.insertNote(note);

		// When allContacts is set, the screen finishes with code 200 and the recipient list
		// instead of the note id.
		if (allContacts != null) {
			Toast.makeText(context, "Your Event Note has been sent to all selected contacts.", Toast.LENGTH_LONG).show();
			view.finishWithChannels(200, 1, getRecipients());
			return;
		}
		// RESULT_OK (-1) for a note sent now, 0 (the value of RESULT_CANCELED) for a scheduled
		// one.
		int resultCode = scheduleTime == null ? Activity.RESULT_OK : 0;
		view.finishWithResult(resultCode, 1, note.id);

	}

	/**
	 * Writes begin and end as "yyyy-MM-dd HH:mm:ss" in 24-hour form, so a 14:00 start has hour 14.
	 * The description comes from the view's title text, while allDay, location and response are
	 * fixed values. On a JSON error it logs and returns the fields that were already put.
	 */
	private String buildEventJson() {
		String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
		Date startDateTime = beginCalendar.getTime();
		Date endDateTime = endCalendar.getTime();
		String startDate = DateUtils.formatDate(startDateTime, DATE_FORMAT);
		String endDate = DateUtils.formatDate(endDateTime, DATE_FORMAT);

		JSONObject eventJson = new JSONObject();
		try {
			eventJson.put("beginTime", startDate);
			eventJson.put("endTime", endDate);
			eventJson.put("allDay", false);
			eventJson.put("location", "Empty Location");

			eventJson.put("description", view.getTitleText());
			eventJson.put("response", -1);
		} catch (JSONException e) {
			UoloLogger.logException("CreateRSVPNotePresenter", "JSONException", e);
		}
		return eventJson.toString();
	}

	/**
	 * Returns the live begin calendar; the activity only reads the picker's starting values from
	 * it.
	 */
	@Override
	public Calendar startImageCapture() {
		return beginCalendar;
	}

	@Override
	public Calendar removePreview() {
		return endCalendar;
	}

	/**
	 * Only the date parts change, on a clone, so the hour and minute are kept. A start that is not
	 * strictly after currentTime is refused with a message and nothing changes. Otherwise, if the
	 * new begin is at or past end, end moves to begin plus one hour. Example: begin tomorrow 14:00
	 * and end 15:00, moved three days ahead, becomes 14:00 to 15:00 on that day.
	 */
	@Override
	public void setBeginDate(int year, int monthOfYear, int dayOfMonth) {
		Calendar tempCalendar = (Calendar) beginCalendar.clone();
		tempCalendar.set(year, monthOfYear, dayOfMonth);
		if (currentTime.compareTo(tempCalendar) >= 0) {
			view.showMessage("Time Traveling is not for all. Event must start after current time");
		} else {
			beginCalendar = tempCalendar;
			if (beginCalendar.compareTo(endCalendar) >= 0) {
				endCalendar = (Calendar) beginCalendar.clone();
				endCalendar.add(Calendar.HOUR, 1);
				view.setEndDateText(DateUtils.formatLongDate(endCalendar));
				view.setEndTimeText(DateUtils.formatHourMinute(endCalendar));
			}
			view.setBeginDateText(DateUtils.formatLongDate(beginCalendar));
			view.setBeginTimeText(DateUtils.formatHourMinute(beginCalendar));
		}
	}

	/**
	 * End may only move to a time strictly after begin; an equal or earlier end is refused, and
	 * begin is never changed from here. With begin 14:00 and end 15:00 on the same day, picking
	 * the previous day for end is refused.
	 */
	@Override
	public void setEndDate(int year, int monthOfYear, int dayOfMonth) {
		Calendar tempCalendar = (Calendar) endCalendar.clone();
		tempCalendar.set(year, monthOfYear, dayOfMonth);
		if (tempCalendar.compareTo(beginCalendar) <= 0) {
			view.showMessage("Time Traveling is not for all. End Date must be later than begin date");
		} else {
			endCalendar = tempCalendar;
			view.setEndDateText(DateUtils.formatLongDate(endCalendar));
			view.setEndTimeText(DateUtils.formatHourMinute(endCalendar));
		}

	}

	/**
	 * Same rules as setBeginDate, but the hour and minute change and the stored date is kept. With
	 * begin tomorrow 14:00 and end 15:00, picking 10:00 gives begin 10:00 and leaves end alone;
	 * picking 15:30 pushes end to 16:30.
	 */
	@Override
	public void setBeginTime(int hour, int minute) {
		Calendar tempCalendar = (Calendar) beginCalendar.clone();
		tempCalendar.set(Calendar.HOUR_OF_DAY, hour);
		tempCalendar.set(Calendar.MINUTE, minute);
		if (currentTime.compareTo(tempCalendar) >= 0) {
			view.showMessage("Time Traveling is not for all. Event must start after current time");
		} else {
			beginCalendar = tempCalendar;
			if (beginCalendar.compareTo(endCalendar) >= 0) {
				endCalendar = (Calendar) beginCalendar.clone();
				endCalendar.add(Calendar.HOUR, 1);
				view.setEndDateText(DateUtils.formatLongDate(endCalendar));
				view.setEndTimeText(DateUtils.formatHourMinute(endCalendar));
			}
			view.setBeginDateText(DateUtils.formatLongDate(beginCalendar));
			view.setBeginTimeText(DateUtils.formatHourMinute(beginCalendar));
		}
	}

	/**
	 * Changes only the hour and minute of the end, on a clone; the result must be strictly later
	 * than begin, so with begin 14:00 on the same day, picking 14:00 is refused.
	 */
	@Override
	public void setEndTime(int hour, int minute) {
		Calendar tempCalendar = (Calendar) endCalendar.clone();
		tempCalendar.set(Calendar.HOUR_OF_DAY, hour);
		tempCalendar.set(Calendar.MINUTE, minute);
		if (tempCalendar.compareTo(beginCalendar) <= 0) {
			view.showMessage("Time Traveling is not for all. End time must be later than begin time");
		} else {
			endCalendar = tempCalendar;
			view.setEndDateText(DateUtils.formatLongDate(endCalendar));
			view.setEndTimeText(DateUtils.formatHourMinute(endCalendar));
		}
	}

}
