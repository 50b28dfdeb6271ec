/*
 * Dialog that lists users with their document-verification status and lets one upload an image
 * document per user. When the view is created it asks the presenter for statuses, and
 * showDocStatuses merges them into the User objects and builds the list. An Upload click stores
 * selectedUser, requests storage permission and opens the image picker. The picked file is
 * uploaded, and the file name the server returns is then sent with selectedUser's id. Every
 * presenter callback shown here hides uploadProgressBar before showing its result.
 */
package com.drarobex.notes.ui.userVerificationFlow.documentVerification;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.userVerificationFlow.BaseDialogFragment;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.notes.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserListDialogFragment extends BaseDialogFragment implements VerifyDocView, VerifyDocUserListAdapter.OnUploadClickListener {
    RecyclerView recyclerView;
    VerifyDocPresenter presenter;
    ActivityResultLauncher<Intent> pickImageLauncher;
    /**
     * File made from the picked Uri. It is deleted once the upload step reports back, either after
     * a success or after a warning.
     */
    File uploadedFile;

    /**
     * Set on each Upload click and read later when the returned file name is sent, so the document
     * is linked to the user tapped last.
     */
    User selectedUser;
    ProgressBar uploadProgressBar;
    private ConstraintLayout mainLayout;
    private ArrayList<User> users;

    public static UserListDialogFragment newInstance(ArrayList<User> userList, String param2) {
        UserListDialogFragment fragment = new UserListDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("userList", userList);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void openImagePicker() {
        try {
            Intent intent = new Intent();

            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            pickImageLauncher.launch(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void hideUploadProgress() {
        // uploadProgressBar comes from the layout in onViewCreated, so these helpers must only run
        // after the view exists.
        uploadProgressBar.setVisibility(View.GONE);
    }

    private void showUploadProgress() {
        uploadProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDocError(String msg) {
        hideUploadProgress();
        showToast(msg);
    }

    @Override
    public void showDocStatuses(List<DocStatus> statuses) {
        hideUploadProgress();

        // Each user is compared with every status that has the same userId; if several match, the
        // last one wins. A null list, which the presenter sends for an empty server array, leaves
        // users unchanged and the list is still built.
        for (User user : users) {
            if (statuses == null) break;
            for (DocStatus status : statuses) {
                if (user.id.equals(status.getUserId())) {
                    user.setDocUploadStatus(status.getStatus());
                }
            }
        }

        // The adapter is set only here, so the list stays empty while statuses load or if loading
        // fails.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setAdapter(new VerifyDocUserListAdapter(requireContext(), users, this));
    }

    @Override
    public void onDocMessage(String msg) {
        hideUploadProgress();
        showToast(msg);
    }

    @Override
    public void showDocStatus(DocStatus status) {
        hideUploadProgress();
        // dismiss only schedules the removal, so getString and getContext still work on the
        // following lines.
        dismiss();
        showToast(getString(R.string.document_upload_successfully));
        CleverTapAnalyticsHelper.getInstance(getContext()).pushEvent("inbox_getFullAccess_UploadDocsuccess_pageview");
    }

    @Override
    public void onUploadClick(User user) {
        selectedUser = user;

        String permission;

        // From Android 10 (Q) the read permission is requested. Older versions ask for the write
        // permission, which on those versions also grants read access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        } else {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        // openImagePicker is given to PermissionUtils as the action for this request; this is the
        // only path in this class that reaches the picker.
        PermissionUtils.requestPermission(requireActivity(), requireView(), permission, this::openImagePicker);

        HashMap<String, Object> map = new HashMap<>();
        if (user != null) map.put("selected_user_Id", user.id);
        CleverTapAnalyticsHelper.getInstance(getContext()).pushEventWithData("inbox_getFullAccess_UploadDocChildSelectorUpload_click", map);
    }

    // Called with the uploaded file's name; links it to the selected user on the server
    @Override
    public void onDocFailure(String fileUrl) {
        UoloLogger.log("======>", "onDocUploadSuccess");
        hideUploadProgress();

        // The local copy is no longer needed once the server has stored the upload.
        if (uploadedFile != null) {
            uploadedFile.delete();
        }

        // This is the second request. The returned file name goes in a map under "url" with
        // selectedUser's id. The progress bar shows again until showDocStatus or onDocMessage
        // reports back.
        if (NetworkUtils.isNetworkAvailable(requireContext(), true)) {
            showUploadProgress();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("url", fileUrl);
            // selectedUser is set by onUploadClick, which is the only way the picker and this
            // upload are reached.
            presenter.sendFileName(NoteUtils.getLoginId(getContext()), NoteUtils.getToken(getContext()), selectedUser.id, hashMap);
        } else {
            showToast(getString(R.string.no_internet));
        }
    }

    @Override
    public void onDocWarning(String msg) {
        hideUploadProgress();
        showToast(msg);

        // The upload failed or was rejected, and the local file is removed all the same.
        if (uploadedFile != null) {
            uploadedFile.delete();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            users = getArguments().getParcelableArrayList("userList");
            getArguments().getString("param2");
        }

        // Created once per fragment, and it reports back through this instance's VerifyDocView
        // methods.
        presenter = new VerifyDocPresenterImpl(this);

        // registerForActivityResult must be called before the fragment starts, so the launcher is
        // created here and not on click.
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();

                        if (data != null && data.getData() != null) {

                            Uri path = Uri.parse(data.getData().toString());

                            // Converted to a File because the presenter uploads a File as a
                            // multipart part.
                            uploadedFile = FileUtils.getFileFromUri(getContext(), path);

                            showUploadProgress();
                            // This is the first of two requests. When the upload succeeds, the
                            // presenter calls onDocFailure with the stored file name.
                            presenter.uploadDocument(NoteUtils.getLoginId(getContext()), NoteUtils.getToken(getContext()), uploadedFile);

                        }
                    }
                }
        );

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainLayout = view.findViewById(R.id.clMain);
        recyclerView = view.findViewById(R.id.recyclerView);
        // This is separate from the base class progressBar: it comes from the layout and is the
        // one shown during network calls.
        uploadProgressBar = view.findViewById(R.id.progressBar3);

        View closeView = view.findViewById(R.id.ib_close);
        closeView.setOnClickListener(view1 -> {
            dismiss();
            CleverTapAnalyticsHelper.getInstance(getContext()).pushEvent("inbox_getFullAccess_UploadDocChildSelectorClose_click");
        });

        // Statuses are requested as soon as the view exists. Without a network only a toast is
        // shown and the list is never filled.
        if (NetworkUtils.isNetworkAvailable(requireContext(), true)) {
            showUploadProgress();
            presenter.loadDocumentStatus(NoteUtils.getLoginId(getContext()), NoteUtils.getToken(getContext()));
        } else {
            showToast(getString(R.string.no_internet));
        }
    }
}
