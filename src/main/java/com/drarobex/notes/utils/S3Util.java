package com.drarobex.notes.utils;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * The media store: notes' files go to bucket "media" of storage.example, so an uploaded key is
 * served at https://media.storage.example/<key> (the fileUrl FileUploadService gives the note).
 */
public class S3Util {

    protected static final String ENDPOINT = "https://storage.example";
    protected static final String BUCKET = "media";

    public TransferUtility getTransferUtility(Context context) {
        return createTransferUtility(context);
    }

    public TransferUtility createTransferUtility(Context context) {
        return TransferUtility.builder()
                .context(context.getApplicationContext())
                .s3Client(createClient())
                .defaultBucket(getBucket())
                .build();
    }

    protected AmazonS3Client createClient() {
        AmazonS3Client client = new AmazonS3Client(new AnonymousAWSCredentials());
        client.setEndpoint(ENDPOINT);
        return client;
    }

    protected String getBucket() {
        return BUCKET;
    }
}
