/*
 * Loads the user named by the "user_id" argument from the local repository and fills the view from
 * it; if that user has child ids, the children are fetched on an io thread and listed after it,
 * and tapping an entry makes it currentUser and repopulates the view. A new photo goes from camera
 * or gallery to a crop that overwrites the same file, is uploaded for currentUser and saved to the
 * repository. Date of birth and address edits are stored locally, then posted as edit_user
 * requests on the event bus. imagePath carries the picked file from the result handlers to the
 * upload.
 */
package com.drarobex.notes.ui.profile.studentprofile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.Crop;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.ui.createnote.MediaUploaderModel;
import com.drarobex.notes.ui.createnote.UploaderCallback;
import com.drarobex.notes.ui.profile.ProfileAdapter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StudentProfilePresenterImpl implements StudentProfilePresenter {

  private static String logTag = "StudentProfilePresenterImpl";

  private StudentProfileView view;
  private UserRepository userRepository;
  private UserObject userObject;
  /**
   * currentUser is the user shown and edited, replaced by list taps; originalUser stays the user
   * loaded from user_id and is sent alongside it with each upload.
   */
  private User currentUser, originalUser;
  private MediaUploaderModel uploader;
  private String imagePath, userId;
  /**
   * Set from DisplayUtils in the constructor; gallery decoding asks for half this value as both
   * target sizes.
   */
  private int imageSize;

  private Handler handler;
  private ProfileAdapter adapter;
  public StudentProfilePresenterImpl(StudentProfileView profileView, Bundle args) {
    this.view = profileView;
    adapter = new ProfileAdapter(profileView.getContext());
    // Bound to the looper of the thread that builds the presenter; it delays camera and gallery
    // launches and brings view calls back from the gallery worker thread.
    handler = new Handler();
    adapter.setClickCallback(new ProfileAdapter.ClickCallback() {
      @Override public void onItemClick(User user, int lastSel, int newSel) {
        currentUser = user;
        populateUser(user);
        // Only the previously and newly selected rows are redrawn, rather than the whole list.
        adapter.refreshItem(lastSel);
        adapter.refreshItem(newSel);

        UoloLogger.info(logTag, "OnItemClicked");
      }
    });
    this.userId = args.getString("user_id");
    uploader = new MediaUploaderModel(profileView.getContext());
    UoloLogger.info(logTag, "userId " + userId);


    // currentUser is set only here or by a list tap, and getHomeAddress, setDOB and
    // setEditHomeAddress dereference it, so they need a user_id argument that resolves to a stored
    // user.
    if(userId != null) {
      userRepository = new UserRepository(App.getContext());
      if (userRepository != null) {
        originalUser = userRepository.getUserById(userId);
        currentUser = originalUser;
        userObject = new UserObject(originalUser, userId);
        // With children, the list arrives asynchronously; without them, the original user is shown
        // at once and loading is hidden.
        if (!userObject.getChildIds().isEmpty()) {
          loadUsers(userObject.getChildIds())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<List<User>>() {
                @Override public void call(List<User> users) {
                  onUsersLoaded(users);
                }

                public void onUsersLoaded(List<User> users) {
                  // The loaded user is put first, so two children give a three-entry list, while
                  // an empty result leaves just the loaded user, who is populated directly.
                  if(users != null) users.add(0, originalUser);
                  if (users.size() > 1) {
                    showList();
                    adapter.setUsers(users);
                    adapter.refreshList();
                  } else if(users.size() == 1) {
                    populateUser(users.get(0));
                    view.hideLoading();
                  } else {
                    view.hideLoading();
                  }

                }
              });
        } else {
          populateUser(originalUser);
          view.hideLoading();
        }

        imageSize = DisplayUtils.getMaxImageWidth(profileView.getContext());
        // Runs on every path past the repository, so the view shows the loaded user before any
        // child list arrives.
        populateUser(originalUser);
      }
    }
  }

  public void showList() {
    // populate adapter
    view.setAdapter(adapter);
  }

  /**
   * The repository query runs only when subscribed, on the io scheduler chosen by the caller, and
   * emits the whole list as one item.
   */
  private Observable<List<User>> loadUsers(final ArrayList<String> userIds) {
    return Observable.create(new Observable.OnSubscribe<List<User>>() {

      @Override public void call(Subscriber<? super List<User>> subscriber) {
        subscribeUsers(subscriber);
      }

      public void subscribeUsers(Subscriber<? super List<User>> subscriber) {
        List<User> users = userRepository.getUsersByIds(userIds);
        subscriber.onNext(users);
      }
    });
  }

  public void populateUser(User user) {
    // A null user shows the empty state and sets no fields.
    if(user == null) view.showEmptyState();
    else {
      UoloLogger.info(logTag, "populating user data " + user.id + " " + user.div_info + " " + new Gson().toJson(user));
      // The two try blocks are independent: if div_info is not valid JSON, the remaining fields of
      // this block are skipped, but the name, class, picture and other fields below are still set.
      try {
        String dob = TextUtils.isEmpty(user.dob) ? "--" : user.dob;
        view.setDob(dob);
        JSONObject divInfo = new JSONObject(user.div_info);
          // Keys absent from div_info, and empty user fields, are shown as "--".
          String city = divInfo.has("city") ? divInfo.getString("city") : "--";
          view.setCity(city);

          String division = divInfo.has("name") ? divInfo.getString("name") : "--";
          view.setSchoolName(division);

          String parentName = TextUtils.isEmpty(user.parent_name) ? "--" : user.parent_name;
          view.setParentName("Parent Name : " +parentName);

          String bloodgroup = TextUtils.isEmpty(user.blood_group) ? "--" : user.blood_group;
          view.setBloodGroup("Blood Group : " +bloodgroup);

          String dobNew = TextUtils.isEmpty(user.dob) ? "--" : user.dob;
          view.setDOB("Date Of Birth : " +dobNew);

          if (divInfo.has("address")) {
            String divaddress = TextUtils.isEmpty(divInfo.getString("address")) ? "--"
                : divInfo.getString("address");
            view.setHomeAddressFromDiv(divaddress);
          } else view.setHomeAddressFromDiv("--");

          String address = TextUtils.isEmpty(user.address) ? "--" : user.address;
          view.setHomeAddress(address);
        } catch (Exception e) {
          UoloLogger.info(logTag, e.toString());
          Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
        }
      try {
        view.setFullName(user.fname + " " + user.lname);
        UoloLogger.info(logTag, "class name :: " + user.class_name);
        view.setClassName(user.class_name);
        try {
          // Edit options stay visible only for role 6 or 8, so "3" hides them; a non-numeric
          // roleid throws here, is logged, and leaves them as they are.
          int role = Integer.parseInt(user.roleid);
          if(role != 6 && role != 8) view.hideEditOptions();
        } catch (Exception ex) {
          UoloLogger.info(logTag, ex.toString());
          Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), ex, null).toString()));
        }
        view.showProfilePic(user.profile_pic_url);
        UoloLogger.info(logTag, "Profile pic url " + user.profile_pic_url);
        UoloLogger.info(logTag, "Profile pic local uri " + user.profile_pic_local_path);
        view.setMobile(user.mobile1);
        view.setValidity(user.validity);
        UoloLogger.info(logTag, "barcodeId::" + user.barcode);
        view.setBarcode(String.valueOf(user.barcode));
        view.setVerified(user.isverified);
        String dob = TextUtils.isEmpty(user.dob) ? "--" : user.dob;
        view.setDob(dob);
      } catch (Exception e) {
        UoloLogger.info(logTag, e.toString());
        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
      }
    }
  }

  /**
   * The camera is launched 300 ms later through handler, not within this call.
   */
  @Override public void openCamera() {
    view.isDialogShowing();
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        view.launchCamera();
      }
    }, 300);
  }

  @Override public void openGallery() {
    view.isDialogShowing();
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        view.launchGallery();
      }
    }, 300);
  }

  @Override public void dismissDialog() {
    view.isDialogShowing();
  }

  /**
   * Source and destination are the same file, so the crop overwrites the captured image, and
   * imagePath keeps pointing at the result that uploadImage sends.
   */
  @Override public void onCameraResult(Intent data) {
    imagePath = data.getStringExtra("filename");
    if (imagePath==null || imagePath.isEmpty()) {
      UoloLogger.error(logTag, "file is empty");
      view.showMessage("Something went wrong. Please try again");
    } else {
      Uri src = Uri.fromFile(new File(imagePath));
      Uri dest = Uri.fromFile(new File(imagePath));
      view.startCrop(src, dest);
    }

  }

  @Override public void onGalleryResult(Intent data) {
    final Uri uri = data.getData();

    if(uri == null) {
      view.showMessage("Something went wrong. Please try again");
      UoloLogger.error(logTag, "null uri");
    } else {
      final int degreesRotated;
      final int size = imageSize;

      // The EXIF rotation is read on the calling thread; decoding, saving and closing the stream
      // run on a new thread.
      degreesRotated = MediaUploaderModel.getExifOrientation(view.getContext(), uri);
      new Thread(new Runnable() {
        @Override public void run() {
          Bitmap bitmap = null;
          InputStream fileStream = null;

          try {
            FileDescriptor fielDescriptor = null;
            try {
              fileStream = view.getContext().getContentResolver().openInputStream(uri);
              // Any failure opening the stream or getting its descriptor, including a stream that
              // is not a FileInputStream, is logged here and leaves the descriptor null for the
              // decode call.
              fielDescriptor = ( (FileInputStream) fileStream)
                  .getFD();
            } catch (Exception e) {
              UoloLogger.logException(logTag, "Exception", e);
              Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
            }
            // Asks for half of imageSize in both target sizes, so an imageSize of 1080 gives 540
            // by 540.
            bitmap = uploader.decodeBitmapFromDescriptor(fielDescriptor,
                degreesRotated, size / 2, size / 2);
            // imagePath is written from this worker thread and read later on the main thread by
            // the crop and upload steps.
            imagePath = uploader.saveBitmap(bitmap, false, true);

            if (imagePath==null || imagePath.isEmpty()) {
              UoloLogger.error(logTag, "filepath not present");
              // View calls are posted to handler because this code runs off the handler's thread.
              handler.post(new Runnable() {
                @Override public void run() {
                  view.showMessage("Something went wrong. Please try again");
                }
              });
              return;
            } else {
              final Uri src = Uri.fromFile(new File(imagePath));
              final Uri dest = Uri.fromFile(new File(imagePath));

              UoloLogger.info(logTag, "uri: " + src.toString());
              handler.post(new Runnable() {
                @Override public void run() {
                  view.startCrop(src, dest);
                }
              });
            }
          } catch (FileNotFoundException e) {
            UoloLogger.logException(logTag, "FileNotFoundException", e);
            handler.post(new Runnable() {
              @Override public void run() {
                view.showMessage("Something went wrong. Please try again");
              }
            });
          } catch (Exception e) {
            UoloLogger.logException(logTag, "Exception", e);
            handler.post(new Runnable() {
              @Override public void run() {
                view.showMessage("Something went wrong. Please try again");
              }
            });
          } finally {
            if (fileStream != null) {
              try {
                fileStream.close();
              } catch (Exception e) {
                UoloLogger.logException(logTag, "Exception", e);
              }
            }
          }
          // Recycled once the file is saved; the crop and upload work from the file, not this
          // bitmap.
          if (bitmap != null) bitmap.recycle();
        }
      }).start();
    }

  }

  /**
   * Crop.getOutput is only checked for null; the upload sends the file at imagePath, which the
   * camera and gallery handlers passed as the crop destination.
   */
  @Override public void onCropResult(Intent data) {
    Uri dest = Crop.getOutput(data);

    UoloLogger.info(logTag, "crop uri: " + dest);

    if(dest == null) {
      view.showMessage("Something went wrong. Please try again");
    } else {
      boolean networkFlag = NetworkUtils.isNetworkConnected(view.getContext(),true);
      if(!networkFlag) {
        view.showMessage("Unable to connect. Please check your network connection.");
      } else {
        view.showProgress();
        uploadImage();
      }
    }
  }

  private void uploadImage() {
    // Any missing piece, such as no photo picked yet, ends the progress and shows an error instead
    // of uploading.
    if(originalUser == null || currentUser == null || imagePath == null || uploader == null) {
      UoloLogger.error(logTag, "null variables encountered");
      view.hideProgress();
      view.showMessage("Something went wrong. Please try again");
    } else {
      uploader.sendEditPersonRequest(currentUser, originalUser, new File(imagePath),
          new UploaderCallback() {
            @Override
            public void onSuccess(JsonObject jsonObject, String s) {
              UoloLogger.info(logTag, "on Success");

              try {
                // Expects a body like {"response":{"profilepicpath":...}}; a missing key or a
                // non-object value throws and is reported as a failed upload.
                String profilepicpath =
                    jsonObject.get("response").getAsJsonObject().get("profilepicpath").getAsString();
                UoloLogger.info(logTag, "profile path: " + profilepicpath);

                saveProfilePicUrl(profilepicpath);
              } catch (Exception e) {
                UoloLogger.logException(logTag, "Exception", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
                view.hideProgress();
                view.showMessage("Unable to upload image. Please try again in a while");
              }
            }

            @Override public void onSuccess(JsonObject jsonObject, String s, User user,
                Note note) {

            }

            @Override public void onError(Exception e, String s) {
              UoloLogger.logException(logTag, "onError", e);
              view.hideProgress();
              view.showMessage("Unable to upload image. Please try again in a while.");
            }
          });
    }
  }

  private void saveProfilePicUrl(String  profpic) {
    if(currentUser == null) {
      UoloLogger.error(logTag, "current user is null");
      view.showMessage("Unable to upload the image. Please try again later");
    } else{
      // Both the local file and the server path are stored on currentUser before it is persisted,
      // so the repository holds them together.
      currentUser.profile_pic_local_path = imagePath;
      currentUser.profile_pic_url = profpic;
      UoloLogger.info(logTag, "update profile pic url");
      UoloLogger.info(logTag, currentUser.mobile1 + " " + currentUser.mobile2 + " " + currentUser.username + " " + currentUser.id);
      userRepository.updateProfilePic(currentUser);

      // send for websocket request
      EventBus.getDefault().post(new WebSocketRequestEvent(3, ""));

      // show profile
      populateUser(currentUser);
      // The list is redrawn too, since currentUser may be one of its entries.
      adapter.refreshList();

      view.hideProgress();
      view.onProfileUpdated();
    }
  }


  /**
   * Returns the stored address as is, which may be null or empty; only populateUser turns those
   * into "--".
   */
  @Override
  public String getHomeAddress() {
    UoloLogger.info(logTag,"current home addrss "+ currentUser.address);

    return currentUser.address;

  }

  /**
   * The local record and view are updated before the request is built, so if building it fails the
   * change stays local and no message is shown.
   */
  @Override
  public void setDOB(String dob) {
       currentUser.dob =dob;

        userRepository.updateUser(currentUser);

        view.setDob(dob);


    try { JSONObject jsonObject = NoteUtils.getBaseRequest(currentUser, view.getContext());
      // The request is the base request plus "request":"edit_user/v3.0" and
      // "userdetails":{"dob":dob}, sent as a string on the event bus.
      jsonObject.put("request", "edit_user/v3.0");
      JSONObject userDetails = new JSONObject()
              .put("dob", dob);

      jsonObject.put("userdetails", userDetails);
      EventBus.getDefault().post(new WebSocketRequestEvent(2, jsonObject.toString()));
      view.showMessage("Your DOB is getting updated");
    } catch (Exception e) {
      UoloLogger.info(logTag, e.toString());
      Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
    }
  }

  /**
   * Same flow as setDOB with the address field: repository, view, then an edit_user request whose
   * userdetails holds only the address.
   */
  @Override
  public void setEditHomeAddress(String address) {
    UoloLogger.info(logTag,"editing home addrss");
    currentUser.address =address;

    userRepository.updateUser(currentUser);
    view.setHomeAddress(address);


    try { JSONObject jsonObject = NoteUtils.getBaseRequest(currentUser, view.getContext());
      jsonObject.put("request", "edit_user/v3.0");
      JSONObject userDetails = new JSONObject()
              .put("address", address);

      jsonObject.put("userdetails", userDetails);
      EventBus.getDefault().post(new WebSocketRequestEvent(2, jsonObject.toString()));
      view.showMessage("Your home address is getting updated");
    } catch (Exception e) {
      UoloLogger.info(logTag, e.toString());
      Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
    }


  }

  /**
   * The selected user, or null when no user_id was given.
   */
  @Override
  public User getCurrentUser() {
    return currentUser;
  }
}
