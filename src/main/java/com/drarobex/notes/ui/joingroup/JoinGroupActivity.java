/*
 * Screen for joining a group by code, with a slide-in panel for creating a group instead. The
 * activity reads the typed code and shows button progress, dialogs, snack bars and a help tooltip
 * on behalf of a JoinGroupPresenter, whose event bus is registered only while the screen is
 * resumed. The create-group panel is a CreateGroupFragment in a frame container. Back presses and
 * taps on the container both close it through dismissCreateGroupFragment, which refuses while the
 * fragment reports it cannot close. Results from the presenter are recorded with setResult for the
 * activity that started this one.
 */
package com.drarobex.notes.ui.joingroup;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.transition.Slide;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.CircularProgressButton;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.android.gms.R;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.inhouse.supertooltips.Tooltip;
import com.drarobex.notes.inhouse.supertooltips.TooltipLayout;
import com.drarobex.notes.ui.channel.ChannelActivity;
import com.drarobex.notes.ui.creategroup.CreateGroupFragment;
import com.drarobex.notes.ui.creategroup.CreateGroupView;
import com.drarobex.notes.utils.TooltipUtils;

public class JoinGroupActivity extends BaseActivity implements JoinGroupView {


    private EditText codeInput;
    private CircularProgressButton joinButton;
    private JoinGroupPresenter presenter;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private TextView hintText;
    private CircularProgressButton createGroupButton;
    private View createGroupDivider;
    private FrameLayout fragmentContainer;
    private Context appContext;
    private boolean isPaused = true;
    /**
     * Read in onResume: when true, the create-group panel is dismissed there and the flag is
     * cleared.
     */
    private boolean pendingDismiss = false;
    /**
     * Main-thread handler that delays finish in showErrorAndExit.
     */
    private Handler handler;
    private TooltipLayout tooltipLayout;
    /**
     * Built on the first showCreateGroupHelp call and reused after that.
     */
    private Tooltip tooltip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        appContext = getApplicationContext();
        // The presenter is created before the layout and views exist, and init is called only
        // after bindViews, so init can read and update views.
        presenter = new JoinGroupPresenterImpl(this, this);
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        setContentView(com.veldeto.smartparent.R.layout.activity_join_group);
        setupToolbar();
        bindViews();
        presenter.init(getIntent().getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterEventBus in onPause, so presenter events are handled only while
        // the screen is in the foreground; onDestroy unregisters once more.
        presenter.registerEventBus();
        isPaused = false;
        // The deferred dismissal runs now, and the flag is reset so it runs only once.
        if (pendingDismiss) {
            dismissCreateGroupFragment();
            pendingDismiss = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.unregisterEventBus();
        UoloLogger.logDebug("JoinGroupActivtiy","pause called");
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unregisterEventBus();
        UoloLogger.logDebug("JoinGroupActivtiy","onDestroy called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UoloLogger.logDebug("JoinGroupActivtiy","onStop called");
    }

    @Override
    public void onBackPressed() {
        // While the panel is visible, back tries to close it instead of leaving. If the fragment
        // refuses, back does nothing.
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            dismissCreateGroupFragment();
        } else {
            super.onBackPressed();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    private void bindViews() {
        codeInput = (EditText) findViewById(com.veldeto.smartparent.R.id.code_input);
        codeInput.setTypeface(regularTypeface);

        joinButton = (CircularProgressButton) findViewById(com.veldeto.smartparent.R.id.join_button);
        joinButton.setTypeface(boldTypeface);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onJoinClicked();
            }
        });

        hintText = (TextView) findViewById(com.veldeto.smartparent.R.id.hint_text);
        hintText.setTypeface(regularTypeface);

        createGroupButton = (CircularProgressButton) findViewById(com.veldeto.smartparent.R.id.create_group_button);
        createGroupButton.setTypeface(boldTypeface);
        createGroupDivider = findViewById(com.veldeto.smartparent.R.id.create_group_divider);

        createGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateGroupFragment();
                presenter.onHelpDismissed();
            }
        });
        fragmentContainer = (FrameLayout) findViewById(com.veldeto.smartparent.R.id.fragment_container);
        // Taps that reach the container itself, outside the fragment's views, close the panel.
        fragmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissCreateGroupFragment();
            }
        });

        tooltipLayout = (TooltipLayout) findViewById(com.veldeto.smartparent.R.id.activity_main_content);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes directly, and the item is still passed to the superclass because its
        // result is always returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openActivityForResult(Bundle data, int resultCode) {

        // Opens the channel screen with the given extras, records resultCode with the original
        // intent as data, and finishes, so the caller gets the result once this screen closes.
        Intent groupActivityIntent = new Intent(JoinGroupActivity.this, ChannelActivity.class);
        groupActivityIntent.putExtras(data);
        startActivity(groupActivityIntent);
        setResult(resultCode, getIntent());
        finish();
    }

    @Override
    public void showDialog(final MaterialDialog dialog) {
        // Posted to the UI thread so the presenter may call from any thread; an exception from
        // show is printed and swallowed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showErrorAndExit() {
        // The toast comes first, then finish runs 1000 ms later on the handler created in
        // onCreate.
        Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000l);
    }

    @Override
    public void closeScreen() {

    }

    @Override
    public void onJoinSuccess() {

    }

    @Override
    public boolean canSendRequest() {
        return false;
    }

    @Override
    public String getGroupCode() {
        // Leading and trailing whitespace is trimmed, so an empty or blank field gives an empty
        // string.
        return codeInput.getText().toString().trim();
    }

    @Override
    public void showSnackBar(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SnackBar.Builder(JoinGroupActivity.this).withMessage(message).show();
            }
        });
    }

    @Override
    public void showProgressState(final PROGRESS_STATE state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Maps each state to a CircularProgressButton progress value: 0 is idle, -1 the
                // failed look and 100 complete. For progress, indeterminate mode is switched on
                // and set to 60 so the spinner shows. Any other state falls back to idle.
                switch (state) {
                    case STATE_IDLE:
                        joinButton.setProgress(0);
                        break;
                    case STATE_FAILED:
                        joinButton.setProgress(-1);
                        break;
                    case STATE_SUCCESS:
                        joinButton.setProgress(100);
                        break;
                    case STATE_PROGRESS:
                        joinButton.setProgress(0);
                        joinButton.setIndeterminateProgressMode(true);
                        joinButton.setProgress(60);
                        break;
                    default:
                        joinButton.setProgress(0);
                }
            }
        });
    }

    @Override
    public void onResultReceived(final int resultCode, final int success, final String channelId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The data carries channel_id and the success flag. setResult only records it; the
                // caller receives it when this activity finishes.
                Intent data = new Intent();
                data.putExtra("channel_id", channelId);
                data.putExtra("success", success);

                setResult(resultCode, data);
                UoloLogger.logDebug("JoinGroupActivtiy", "create group: set result");
            }
        });
    }

    private void showCreateGroupFragment() {
        // The container is made visible first, so the fragment has room to slide in.
        fragmentContainer.setVisibility(View.VISIBLE);
        UoloLogger.logDebug("JoinGroupActivtiy","backstackCount: " + String.valueOf(getFragmentManager().getBackStackEntryCount()));
        final CreateGroupFragment fragment = CreateGroupFragment.newInstance();

        try {
            // The fixed tag lets dismissCreateGroupFragment find this fragment later. No back
            // stack entry is added, so the back key goes through onBackPressed instead of popping
            // the transaction.
            FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(com.veldeto.smartparent.R.id.fragment_container, fragment, "create_group_fragment");
            // Slide transitions exist only from Lollipop; they are set before commit so they apply
            // to this transaction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UoloLogger.logDebug("JoinGroupActivtiy","set enter transition");
                fragment.setEnterTransition(new Slide(Gravity.TOP));
                fragment.setExitTransition(new Slide(Gravity.BOTTOM));
            }
            // commitAllowingStateLoss avoids an exception when state is already saved, at the cost
            // of the change possibly being lost on restore.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        UoloLogger.logDebug("JoinGroupActivtiy","backstackCount: " + String.valueOf(getFragmentManager().getBackStackEntryCount()));
    }

    public void dismissCreateGroupFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UoloLogger.logDebug("JoinGroupActivtiy","dismissCreateGroupFragment");
                Fragment fragment = getFragmentManager().findFragmentByTag("create_group_fragment");
                if (fragment != null) {
                    // Only a CreateGroupView can be asked canClose; any other fragment under the
                    // tag stops the dismissal and leaves the container visible.
                    if (!(fragment instanceof CreateGroupView)) {
                        UoloLogger.error("JoinGroupActivtiy","incorrect instance");
                        return;
                    }
                    CreateGroupView groupFragment = (CreateGroupView) fragment;
                    // canClose false means the fragment is busy, so nothing is removed and the
                    // container stays visible.
                    if (groupFragment.canClose()) {
                        try {
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.remove(fragment);
                            // Each dismissal adds another untagged fragment to the container; the
                            // replace in the next showCreateGroupFragment clears them all.
                            transaction.add(com.veldeto.smartparent.R.id.fragment_container, new Fragment()); //replace with blank fragment
                            transaction.commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        UoloLogger.error("JoinGroupActivtiy","in process. Don't dismiss");
                        return;
                    }
                } else {
                    // When no fragment is found, the code still continues and hides the container.
                    UoloLogger.error("JoinGroupActivtiy","fragment not found");
                }
                UoloLogger.logDebug("JoinGroupActivtiy","change visibility");
                // Hiding waits 400 ms so the exit slide has time to play before the container
                // becomes GONE.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragmentContainer.setVisibility(View.GONE);
                    }
                }, 400);
            }
        });
    }

    /**
     * Button states passed to showProgressState.
     */
    public enum PROGRESS_STATE {
        STATE_IDLE,
        STATE_PROGRESS,
        STATE_FAILED,
        STATE_SUCCESS
    }

    @Override
    public void showCreateGroupHelp(boolean forTest) {
        // The tooltip is anchored below createGroupButton and built once. Later calls show the
        // same instance again only when it is hidden, so repeated calls never stack tooltips.
        if (tooltip == null)
            tooltip = TooltipUtils.showFtueTooltip(JoinGroupActivity.this,
                    createGroupButton,
                    Gravity.BOTTOM,
                    "Create Groups",
                    "Click this button to create new groups. Enter desired group name and description.", forTest);
        if (!tooltip.isShowing()) {
            tooltipLayout.showTooltip(tooltip);
        }
    }

    @Override
    public void onHelpDismissed() {
        // Does nothing when no tooltip was ever built or it is already hidden.
        if (tooltip != null && tooltip.isShowing()) {
            tooltip.dismissAnimated();
        }
    }
}
