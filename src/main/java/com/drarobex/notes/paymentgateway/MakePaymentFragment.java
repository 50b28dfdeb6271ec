/*
 * Shows a payment form, checks what the user typed, asks the payment server for a transaction,
 * saves it locally and opens the transaction screen. onCreateView builds the form and a spinner
 * listing the user's children plus the user, and onClick checks the input before calling payNow.
 * payNow sends the request through the REST interface, and responseCallback handles the reply. A
 * code-200 reply within the limit goes to startPaymentWebview, which stores an "inprogress"
 * PaymentDetails row and launches TransactionInfo with the fee breakdown and the prefilled form
 * query. The paymentStarted flag and the onStart/onResume hooks reset the form and start
 * PostPreviousTransactionStatusToServerService when the user comes back.
 */
package com.drarobex.notes.paymentgateway;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.gson.Gson;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.PaymentDetailsRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.PaymentDetails;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.TypefaceUtils;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class MakePaymentFragment extends Fragment implements View.OnClickListener {

	String tag = "MyTag MakePaymentFragment";
	/**
	 * Set the first time startPaymentWebview launches the transaction screen, so later calls only
	 * log instead of launching it again. onStart clears it, and onResume checks it to restore the
	 * form after returning.
	 */
	boolean paymentStarted = false;
	boolean webViewOpened = false;
	PaymentActivity activity;
	public EditText amountEdit;
	public EditText emailEdit;
	public EditText commentsEdit;
	private TextView payButton;
	public Spinner childSpinner;
	PaymentInfoPojo paymentInfo;
	Typeface regularTypeface;
	Typeface boldTypeface;
	PaymentRequest paymentRequest;
	PaymentRequestResponse paymentResponse;
	ScrollView scrollView;
	public String[] names;
	/**
	 * Number of non-empty names added to the spinner. It is also the position of the trailing
	 * "Select To Pay" hint, because that hint is added right after them.
	 */
	public int count = 0;
	/**
	 * Static, so the id passed to newInstance is shared by every instance. onCreateView reads it
	 * to load the paying user.
	 */
	static String userId;
	static User user;
	LinearLayout sectionOne;
	LinearLayout sectionTwo;
	LinearLayout sectionThree;
	LinearLayout sectionFour;
	/**
	 * Maps each trimmed "first last" display name to a user id. payNow uses it to turn the spinner
	 * label back into the id sent as paidforuserid.
	 */
	HashMap<String, String> childIds = new HashMap<String, String>();
	Context context = getContext();
	private PaymentDetailsRepository paymentDetailsRepository;
	String selectedChildName;
	String amount;
	String comments;
	String childId;
	String email;
	Intent paymentWebIntent;
	Intent transactionIntent;
	private LinearLayout progressLayout;
	LinearLayout formLayout;
	ArrayAdapter<String> adapter;
	View headerView;
	View rootView;
	/**
	 * Copies of the amount, purpose and child name from the stored PaymentDetails. They are passed
	 * to both intents, so the amount they carry is the fee-inclusive total.
	 */
	String savedAmount, savedComments, savedChildName;
	DateUtils dateUtils = new DateUtils();

	/**
	 * Puts an empty Bundle on the fragment and keeps the user id in the static field instead.
	 */
	public static MakePaymentFragment newInstance(String param1) {
		MakePaymentFragment fragment = new MakePaymentFragment();
		Bundle args = new Bundle();
		userId = param1;
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UoloLogger.info(tag, "onCreate");
		// The host must be a PaymentActivity, otherwise this cast throws ClassCastException.
		this.activity = (PaymentActivity) getActivity();
		context = getContext();
		hideKeyboard();
	}

	/**
	 * Set to the stored transaction id once startPaymentWebview has built its intents.
	 */
	String transactionId = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UoloLogger.info(tag, "onCreateView");
		user = new UserRepository(context).getUserById(userId);
		UoloLogger.info(tag, user.roleid);
		// child_references is a comma-separated list of user ids. Each one becomes a spinner entry
		// if it resolves to a stored user.
		String[] temp = user.child_references.split(",");
		// One slot per child id plus a final slot for the paying user. Slots whose id does not
		// resolve stay null and are skipped when the adapter is filled.
		names = new String[temp.length + 1];
		paymentDetailsRepository = new PaymentDetailsRepository(getContext());
		rootView = inflater.inflate(R.layout.fragment_make_payment_main,
				container, false);
		regularTypeface = TypefaceUtils.getTypeface(context, 1);
		boldTypeface = TypefaceUtils.getTypeface(context, 6);
		progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_layout_payment);
		;
		progressLayout.setVisibility(View.INVISIBLE);

		headerView  = rootView.findViewById(R.id.header_layout);
		formLayout = (LinearLayout) rootView.findViewById(R.id.form);

		amountEdit = (EditText) rootView.findViewById(R.id.amount_edittext);
		emailEdit = (EditText) rootView.findViewById(R.id.email_edittext);
		commentsEdit = (EditText) rootView.findViewById(R.id.comments_edittext);
		payButton = (TextView) rootView
				.findViewById(R.id.payment_last_pay_button);
		payButton.setTypeface(boldTypeface);
		payButton.setOnClickListener(this);

		commentsEdit.addTextChangedListener(commentsWatcher);
		amountEdit.addTextChangedListener(amountWatcher);
		emailEdit.addTextChangedListener(emailWatcher);

		scrollView = (ScrollView) rootView
				.findViewById(R.id.scrollView_make_payment);
		childSpinner = (Spinner) rootView
				.findViewById(R.id.child_select_spinner);
		// Prefills the email only when the stored one has non-blank text, so the field can still
		// be filled by hand.
		if (user.email != null && user.email.trim().length() > 0)
			emailEdit.setText(user.email);
		try {
			// Spinner adapter whose last item is a hint. getCount hides it from the dropdown, but
			// it can still be the selected item, and then getView draws it.
			adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_dropdown_item) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View v;
					v = styleView(position, convertView, parent);
					return v;
				}

				public TextView styleView(int position, View convertView,
						ViewGroup parent) {
					TextView textview = (TextView) super.getView(position,
							convertView, parent);
					// Positions run from 0 to getCount()-1, so this matches only when the hidden
					// hint is the selected item. It is then shown as grey hint text instead of as
					// a value.
					if (position == getCount()) {
						((TextView) textview.findViewById(android.R.id.text1))
								.setText("");
						((TextView) textview.findViewById(android.R.id.text1))
								.setHint(getItem(getCount()));
						((TextView) textview.findViewById(android.R.id.text1))
								.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					}
					textview.setTypeface(TypefaceUtils.getTypeface(
							MakePaymentFragment.this.context, 1));
					textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

					return textview;
				}

				// The last item is the "Select To Pay" hint and is hidden from the list
				@Override
				public int getCount() {
					return super.getCount() - 1;
				}
			};
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Adds each resolvable child under its trimmed full name, both to the id lookup and to
			// names at the same index.
			for (int i = 0; i < temp.length; i++) {
				User tempUser = new UserRepository(context)
						.getUserById(temp[i]);
				if (tempUser != null) {
					childIds.put((tempUser.fname + " " + tempUser.lname)
							.trim(), temp[i]);
					names[i] = (tempUser.fname + " " + tempUser.lname).trim();
				}
			}
			// The paying user is always offered as a payee, keyed by their own id and placed in
			// the last slot of names.
			childIds.put((user.fname + " " + user.lname).trim(), user.id);
			names[names.length - 1] = (user.fname + " " + user.lname).trim();
			// Example: two resolvable children plus the user give three "Paying for - " items,
			// count 3, then the hint at position 3.
			for (int i = 0; i < names.length; i++) {
				if (names[i] != null && names[i].length() > 0) {
					adapter.add("Paying for - " + names[i]);
					count++;
				}
			}
			adapter.add("Select To Pay");
			childSpinner.setAdapter(adapter);
			// With a single payee it is preselected. Otherwise the hint at position count is
			// selected, so the user has to pick one.
			if (count == 1)
				childSpinner.setSelection(0);
			else
				childSpinner.setSelection(count);
		} catch (Exception e) {

		}
		hideKeyboard();
		amountEdit.setTypeface(regularTypeface);
		emailEdit.setTypeface(regularTypeface);
		commentsEdit.setTypeface(regularTypeface);
		sectionOne = (LinearLayout) rootView
				.findViewById(R.id.payment_section_one);
		sectionTwo = (LinearLayout) rootView
				.findViewById(R.id.payment_section_two);
		sectionThree = (LinearLayout) rootView
				.findViewById(R.id.payment_section_three);
		sectionFour = (LinearLayout) rootView
				.findViewById(R.id.payment_section_four);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		// Sets the four section heights from a tenth of the screen height. Example: 1920 px gives
		// 192, capped to 118. 1000 px gives 100. 1120 px gives 112, which meets neither test, so
		// the layout heights are left alone.
		if (((height / 10) - 118) <= -10 || (height / 10) >= 118) {
			int newHeight = Math.min(118, (height / 10));
			sectionOne.setMinimumHeight(newHeight);
			sectionTwo.setMinimumHeight(newHeight);
			sectionThree.setMinimumHeight(newHeight);
			sectionFour.setMinimumHeight(newHeight);
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		UoloLogger.info(tag, "onattach");
	}

	@Override
	public void onDetach() {

		super.onDetach();
		UoloLogger.info(tag, "onDetach");

	}

	/**
	 * Hides the soft keyboard for whatever view has focus in the activity. With no focused view,
	 * nothing happens.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		View rootView = getActivity().getCurrentFocus();
		if (rootView != null)
			imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.payment_last_pay_button:
			UoloLogger.info(tag, "Button Pressed");
			String amountString = amountEdit.getText().toString();
			String commentsString = commentsEdit.getText().toString();
			String emailString = emailEdit.getText().toString();
			// Checks run in order and only the first failure is shown: amount, then purpose, then
			// email present, then email format, then payee chosen. payNow runs only when every
			// check passes.
			if (amountString == null
					|| amountString.compareTo("") == 0
					|| isBelowMinimum(amountString)) {
				new SnackBar.Builder(getActivity())
						.withMessage("Minimum amount is Rs.10")
						.withStyle(SnackBar.Style.INFO).show();
			} else if (commentsString == null
					|| commentsString.trim().length() <= 0) {
				new SnackBar.Builder(getActivity())
						.withMessage("Please Enter Payment Purpose")
						.withStyle(SnackBar.Style.INFO).show();
			} else if (emailString == null || emailString.trim().length() <= 0) {
				new SnackBar.Builder(getActivity())
						.withMessage("Please enter email")
						.withStyle(SnackBar.Style.INFO).show();
			} else if (!isValidEmail(emailString)) {
				new SnackBar.Builder(getActivity())
						.withMessage("Please enter a valid email")
						.withStyle(SnackBar.Style.INFO).show();
			} else if (childSpinner.getSelectedItem().toString()
					.compareTo("Select To Pay") == 0) {
				new SnackBar.Builder(getActivity())
						.withMessage("Please Select a Child")
						.withStyle(SnackBar.Style.INFO).show();
			} else {
				payNow();
			}
			break;
		}

	}

	/**
	 * Non-numeric text counts as below the minimum, so "abc" gets the same "Minimum amount"
	 * message as "5".
	 */
	private boolean isBelowMinimum(String amountString) {
		try {
			return Double.parseDouble(amountString) < 10;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	private void payNow() {
		try {
			UoloLogger.info(tag, "payNow");

			// Strip the "Paying for - " prefix to get the name
			selectedChildName = childSpinner.getSelectedItem().toString()
					.substring(13);
			amount = amountEdit.getText().toString();
			comments = commentsEdit.getText().toString();
			// The spinner label with its 13-character "Paying for - " prefix removed is the same
			// trimmed name used as the key in childIds.
			childId = childIds.get(selectedChildName);
			email = emailEdit.getText().toString();
			UoloLogger.info(tag, "hidekeyboard called");
			hideKeyboard();
			paymentInfo = new PaymentInfoPojo();
			paymentInfo.setAmount(amount);
			paymentInfo.setPaidforuserid(childId);
			paymentInfo.setGatewayprovider("1");
			paymentInfo.setEmailid(email);
			paymentInfo.setComments(comments);
			paymentRequest = new PaymentRequest();
			paymentRequest.setRequest("user_payment");
			// The current time in milliseconds is used as the request id.
			paymentRequest.setRequestid("" + new Date().getTime());
			paymentRequest.setToken(user.authtoken);
			paymentRequest.setPaymentinfo(paymentInfo);
			paymentRequest.setUserid(user.id);
			// Hides the form and pay button and shows progress while the request is pending. Each
			// branch of responseCallback that doesn't go on to the transaction screen shows the
			// form again.
			formLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.GONE);
			// Asynchronous call. Only paymentinfo is sent as JSON, and the other request fields go
			// as separate arguments. The outcome arrives in responseCallback.
			notesApi.getLinkandTransactionId(
					new Gson().toJson(paymentRequest.paymentinfo),
					paymentRequest.request, paymentRequest.requestid,
					paymentRequest.user_id, paymentRequest.token,
					responseCallback);
			UoloLogger.info(
					tag,
					" paymentinfo " + new Gson().toJson(paymentRequest.paymentinfo).toString() + " request:  "+paymentRequest.request+" requestid: "+paymentRequest.requestid+" user_id: "+paymentRequest.user_id);
		} catch (Exception e) {
			Crashlytics
					.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,null).toString()));
		}
	}

	/**
	 * Built when the fragment is constructed. notesApi is the Retrofit proxy that payNow calls.
	 */
	RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
			"https://app.veldeto.com/").build();
	NotesAPI notesApi = restAdapter.create(NotesAPI.class);
	/**
	 * Sends a successful HTTP reply to handleResponse, which decides from its response_code field
	 * whether to continue or show the form again.
	 */
	Callback<Response> responseCallback = new Callback<Response>() {

		@Override
		public void success(Response response, Response rawResponse) {
			handleResponse(response, rawResponse);
		}

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		@Override
		public void failure(RetrofitError error) {
			// A transport failure shows the form again and shows a connectivity alert. If doing
			// that throws, the Retrofit error is reported to Crashlytics instead.
			try {
				UoloLogger.info(tag, "onFailure " + error.toString());
				progressLayout.setVisibility(View.GONE);
				formLayout.setVisibility(View.VISIBLE);
				payButton.setVisibility(View.VISIBLE);
				new SnackBar.Builder(getActivity())
						.withMessage(
								"Unable to connect to internet. Make sure that you are connected to internet and Try again.")
						.withStyle(SnackBar.Style.ALERT).show();

			} catch (Exception e) {
				Crashlytics
						.logException(new Exception(
								NoteUtils
										.logExceptionOnCrashlytics(
												App.getAppContext(),
												new Exception("Retrofit onFailure exception "+error.toString()),
												null).toString()));
			}
		}

		// Reads the raw body as a string and parses it as JSON. The branch taken depends on
		// response_code: 511, 200, or anything else.
		public void handleResponse(Response response, Response responseHeader) {
			UoloLogger.info(tag, "onSuccess");
			String responseString = new String(
					((TypedByteArray) response.getBody()).getBytes());

			UoloLogger.info(tag, responseString + "");
			try {
				// If the fragment is no longer attached, getContext returns null and the reply is
				// ignored.
				if (getContext() != null) {
					JSONObject responseObject = new JSONObject(responseString);
					int responseCode = responseObject.getInt("response_code");
					// 511 carries response.feedetails.maxamount. The form comes back with that
					// limit shown, and the transaction screen is not opened.
					if (responseCode == 511) {
						JSONObject responseJ = responseObject
								.getJSONObject("response");
						JSONObject feeDetails = responseJ
								.getJSONObject("feedetails");
						int maxAmount = Integer
								.parseInt(feeDetails.getString("maxamount"));
						UoloLogger.info(tag, "Maximum Amount");
						progressLayout.setVisibility(View.GONE);
						formLayout.setVisibility(View.VISIBLE);
						payButton.setVisibility(View.VISIBLE);
						new SnackBar.Builder(getActivity())
								.withMessage("Maximum amount is " + maxAmount)
								.withStyle(SnackBar.Style.ALERT).show();
					} else {
						// On 200, response.txndetails is turned into paymentResponse, and the fee
						// and tax strings are copied in from its nested feedetails object.
						if (responseCode == 200) {
							String responseString1 = responseObject
									.getJSONObject("response")
									.getJSONObject("txndetails").toString();
							JSONObject feeDetails = responseObject
									.getJSONObject("response")
									.getJSONObject("txndetails")
									.getJSONObject("feedetails");
							UoloLogger.info(tag, responseString1);
							paymentResponse = new Gson().fromJson(responseString1,
									PaymentRequestResponse.class);

							paymentResponse.feeamount = feeDetails
									.getString("feeamount");
							paymentResponse.feetax = feeDetails
									.getString("feetax");

							int maxAmount = Integer.parseInt(feeDetails
									.getString("maxamount"));
							int restrictedAmount = Integer.parseInt(feeDetails
									.getString("maxamount"));
							// Example: maxamount 5000 and an entered 6000 bring the form back with
							// "Maximum amount is 5000". An entered 4000 goes on to
							// startPaymentWebview.
							if (maxAmount < Double.valueOf(Double
									.parseDouble(amount))) {
								UoloLogger.info(tag, "Exceeded max amount");
								progressLayout.setVisibility(View.GONE);
								formLayout.setVisibility(View.VISIBLE);
								payButton.setVisibility(View.VISIBLE);
								new SnackBar.Builder(getActivity())
										.withMessage(
												"Maximum amount is " + maxAmount)
										.withStyle(SnackBar.Style.ALERT).show();
							} else {
								// Any exception thrown while saving the record or building the
								// intents brings the form back with a retry message.
								try {
									MakePaymentFragment.this.startPaymentWebview();
								} catch (Exception e) {
									progressLayout.setVisibility(View.GONE);
									formLayout.setVisibility(View.VISIBLE);
									payButton.setVisibility(View.VISIBLE);
									new SnackBar.Builder(getActivity())
											.withMessage(
													"Something has gone wrong. Please try again. "
															+ maxAmount)
											.withStyle(SnackBar.Style.ALERT).show();
								}

							}
						} else {
							// Any other response code is treated as the server being unavailable.
							UoloLogger.info(tag, responseCode + "");
							progressLayout.setVisibility(View.GONE);
							formLayout.setVisibility(View.VISIBLE);
							payButton.setVisibility(View.VISIBLE);
							new SnackBar.Builder(getActivity())
									.withMessage(
											"Unable to contact server. Please try again later.")
									.withStyle(SnackBar.Style.ALERT).show();
						}

						UoloLogger.info(tag, responseCode + "");
					}
				}
			} catch (Exception e) {
				// A malformed body, missing keys or a number that won't parse brings the form back
				// and is reported to Crashlytics. No message is shown to the user.
				UoloLogger.info(tag, e.toString() + " error " + responseString);
				progressLayout.setVisibility(View.GONE);
				formLayout.setVisibility(View.VISIBLE);
				payButton.setVisibility(View.VISIBLE);
				Crashlytics
						.logException(new Exception(NoteUtils
								.logExceptionOnCrashlytics(App.getAppContext(), e, null)
								.toString()));
			}
		}
	};

	/**
	 * Each time the fragment starts, paymentStarted is cleared, the form is shown again, and the
	 * service that posts earlier transaction outcomes is started.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			UoloLogger.info(tag, "onStart");
			paymentStarted = false;
			progressLayout.setVisibility(View.GONE);
			formLayout.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.VISIBLE);
			Intent i = new Intent(getActivity(),
					PostPreviousTransactionStatusToServerService.class);
			getActivity().startService(i);
			UoloLogger.info(tag,
					"PostPreviousTransactionStatusToServerService Started");
			hideKeyboard();
		} catch (Exception e) {
			Crashlytics
					.logException(new Exception(NoteUtils
							.logExceptionOnCrashlytics(App.getAppContext(), e, null)
							.toString()));
		}

	}

	/**
	 * After a payment has been launched, coming back here shows the form again and starts the
	 * status service once more.
	 */
	@Override
	public void onResume() {
		super.onResume();
		UoloLogger.info(tag, "onResume");
		if (paymentStarted) {
			progressLayout.setVisibility(View.GONE);
			formLayout.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.VISIBLE);
			Intent i = new Intent(getActivity(),
					PostPreviousTransactionStatusToServerService.class);
			getActivity().startService(i);
			UoloLogger.info(tag,
					"PostPreviousTransactionStatusToServerService Started");
		}
	}

	/**
	 * Needs paymentResponse, amount, comments, email, childId and selectedChildName from payNow
	 * and handleResponse. From these it builds the stored record, the query string and the
	 * intents.
	 */
	public void startPaymentWebview() {
		UoloLogger.info(tag, "startPaymentWebviewActivity");
		String arguments = "";
		if (paymentResponse != null) {
			PaymentDetails paymentDetails = new PaymentDetails();
			Double actualAmount = Double.parseDouble(amount);
			Double feeAmount = Double.parseDouble(paymentResponse.feeamount);
			Double feeTax = Double.parseDouble(paymentResponse.feetax);
			// The field amount is overwritten with this fee-inclusive total, so the stored record
			// and the intents carry the total, while fes keeps the entered amount.
			Double totalAmount = actualAmount + feeAmount + feeTax;
			DecimalFormat df = new DecimalFormat(".##");
			amount = df.format(totalAmount);
			String fes = df.format(actualAmount);
			// The ".##" pattern drops a trailing zero. Example: 110 + 2 + 0.5 formats as "112.5",
			// which this pads to "112.50". A whole total such as "112" is left as it is.
			if (amount.charAt(amount.length() - 2) == '.')
				amount = amount + "0";
			if (fes.charAt(fes.length() - 2) == '.')
				fes = fes + "0";

			paymentDetails.payment_link = paymentResponse.getPaymentlink();
			paymentDetails.transaction_id = paymentResponse.getTxnid();
			paymentDetails.paid_for_child = selectedChildName;
			paymentDetails.user_id = userId;
			paymentDetails.amount = amount;
			paymentDetails.comments = comments;
			paymentDetails.buyer_phone = user.mobile1;

			paymentDetails.emailid = email;
			paymentDetails.created_at = dateUtils.parseDateTime(paymentResponse.createdts);
			paymentDetails.currency = "INR";
			paymentDetails.childId = childId;
			// The new record starts as "inprogress" with statusCode 1, so the status service can
			// later post the outcome of the transaction.
			paymentDetails.success_state = "inprogress";
			paymentDetails.statusCode = 1;
			// The record is saved before any screen is launched, so the transaction is kept
			// locally even if the user leaves the flow.
			paymentDetailsRepository.insertPayment(paymentDetails);
			savedAmount =paymentDetails.amount;
			savedComments = paymentDetails.comments;
			savedChildName = paymentDetails.paid_for_child;;
			// The server names the form fields for the transaction id and comments, so their data_
			// keys are built from these values.
			String field1 = paymentResponse.commentsfield;
			String field2 = paymentResponse.txnidfield;
			arguments = "?embed=form";

			// The name, email, phone, amount, transaction id and comments are URL-encoded into a
			// prefilled form query. All six are made read-only, and the transaction id and
			// comments fields are also hidden.
			try {
				arguments = "?embed=form"
						+ "&data_name="
						+ URLEncoder.encode(
								PaymentUtils.wrapText(selectedChildName), "UTF-8");
				arguments += "&data_email="
						+ URLEncoder.encode(email, "UTF-8");
				arguments += "&data_phone="
						+ URLEncoder.encode(user.mobile1, "UTF-8");
				arguments += "&data_amount="
						+ URLEncoder.encode(amount, "UTF-8");
				arguments += "&data_" + field2 + "="
						+ URLEncoder.encode(paymentDetails.transaction_id, "UTF-8");
				arguments += "&data_" + field1 + "="
						+ URLEncoder.encode(comments, "UTF-8");
				arguments += "&data_readonly=data_name&data_readonly=data_email&data_readonly=data_phone&data_readonly=data_amount";
				arguments += "&data_readonly=data_" + field1
						+ "&data_readonly=data_" + field2;
				arguments += "&data_hidden=data_" + field1;
				arguments += "&data_hidden=data_" + field2;
			} catch (Exception e) {
				Crashlytics.logException(new Exception(NoteUtils
						.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
			}
			try {
				paymentWebIntent = new Intent(getContext(),
						PaymentWebViewActivity.class);
				transactionIntent = new Intent(getContext(),
						TransactionInfo.class);
			} catch (Exception e) {
				return;
			}
			// TransactionInfo gets the breakdown: the entered amount, fee, tax and total, plus the
			// link, transaction id and query string it needs to carry on with the payment.
			transactionIntent.putExtra("childNameString", savedChildName);
			transactionIntent.putExtra("purposeString", savedComments);
			transactionIntent.putExtra("originalAmountString", fes);
			transactionIntent.putExtra("feeAmountString", paymentResponse.feeamount);
			transactionIntent.putExtra("serviceTaxAmountString", paymentResponse.feetax);
			transactionIntent.putExtra("totalAmountString", savedAmount);
			transactionIntent.putExtra("schoolNameString", paymentResponse.divname);
			Calendar calender = Calendar.getInstance();
			calender.setTime(paymentDetails.created_at);
			transactionIntent.putExtra("createdts", dateUtils.formatDayMonthTime(calender));
			UoloLogger.info(tag,dateUtils.formatDayMonthTime(calender)+" "+ calender.toString());
			transactionIntent.putExtra("link", paymentDetails.payment_link);
			transactionIntent.putExtra("tId", paymentDetails.transaction_id);
			transactionIntent.putExtra("user_id", userId);
			transactionIntent.putExtra("args", arguments);
			paymentWebIntent.putExtra("tail", arguments);
			paymentWebIntent.putExtra("link", paymentDetails.payment_link);
			paymentWebIntent.putExtra("tid", paymentDetails.transaction_id);
			paymentWebIntent.putExtra("user_id", userId);
			paymentWebIntent.putExtra("amountIntent",savedAmount);
			paymentWebIntent.putExtra("purposeIntent", savedComments);
			paymentWebIntent.putExtra("childNameIntent", savedChildName);
			transactionId = paymentDetails.transaction_id;
		}
		// Only the first call after onStart launches the screen. A repeat call while
		// paymentStarted is still set is logged to Crashlytics instead.
		if (!paymentStarted) {
			paymentStarted = true;
			UoloLogger
					.info(tag,
							"Starting PaymentWebViewActivity from MakePaymentFragment");
			UoloLogger.info(tag, arguments);
			webViewOpened = true;
			// Started for a result with request code 301. onActivityResult only logs, and the form
			// is restored through onStart and onResume instead.
			startActivityForResult(transactionIntent, 301);

		} else
			Crashlytics
					.logException(new Exception(NoteUtils
							.logExceptionOnCrashlytics(App.getAppContext(),new Exception("PaymentResponse is null"), null).toString()));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UoloLogger.info(tag, "onActivityResult");
	}

	/**
	 * A basic shape check, not a full address parse. The address must have no inner space, an "@"
	 * after the first character, a dot more than one character after the last "@", and at least
	 * two characters after the last dot.
	 */
	public boolean isValidEmail(String email) {
		if (email.trim().indexOf(" ") >= 0)
			return false;
		if (email.length() - 1 - email.lastIndexOf(".") <= 1)
			return false;
		if (email.lastIndexOf("@") <= 0)
			return false;
		if (email.lastIndexOf(".") <= 0)
			return false;
		if (email.lastIndexOf(".") - email.lastIndexOf("@") <= 1)
			return false;
		if (email.lastIndexOf(".") == email.length() - 1)
			return false;
		return true;

	}

	/**
	 * Each callback warns once the purpose text is over 250 characters without cutting it short.
	 * It also scrolls down to the fourth section so the field stays visible while typing.
	 */
	TextWatcher commentsWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 250)
				new SnackBar.Builder(getActivity())
						.withMessage("Maximum number of characters is 250")
						.withStyle(SnackBar.Style.INFO).show();
			scrollView.scrollTo(0, sectionFour.getBottom());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (s.length() > 250)
				new SnackBar.Builder(getActivity())
						.withMessage("Maximum number of characters is 250")
						.withStyle(SnackBar.Style.INFO).show();
			scrollView.scrollTo(0, sectionFour.getBottom());
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 250)
				new SnackBar.Builder(getActivity())
						.withMessage("Maximum number of characters is 250")
						.withStyle(SnackBar.Style.INFO).show();
			scrollView.scrollTo(0, sectionFour.getBottom());
		}
	};
	TextWatcher amountWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Scrolls toward the bottom on every change to the email field, using the scroll view's own
	 * bottom edge as the offset.
	 */
	TextWatcher emailWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			scrollView.scrollTo(0, scrollView.getBottom());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			scrollView.scrollTo(0, scrollView.getBottom());
		}

		@Override
		public void afterTextChanged(Editable s) {
			scrollView.scrollTo(0, scrollView.getBottom());
		}
	};
}
