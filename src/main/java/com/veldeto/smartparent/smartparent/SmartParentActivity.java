/*
 * Hosts a tabbed screen whose fragments come from the presenter, with a toolbar that shows a
 * chosen date and a navigation drawer whose header lists profiles. Construction order matters: the
 * presenter is created first because the login check delegates to it, then initViews finds the
 * views and creates the calendars, then setupViews builds the pager, the tabs and the drawer. A
 * date picked in the calendar activity updates selectedDate and dateKey, which are exposed through
 * getSelectedDate and getTrackingId. Drawer entries launch other screens by class name, and their
 * results are folded into this activity's own result, which is returned when it finishes or on
 * back press.
 */
package com.veldeto.smartparent.smartparent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.veldeto.smartparent.R;
import com.veldeto.smartparent.calendar.CustomCalendarActivity;
import com.veldeto.smartparent.edairy.NutritionFragment;
import com.veldeto.smartparent.navdrawer.SlidingTabLayout;
import com.veldeto.smartparent.quartz.AttendanceFragment;
import com.veldeto.smartparent.utils.CommonMethod;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.login.ui.login.LoginMainActivity;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Implements SmartParentView so the presenter, which is constructed with this activity, can push
 * unread counts, profile pictures, errors and fragment refreshes back into the screen.
 */
public class SmartParentActivity extends AppCompatActivity implements SmartParentView {

    /**
     * Holds the same text as the literal tag used by the log calls in onCreate and
     * onActivityResult.
     */
    private static final String TAG = "Smart Parent Activity";

    /**
     * UI Elements
     */
    private SmartParentPresenter presenter;

    /**
     * Unread badge; updateUnreadCount hides it for counts of zero or less.
     */
    private TextView unreadCountView;
    private ImageView messageImageView;

    /**
     * Resolved in onCreate before setupViews so the drawer items can be tinted with them.
     */
    private int greenPrimaryColor, greenSecondaryColor, yellowAccentColor;

    /**
     * Both fonts are loaded in onCreate before initViews, because initViews applies boldFont to
     * the date and unread views.
     */
    private Typeface boldFont;
    private Typeface lightFont;

    /**
     * Stays null on the logged-out path, because setupViews never runs there, so onBackPressed
     * checks it before use.
     */
    Drawer drawer = null;
    AccountHeader accountHeader = null;

    /**
     * Both are set to the current time in initViews; today is then fixed, while selectedDate
     * changes with each calendar result.
     */
    private Calendar today, selectedDate;
    /**
     * Indexed by Calendar.MONTH, which is zero-based, so index 0 is January.
     */
    private final String[] monthNames = {
            "January",
            "February",
            "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"
    };
    /**
     * Zero-padded month numbers on the same zero-based index, e.g. Calendar.MONTH 2 gives "03".
     */
    private final String[] monthNumbers = {
            "01",
            "02",
            "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"
    };
    /**
     * Indexed directly by DAY_OF_MONTH (1 to 31), so the "00" at index 0 only keeps day 7 at index
     * 7, where it maps to "07".
     */
    private final String[] dayNumbers = {
            "00",
            "01",
            "02",
            "03",
            "04",
            "05",
            "06",
            "07",
            "08",
            "09",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "20",
            "21",
            "22",
            "23",
            "24",
            "25",
            "26",
            "27",
            "28",
            "29",
            "30",
            "31"
    };

    private Toolbar toolbar;

    /**
     * Created lazily once by initProgressDialog and dismissed in onDestroy.
     */
    ProgressDialog progressDialog;

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    RelativeLayout toolBarLayout;

    /**
     * Read from the "app_pref" preferences in setupViews; it is null when no user id is stored.
     */
    String loggedInUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is built before the login check, because isLoggedIn delegates to it and
        // onDestroy calls destroy on it even when the activity finishes early.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        presenter = new SmartParentPresenterImpl(this, this);

        greenPrimaryColor = this.getResources().getColor(R.color.green_primary);
        greenSecondaryColor = this.getResources().getColor(R.color.green_secondary);
        yellowAccentColor = this.getResources().getColor(R.color.yellow_accent);

        // Fonts must be ready before initViews, which sets boldFont on views.
        boldFont = Typeface.createFromAsset(this.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");

        lightFont = Typeface.createFromAsset(this.getAssets(), "fonts/Dosis/Dosis-Light.ttf");
        // When not logged in, the activity opens the login screen and finishes without building
        // any views, so toolBarLayout, drawer and selectedDate stay null.
        if (!isLoggedIn()) {
            startActivity(new Intent(SmartParentActivity.this, LoginMainActivity.class));
            UoloLogger.info("Smart Parent Activity", "inside main activity");
            finish();
        } else {
            // initViews must precede setupViews, which uses the toolbar, the pager, the date view
            // and selectedDate that initViews assigns.
            initViews();
            setupViews();
            // Registered after initViews, since toolBarLayout is only assigned there.
            toolBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SmartParentActivity.this, CustomCalendarActivity.class);
                    intent.putExtra("day", selectedDate.get(Calendar.DAY_OF_MONTH));
                    // Sends the zero-based Calendar month; onActivityResult reads the month back
                    // on the same basis.
                    intent.putExtra("month", selectedDate.get(selectedDate.MONTH));
                    intent.putExtra("year", selectedDate.get(selectedDate.YEAR));
                    // Request code 1 is handled by the date branch of onActivityResult.
                    startActivityForResult(intent, 1);
                }
            });

        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            // Defaults apply when the calendar screen omits an extra.
            int day = data.getIntExtra("day", 1);
            int month = data.getIntExtra("month", 0);
            int year = data.getIntExtra("year", 2014);
            // Only months 0 to 11 are accepted, because monthNames has twelve entries and
            // updateDateDisplay indexes it with this value.
            if (month < 12) {
                String myMonth = monthNames[month];
                selectedDate.set(Calendar.MONTH, month);
                selectedDate.set(Calendar.DAY_OF_MONTH, day);
                selectedDate.set(Calendar.YEAR, year);

                // diffDays is an approximation that uses 365-day years and 30-day months; with
                // today at day 10 of month index 2, picking day 5 of month index 3 in the same
                // year gives 0 + 30 + 5 - 10 = 25.
                int diffMonth = month - today.get(today.MONTH);
                int diffYear = year - today.get(today.YEAR);
                diffDays = 365 * diffYear + 30 * diffMonth + day - today.get(today.DAY_OF_MONTH);

                UoloLogger.info("Smart Parent Activity", "diffDays = " + String.valueOf(diffDays));

                // Rebuilds the toolbar text and dateKey from the updated selectedDate.
                updateDateDisplay();
            }
        }

        // A result of 94 from the student profile screen is stored, so a later finishWithResult or
        // back press passes 94 to the caller instead of -42.
        if (requestCode == 67 && resultCode == 94) {
            this.resultCode = 94;
        }

        // A result of 98 from settings closes this screen at once and passes 98 on.
        if (requestCode == 74 && resultCode == 98) {
            this.closeWithCode98();
        }
    }

    /**
     * The result handed to the caller on finish or back press; it stays -42 unless the profile
     * screen returned 94.
     */
    private int resultCode = -42;

    @Override
    protected void onResume() {
        // The presenter is resumed on every return to the foreground, including after each child
        // activity launched here closes.
        super.onResume();
        presenter.resume();
    }

    /**
     * Must run before setupViews and updateDateDisplay, which depend on the views and calendars
     * created here.
     */
    public void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar_for_navdrawer); // Attaching the layout to the toolbar object
        toolbar.setTitle("");

        toolBarLayout = (RelativeLayout) findViewById(R.id.tool_bar_layout_for_nav_drawer);

        dateView = (TextView) findViewById(R.id.date_for_navDrawer);
        dateView.setTypeface(boldFont);
        messageImageView = (ImageView) findViewById(R.id.message_imageview);
        unreadCountView = (TextView) findViewById(R.id.unread_count_textview);
        unreadCountView.setTypeface(boldFont);
        messageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the message icon returns to the caller with the current resultCode.
                finishWithResult();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        // Both calendars start at the current time, so the first display shows today.
        today = Calendar.getInstance();
        selectedDate = Calendar.getInstance();

    }

    public boolean isLoggedIn() {
        // Requires the presenter to exist, which onCreate ensures before calling this.
        return presenter.isLoggedIn();
    }

    /**
     * Builds the pager and tabs from the presenter's fragments, sets the toolbar as action bar,
     * builds the account header and one of two drawer layouts, then selects the Nurture entry and
     * shows the date.
     */
    public void setupViews() {
        dateView.setTypeface(boldFont);


        // Progress Dialog
        initProgressDialog();


        // Initializing the PagerAdapter

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), presenter.getFragments());

        // Assigning ViewPager View and setting the adapter

        viewPager.setAdapter(adapter);

        tabLayout.setDistributeEvenly(true);

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.accentColor));
        tabLayout.setBackgroundColor(getResources().getColor(R.color.secondaryColor));

        // Setting the ViewPager For the SlidingTabsLayout
        tabLayout.setCustomTabView(R.layout.tab_image_layout, R.id.tabTextView);
        // Called after the custom tab view is set, so the tabs are built from that layout and from
        // the adapter's getPageTitle.
        tabLayout.setViewPager(viewPager);


        // The toolbar becomes the action bar before the drawer is attached to it below.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Date now = new Date();

        // currentDate uses the device clock in the same yyyy-MM-dd form that dateKey uses.
        String d = new SimpleDateFormat("yyyy-MM-dd").format(now);

        currentDate = d;

        LinearLayout footer = (LinearLayout) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.navigation_drawer_footer, null);
        final TextView poweredBy = (TextView) footer.findViewById(R.id.powered_by_textview);
        // Each footer view is styled only if the inflated layout contains it.
        if (poweredBy != null)
            poweredBy.setTypeface(boldFont);

        // The cast requires getProfiles to return an ArrayList at runtime.
        ArrayList<IProfile> profiles = (ArrayList<IProfile>) presenter.getProfiles();

        TextView buildVersion = (TextView) footer.findViewById(R.id.build_version_textview);
        if (buildVersion != null) {
            buildVersion.setTypeface(lightFont);
            buildVersion.setText("0.2.18.5");
        }


        accountHeader = new AccountHeaderBuilder().withActivity(this).withHeightDp(170).withProfiles(profiles).withHeaderBackground(R.drawable.account_header_bg).withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
            @Override
            public boolean onProfileChanged(View view, IProfile profile, boolean b) {
                // The selected profile is mapped back to a user id through its display name, and
                // the presenter then selects that user and rebuilds its profiles.
                String id = presenter.resolveUserId(profile.getName());
                presenter.selectUser(id);
                presenter.refreshProfiles();
                return false;
            }
        }).build();

        SharedPreferences defaultPreferences = getApplicationContext().getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        // A missing entry leaves loggedInUserId null, so the payment check below is skipped and
        // paymentsEnabled stays 0.
        loggedInUserId = defaultPreferences.getString("logged_in_user", null);
        UoloLogger.info(TAG, "LoggedIn user Id " + loggedInUserId);
        UserRepository userRepository;

        if (loggedInUserId != null) {
            userRepository = new UserRepository(getApplicationContext());
            if (NoteUtils.isPaymentsEnabled(userRepository.getUserById(loggedInUserId))) {
                paymentsEnabled = 1;
            }
        }

        // The two drawers differ only by the Payment entry; the click positions count the dividers
        // as entries, so Notes is 0, Nurture 1, Profile 3, Settings 4, Payment 5 and Rate Us 7
        // here, while Rate Us is 6 in the other layout.
        if (paymentsEnabled == 1) {
            drawer = new DrawerBuilder().withActivity(this).withToolbar(toolbar).withAccountHeader(accountHeader).withFooter(footer)
                    .addDrawerItems(new PrimaryDrawerItem().withName("Notes").withIcon(R.drawable.notes_logo).withTypeface(boldFont).withSelectedTextColor(greenPrimaryColor),
                            new PrimaryDrawerItem().withName("Nurture").withIcon(R.drawable.ic_nurture).withTypeface(boldFont).withSelectedTextColor(greenPrimaryColor).withTextColor(yellowAccentColor).withSelectedColor(greenSecondaryColor),
                            new DividerDrawerItem(),
                            new PrimaryDrawerItem().withName("Profile").withIcon(R.drawable.draw_profile).withSelectedTextColor(greenPrimaryColor).withTypeface(boldFont).withTextColor(yellowAccentColor).withSelectedColor(greenSecondaryColor),
                            new PrimaryDrawerItem().withName("Settings").withIcon(R.drawable.draw_settings).withSelectedTextColor(greenPrimaryColor).withTypeface(boldFont).withTextColor(yellowAccentColor).withSelectedColor(greenSecondaryColor),
                            new PrimaryDrawerItem().withName("Payment").withIcon(R.drawable.credit_card1).withSelectedTextColor(greenPrimaryColor).withTypeface(boldFont).withTextColor(yellowAccentColor).withSelectedColor(greenSecondaryColor),
                            new DividerDrawerItem(),
                            new SecondaryDrawerItem().withName("Rate Us").withIcon(R.drawable.draw_rate).withSelectedTextColor(greenPrimaryColor).withTypeface(boldFont).withTextColor(yellowAccentColor).withSelectedColor(greenSecondaryColor)
                    )
                    .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                            UoloLogger.info(TAG, "position: " + position);
                            // Notes returns to the caller; Nurture, which is this screen, and the
                            // dividers fall through to the final branch, which only logs and
                            // returns false.
                            if (position == 0) {
                                finishWithResult();
                            } else if (position == 3) {
                                openStudentProfile();
                            } else if (position == 4) {
                                openSettings();
                            } else if (position == 5) {
                                openPayment();
                            } else if (position == 7) {
                                openRateUs();
                            } else {
                                UoloLogger.info(TAG, "return false");
                                return false;
                            }
                            // After another screen is launched, the selection is moved back to
                            // Nurture so the highlight keeps pointing at this screen.
                            drawer.setSelection(1, false);
                            return false;
                        }
                    })
                    .build();
        } else {
            // Same drawer without Payment, so Rate Us moves up to position 6.
            drawer = new DrawerBuilder().withActivity(this).withToolbar(toolbar).withAccountHeader(accountHeader).withFooter(footer)
                    .addDrawerItems(new PrimaryDrawerItem().withName("Notes").withIcon(R.drawable.notes_logo).withTypeface(boldFont).withSelectedTextColor(greenPrimaryColor),
                            new PrimaryDrawerItem().withName("Nurture").withIcon(R.drawable.ic_nurture).withTypeface(boldFont).withSelectedTextColor(greenPrimaryColor).withTextColor(yellowAccentColor).withSelectedColor(greenSecondaryColor),
                            new DividerDrawerItem(),
                            new PrimaryDrawerItem().withName("Profile").withIcon(R.drawable.draw_profile).withSelectedTextColor(greenPrimaryColor).withTypeface(boldFont).withTextColor(yellowAccentColor).withSelectedColor(greenSecondaryColor),
                            new PrimaryDrawerItem().withName("Settings").withIcon(R.drawable.draw_settings).withSelectedTextColor(greenPrimaryColor).withTypeface(boldFont).withTextColor(yellowAccentColor).withSelectedColor(greenSecondaryColor),
                            new DividerDrawerItem(),
                            new SecondaryDrawerItem().withName("Rate Us").withIcon(R.drawable.draw_rate).withSelectedTextColor(greenPrimaryColor).withTypeface(boldFont).withTextColor(yellowAccentColor).withSelectedColor(greenSecondaryColor)
                    )
                    .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                            UoloLogger.info(TAG, "position: " + position);
                            if (position == 0) {
                                finishWithResult();
                            } else if (position == 3) {
                                openStudentProfile();
                            } else if (position == 4) {
                                openSettings();
                            } else if (position == 6) {
                                openRateUs();
                            } else {
                                UoloLogger.info(TAG, "return false");
                                return false;
                            }
                            drawer.setSelection(1, false);
                            return false;
                        }
                    })
                    .build();
        }
        // Highlights Nurture initially, at the same position the click handlers restore after each
        // launch.
        drawer.setSelection(1, false);
        // Fills dateKey for the first time; before this call getSelectedDate returns an empty
        // string.
        updateDateDisplay();

    }

    private void finishWithResult() {
        // Passes the launching intent back along with resultCode, which is -42 or 94.
        setResult(resultCode, getIntent());
        finish();
    }

    private void closeWithCode98() {
        setResult(98, getIntent());
        finish();
    }

    private void openStudentProfile() {
        // The profile screen receives this activity's launch extras; without any extras, this
        // screen finishes with 97 instead.
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            Intent intent = new Intent();
            intent.setClassName(this, "com.drarobex.notes.ui.profile.studentprofile.StudentProfileActivity");
            intent.putExtras(this.getIntent().getExtras());
            // Request code 67 lets onActivityResult pick up a 94 result from this screen.
            startActivityForResult(intent, 67);
        } else {
            setResult(97, getIntent());
            finish();
        }
    }

    private void openSettings() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.drarobex.notes.ui.settings.SettingsActivity");
        // Request code 74 lets a 98 result from settings close this screen too.
        startActivityForResult(intent, 74);
    }

    private void openRateUs() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.drarobex.notes.ui.rate.RateActivity");
        // Launched without a request code, so its result is ignored.
        startActivity(intent);
    }

    private void openPayment() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.drarobex.notes.paymentgateway.PaymentActivity");
        // Only reachable from the drawer that includes Payment, which requires a non-null
        // loggedInUserId.
        intent.putExtra("user_id", loggedInUserId);
        startActivity(intent);
    }

    // Adapter
    class PagerAdapter extends FragmentPagerAdapter {

        /**
         * getPageTitle indexes both arrays by tab position, so the fragment count must not exceed
         * three or the length of tabList.
         */
        int[] iconResIds = {R.drawable.attendance_active, R.drawable.nutrition_inactive, R.drawable.track_inactive};
        /**
         * As an inner class, the adapter reads the enclosing activity's resources when the adapter
         * is constructed.
         */
        String[] tabTitles = getResources().getStringArray(R.array.tabList);

        Vector<Fragment> fragments;

        public PagerAdapter(FragmentManager fm, Vector<Fragment> vector) {
            super(fm);
            fragments = vector;
        }

        /**
         * Return the Fragment associated with a specified position.
         */
        @Override
        public Fragment getItem(int position) {
            // Positions map one to one onto the presenter's vector.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Builds a title whose whole text is replaced by the tab's icon.
            Drawable image = getResources().getDrawable(iconResIds[position]);
            String pageTitle = tabTitles[position];
            // ImageSpan needs explicit bounds; the drawable's intrinsic size is used.
            image.setBounds(0, 0, image.getIntrinsicWidth(),
                    image.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(image);
            SpannableString sb = new SpannableString(pageTitle);
            // The span covers every character of the title, so the icon is drawn in place of the
            // text.
            sb.setSpan(imageSpan, 0, sb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    /**
     * UI
     */
    TextView dateView;
    /**
     * Set only in onActivityResult and used there only for logging.
     */
    private int diffDays = 0;

    private String dateText = null;


    /**
     * Set in setupViews to the device's date at setup time; it does not follow selectedDate.
     */
    String currentDate;

    /**
     * yyyy-MM-dd key of selectedDate, returned by both getSelectedDate and getTrackingId.
     */
    public String dateKey = "";
    public String dateKeyAlt = "";
    public String dateKeyLast = "";

    /**
     * For a YEAR y, MONTH index 2 and DAY_OF_MONTH 5, it shows "5 March, y" and sets dateKey to
     * "y-03-05"; dateKeyAlt and dateKeyLast become copies of the same key.
     */
    public void updateDateDisplay() {
        dateKey = "";
        dateKeyAlt = "";
        dateText = String.valueOf(selectedDate.get(selectedDate.DAY_OF_MONTH)) + " " + monthNames[selectedDate.get(selectedDate.MONTH)] + ", " + selectedDate.get(selectedDate.YEAR);
        dateKey = selectedDate.get(selectedDate.YEAR) + "-" + monthNumbers[selectedDate.get(selectedDate.MONTH)] + "-" + dayNumbers[selectedDate.get(selectedDate.DAY_OF_MONTH)];
        setDateText(dateText);
        dateKeyAlt = dateKey;
        dateKeyLast = dateKey;
    }

    public void setDateText(String text) {
        dateView.setText(text);
    }

    /**
     * 0 or 1; the shown code sets it to 1 only in setupViews, when the stored user has payments
     * enabled.
     */
    int paymentsEnabled = 0;


    @Override
    public void updateUnreadCount(int unreadCount) {
        // Zero and negative counts hide the badge instead of showing a number.
        if (unreadCount <= 0) {
            unreadCountView.setVisibility(View.GONE);
        } else {
            unreadCountView.setVisibility(View.VISIBLE);
            unreadCountView.setText(String.valueOf(unreadCount));
        }
    }

    public void initProgressDialog() {
        // Repeated calls reuse the existing dialog.
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        }
    }

    @Override
    public void hideProgressDialog() {
        // Dismisses the dialog only if it exists and is showing, so this is also safe to call from
        // onDestroy.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public String getSelectedDate() {
        // Returns the yyyy-MM-dd key, not the displayed text.
        return dateKey;
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the first back press; otherwise resultCode is passed on, the same
        // way finishWithResult does.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            setResult(resultCode, getIntent());
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on the logged-out path too, where the dialog was never created and the null check
        // skips it.
        hideProgressDialog();
        presenter.destroy();
    }

    @Override
    public void refreshFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // A null list or null entries are logged and skipped.
        if (fragments == null) {
            UoloLogger.error(TAG, "null fragments");
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment == null) {
                UoloLogger.error(TAG, "null fragment");
                continue;
            }
            // The two type checks are independent, so a fragment matching neither type logs "some
            // other fragment instance" twice.
            if (fragment instanceof AttendanceFragment) {
                UoloLogger.info(TAG, "refresh attendance fragment");
                ((AttendanceFragment) fragment).refreshAttendance();
            } else {
                UoloLogger.info(TAG, "some other fragment instance");
            }
            if (fragment instanceof NutritionFragment) {
                UoloLogger.info(TAG, "refresh attendance fragment");
                ((NutritionFragment) fragment).refreshNutrition();
            } else {
                UoloLogger.info(TAG, "some other fragment instance");
            }
        }
    }

    @Override
    public void showNoStudent() {
        CommonMethod.showMessage(this, "No student found.");
    }

    @Override
    public String getTrackingId() {
        // Returns the same dateKey as getSelectedDate.
        return dateKey;
    }

    @Override
    public void onMapLoadFailed() {
        CommonMethod.showMessage(this, "Unable to load the map.");
    }

    @Override
    public void showError() {
        CommonMethod.showMessage(this, "something went wrong.");

        // After any presenter error, the message is shown and the screen closes with the current
        // resultCode.
        finishWithResult();
    }

    @Override
    public void updateProfilePicture(final Bitmap bitmap, final int position) {
        // The update runs 300 ms later through a new Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                new ProfileDrawerItem().withIcon(bitmapDrawable);
                UoloLogger.info(TAG, "updating profile picture gotBitmaoUpdateProfile");
                if (accountHeader != null) {
                    // position indexes the header's profile list and must be within its range;
                    // that profile gets the new icon and becomes the active profile.
                    accountHeader.getProfiles().get(position).withIcon(bitmapDrawable);
                    accountHeader.setActiveProfile(accountHeader.getProfiles().get(position), false);
                } else {
                    UoloLogger.info(TAG, "updating profile picture gotBitmaoUpdateProfile head is null");
                }
            }
        }, 300L);
    }
}
