/*
 * Signs a user into the attendance module with a user id and auth token taken from the launching
 * intent, then opens CommonSettingsActivity. onCreate sets up the database, log file and
 * GlobalParameters and binds the views in init. It then either sends a user already stored in the
 * UserDetails preferences straight to settings or calls attemptLogin. Both attemptLogin and the
 * connect button send the id and token through a Retrofit call. Its loginCallback parses the JSON
 * reply, stores access settings via saveLoginData, saves the id, username and token to preferences
 * and opens the settings screen. Server, parse and network errors are shown as alert dialogs.
 */
package com.drarobex.notes.attendance.quartz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;
import com.drarobex.notes.attendance.platform.common.GlobalParameters;
import com.drarobex.notes.attendance.platform.common.KonnectEzUtil;
import com.drarobex.notes.attendance.platform.common.ModuleStateHelper;
import com.drarobex.notes.attendance.quartz.common.CommonConstants;
import com.drarobex.notes.attendance.quartz.common.Utils.UoloAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles login
 */
public class LoginActivity extends BaseActivity implements
		View.OnClickListener {

	EditText usernameEditText, passwordEditText;
	TextView forgotPasswordTextView;
	TextView appVersionText;
	Button connectButton;
	Context context;
	ProgressDialog progressDialog;
	String logTag = "LoginActivity";

	/**
	 * userId and authToken come from intent extras and are the credentials sent in each login
	 * request. The two password fields are only ever set to empty strings in onCreate.
	 */
	private String userId;
	private String authToken;
	private String autoLoginPassword;
	private String password;

	/**
	 * Filled by saveLoginData from the reply's user object, and written to preferences only when
	 * attendance access is "1".
	 */
	String loggedInUserId, token, username;
	SharedPreferences userDetailsPrefs;
	SharedPreferences.Editor prefsEditor;
	CheckBox showPasswordCheckBox;

	KonnectMeDataBase dataBase ;

	/**
	 * Static, so the values from the last parsed login stay readable across instances;
	 * attendanceAccess is null until a reply has been parsed.
	 */
	public static String attendanceAccess,splAttendance;


	/**
	 * Callback for the asynchronous login request. success first reads the raw body line by line
	 * into one JSON string.
	 */
	Callback<Response> loginCallback = new Callback<Response>() {
		@Override public void success(Response response, Response response2) {
			String responseData;
			String json = null;
			BufferedReader reader;
			StringBuilder sb = new StringBuilder();
			try {
				reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
				while ((responseData = reader.readLine()) != null) {
					sb.append(responseData);
				}
				json = sb.toString();
				progressDialog.dismiss();
				// Only an HTTP 200 body is parsed; any other status that reaches success closes
				// the progress dialog with no alert.
				if (response.getStatus() == 200) {
					String result = json;
					JSONObject responseObject = new JSONObject(result);
					// The JSON carries its own response_code and, inside a 200, a statusCode
					// string. Status 10 shows "User not allowed" and status 1 is a successful
					// login; any other value shows nothing.
					int responseCode = responseObject.getInt("response_code");
					switch (responseCode) {
						case 200:
							int innerStatusCode = Integer.parseInt(responseObject.getString("statusCode"));
							switch (innerStatusCode) {
								case 10:
									progressDialog.dismiss();
									KonMeUtil.showAlert(context,"Alert","User not allowed");
									break;
								case 1:

									// saveLoginData must run first, because it sets
									// attendanceAccess and the id, token and username fields used
									// just below.
									saveLoginData(responseObject);


									progressDialog.dismiss();
									if (attendanceAccess.equals("1")) {
										prefsEditor.putString("user_id", loggedInUserId);
										prefsEditor.putString("username", username);
										prefsEditor.putString("token", token);
										// commit writes synchronously, so the token is stored
										// before the next screen starts. A later onCreate then
										// treats the stored user_id as a logged-in user.
										prefsEditor.commit();
										GlobalParameters.setLoggedIn(true);
										// On a device not yet synced the text fields are cleared
										// and settings opens with AutoSystemSetUp true. On a
										// synced device settings opens without extras.
										if (!GlobalParameters.isSystemSynced()){
											usernameEditText.setText("");
											passwordEditText.setText("");
											Intent commonSettingsIntent = new Intent(context, CommonSettingsActivity.class);
											commonSettingsIntent.putExtra("AutoSystemSetUp",true);
											startActivity(commonSettingsIntent);
										}

										else{

											Intent commonSettingsIntent = new Intent(context, CommonSettingsActivity.class);
											startActivity(commonSettingsIntent);

										}
									} else {


										KonMeUtil.showAlert(context, "Alert", "Attendance module is not enabled. Please contact support@helpdesk.example");
									}


									break;
							}


							break;
						// A response_code of 509 is shown the same way as a refused user.
						case 509:
							progressDialog.dismiss();
							KonMeUtil.showAlert(context,"Alert","User not allowed");
							break;


					}
				}
			} catch (Exception e) {
				// IO, JSON and number-format errors all end here, are logged and shown as an alert.
				KonnectEzUtil.logMessage(logTag, e + "");
				progressDialog.dismiss();
				KonMeUtil.showAlert(context, "Alert", "Something went wrong, Please go back and try again later");
			}
		}

		@Override public void failure(RetrofitError error) {

			try {
				progressDialog.dismiss();
				KonnectEzUtil.logMessage(logTag, error + "");
				// With no HTTP response, as on a network failure, getResponse returns null and
				// reading its status throws. The catch then shows the connection alert.
				Response errorResponse = error.getResponse();
				int statusCodeFromError = errorResponse.getStatus();
				// Only 401 and 500 get an alert; any other HTTP status just closes the progress
				// dialog.
				switch (statusCodeFromError) {
					case 401:


						KonMeUtil.showAlert(context, "Alert", "Invalid username or password");
						break;
					case 500:

						KonMeUtil.showAlert(context, "Alert", "Unable to connect the server   ");
						break;
				}
			} catch (Exception ex) {
				KonnectEzUtil.logMessage(logTag, ex + "");
				KonMeUtil.showAlert( LoginActivity.this, "Alert", "Please check your Internet Connection");
			}
		}
	};




	/**
	 * Returns the prod_login string resource as the Retrofit endpoint; the env resource is read
	 * but does not change the result.
	 */
	private String getLoginUrl(){
		context.getResources().getString(R.string.env);

			return  context.getResources().getString(R.string.prod_login);

	}

	/**
	 * @param responseObject saves JSON data into globals
	 */
	private void saveLoginData(final JSONObject responseObject) throws JSONException {

		// Expects a data object that holds attendanceaccess and splattendance strings; a missing
		// key throws JSONException to the caller's catch. splattendance is stored before the
		// access check, so it is saved even when access is not "1".
		JSONObject attJSONResponse = responseObject.getJSONObject("data");

		attendanceAccess = attJSONResponse.getString("attendanceaccess");
		Log.i("LoginActivityAttendance","response received");
		splAttendance = attJSONResponse.getString("splattendance");
		Log.i("LoginActivityAttendance","fromLogin:"+splAttendance);
		dataBase.insertSplAttendance(splAttendance);

		if (attendanceAccess.equals("1")) {
			JSONObject userJSON = attJSONResponse.getJSONObject("user");

			loggedInUserId = userJSON.getString("id");
			token = userJSON.getString("token");
			username = userJSON.getString("username");

			// Each element of Access is an object whose keys and values are passed one by one to
			// saveSettingValue.
			JSONArray accessJSONArray = attJSONResponse.getJSONArray("Access");

			for (int index = 0; index < accessJSONArray.length(); index++) {
				JSONObject settingJSONObject = accessJSONArray.getJSONObject(index);

				Iterator<?> keys = settingJSONObject.keys();

				while (keys.hasNext()) {
					String key = (String) keys.next();
					String value = settingJSONObject.getString(key);
				dataBase.saveSettingValue(key, value);
				}
			}

			// Runs only after the loop has stored every setting, so the QUARTZ-ACCESS value from
			// this reply is the one applied.
			KonMeUtil.applyQuartzAccess(new KonnectMeDataBase(context));
		}

	}


	/**
	 * The exit extra is checked here as well as in onCreate, so it also closes the activity when
	 * this instance comes back to the foreground.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if (getIntent().getBooleanExtra("exit", false)) {
			finish();
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The exit extra ends the activity before any view or database work is done.
		if (getIntent().getBooleanExtra("exit", false)) {
			finish();
			return;
		}

		userId = getIntent().getStringExtra("KEYUSERID_USERID");
		authToken = getIntent().getStringExtra("KEYUSERID_KEY_AUTH_TOKEN");
		Log.d("LoginActivityAttendance", "ACCESS ATTENDANCE VIA : " + userId);
		setContentView(R.layout.activity_login_layout_attendance);
		context = LoginActivity.this;


		dataBase = new KonnectMeDataBase(context);
		dataBase.checkGtypeColumn();
		// KonMeUtil.rescheduleAlarms falls back on this context when it is given a null one.
		GlobalParameters.setContext(context);
		//Set up SharedPrerefence
		userDetailsPrefs = context.getSharedPreferences("UserDetails",
				MODE_PRIVATE);

		autoLoginPassword = "";
		password = "";
		Log.d("LoginActivityAttendance","AUTOLOGIN_PASS: "+password+" : "+autoLoginPassword);
		prefsEditor = userDetailsPrefs.edit();

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Please wait..");
		try {
			// The KEY_LOGFILE module state makes log file creation and old-log cleanup run only
			// while that state is unset; after that they are skipped and only logged.
			boolean hasModuleStartedLogging = ModuleStateHelper.isModuleState("KEY_LOGFILE");
			if (!hasModuleStartedLogging) {
				ModuleStateHelper.setModuleState("KEY_LOGFILE",true);
				KonnectEzUtil.getLogFilePath(Boolean.TRUE);
				KonnectEzUtil.deleteOldLogs();
			} else {
				KonnectEzUtil.logMessage("LogFile", "Not created logfile as one already existed");
			}
		} catch (IOException ioEx) {
			KonnectEzUtil.logMessage("File create ", "Error" + ioEx.getMessage());

		}
		String dsState = dataBase.getSettingValue(CommonConstants.DS_STATE_KEY);


		String appVersion = getResources().getString(R.string.version)+"."+getResources().getString(R.string.buildnumber);
		GlobalParameters.setAppVersion(appVersion);
		GlobalParameters.setDataBase(dataBase);
		// DS state is on only when the stored setting equals "1"; a missing setting turns it off.
		GlobalParameters.setDsState(dsState != null && dsState.equals("1"));
		// Logged-in state here depends only on whether a token is stored, not on user_id.
		String tokenNotNull = userDetailsPrefs.getString("token", "");
		if (!TextUtils.isEmpty(tokenNotNull)) {
			GlobalParameters.setLoggedIn(true);
		} else {
			GlobalParameters.setLoggedIn(false);
		}
		// init must run before the routing below, because attemptLogin can set errors on the edit
		// texts that init binds.
		init();
		// A stored user_id skips the network login and opens settings directly. The extras depend
		// on updatestatus: 0 requests a reset, and any other value asks for automatic setup.
		String usId = userDetailsPrefs.getString("user_id", "");
		if (!TextUtils.isEmpty(usId)) {
			if (GlobalParameters.isSystemSynced()) {
				// A synced device with a non-zero updatestatus opens settings with no extras,
				// unless the exit extra is set.
				if(userDetailsPrefs.getInt("updatestatus",0)!=0) {
					boolean exit_logout = getIntent().getBooleanExtra("exit", false) ;
					if (exit_logout) {
						finish();
					}
					else {
						Intent commonSettingsIntent = new Intent(context, CommonSettingsActivity.class);
						startActivity(commonSettingsIntent);
					}
				}
				else{
					Intent commonSettingsIntent = new Intent(context, CommonSettingsActivity.class);
					if(userDetailsPrefs.getInt("updatestatus",0)==0){
						commonSettingsIntent.putExtra("Reset",true);
						commonSettingsIntent.putExtra("AutoSystemSetUp",false);
					}else{
						commonSettingsIntent.putExtra("Reset",false);
						commonSettingsIntent.putExtra("AutoSystemSetUp",true);
					}
					startActivity(commonSettingsIntent);
				}
			} else {
				Intent commonSettingsIntent = new Intent(context, CommonSettingsActivity.class);
				if(userDetailsPrefs.getInt("updatestatus",0)==0){
					commonSettingsIntent.putExtra("Reset",true);
					commonSettingsIntent.putExtra("AutoSystemSetUp",false);
				}else{
					commonSettingsIntent.putExtra("Reset",false);
					commonSettingsIntent.putExtra("AutoSystemSetUp",true);
				}startActivity(commonSettingsIntent);

			}
		} else {
			// With no stored user, login starts at once from the intent credentials, with no
			// button press.
			attemptLogin();
			return;
		}

	}




	/**
	 * Sends userId and authToken from the intent, not the text fields, and the reply arrives in
	 * loginCallback. An empty id or token sets an error on the matching field and shows an alert.
	 * With no network, a non-cancelable dialog appears whose Ok closes the activity.
	 */
	void attemptLogin() {
		if (KonnectEzUtil.isNetworkConnected(context)) {
			String username = userId;
			String password = authToken;
			Log.d("LoginActivityAttendance", "onClick: " + username);
			if (!TextUtils.isEmpty(username)) {
				{
					if (!TextUtils.isEmpty(password)) {
						if ((username.isEmpty()) && (password.isEmpty())) {
							usernameEditText.setError("Invalid Email address/Mobile number");
							KonMeUtil.showAlert(context,"Alert","Something went wrong,  Please go back and try again later");
						} else {
							progressDialog.show();
							// A new RestAdapter is built for each attempt. The call is
							// asynchronous, so the progress dialog stays up until a callback
							// dismisses it.
							UoloAPI loginApi = new RestAdapter.Builder().setEndpoint(getLoginUrl()).build().create(UoloAPI.class);
							Log.d("LoginActivityAttendance", "doAutoLogin: " + userId);
							loginApi.loginsmartscooluserV2("attendance_login_uololiteschool", userId, authToken, loginCallback);
							RestAdapter.Builder restBuilder = new RestAdapter.Builder()
									.setLogLevel(RestAdapter.LogLevel.FULL);

						}


					} else {

						passwordEditText.setError("Password field is empty");
						KonMeUtil.showAlert(context,"Alert","Something went wrong,  Please go back and try again later");
					}
				}

			} else {

				usernameEditText.setError("Email Address field empty");
				KonMeUtil.showAlert( context, "Alert", "Something went wrong,  Please go back and try again later");
			}

		} else {
			AlertDialogWrapper.Builder lBuilder = new AlertDialogWrapper.Builder(
					context);
			lBuilder.setTitle("Alert");
			lBuilder.setMessage("Please check your Internet Connection");
			lBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			lBuilder.setCancelable(false);
			lBuilder.show();

		}

	}





	/**
	 * Initialises for login activity
	 */
	void init() {
		connectButton = (Button) findViewById(R.id.connect_button);
		usernameEditText = (EditText) findViewById(R.id.username_edittext);
		usernameEditText.setText(userId);
		passwordEditText = (EditText) findViewById(R.id.password_edittext);
		passwordEditText.setText(password);
		findViewById(R.id.connect_button).setOnClickListener(this);

		forgotPasswordTextView = (TextView) findViewById(R.id.forgot_password_textview);
		forgotPasswordTextView.setVisibility(View.GONE);
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		bottomLayout.setVisibility(View.GONE);
		appVersionText = (TextView)findViewById(R.id.appversion);
		String appversionName = getResources().getString(R.string.version);
		String buildNumber = getResources().getString(R.string.buildnumber);
		String env = getResources().getString(R.string.env);
		// In the dev environment the label gets a prefix; version 2.1 with build 7 shows "dev
		// v2.1.7" instead of "v2.1.7".
		if(env.equals("dev")){
			appVersionText.setText("dev v"+appversionName+"."+buildNumber);
		}else{
			appVersionText.setText("v"+appversionName+"."+buildNumber);
		}
		showPasswordCheckBox = (CheckBox) findViewById(R.id.show_password_checkbox);
		showPasswordCheckBox.setOnClickListener(new View.OnClickListener() {
			                                        @Override public void onClick(View v) {
				                                        // A null transformation shows the text in plain
				                                        // form, and a new PasswordTransformationMethod masks
				                                        // it again; the cursor is then put back at the end.
				                                        if (showPasswordCheckBox.isChecked()) {
					                                        passwordEditText.setTransformationMethod(null);
				                                        } else {

					                                        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
				                                        }
				                                        int pos = passwordEditText.getText().length();
				                                        passwordEditText.setSelection(pos);
			                                        }
		                                        }
		);
	}

	/**
	 * Connect button handler. It repeats the attemptLogin checks, tests authToken rather than the
	 * typed text, and on success sends the same intent credentials.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.connect_button:
				if (KonnectEzUtil.isNetworkConnected(context)) {
					String username = userId;
					Log.d("LoginActivityAttendance", "onClick: " + username);
					String password = passwordEditText.getText().toString().trim();
					if (!TextUtils.isEmpty(username)) {
						{
							if (!TextUtils.isEmpty(authToken)) {
								if ((username.isEmpty()) && (authToken.isEmpty())) {
									usernameEditText.setError("Invalid Email address/Mobile number");

									KonMeUtil.showAlert( context, "Alert", "Something went wrong, Please go back and try again later");
								} else {
									progressDialog.show();
									UoloAPI loginApi = new RestAdapter.Builder().setEndpoint(getLoginUrl()).build().create(UoloAPI.class);
									Log.d("LoginActivityAttendance", "doAutoLogin: " + userId);
									loginApi.loginsmartscooluserV2("attendance_login_uololiteschool", userId, authToken, loginCallback);
									RestAdapter.Builder restBuilder = new RestAdapter.Builder()
											.setLogLevel(RestAdapter.LogLevel.FULL);

								}


							} else {

								passwordEditText.setError("Password field is empty");
								KonMeUtil.showAlert( context, "Alert", "Something went wrong, Please go back and try again later");
							}
						}

					} else {

						usernameEditText.setError("Email Address field empty");
						KonMeUtil.showAlert( context, "Alert", "Something went wrong, Please go back and try again later");
					}

				} else {

					// Unlike attemptLogin, a missing connection here shows a plain alert and the
					// activity stays open.
					KonMeUtil.showAlert( context, "Alert", "Please check your Internet Connection");

				}
				break;


		}

	}


}
