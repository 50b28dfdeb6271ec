/*
 * Hosts a two-tab pager for the user id taken from the launching intent: page 0 is a payment form
 * fragment and page 1 is a transaction history. The pager's adapter stores the form fragment it
 * creates on the activity and hands that same reference to the history page. updatePaymentDetails
 * lets a history entry refill the form and jump back to page 0. When a launched activity returns
 * RESULT_CANCELED, onActivityResult restores the form from previousAmount and previousComments and
 * shows the history tab. Exceptions in page creation, form filling and result handling are caught
 * and reported to Crashlytics.
 */
package com.drarobex.notes.paymentgateway;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.R;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.notelist.CatTabLayout;
import com.drarobex.notes.utils.TypefaceUtils;

public class PaymentActivity extends BaseActivity
{
    String logTag = "MyTag PaymentActivity";
    /**
     * Read from the "user_id" extra in onCreate and passed to both pages; it is null when the
     * extra is absent.
     */
    public String userId;
    /**
     * Set only when the pager creates page 0; read by the history page, updatePaymentDetails and
     * onActivityResult.
     */
    MakePaymentFragment makePaymentFragment;

    /**
     * amount keeps the last value passed to updatePaymentDetails; previousAmount is what
     * onActivityResult writes back into the form on cancel.
     */
    public String amount,
            previousAmount;
    public String comments,previousComments;
    public String childName;

    /**
     * Set to true at the end of every updatePaymentDetails call, even when filling the form threw.
     */
    public boolean paymentSubmitted = false;
    boolean hasPendingPayment = false;

    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(logTag , "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        userId = getIntent().getStringExtra("user_id");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The custom title view gets typeface 1, and the activity title is blanked just below so
        // only this view shows text.
        TextView toolbarTitle = (TextView) toolbar.findViewById(com.veldeto.smartparent.R.id.toolbar_title_textview);
        toolbarTitle.setTypeface(TypefaceUtils.getTypeface(getApplicationContext(),1));
        setTitle("");

        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        CatTabLayout tabLayout = (CatTabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Child 0 of the tab layout is the strip holding one view group per tab. Every TextView
        // inside a tab gets the same typeface and 16sp size. This runs after setupWithViewPager so
        // it styles the tabs as they exist at that point.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(TypefaceUtils.getTypeface(getApplicationContext(),1));
                    ((TextView) tabViewChild).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                }
            }
        }
    }
    /**
     * The up arrow and the action_back item both act as a system back press; any other item goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (android.R.id.home == itemId) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.action_back) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Fixed two-page adapter. It is an inner class so getItem can read userId and store
     * makePaymentFragment on the activity.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter{
        public SectionsPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            // Starts as a plain empty Fragment, so the pager still gets a non-null page if
            // creating the real one throws.
            Fragment newFragment = new Fragment();
            try {
            switch (i)
            {
                case 0:
                    makePaymentFragment = MakePaymentFragment.newInstance(userId);
                    newFragment = makePaymentFragment;
                    break;

                // With getCount of 2 this is position 1. The history page receives whatever
                // makePaymentFragment holds right now, which is null unless page 0 was created
                // first.
                default:
                    newFragment = TransactionHistoryFragment.newInstance(userId,makePaymentFragment);
                    break;
            }
        }catch (Exception exception) {
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), exception, null).toString()));
        }
            return newFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 get an empty title.
            String title = new String();
            switch (position) {
                case 0:
                    title = "payment";
                    break;
                case 1:
                    title = "history";
            }
            return title;
        }
    }

    /**
     * Fills the payment form from a history entry and switches to the payment tab.
     * If makePaymentFragment does not exist, the form is left as it is.
     */
    public void updatePaymentDetails(String amount,String comments,String childName, String emailid){
        // Any exception skips the rest of the form updates, but the tab switch and the
        // paymentSubmitted flag after the catch still run.
        try {
            Log.i(logTag, amount + " " + comments + " " + childName);
            this.amount = amount;
            this.comments = comments;
            this.childName = childName;

            // names may hold null slots that the spinner does not show, so the spinner index is
            // the array index minus the nulls seen before the match. Example: names {null, "A",
            // "B"} and childName "B" give i = 2, noOfNulls = 1, and selection 1.
            int noOfNulls = 0;
            makePaymentFragment.amountEdit.setText(amount);
            makePaymentFragment.commentsEdit.setText(comments);
            makePaymentFragment.emailEdit.setText(emailid);

            for (int i = 0; i < makePaymentFragment.names.length; i++) {
                if (makePaymentFragment.names[i] == null) {
                    noOfNulls++;
                } else if (makePaymentFragment.names[i].trim().compareTo(childName.trim()) == 0) {
                    Log.i(logTag, makePaymentFragment.names[i] + " " + childName);
                    makePaymentFragment.childSpinner.setSelection(i-noOfNulls);
                    Log.i(logTag, "Spinner Selected " + i + " " + makePaymentFragment.childSpinner.getChildAt(i - noOfNulls));
                    break;
                }
            }


            makePaymentFragment.amountEdit.requestFocus();
            makePaymentFragment.amountEdit.setText(""+makePaymentFragment.amountEdit.getText().toString());

        }catch (Exception exception){
            Log.i("Ftal Error",exception.toString());

            // Null check because the failure may come from the fragment not existing yet; in that
            // case only the tab switch below happens.
            if (makePaymentFragment != null) {
                makePaymentFragment.amountEdit.requestFocus();
                makePaymentFragment.amountEdit.setText(""+makePaymentFragment.amountEdit.getText().toString());
            }

            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), exception, null).toString()));
        }

        // The payment tab is shown whether or not the form was filled.
        viewPager.setCurrentItem(0);
        paymentSubmitted = true;
    }

    /**
     * Only resultCode RESULT_CANCELED is handled, and reqCode is not checked. The form gets back
     * previousAmount and previousComments, and the history tab is shown.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        try {
            UoloLogger.info(logTag, "onActivityResult" + resultCode);
            if (resultCode == RESULT_CANCELED) {
                makePaymentFragment.amountEdit.setText(previousAmount);
                makePaymentFragment.commentsEdit.setText(previousComments);
                // A count of 1 selects spinner position 0; any other count is used directly as the
                // position.
                if(makePaymentFragment.count == 1) {
                    makePaymentFragment.childSpinner.setSelection(0);
                }
                else {
                    makePaymentFragment.childSpinner.setSelection(makePaymentFragment.count);
                }
                viewPager.setCurrentItem(1);
            }
        }catch (Exception exception) {
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), exception, null).toString()));
        }
    }


}
