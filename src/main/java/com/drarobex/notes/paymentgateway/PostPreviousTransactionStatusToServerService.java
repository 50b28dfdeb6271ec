/*
 * Sweeps locally stored payment records one minute after each start command. Records at least 15
 * minutes old with status 2 or 3 are deleted at once. Older records with any other status are
 * reported to the server as 4 using their owner's credentials, and statusCallback then deletes the
 * local record named by the txnid in the server's reply. With no records left, the service stops
 * itself; START_STICKY asks the system to recreate it if it is killed.
 */
package com.drarobex.notes.paymentgateway;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.PaymentDetailsRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.PaymentDetails;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class PostPreviousTransactionStatusToServerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The Handler binds to the thread calling onStartCommand, so run executes there after the
        // 60 000 ms delay.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            // These fields belong to the posted runnable, so each start command gets its own
            // repository, adapter and api.
            PaymentDetailsRepository paymentRepository = new PaymentDetailsRepository(getApplicationContext());

            final String baseURL = "https://app.payhost.example/";
            String logTag = "MyTag PostPreviousTransactionStatusToServerService";

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint("https://app.payhost.example/")
                    .build();
            NotesAPI api = restAdapter.create(NotesAPI.class);

            @Override
            public void run() {

                try {
                    List<PaymentDetails> paymentDetailses = paymentRepository.getAllPayments();

                    UoloLogger.info(logTag, "PostPreviousTransactionStatusToServerService Started");

                    // A null or empty list ends the service. Pending posts of this runnable are
                    // removed first.
                    if (paymentDetailses == null || paymentDetailses.size() == 0) {
                        UoloLogger.info(logTag, "No records found");
                        handler.removeCallbacks(this);
                        UoloLogger.info(logTag, "Stopped the Service");
                        stopSelf();
                    } else {
                        UoloLogger.info(logTag, paymentDetailses.size() + " records found");
                        for (PaymentDetails p : paymentDetailses) {
                            Date created_at = p.created_at;

                            // Whole minutes by integer division; a record created 16.5 minutes ago
                            // gives 990000 / 60000 = 16, which passes the 15-minute check.
                            long minutes = (new Date().getTime() - created_at.getTime()) / (60 * 1000);

                            String userid = p.user_id;
                            UserRepository userRepository = new UserRepository(getApplicationContext());
                            // The owner is looked up per record so each request carries that
                            // record's own id and token.
                            User user = userRepository.getUserById(userid);

                            UoloLogger.info(logTag, " Record since " + minutes + " mins Found");
                            // payments at least 15 minutes old are either deleted or reported to the server

                            if (minutes >= 15) {
                                // if status is fail or success, then delete
                                if (p.statusCode == 2 || p.statusCode == 3) {
                                    paymentRepository.deletePayment(p);
                                    UoloLogger.info(logTag, "record with status " + p.statusCode + " found and deleted");
                                } else {
                                    UoloLogger.info(logTag, "record with status " + p.statusCode + " found and sent a request to the server");
                                    // any other status is reported to the server as 4 (cancelled)
                                    if (user != null)
                                        api.updateTransactionStatus("updatetxndetails", user.id, user.authtoken, p.transaction_id, 4, statusCallback);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception ends this sweep, so records after the failing one wait for the
                    // next start command.
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                }
            }

            // One callback serves every request of the sweep, so the record to delete is taken
            // from the reply, not the request.
            retrofit.Callback<Response> statusCallback = new retrofit.Callback<Response>() {
                @Override
                public void success(Response s, Response response) {
                    UoloLogger.info(logTag, "onSuccess");

                    String json = new String(((TypedByteArray) s.getBody()).getBytes());
                    try {
                        JSONObject resp = new JSONObject(json).getJSONObject("response").getJSONObject("txndetails");

                        UoloLogger.info(logTag, resp.toString());

                        // The server's txnid picks which local record is removed.
                        String transactionId = resp.getString("txnid");
                        PaymentDetails paymentDetails = paymentRepository.getPaymentByTransactionId(transactionId);
                        UoloLogger.info(logTag, transactionId + " deleted");
                        paymentRepository.deletePayment(paymentDetails);
                    } catch (Exception e) {
                        UoloLogger.info(logTag, e.toString());
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    UoloLogger.info(logTag, "onFailure");
                    UoloLogger.info(logTag, error.toString());
                    UoloLogger.info(logTag, "Request to the server failed");
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), new Exception(error.toString()), null).toString()));
                }
            };
        }, 1000 * 60 * 1);


        return START_STICKY;
    }
}
