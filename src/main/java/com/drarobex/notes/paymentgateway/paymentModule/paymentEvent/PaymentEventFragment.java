/*
 * Shows a user's payment events in two sections, due and expired, with an empty view when neither
 * has entries. onViewCreated binds views, takes the user id from the host PaymentActivity when
 * present, and calls loadPaymentEvents. That method checks connectivity, shows the host's progress
 * bar and asks the presenter to fetch, and the presenter answers through showPaymentEvents or
 * showError, both of which hide the bar. Offline, a dialog either retries the load or closes the
 * activity, and pay-now taps open PaymentDetailActivity.
 */
package com.drarobex.notes.paymentgateway.paymentModule.paymentEvent;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.paymentgateway.PaymentActivity;
import com.drarobex.notes.paymentgateway.paymentdetail.PaymentDetailActivity;
import com.drarobex.quiz.dialog.SoundNetworkError;
import com.drarobex.quiz.dialog.SoundRecordBtnCallBack;

import java.util.HashMap;
import java.util.List;

public class PaymentEventFragment extends Fragment implements PaymentEventView, PaymentEventAdapter.OnPaymentEventClickListener {

    private RecyclerView activeRecyclerView;
    private RecyclerView expiredRecyclerView;
    private Group emptyGroup;
    /**
     * Created in onCreate and again lazily in loadPaymentEvents, so a load never runs against a
     * null presenter.
     */
    private PaymentEventPresenter presenter;
    /**
     * Set in onAttach only when the host is a PaymentActivity; otherwise it stays null and the
     * progress-bar calls and user-id override are skipped.
     */
    private PaymentActivity paymentActivity;
    /**
     * Read first from the "userId" argument in onCreate, then replaced in onViewCreated by the
     * host activity's userId when the host is a PaymentActivity.
     */
    private String userId;
    private AppCompatTextView dueLabel;
    private AppCompatTextView expiredLabel;

    private OnFragmentInteractionListener listener = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PaymentEventFragment.
     */
    public static PaymentEventFragment newInstance(String userId, String param2) {
        PaymentEventFragment fragment = new PaymentEventFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void showNetworkErrorDialog(String message, Drawable drawable) {
        // The retry button reruns the whole load, including the connectivity check, with the
        // current userId; the other button finishes the host activity.
        new SoundNetworkError(getContext(), new SoundRecordBtnCallBack() {
            @Override
            public void onPositiveButtonClick() {
                loadPaymentEvents(userId);
            }

            @Override
            public void onNegativeButtonClick() {
                if (getActivity() != null)
                    getActivity().finish();
            }
        }, message, getString(R.string.retry_text), getString(R.string.i_will_back), drawable).show();
    }

    private void hideLoading() {
        if (paymentActivity != null)
            paymentActivity.hideProgressBar();
    }

    private void showLoading() {
        if (paymentActivity != null)
            paymentActivity.showProgressBar();
    }

    private void trackEvent(String eventName, String source, String cause) {
        // "source" and "cause" are added only when non-null, so callers pass null to omit them;
        // nothing is sent while the fragment is detached.
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("user_id", userId);
        if (source != null)
            eventData.put("source", source);
        if (cause != null)
            eventData.put("cause", cause);
        if (getActivity() != null)
            CleverTapAnalyticsHelper.getInstance(getActivity()).pushEventWithData(eventName, eventData);
    }

    public void loadPaymentEvents(String userId) {
        // A null id returns before anything is shown, leaving the screen with no loader, list or
        // error.
        if (userId == null)
            return;
        if (presenter == null)
            presenter = new PaymentEventPresenterImpl(this);
        // While detached, getContext is null and the load is skipped without notice.
        if (getContext() != null) {
            if (NetworkUtils.isConnected(getContext(), true)) {
                // The progress bar is shown before the request, and every presenter path ends in
                // showPaymentEvents or showError, which hide it.
                showLoading();
                presenter.loadPaymentEvents(userId);
            } else {
                showNetworkErrorDialog(getContext().getString(R.string.no_internet_connection_text), ContextCompat.getDrawable(getContext(), R.drawable.ic_network_error_icon));
                trackEvent("PG_Error_State", null, getContext().getString(R.string.network_error));
            }
        }
    }

    @Override
    public void showError(String errorMessage) {
        // Hides the loader and records a server-error analytics event; the list views keep
        // whatever state they had.
        hideLoading();
        if (getContext() != null)
            trackEvent("PG_Error_State", null, getContext().getString(R.string.server_error));
    }

    @Override
    public void showPaymentEvents(List<PaymentEventModel> activeList, List<PaymentEventModel> expiredList) {
        hideLoading();
        // Null and empty lists are treated alike, and the empty view appears only when both are
        // empty, e.g. active=[] with expired=null hides both lists and labels.
        if ((activeList == null || activeList.isEmpty()) && (expiredList == null || expiredList.isEmpty())) {
            activeRecyclerView.setVisibility(View.GONE);
            dueLabel.setVisibility(View.GONE);
            expiredLabel.setVisibility(View.GONE);
            expiredRecyclerView.setVisibility(View.GONE);
            emptyGroup.setVisibility(View.VISIBLE);
        } else {
            // Each section is toggled on its own, so with two active items and no expired ones the
            // due label and list show while the expired pair hides. A fresh adapter is set on
            // every call, replacing any earlier one.
            if (activeList != null && !activeList.isEmpty()) {
                PaymentEventAdapter adapter = new PaymentEventAdapter(activeList, this);
                activeRecyclerView.setAdapter(adapter);
                emptyGroup.setVisibility(View.GONE);
                activeRecyclerView.setVisibility(View.VISIBLE);
                dueLabel.setVisibility(View.VISIBLE);
            } else {
                activeRecyclerView.setVisibility(View.GONE);
                dueLabel.setVisibility(View.GONE);
            }

            if (expiredList != null && !expiredList.isEmpty()) {
                ExpiredPaymentEventAdapter adapter = new ExpiredPaymentEventAdapter(expiredList);
                expiredRecyclerView.setAdapter(adapter);
                emptyGroup.setVisibility(View.GONE);
                expiredRecyclerView.setVisibility(View.VISIBLE);
                expiredLabel.setVisibility(View.VISIBLE);
            } else {
                expiredLabel.setVisibility(View.GONE);
                expiredRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The PaymentActivity cast is optional, but the listener check is not: a host that doesn't
        // implement OnFragmentInteractionListener makes attach throw.
        if (context instanceof PaymentActivity) {
            paymentActivity = (PaymentActivity) context;
        }
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }
        presenter = new PaymentEventPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_event, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activeRecyclerView = view.findViewById(R.id.rv_payment_event);
        expiredRecyclerView = view.findViewById(R.id.rvExpiredPaymentList);
        emptyGroup = view.findViewById(R.id.group_empty_view);
        dueLabel = view.findViewById(R.id.tvPaymentDueLbl);
        expiredLabel = view.findViewById(R.id.tvPaymentExpiredLbl);
        // Runs after onCreate, so the host's id takes precedence over the argument.
        if (paymentActivity != null)
            this.userId = paymentActivity.userId;
        loadPaymentEvents(userId);

        // Forwards the tap to the host listener and tracks the click even when the listener is
        // null.
        view.findViewById(R.id.cl_transaction_history).setOnClickListener(view1 -> {

            if (listener != null)
                listener.onTransactionHistoryClick();
            trackEvent("PG_Payments_Tab_Transaction_History_Click", null, null);
        });
    }

    @Override
    public void onPayNowClick(PaymentEventModel model) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), PaymentDetailActivity.class);
            // PaymentDetailActivity receives the row's collectionStudentId and this fragment's
            // userId, and the click is tracked with "Payment Tab" as source after the activity
            // starts.
            intent.putExtra(PaymentDetailActivity.EXTRA_COLLECTION_ID, model.getCollectionStudentId());
            intent.putExtra(PaymentDetailActivity.EXTRA_USER_ID, userId);
            startActivity(intent);
            trackEvent("PG_User_Pay_Now_Click", "Payment Tab", null);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onTransactionHistoryClick();
    }
}
