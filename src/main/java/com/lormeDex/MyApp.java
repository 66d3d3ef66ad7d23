/*
 * Reads the tapped app from the intent and loads its permissions and owner flag into shared state.
 * It then shows either the trial-ended screen or the dashboard in one fragment container. Its
 * fragments call back into it to switch screens by class name, set the toolbar title and back
 * arrow, show or hide the options menu and the final label, and run a single progress dialog.
 */
package com.lormeDex;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.models.adminManager;
import com.paptap.R;

import devTools.appHelpers;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One of the owner's apps, opened from MyAppsList (extra "appData"): its dashboard (EditFragment) and
 * the screens the dashboard and the options menu open, or the trial-ended screen for an app whose
 * trial is over.
 */
public class MyApp extends AppCompatActivity {

    static int PER_PERMISSIONS_ACCESS_LOCATION = 1;

    public PTAppData appData;
    public ProgressDialog pd;
    private Toolbar toolbar;
    private boolean optionMenuShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A rebuilt screen's fragments are restored in super.onCreate, and EndTrialFragment.onCreate
        // looks up the toolbar: the layout comes first.
        setContentView(R.layout.admin_my_app);
        super.onCreate(savedInstanceState);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Put there by MyAppsList; the lines below dereference it at once.
        appData = (PTAppData) getIntent().getSerializableExtra("appData");
        try {
            // A permissions string that is not a JSON array is only logged, and the screen still
            // opens.
            adminManager.fillPermission(new JSONArray(appData.getPermissions()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored as "1" or "0" so that other screens can read the owner flag from the session.
        appHelpers.setSession("isOwner", appData.isOwner() ? "1" : "0", this);

        // Only on first creation: after a rebuild the fragment manager has already restored the
        // current screen, and opening one here would replace it.
        if (savedInstanceState == null) {
            if (trialOver()) {
                openFragment("EndTrialFragment", false);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("mType", "edit");
                openFragment("EditFragment", false, bundle);
            }
        }
    }

    /** An app on trial (status "trial") whose days left have run out. */
    private boolean trialOver() {
        try {
            // The && parses the days only for status "trial": "trial" with "0" or "-2" is over,
            // with "3" it is not, and any other status is never over.
            return "trial".equals(appData.getBiz_status()) && Integer.parseInt(appData.getBiz_trial_days()) <= 0;
        } catch (NumberFormatException e) {
            // For a trial app, days that are missing or not a number count as over.
            return true;
        }
    }

    public void openFragment(String fragmentTag, boolean addToStack) {
        // The new screen gets no arguments.
        openFragment(fragmentTag, addToStack, null);
    }

    /** Opens com.lormeDex.&lt;fragmentTag&gt;; a tag with no class opens nothing. */
    public void openFragment(String fragmentTag, boolean addToStack, Bundle pBundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A screen whose tag is already present is left as it is, so repeated taps don't stack
        // copies.
        if (fragmentManager.findFragmentByTag(fragmentTag) == null) {
            try {
                // The tag is the class's simple name, e.g. "EditFragment" gives
                // com.lormeDex.EditFragment, which needs a public no-argument constructor.
                Fragment fragment = (Fragment) Class.forName(String.format("com.lormeDex.%s", fragmentTag)).newInstance();
                fragment.setArguments(pBundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace removes whatever screen the container held.
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, fragmentTag);
                if (addToStack) {
                    // Named by its tag, so Back or the toolbar arrow returns to the screen it
                    // replaced.
                    fragmentTransaction.addToBackStack(fragmentTag);
                }
                // Commits even after the state is saved, at the cost that the change can be lost
                // when the activity is rebuilt.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
                // Any failure, such as an unknown class or one that is not a Fragment, is only
                // logged.
                Log.i("MyApp", String.format("No screen %s", fragmentTag));
            }
        }
    }

    /** The dashboard shows the app's name in the toolbar; an inner screen shows the back arrow. */
    public void setInnerFragmetUI(boolean showAppName, boolean showBack) {
        toolbar.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle(showAppName ? appData.getName() : "");
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
    }

    /** A screen of its own, outside the app's dashboard: no title and no way back in the toolbar. */
    public void setOuterFragmetUI() {
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void showFinalLabel(String label) {
        TextView finalLabel = (TextView) findViewById(R.id.finalLabel);
        finalLabel.setText(label);
        finalLabel.setVisibility(View.VISIBLE);
    }

    public void hideFinalLabel() {
        findViewById(R.id.finalLabel).setVisibility(View.GONE);
    }

    public void showOptionMenu() {
        optionMenuShown = true;
        // Makes the system call onCreateOptionsMenu again, which reads the flag.
        invalidateOptionsMenu();
    }

    public void hideOptionMenu() {
        optionMenuShown = false;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (optionMenuShown) {
            getMenuInflater().inflate(R.menu.admin_my_app_menu, menu);
        }
        // Returning true with nothing inflated shows no menu while it is hidden.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuBilling) {
            openFragment("BillingFragment", true);
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's back arrow acts like the Back key, popping the back stack.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showPB(String message) {
        // One dialog at a time: a call while one is showing keeps the first dialog and its
        // message.
        if (pd == null || !pd.isShowing()) {
            // Indeterminate and not cancelable, so it stays up until closePB.
            pd = ProgressDialog.show(this, "", message, true, false);
            // An empty message gets a transparent window and the bare progress_bar layout instead
            // of the text dialog; the message must not be null.
            if (message.equals("") && pd.getWindow() != null) {
                pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pd.setContentView(R.layout.progress_bar);
            }
        }
    }

    public void closePB() {
        // Does nothing when no dialog was ever shown or it is already gone.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
