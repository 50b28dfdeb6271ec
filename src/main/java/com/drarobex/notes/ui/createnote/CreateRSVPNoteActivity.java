/*
 * Screen for composing an event note with begin and end dates and times. Each of the four date and
 * time fields stores its code in pickerTarget and opens a date picker or radial time picker. The
 * picker starts from the calendars the presenter holds. The picker callbacks read the same code to
 * pass the chosen value to CreateRSVPNotePresenter, which checks it and writes formatted text back
 * through the four setText methods. Save and send both go to saveNote, and back handling closes
 * the channel overlay first, then hands over to the presenter when a title has been typed.
 */
package com.drarobex.notes.ui.createnote;

import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.ViewUtils;

import java.util.Calendar;

public class CreateRSVPNoteActivity extends CreateNoteActivity implements CalendarDatePickerDialog.OnDateSetListener,
		RadialTimePickerDialog.OnTimeSetListener, CreateRSVPNoteView {
	/**
	 * Created in initPresenter and also passed to setPresenter. The menu code checks it for null,
	 * while the picker and back handlers call it directly.
	 */
	protected CreateRSVPNotePresenter rsvpPresenter;
	protected int layoutId = R.layout.fragment_rsvp_note;

	private TextView hintView;
	/**
	 * Codes stored in pickerTarget. The two date codes make getShareUris open a date picker and
	 * the two time codes make getShareUri open a time picker; onDateSet and onTimeSet read the
	 * same code to choose which presenter setter gets the result.
	 */
	private final int BEGIN_DATE = 1;
	private final int END_DATE = 2;
	private final int BEGIN_TIME = 3;
	private final int END_TIME = 4;
	private TextView beginDateView;
	private TextView endDateView;
	private TextView beginTimeView;
	private TextView endTimeView;
	private SwitchCompat allDaySwitch;

	// Which date or time field the open picker edits
	private int pickerTarget = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutResId() {
		return layoutId;
	}

	@Override
	protected void initPresenter(Bundle savedInstanceState) {
		rsvpPresenter = new CreateRSVPNotePresenterImpl(this, this);
		rsvpPresenter.init(savedInstanceState);
		setPresenter(rsvpPresenter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The album action stays hidden on this screen, although its icon is still tinted first.
		// The save and send items are kept in the inherited fields.
		getMenuInflater().inflate(R.menu.menu_create_note, menu);
		MenuItem albumButton = menu.findItem(R.id.action_album);
		albumButton.setIcon(ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_perm_media_black_24dp),
				getResources().getColor(com.drarobex.notes.commons.R.color.black_12_transp)));
		albumButton.setVisible(false);
		saveMenuItem = menu.findItem(R.id.action_save_note);
		sendMenuItem = menu.findItem(R.id.action_save_note_send);

		// When the presenter reports a schedule, the date picker button is hidden; the null check
		// skips this when no presenter has been set.
		if (rsvpPresenter != null && rsvpPresenter.hasSchedule()) {
			datePickerButton.setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	protected void initNoteViews() {
		initMainViews();

		hintLayout = (RelativeLayout) findViewById(R.id.layout_hint);
		hintLayout.setVisibility(View.GONE);

		titleEditText = (EditText) findViewById(R.id.edit_title);
		titleEditText.setTypeface(regularTypeface);

		hintView = (TextView) findViewById(R.id.hint);
		hintView.setTypeface(regularTypeface);

		beginDateView = (TextView) findViewById(R.id.date_start);
		beginDateView.setTypeface(regularTypeface);
		// pickerTarget is set before the dialog opens. That lets getShareUris start the dialog
		// from the begin calendar and lets onDateSet send the chosen date to the begin calendar.
		beginDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickerTarget = BEGIN_DATE;
				getShareUris();
			}
		});
		endDateView = (TextView) findViewById(R.id.date_end);
		endDateView.setTypeface(regularTypeface);
		endDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickerTarget = END_DATE;
				getShareUris();
			}
		});
		// The time fields go through getShareUri instead, which shows the radial time picker
		// starting from the stored hour and minute.
		beginTimeView = (TextView) findViewById(R.id.time_start);
		beginTimeView.setTypeface(regularTypeface);
		beginTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickerTarget = BEGIN_TIME;
				getShareUri();
			}
		});
		endTimeView = (TextView) findViewById(R.id.time_end);
		endTimeView.setTypeface(regularTypeface);
		endTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickerTarget = END_TIME;
				getShareUri();
			}
		});

		// The all-day switch is only styled here; nothing in this class reads its state.
		allDaySwitch = (SwitchCompat) findViewById(R.id.switch_all_day);
		allDaySwitch.setTypeface(regularTypeface);

		// setElevation exists only from API 21, so the four fields get the item_info background
		// and zero elevation only on those versions.
		if (Build.VERSION.SDK_INT >= 21) {
			beginDateView.setBackgroundResource(R.drawable.item_info);
			beginDateView.setElevation(0);
			endDateView.setBackgroundResource(R.drawable.item_info);
			endDateView.setElevation(0);
			beginTimeView.setBackgroundResource(R.drawable.item_info);
			beginTimeView.setElevation(0);
			endTimeView.setBackgroundResource(R.drawable.item_info);
			endTimeView.setElevation(0);
		}
	}

	/**
	 * Save and send both call saveNote, which decides between sending now and scheduling. Home
	 * with a typed title hands over to the presenter and returns false; with an empty title it
	 * finishes at once. Any other item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_save_note || id == R.id.action_save_note_send) {
			rsvpPresenter.saveNote();
			return true;
		}
		if (id == android.R.id.home) {
			if (titleEditText.getText().length() > 0) {
				rsvpPresenter.onBackPressed();
				return false;
			} else {
				finish();
			}
			return true;
		}
		if (id == R.id.action_channels) {
			// The channels action only shows the overlay; onBackPressed hides it again.
			overlayLayout.setVisibility(View.VISIBLE);
			return true;
		}

		return true;
	}

	/**
	 * Back is handled in order: an open channel overlay is closed first, then a non-empty title
	 * hands over to the presenter, and only otherwise does the activity close normally.
	 */
	@Override
	public void onBackPressed() {
		if (overlayLayout.getVisibility() == View.VISIBLE) {
			overlayLayout.setVisibility(View.GONE);
		} else if (titleEditText != null && titleEditText.getText().length() > 0)
			rsvpPresenter.onBackPressed();
		else
			super.onBackPressed();
	}

	/**
	 * Called by the presenter after it accepts a change, with text already formatted by DateUtils.
	 */
	@Override
	public void setBeginTimeText(String time) {
		beginTimeView.setText(time);
	}

	@Override
	public void setEndTimeText(String time) {
		endTimeView.setText(time);
	}

	@Override
	public void setBeginDateText(String time) {
		beginDateView.setText(time);
	}

	@Override
	public void setEndDateText(String time) {
		endDateView.setText(time);
	}

	/**
	 * pickerTarget must still hold a date code, or this does nothing. The month is zero-based, as
	 * Calendar uses it, and is passed through unchanged. The presenter may reject the date and
	 * keep its old value.
	 */
	@Override
	public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
		if (pickerTarget == BEGIN_DATE)
			rsvpPresenter.setBeginDate(year, monthOfYear, dayOfMonth);
		else if (pickerTarget == END_DATE) {
			rsvpPresenter.setEndDate(year, monthOfYear, dayOfMonth);
		}
	}

	@Override
	public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
		UoloLogger.info("CreateRSVPNoteActivity", "hour: " + String.valueOf(hourOfDay) + " minute: " + String.valueOf(minute));
		// Only the time codes are acted on; the presenter keeps the stored date and replaces only
		// the hour and minute.
		if (pickerTarget == BEGIN_TIME) {
			rsvpPresenter.setBeginTime(hourOfDay, minute);
		} else if (pickerTarget == END_TIME)
			rsvpPresenter.setEndTime(hourOfDay, minute);

	}

	/**
	 * Opens the date picker with the values from a calendar the presenter holds: startImageCapture
	 * returns its begin calendar and removePreview its end calendar. Calendar.MONTH is zero-based
	 * and goes to the dialog unchanged. With a non-date target or a null calendar, no dialog is
	 * shown.
	 */
	private void getShareUris() {
		Calendar calendar = null;
		if (pickerTarget == BEGIN_DATE) {
			calendar = rsvpPresenter.startImageCapture();
		} else if (pickerTarget == END_DATE) {
			calendar = rsvpPresenter.removePreview();
		} else {
			return;
		}
		if (calendar != null) {
			CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog.newInstance(CreateRSVPNoteActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			calendarDatePickerDialog.setStyle(CalendarDatePickerDialog.STYLE_NORMAL, R.style.AppThemeNoActionBar_CalendarPicker);
			calendarDatePickerDialog.show(getSupportFragmentManager(), "fragment_date_picker_name");
		}
	}

	/**
	 * Same lookup for the time fields. HOUR_OF_DAY (0 to 23) gives the starting hour, and the
	 * dialog uses a 24-hour or 12-hour face according to DateFormat.is24HourFormat for this
	 * activity.
	 */
	private void getShareUri() {
		Calendar calendar = null;
		if (pickerTarget == BEGIN_TIME) {
			calendar = rsvpPresenter.startImageCapture();
		} else if (pickerTarget == END_TIME) {
			calendar = rsvpPresenter.removePreview();
		} else {
			return;
		}
		if (calendar != null) {
			RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog.newInstance(CreateRSVPNoteActivity.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
					DateFormat.is24HourFormat(CreateRSVPNoteActivity.this));
			timePickerDialog.show(getSupportFragmentManager(), "timePickerDialogFragment");
		}
	}
}
