/*
 * Lists the students a payment can be made for and passes the list to PaymentActivity once one is
 * ticked. onCreate loads the current user from the "user_id" extra. Without child ids it lists
 * only that user; otherwise it fetches the children on an IO thread and builds the list on the
 * main thread. A listed user must have access "level1" and a role id other than 7.
 * StudentListAdapter reports taps through onStudentSelected, which records the choice the Next
 * button checks.
 */
package com.drarobex.notes.paymentgateway.paymentModule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.communication.ServerFetchEvent;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.interfaces.ServerFetchRequest;
import com.drarobex.notes.paymentgateway.PaymentActivity;
import com.drarobex.notes.services.UoloWebSocketClient;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SelectStudentActivity extends BaseActivity implements StudentListAdapter.StudentItemClickListener{
    private RecyclerView recyclerView;
    private Button nextButton;
    private TextView emptyView;
    private UserRepository userRepository;
    private UserObject userObject;
    private User currentUser;
    /**
     * Last row tapped in the adapter; it stays null until the first tap, so Next does nothing
     * before then.
     */
    private SelectUserModel selectedUser;
    private String userId ;
    /**
     * Rows shown by the adapter and sent to PaymentActivity; the adapter works on this same list,
     * so its selection flags live here too.
     */
    ArrayList<SelectUserModel> selectedUsers = new ArrayList<>();
    /**
     * Kept so onDestroy can stop the child-user query and its callback once the activity is gone.
     */
    private Subscription usersSubscription;

    /**
     * Wraps the blocking repository lookup in an Observable so the caller picks the thread; the
     * query runs on each subscription, emits one list and completes.
     */
    private Observable<List<User>> loadUsers(ArrayList<String> userIds) {
        return Observable.create(
                new Observable.OnSubscribe<List<User>>() {
                    @Override
                    public void call(Subscriber<? super List<User>> subscriber) {
                        subscriber.onNext(userRepository.getUsersByIds(userIds));
                        subscriber.onCompleted();
                    }
                }
        );
    }

    private boolean isLevel1User(User pUser) {
        // Null-safe and case-insensitive: "LEVEL1" also passes, while a missing access value
        // fails.
        return pUser.access != null && pUser.access.equalsIgnoreCase("level1");
    }

    @Override
    public void onStudentSelected(SelectUserModel selectUserModel) {
        selectedUser = selectUserModel;
    }

    // Users with role id 7 are left out of the list
    public boolean isExcludedRole(String roleId) {
        // Plain string comparison: "7" is excluded, while "07", null and the empty string are not.
        if (!TextUtils.isEmpty(roleId)) {
            return roleId.equals(String.valueOf(7));
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_student);

        userId = getIntent().getStringExtra("user_id");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0.0F);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        recyclerView = findViewById(R.id.rv_student);
        nextButton = findViewById(R.id.tv_next);
        emptyView = findViewById(R.id.no_student_view);
        userRepository = new UserRepository(App.getInstance());

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a tapped row whose flag is still true; if no row has been tapped yet, the
                // click is ignored with no message.
                if(selectedUser != null) {

                    if (selectedUser.getSelected() == true) {
                        Intent intent = new Intent(SelectStudentActivity.this, PaymentActivity.class);
                        intent.putExtra("user_id", userId);
                        // The whole list is sent, and the chosen row is marked by its selected
                        // flag.
                        intent.putParcelableArrayListExtra("userList", selectedUsers);
                        startActivity(intent);

                    } else {
                        Snackbar.make(nextButton, "Please select user", Snackbar.LENGTH_SHORT).show();
                        Toast.makeText(SelectStudentActivity.this,"Please select user",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        if(userRepository == null)
            return;

        currentUser = userRepository.getUserById(userId);
        userObject = new UserObject(currentUser, userId, new ServerFetchRequest() {
            @Override
            public void onServerFetchRequest(ServerFetchEvent pEvent) {
                // Server fetch requests raised by the user object go to the shared web-socket
                // client.
                UoloWebSocketClient.getInstance((App)getBaseContext().getApplicationContext()).onServerFetchEvent(pEvent);
            }
        });

        if(userObject.getChildIds().isEmpty()){

            // With no child ids the current user is the only candidate; if it is not level1 or has
            // role 7, the empty view is shown instead of a list.
            if (isLevel1User(currentUser) && !isExcludedRole(currentUser.roleid)) {
                selectedUsers.add(new SelectUserModel(currentUser.fname, currentUser.id, false));
            }

            if(selectedUsers.isEmpty()){
                emptyView.setVisibility(View.VISIBLE);
            }else {
                emptyView.setVisibility(View.GONE);

                StudentListAdapter studentListAdapter = new StudentListAdapter(selectedUsers);

                recyclerView.setAdapter(studentListAdapter);

                studentListAdapter.setListener(SelectStudentActivity.this);
            }
            }else {
            // Children are queried on the IO scheduler and handled on the main thread because the
            // callback changes views. Example: a level1 parent with role 3 and children A (level1,
            // role 7) and B (level1, role 2) gives the rows parent, B.
            usersSubscription = loadUsers(userObject.getChildIds()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<User>>() {
                @Override
                public void call(List<User> pUsers) {

                    if (isLevel1User(currentUser) && !isExcludedRole(currentUser.roleid)) {
                        selectedUsers.add(new SelectUserModel(currentUser.fname, currentUser.id, false));
                    }

                    for (User user : pUsers) {

                        if (isLevel1User(user) && !isExcludedRole(user.roleid)) {
                            selectedUsers.add(new SelectUserModel(user.fname, user.id, false));
                        }
                    }

                    // The adapter is built before the empty check, so an empty result still gets
                    // an adapter with no rows.
                    StudentListAdapter studentListAdapter = new StudentListAdapter(selectedUsers);

                    recyclerView.setAdapter(studentListAdapter);

                    if(selectedUsers.isEmpty()){
                        emptyView.setVisibility(View.VISIBLE);
                    }else {
                        emptyView.setVisibility(View.GONE);


                    }
                    studentListAdapter.setListener(SelectStudentActivity.this);
                }
            });
        }


    }

    @Override
    protected void onDestroy() {
        // Null when the user had no children, since no query was started then.
        if (usersSubscription != null) {
            usersSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu actions
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
