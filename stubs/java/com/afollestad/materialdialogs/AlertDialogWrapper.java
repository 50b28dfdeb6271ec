// Stand-in for the library material-dialogs 0.8.x (com.afollestad.materialdialogs.AlertDialogWrapper): its Builder
// is the platform AlertDialog.Builder (setTitle, setMessage, setPositiveButton, setCancelable, show).
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogWrapper {
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) { super(context); }
    }
}
