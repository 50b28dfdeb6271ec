/*
 * Handles the cancel broadcasts for both upload and download transfers: for either action it reads
 * the transfer id, cancels that S3 transfer and removes the notification posted under the same id,
 * and any other action throws IllegalStateException.
 */
package com.drarobex.notes.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.drarobex.notes.utils.S3Util;

public class CancelUploadReceiver extends BroadcastReceiver {
    private TransferUtility transferUtility;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        transferUtility = new S3Util().getTransferUtility(context);

        if (FileUploadService.cancelUploadAction.equals(intent.getAction())) {
            // getIntExtra returns 0 when the extra is absent, so 0 is skipped rather than passed
            // to cancel; the transfer id also serves as the notification id.
            int transferId = intent.getIntExtra("EXTRA_TRANSFER_ID", 0);
            if (transferId != 0) {
                transferUtility.cancel(transferId);
                notificationManager.cancel(transferId);
            }
        } else if (FileDownloadService.cancelAction.equals(intent.getAction())) {
            int transferId = intent.getIntExtra("EXTRA_TRANSFER_ID", 0);
            if(transferId != 0) {
                transferUtility.cancel(transferId);
                notificationManager.cancel(transferId);
            }
        } else {
            throw new IllegalStateException("Unexpected value: " + intent.getAction());
        }
    }
}
