/*
 * Callbacks the image-note presenter uses to drive its screen. They show a preview with its
 * caption, bind the attachment adapter, read shared URIs and the watermark flag from the launching
 * intent, open the camera or gallery, start uploads, and finish with a result.
 */
package com.drarobex.notes.ui.createnote;

import android.graphics.Bitmap;
import android.net.Uri;

import com.drarobex.notes.noteobject.ImageNoteAttachmentAdapter;

import java.util.ArrayList;

public interface CreateImageNoteView extends CreateNoteView{

    void showPreview(Bitmap thumbnail, String caption);

    void setAttachmentAdapter(ImageNoteAttachmentAdapter adapter);

    void getShareUris();

    String getShareUri();

    ArrayList<Uri> getStreamUris();

    Uri getStreamUri();

    boolean hasWatermark();

    void openImageGrabber();

    void pickImages();

    void startUploaderService();

    void finishWithNoteIds(int resultCode, int success, ArrayList<String> noteIds);

    @Override
    void finishWithChannels(int resultCode, int success, String channelIds);
}
