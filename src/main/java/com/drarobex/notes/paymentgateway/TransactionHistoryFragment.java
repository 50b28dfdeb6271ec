/*
 * Shows a user's payment transactions for a chosen date range inside PaymentActivity. newInstance
 * stores the user id and MakePaymentFragment in static fields. onCreateView builds the views, the
 * default dates, the date pickers and the remote API, and onResume then requests the history with
 * the range text, so onCreateView must run before onResume. The apply button checks the picked
 * range and sends the same request again. Every request hides the content behind a progress
 * layout, and responseCallback either puts the parsed JSON into the adapter's PaymentDetails list
 * or keeps the previous list, then shows the content again.
 */
package com.drarobex.notes.paymentgateway;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.mrengineer13.snackbar.SnackBar;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.PaymentDetailsRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.PaymentDetails;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class TransactionHistoryFragment extends Fragment {
    String logTag = "MyTag TransactionHistoryFragment";

    /**
     * Static, so the id given to newInstance is shared by every instance of this fragment.
     * onCreate falls back to the "param1" argument only when this field is still null.
     */
    static String userId;
    private OnFragmentInteractionListener listener;
    private String argParam1;
    private String argParam2;
    private RecyclerView recyclerView;
    private PaymentHistoryAdapter historyAdapter;
    PaymentActivity activity;
    private PaymentDetailsRepository paymentRepository;
    /**
     * Retrofit adapter for the payment service. onCreateView turns it into the NotesAPI that both
     * onResume and the apply button use.
     */
    RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://app.payments.example/").build();
    LinearLayout progressLayout;
    LinearLayout contentLayout;
    NotesAPI api;
    /**
     * Working range edited by the date dialogs. Each holds the calendar year exactly as passed to
     * setYear and read back by getYear, and a zero-based month that indexes monthNames.
     */
    Date fromDate, toDate;
    TextView rangeLabel;
    TextView emptyLabel;
    Button openFilterButton;
    Button cancelFilterButton;
    Button applyFilterButton;
    LinearLayout summaryPanel;
    LinearLayout filterPanel;
    User user;
    /**
     * Indexed by the zero-based month. The first three letters form labels such as 5-Mar-2024.
     */
    String monthNames[] = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Range sent with each request, as year-month-day with a one-based, unpadded month, for
     * example 2024-3-5. A null fromDateText tells onResume to rebuild the default range.
     */
    String fromDateText, toDateText;
    /**
     * Static like userId. The last MakePaymentFragment passed to newInstance is handed to every
     * new PaymentHistoryAdapter.
     */
    static MakePaymentFragment makePaymentFragment;

    View rootView;
    public TransactionHistoryFragment() {

    }


    /**
     * Writes the static userId and makePaymentFragment, and also stores the id under "param1" so
     * that onCreate can read it back when the static field is null.
     */
    public static TransactionHistoryFragment newInstance(String param1, MakePaymentFragment fragment) {
        TransactionHistoryFragment fragmentContactList = new TransactionHistoryFragment();
        Bundle args = new Bundle();
        userId = param1;
        args.putString("param1", param1);
        fragmentContactList.setArguments(args);
        makePaymentFragment = fragment;
        return fragmentContactList;
    }

    @Override
    public void onResume() {
        super.onResume();
        UoloLogger.info(logTag, "onResume");
        // Reloads the user on each resume because the request needs its id and auth token.
        // contentLayout, progressLayout and api must already be set by onCreateView.
        user = new UserRepository(getContext()).getUserById(userId);
        // Progress stays visible until responseCallback handles success, failure or a parse error,
        // and each of those paths swaps the layouts back.
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // Only the first resume after the view is created builds the default range. Later resumes
        // reuse the last text set here or by the apply button.
        if (fromDateText == null) {
            Calendar cal = Calendar.getInstance();
            toDate = new Date();
            toDate.setMonth(cal.get(Calendar.MONTH));
            toDate.setYear(cal.get(Calendar.YEAR));
            toDate.setDate(cal.get(Calendar.DAY_OF_MONTH));

            // Goes back one month from today, for example 15 Mar 2024 to 15 Feb 2024. Calendar
            // clamps the day, so 31 Mar 2024 gives 29 Feb 2024.
            cal.add(Calendar.MONTH, -1);
            fromDate = new Date();
            // start from the 1st so changing the month does not roll over into the next one
            fromDate.setDate(1);
            fromDate.setMonth(cal.get(Calendar.MONTH));
            fromDate.setYear(cal.get(Calendar.YEAR));
            fromDate.setDate(cal.get(Calendar.DAY_OF_MONTH));
            // Produces the same text format as the apply button, for example 2024-2-15.
            fromDateText = fromDate.getYear() + "-" + (fromDate.getMonth() + 1) + "-" + fromDate.getDate();
            toDateText = toDate.getYear() + "-" + (toDate.getMonth() + 1) + "-" + toDate.getDate();
        }
        UoloLogger.info("retrofit", fromDateText + " " + toDateText);
        // Retrofit calls responseCallback later, so this method returns before the list is filled.
        api.getHistory("user_txn_history", user.id, user.authtoken, fromDateText, toDateText, responseCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argParam1 = getArguments().getString("param1");
            argParam2 = getArguments().getString("param2");
            // The argument fills userId only when the static field is empty, so a value written by
            // a later newInstance call wins over this fragment's own argument.
            if (userId == null) userId = argParam1;
        }
        // The cast throws ClassCastException if the host is any other activity. The adapter
        // receives this reference.
        activity = (PaymentActivity) getActivity();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        paymentRepository = new PaymentDetailsRepository(getContext());
        // Detaches a view kept from an earlier call from its old parent before the field is
        // replaced.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }


        try {
            rootView = inflater.inflate(R.layout.fragment_transaction_history, container, false);
        } catch (InflateException e) {

        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.payment_history_recycler_view);
        // Each view creation builds a new adapter. While its list is null or empty, the empty
        // label is shown until a response arrives.
        historyAdapter = new PaymentHistoryAdapter(getContext(), activity, makePaymentFragment);
        emptyLabel = (TextView) rootView.findViewById(R.id.empty_text_label);
        emptyLabel.setTypeface(TypefaceUtils.getTypeface(getContext(), 6));

        if (historyAdapter != null) {
            historyAdapter.context = getContext();
            historyAdapter.activity = getActivity();
            recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
            recyclerView.setAdapter(historyAdapter);

            if (historyAdapter.payments == null || historyAdapter.payments.size() == 0)
                emptyLabel.setVisibility(View.VISIBLE);
        }

        summaryPanel = (LinearLayout) rootView.findViewById(R.id.range_summary_panel);
        filterPanel = (LinearLayout) rootView.findViewById(R.id.range_filter_panel);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_layout);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);

        // Read once here. The default range below uses it and then moves it back a month.
        final Calendar cal = Calendar.getInstance();

        rangeLabel = (TextView) rootView.findViewById(R.id.range_description_label);
        rangeLabel.setTypeface(TypefaceUtils.getTypeface(getContext(), 5));

        openFilterButton = (Button) rootView.findViewById(R.id.open_filter_button);
        openFilterButton.setTypeface(TypefaceUtils.getTypeface(getContext(), 1));

        cancelFilterButton = (Button) rootView.findViewById(R.id.cancel_button);
        cancelFilterButton.setTypeface(TypefaceUtils.getTypeface(getContext(), 6));

        applyFilterButton = (Button) rootView.findViewById(R.id.apply_button);
        applyFilterButton.setTypeface(TypefaceUtils.getTypeface(getContext(), 6));

        // Open and cancel only toggle between the summary and filter panels. Cancel leaves the
        // picked dates as they are, so they carry over into the next apply.
        openFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPanel.setVisibility(View.VISIBLE);
                summaryPanel.setVisibility(View.GONE);
            }
        });

        cancelFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPanel.setVisibility(View.GONE);
                summaryPanel.setVisibility(View.VISIBLE);
            }
        });

        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the calendar day is compared, since both Dates keep the time they were
                // created with. A later from day leaves the filter panel open and shows an alert.
                if (fromDate.getYear() * 10000 + fromDate.getMonth() * 100 + fromDate.getDate()
                        > toDate.getYear() * 10000 + toDate.getMonth() * 100 + toDate.getDate()) {
                    // For example, from 15 Mar 2024 and to 28 Feb 2024 compare 20240215 with
                    // 20240128, since months count from zero, so this alert shows.
                    new SnackBar.Builder(getActivity())
                            .withMessage("From date can not be greater than To date.").withStyle(SnackBar.Style.ALERT).show();
                } else {
                    filterPanel.setVisibility(View.GONE);
                    summaryPanel.setVisibility(View.VISIBLE);
                    // The label and the request text are rebuilt from the picked dates. For
                    // example, 1-Feb-2024 to 5-Mar-2024 sends 2024-2-1 and 2024-3-5.
                    rangeLabel.setText(Html.fromHtml("Showing results<br/>from <b>" +
                            fromDate.getDate() + "-" + monthNames[fromDate.getMonth()].substring(0, 3) + "-" + fromDate.getYear() + " </b>to <b>"
                            + toDate.getDate() + "-" + monthNames[toDate.getMonth()].substring(0, 3) + "-" + toDate.getYear() + "</b>"));
                    // Reloads the user for the current id and token, as onResume does.
                    user = new UserRepository(getContext()).getUserById(userId);
                    fromDateText = fromDate.getYear() + "-" + (fromDate.getMonth() + 1) + "-" + fromDate.getDate();
                    toDateText = toDate.getYear() + "-" + (toDate.getMonth() + 1) + "-" + toDate.getDate();
                    UoloLogger.info(logTag, fromDateText + " " + toDateText);
                    contentLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    api.getHistory("user_txn_history", user.id, user.authtoken, fromDateText, toDateText, responseCallback);

                }

            }
        });
        // Cleared so that the next onResume builds its own default range and text, even if an
        // earlier view had a filter applied.
        fromDateText = null;
        toDate = new Date();
        toDate.setMonth(cal.get(Calendar.MONTH));
        toDate.setYear(cal.get(Calendar.YEAR));
        toDate.setDate(cal.get(Calendar.DAY_OF_MONTH));

        // Same default as onResume: today moved back one month, with Calendar clamping the day to
        // the end of the shorter month.
        cal.add(Calendar.MONTH, -1);
        fromDate = new Date();
        // start from the 1st so changing the month does not roll over into the next one
        fromDate.setDate(1);
        fromDate.setMonth(cal.get(Calendar.MONTH));
        fromDate.setYear(cal.get(Calendar.YEAR));
        fromDate.setDate(cal.get(Calendar.DAY_OF_MONTH));


        // The label and both date buttons show day-Mon-year, for example 15-Feb-2024.
        rangeLabel.setText(Html.fromHtml("Showing results<br/>from <b>" +
                fromDate.getDate() + "-" + monthNames[fromDate.getMonth()].substring(0, 3) + "-" + fromDate.getYear() + " </b>to <b>"
                + toDate.getDate() + "-" + monthNames[toDate.getMonth()].substring(0, 3) + "-" + toDate.getYear() + "</b>"));


        final Button fromDateButton = (Button) rootView.findViewById(R.id.from_date_button);
        fromDateButton.setText(fromDate.getDate() + "-" + monthNames[fromDate.getMonth()].substring(0, 3) + "-" + fromDate.getYear());
        fromDateButton.setTypeface(TypefaceUtils.getTypeface(getContext(), 1));

        final Button toDateButton = (Button) rootView.findViewById(R.id.to_date_button);
        toDateButton.setText(toDate.getDate() + "-" + monthNames[toDate.getMonth()].substring(0, 3) + "-" + toDate.getYear());
        toDateButton.setTypeface(TypefaceUtils.getTypeface(getContext(), 1));


        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();

                // The listener writes straight into toDate. A picked date is therefore kept even
                // if apply is never pressed, and the next dialog opens on it.
                DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String yearStr = String.valueOf(year);
                        String monthStr = String.valueOf(monthNames[monthOfYear].substring(0, 3));
                        String dayStr = String.valueOf(dayOfMonth);
                        // start from the 1st so changing the month does not roll over into the next one
                        toDate.setDate(1);
                        toDate.setMonth(monthOfYear);
                        toDate.setYear(year);
                        toDate.setDate(dayOfMonth);
                        toDateButton.setText(dayStr + "-" + monthStr + "-" + yearStr);
                    }
                }, toDate.getYear(), toDate.getMonth(), toDate.getDate());
                // The latest selectable day is tomorrow, and the lenient Calendar rolls 31 Jan to
                // 1 Feb. This is widened only on API 21 and above; otherwise the maximum is the
                // current moment.
                Calendar cal = Calendar.getInstance();
                if (Build.VERSION.SDK_INT >= 21) {
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
                }
                datePicker.getDatePicker().setMaxDate(cal.getTime().getTime());
                // Back press or an outside touch does not dismiss the dialog, so only its own
                // buttons close it.
                datePicker.setCancelable(false);
                // Any exception from show is only printed, and the click has no further effect.
                try {
                    datePicker.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();

                // Same pattern as the to-date picker, writing into fromDate and its button label.
                DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {


                        String yearStr = String.valueOf(year);
                        String monthStr = String.valueOf(monthNames[monthOfYear].substring(0, 3));
                        String dayStr = String.valueOf(dayOfMonth);
                        // start from the 1st so changing the month does not roll over into the next one
                        fromDate.setDate(1);
                        fromDate.setMonth(monthOfYear);
                        fromDate.setYear(year);
                        fromDate.setDate(dayOfMonth);
                        fromDateButton.setText(dayStr + "-" + monthStr + "-" + yearStr);
                    }
                }, fromDate.getYear(), fromDate.getMonth(), fromDate.getDate());


                datePicker.setCancelable(false);
                Calendar cal = Calendar.getInstance();
                // Here the maximum is tomorrow on every API level.
                cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
                datePicker.getDatePicker().setMaxDate(cal.getTime().getTime());
                try {
                    datePicker.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Created last, after all views exist. onResume and the apply button need it set before
        // their first request.
        api = restAdapter.create(NotesAPI.class);
        new UserRepository(getContext()).getUserById(userId);
        String fromText = fromDate.getYear() + "-" + (fromDate.getMonth() + 1) + "-" + fromDate.getDate();
        String toText = toDate.getYear() + "-" + (toDate.getMonth() + 1) + "-" + toDate.getDate();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * Shared by onResume and the apply button, which both show the progress layout before calling.
     * Every path here restores the content layout.
     */
    Callback<Response> responseCallback = new Callback<Response>() {
        @Override
        public void success(Response responseBody, Response response) {
            handleResponse(responseBody, response);
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public void failure(RetrofitError error) {

            // Restores the views and shows an alert. Any exception while doing so is reported to
            // Crashlytics and is not thrown on.
            try {
                contentLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                new SnackBar.Builder(getActivity())
                        .withMessage("Unable to connect to internet. Make sure that you are connected to internet.")
                        .withStyle(SnackBar.Style.ALERT).show();
            } catch (Exception e) {
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
            }
        }

        public void handleResponse(Response callback, Response response_) {
            // The body is read twice: once through NetworkUtils, once from its raw bytes. Only the
            // raw text is parsed; the other is only logged. The cast needs the body to be a
            // TypedByteArray.
            String bodyString = NetworkUtils.readResponseBody(callback);
            String bodyResult = new String(((TypedByteArray) callback.getBody()).getBytes());
            try {
                UoloLogger.info(logTag, bodyString + " \n " + bodyResult);
                JSONObject obj = new JSONObject(bodyResult);
                // A response_code other than 200 keeps the list already in the adapter and only
                // refreshes the empty label against it.
                if (obj.getInt("response_code") != 200) {
                    new SnackBar.Builder(getActivity())
                            .withMessage("Some thing went wrong. Make sure that you are connected to Internet and Try again.")
                            .withStyle(SnackBar.Style.ALERT).show();
                    if (historyAdapter.payments == null || historyAdapter.payments.size() <= 0)
                        emptyLabel.setVisibility(View.VISIBLE);
                    else
                        emptyLabel.setVisibility(View.GONE);

                    historyAdapter.notifyDataSetChanged();
                    contentLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                } else {
                    // Every entry must carry all the keys read below, and "status" must be an int,
                    // or a JSONException sends control to the catch. Because the list is swapped
                    // in only after the loop, none of that batch reaches the adapter.
                    JSONArray array = obj.getJSONObject("response").getJSONArray("txndetails");
                    ArrayList<PaymentDetails> payments = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject currentObject = array.getJSONObject(i);
                        PaymentDetails payment = new PaymentDetails();
                        payment.transaction_id = currentObject.getString("txnid");
                        payment.statusCode = currentObject.getInt("status");
                        payment.comments = currentObject.getString("comments");
                        payment.amount = currentObject.getString("amount");
                        payment.schoolName = currentObject.getString("divname");
                        payment.paid_for_child = currentObject.getString("name");
                        payment.feeAmount = currentObject.getString("feeamount");
                        payment.feeTax = currentObject.getString("feetax");
                        payment.emailid = currentObject.getString("emailid");
                        Calendar cal = Calendar.getInstance();
                        new DateUtils();
                        cal.setTime(DateUtils.parseDateTime(currentObject.getString("txndate")));
                        payment.created_at = cal.getTime();
                        payments.add(payment);
                    }
                    // Replaces the whole list, so a range with no entries empties the adapter and
                    // shows the empty label.
                    historyAdapter.payments = payments;
                    if (payments.size() > 0)
                        emptyLabel.setVisibility(View.GONE);
                    else
                        emptyLabel.setVisibility(View.VISIBLE);

                    historyAdapter.notifyDataSetChanged();


                    UoloLogger.info("retrofit ", array.toString());

                    contentLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);

                }


            } catch (Exception e) {
                // Any JSON or cast error lands here. Like the error-code branch, it keeps the
                // previous list while restoring the views.
                UoloLogger.info(logTag, e.toString());
                if (historyAdapter.payments == null || historyAdapter.payments.size() <= 0)
                    emptyLabel.setVisibility(View.VISIBLE);
                else
                    emptyLabel.setVisibility(View.GONE);
                historyAdapter.notifyDataSetChanged();
                contentLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);

            }

        }


    };
}
