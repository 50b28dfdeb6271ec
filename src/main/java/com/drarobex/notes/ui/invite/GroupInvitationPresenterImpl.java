/*
 * Presenter for the invitation screen. It loads one channel by the group_id extra, gives the view
 * a styled headline and the group code, and builds the share texts and intents for WhatsApp,
 * email, SMS, a generic chooser and the clipboard. loadGroup must run first because it stores the
 * channel that every builder and copy method reads. Before that, or after it fails, the builders
 * return empty strings and the copy methods do nothing.
 */
package com.drarobex.notes.ui.invite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;

public class GroupInvitationPresenterImpl implements GroupInvitationPresenter {

    /**
     * Handed to view.showMessage in the constructor.
     */
    private String screenName = "Group Invitation Activity";
    private Context context;
    private GroupInvitationView view;
    private Channel channel;
    private String inviteHeader;
    private int primaryColor;
    private ChannelRepository channelRepository;
    private String groupId;

    /**
     * Calls showMessage and hideLoading on the view during construction, before the caller has
     * stored the returned presenter, so those view methods must not use the presenter.
     */
    public GroupInvitationPresenterImpl(GroupInvitationView view, Context context) {
        this.context = context;
        this.view = view;
        this.view.showMessage(screenName);
        this.view.hideLoading();
    }


    @Override
    public void loadGroup(Bundle bundle) {
        // Each missing piece ends in showErrorAndExit before any text is set: no extras, no
        // group_id string, or no channel stored for that id.
        if (bundle == null) {
            view.showErrorAndExit();
        } else {
            groupId = bundle.getString("group_id");
            if (groupId == null) {
                view.showErrorAndExit();
            } else {
                // A null result from getChannelById means the repository holds no channel with
                // this id.
                channelRepository = new ChannelRepository(context);
                channel = channelRepository.getChannelById(groupId);
                if (channel == null) {
                    view.showErrorAndExit();
                } else {
                    inviteHeader = "Invite Parents and Students to join\n";
                    primaryColor = context.getResources().getColor(R.color.green_primary);
                    // The channel name is made bold, primary green and 1.5 times larger across its
                    // whole length, then appended after the plain header line; TextUtils.concat
                    // keeps the spans. An empty name gives zero-length spans, so only the header
                    // shows.
                    SpannableStringBuilder sb = new SpannableStringBuilder(channel.name);
                    final StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
                    sb.setSpan(bss, 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    sb.setSpan(new ForegroundColorSpan(primaryColor), 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    sb.setSpan(new RelativeSizeSpan(1.5f), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    view.setHeadline(TextUtils.concat(inviteHeader, sb));
                    view.setCode(channel.unique_code);
                }
            }
        }
    }

    /**
     * The long invitation, used for WhatsApp, email, the generic share and the copied
     * instructions. The code appears twice, once in the opening text and again in the closing line
     * after the download line.
     */
    private String buildWhatsAppMessage() {
        String message = "";
        if (channel == null) {
            message = "";
        } else {
            message = "Hi!\nI have started using Notes Messaging App on my Android.\n" +
                    "It allows me to share text notes, checklists, images, pdf, voice and events instantly." +
                    "I will be sharing important announcements using this app. You can join my group \""
                    + channel.name + "\" using the group code: " + channel.unique_code + ".\n";

            String ending = "\nOnce you have downloaded the app and logged in, join my group using this code: " + channel.unique_code + ".\n";
            message = message + "\nDownload android app at: http://invite.example/app \n" + ending;
        }
        return message;
    }

    /**
     * The shorter text, used only for SMS; it drops the list of content types and the closing
     * repeat of the code.
     */
    private String buildShortMessage() {
        String message = "";
        if (channel == null) {
            message = "";
        } else {
            message = "I have started using Notes App to share notes, images and events instantly." +
                    "I will be sharing important announcements using this app. You can join my group \""
                    + channel.name + "\" using the group code: " + channel.unique_code + ".\n";
            message = message + "\nDownload android app at: http://invite.example/app \n";
        }
        return message;
    }

    /**
     * Subject line for email and generic shares; it is empty when no channel is loaded.
     */
    private String buildSubject() {
        String message = "";
        if (channel == null) {
            message = "";
        } else {
            message = "Invitation to join my group \"" + channel.name + "\" on Notes";
        }
        return message;
    }

    @Override
    public void shareViaWhatsApp() {
        // getPackageInfo throws NameNotFoundException when WhatsApp is not installed. The user is
        // then told, the exception is reported, and the generic chooser opens instead of the
        // WhatsApp-targeted intent.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            UoloLogger.logException("GroupInvitationPresenter","NameNotFoundException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            view.showSnackBar("WhatsApp not found on your device.");
            shareGeneric();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, buildWhatsAppMessage());
        share.setType("text/plain");
        // setPackage restricts the send to WhatsApp, so only that app receives it.
        share.setPackage("com.whatsapp");
        view.launchShareIntent(share);
    }

    @Override
    public void shareViaEmail() {
        // A mailto URI with an empty address lets only email apps answer and leaves the recipient
        // for the user to fill in; the body is the long invitation.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "", null));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, buildSubject());
        sendIntent.putExtra(Intent.EXTRA_TEXT, buildWhatsAppMessage());
        view.launchShareIntent(sendIntent);
    }

    @Override
    public void shareViaSms() {
        String smsBody = buildShortMessage();
        Intent callIntent;
        // From API 19, ACTION_SENDTO with an smsto: URI reaches the SMS app; older versions use
        // ACTION_VIEW with the MMS-SMS type. Both carry the short text in the sms_body extra.
        if (Build.VERSION.SDK_INT >= 19) {
            callIntent = new Intent(Intent.ACTION_SENDTO);
            callIntent.setData(Uri.parse("smsto:"));
            callIntent.putExtra("sms_body", smsBody);
        } else {
            callIntent = new Intent(Intent.ACTION_VIEW);
            callIntent.setType("vnd.android-dir/mms-sms");
            callIntent.putExtra("sms_body", smsBody);
        }
        view.launchShareIntent(callIntent);
    }

    @Override
    public void shareGeneric() {
        // With no target package, any app that accepts text/plain can receive the long message and
        // the subject.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,buildWhatsAppMessage());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, buildSubject());
        sendIntent.setType("text/plain");
        view.launchShareIntent(sendIntent);
    }

    @Override
    public void copyGroupCode() {
        if (channel != null) {
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip's label and its text are both the group code.
            ClipData clip = ClipData.newPlainText(channel.unique_code, channel.unique_code);
            clipboard.setPrimaryClip(clip);
            view.showSnackBar("Group Code Copied To Clipboard");
        }
    }

    @Override
    public void copyInstructions() {
        if (channel != null) {
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The message is built twice, once as the clip label and once as its text; both calls
            // give the same string for the same channel.
            ClipData clip = ClipData.newPlainText(buildWhatsAppMessage(), buildWhatsAppMessage());
            clipboard.setPrimaryClip(clip);
            view.showSnackBar("Instructions Copied To Clipboard");
        }
    }
}
