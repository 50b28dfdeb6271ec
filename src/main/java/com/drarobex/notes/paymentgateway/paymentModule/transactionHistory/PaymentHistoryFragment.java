/*
 * Shows the student's payment history in a RecyclerView with pull-to-refresh, a progress bar and
 * an empty view, and starts invoice downloads from receipt taps. onAttach requires the host to
 * implement OnFragmentInteractionListener, and onCreate builds the presenter and its API.
 * onViewCreated finds the views, resolves the user id, starts the load and tells the host the view
 * is ready. The presenter answers through the PaymentHistoryView methods, which hide progress and
 * switch between the list and the empty view. Each request first checks the network; when offline,
 * a retry dialog appears and a PG_Error_State event is sent.
 */
package com.drarobex.notes.paymentgateway.paymentModule.transactionHistory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.paymentgateway.PaymentActivity;
import com.drarobex.notes.utils.AppUtils;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.onboarding.utils.CommonUtils;
import com.drarobex.quiz.dialog.SoundNetworkError;
import com.drarobex.quiz.dialog.SoundRecordBtnCallBack;

import java.util.HashMap;

/*********
 * This class provides view for the History of transactions performed.
 * List of transaction details are shown in the form of Recycler View.
 * This class implements various Payment History View methods that are called according to the status.
 * Method loadPaymentHistory(user_id) loads payment history from server.
 */
public class PaymentHistoryFragment extends Fragment implements PaymentHistoryView,
        PaymentHistoryAdapter.ReceiptItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Starts as the param1 argument, and onViewCreated replaces it with PaymentActivity's userId
     * when that activity is the host; used for fetches and as user_id in analytics events.
     */
    private String userId;

    /**
     * Built in onCreate together with initApi; fetches and downloads go through it.
     */
    private PaymentHistoryPresenterImpl presenter;

    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Host activity, cast in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener listener;

    private ProgressBar progressBar;

    /**
     * Shown in place of the list when loading fails or returns no rows.
     */
    private Group emptyGroup;

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PaymentHistoryFragment.
     */
    public static PaymentHistoryFragment newInstance(String param1, String param2) {
        // param1 is read back in onCreate as the user id.
        PaymentHistoryFragment fragment = new PaymentHistoryFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    // Method to inflate No internet dialog.
    // Param message: error message , icon: network error icon
    private void showNoInternetDialog(String message, Drawable icon) {
        // Retry reruns the full load, network check included, with the current userId; the other
        // button finishes the host activity if the fragment is still attached.
        SoundNetworkError error = new SoundNetworkError(getContext(), new SoundRecordBtnCallBack() {

            @Override
            public void onPositiveButtonClick() {
                loadPaymentHistory(userId);
            }

            @Override
            public void onNegativeButtonClick() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }, message, getString(R.string.retry_text), getString(R.string.i_will_back), icon);
        error.show();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    // Clever Tap Analytics event trigger method
    // Param eName,source,cause : event related details
    private void trackEvent(String eName, String source, String cause) {
        // A null source or cause is left out of the map, and nothing is sent when the fragment has
        // no activity.
        HashMap<String, Object> data = new HashMap<>();
        data.put("user_id", userId);
        if (source != null) {
            data.put("source", source);
        }
        if (cause != null) {
            data.put("cause", cause);
        }
        if (getActivity() != null) {
            CleverTapAnalyticsHelper.getInstance(getActivity()).pushEventWithData(eName, data);
        }
    }

    // Method to load payment history from server
    // Param studentId : logged in studentId.
    public void loadPaymentHistory(String studentId) {
        // A null id loads nothing and shows no progress.
        if (studentId == null) {  // return if student Id is null.
            return;
        }
        if (presenter == null) {
            presenter = new PaymentHistoryPresenterImpl(this);
        }
        // With no context, for example after detaching, the call does nothing.
        if (getContext() != null) {
            if (NetworkUtils.isNetworkAvailable(getContext(), true)) {
                // The progress bar stays visible until a presenter callback hides it.
                showProgress();
                // Call method in presenter to fetch payment history
                presenter.fetchPaymentHistory(studentId);
            } else {
                showNoInternetDialog(getString(R.string.no_internet_connection_text),
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_network_error_icon));
                trackEvent("PG_Error_State", null, getContext().getString(R.string.network_error));
            }
        }
    }

    // Method to show loading error message
    // Param message : error message text.
    @Override
    public void showError(String message) {
        // Stops both the progress bar and the swipe spinner, since a failed pull-to-refresh would
        // otherwise leave its indicator running, then swaps in the empty view.
        hideProgress();
        stopRefreshing();
        emptyGroup.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (getContext() != null) {
            trackEvent("PG_Error_State", null, getContext().getString(R.string.server_error));
        }
    }

    // Method to show invoice download error
    @Override
    public void showDownloadError(String message) {
        // Downloads start only the progress bar, so only it is hidden here.
        hideProgress();
        if (getContext() != null) {
            // The presenter passes an empty string on parse or network failure, which falls back
            // to the generic message.
            if (message != null && !message.isEmpty()) {
                CommonUtils.Companion.showSnackbar(recyclerView, message);
            } else {
                CommonUtils.Companion.showSnackbar(recyclerView, getContext().getString(R.string.something_went_wrong));
            }
            trackEvent("PG_Error_State", null, getContext().getString(R.string.server_error));
        }
    }

    // Success method to download invoice
    @Override
    public void showInvoiceDownloaded(String url) {
        hideProgress();
        if (getContext() == null) {
            return;
        }
        // A non-empty result from saveFile is used as the local file path and opened; a null or
        // empty result shows a generic error instead.
        String receiptFile = FileUtils.saveFile(url, getContext());
        if (receiptFile != null && !receiptFile.isEmpty()) {
            AppUtils.openFile(receiptFile, getContext());
            CommonUtils.Companion.showSnackbar(recyclerView, getContext().getString(R.string.pdf_downloaded_successfully));
        } else {
            AppUtils.showMessage(getContext().getString(R.string.something_went_wrong), getContext());
        }

    }

    // Method to set payment history data
    @Override
    public void showPaymentHistory(PaymentHistoryResponse response) {
        hideProgress();
        stopRefreshing();
        // A null response and a null or empty data list both end with the empty view shown.
        if (response == null) {
            emptyGroup.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        if (response.getData() != null && !response.getData().isEmpty()) {
            emptyGroup.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Each successful load builds a new adapter around the response list and registers
            // this fragment for receipt taps.
            PaymentHistoryAdapter historyAdapter = new PaymentHistoryAdapter(response.getData());
            historyAdapter.setItemClickListener(this);
            recyclerView.setAdapter(historyAdapter);
            swipeRefresh.setRefreshing(false);
        } else {
            emptyGroup.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    public void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws when the host does not implement the listener, so a wrongly hosted fragment fails
        // as soon as it is attached.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("param1");
            getArguments().getString("param2");
        }
        // initApi has to run before any fetch or download, because the presenter sets its API
        // there and nowhere else.
        presenter = new PaymentHistoryPresenterImpl(this);
        presenter.initApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_payment_history, container, false);
        // Initialising SwipeRefresh Layout
        swipeRefresh = view.findViewById(R.id.transaction_history_swipe_container);
        // A pull gesture calls onRefresh on this fragment.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.blue_with_a_hint_of_purple,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onRefresh() {
        if (getContext() != null) {
            if (NetworkUtils.isNetworkAvailable(getContext(), true)) {
                showProgress();
                presenter.fetchPaymentHistory(userId);
            } else {
                // No request is made when offline, so the swipe spinner is stopped here; no
                // callback will arrive to stop it.
                stopRefreshing();
                showNoInternetDialog(getString(R.string.no_internet_connection_text),
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_network_error_icon));
                trackEvent("PG_Error_State", null, getContext().getString(R.string.network_error));
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up before loading because showProgress and the result callbacks use
        // them.
        recyclerView = view.findViewById(R.id.payment_history_recyclerView);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyGroup = view.findViewById(R.id.group_empty_view);

        // The hosting PaymentActivity's userId takes precedence over the argument value.
        if (getActivity() != null && getActivity() instanceof PaymentActivity) {
            userId = ((PaymentActivity) getActivity()).userId;
        }
        loadPaymentHistory(userId);
        // The listener is null after onDetach, so the host is notified only while attached.
        if (listener != null) {
            listener.onViewReady();
        }
    }

    // Implementing click listener to download invoice of respective payment item
    @Override
    public void onReceiptClicked(String orderId) {
        if (getContext() != null) {
            if (NetworkUtils.isNetworkAvailable(getContext(), true)) {
                showProgress();
                // The value received is the row's collectionStudentId, forwarded as the
                // presenter's orderId argument.
                presenter.downloadInvoice(orderId);
                trackEvent("PG_User_View_Report_Click", "Payment Tab", null);
            } else {
                showNoInternetDialog(getString(R.string.no_internet_connection_text),
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_network_error_icon));
                trackEvent("PG_Error_State", null, getContext().getString(R.string.network_error));
            }
        }
    }

    // Host callback notified once the history view has been created
    public interface OnFragmentInteractionListener {
        /**
         * Called at the end of onViewCreated, after the first load has been started.
         */
        void onViewReady();
    }

}
