/*
 * Hosts the admin entry flow, and on create picks one of three starts: registration, automatic
 * login with stored credentials, or the login form. Fragments are built by reflection from a tag
 * that names a class in this package. Each is placed in fragmentContainer and can be pushed on the
 * back stack under the same tag. Server replies reach getJSON keyed by request code. A login reply
 * is stored in responseData and handed to didLogin, which saves account fields to the session and
 * opens the apps list for a result. The result code from that list then drives logout or exit.
 */
package com.lormeDex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.biz.dataManagement.PTAppData;
import com.global.OnBackPressedListener;
import com.global.PaptapApplication;
import com.models.adminManager;
import com.paptap.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.uxcam.UXCam;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminPreview extends AppCompatActivity implements apiClass.OnJsonComplete {

    /**
     * Holds the last parsed login reply. getJSON sets it just before calling didLogin, which reads
     * it.
     */
    public JSONObject responseData;
    public ArrayList<PTAppData> appDataArray;
    /**
     * While true, every back press is swallowed after the fragments have been notified. onResume
     * resets it to false.
     */
    public boolean preventBack = false;
    /**
     * Swallows a single back press and then clears itself, so the next press behaves normally.
     */
    public boolean fragmentPreventBack = false;
    public ProgressDialog pd;
    /**
     * SERVER_GOOD_RESPONSE and GET_CATEGORY are passed to apiClass and come back in getJSON.
     * getJSON treats code 0 as a failed call. LOGOUT and EXIT are matched against result codes
     * from the apps list, not against request codes.
     */
    static int SERVER_ERROR = 0;
    static int SERVER_GOOD_RESPONSE = 1;
    static int LOGOUT = 2;
    static int EXIT = 3;
    static int GET_CATEGORY = 4;
    /**
     * Set from the "create" intent extra. It selects the registration start and lets back finish
     * the activity without asking.
     */
    public boolean startCreate = false;
    protected OnBackPressedListener onBackPressedListener;
    private SimpleFacebook simpleFacebook;
    private Bundle extras;
    public dbUtils db;

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UXCam.startWithKey("YOUR_UXCAM_KEY");
        simpleFacebook = SimpleFacebook.getInstance(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        extras = getIntent().getExtras();
        // Only a true "create" extra sets startCreate, so missing extras leave it false.
        if (extras != null&&extras.getBoolean("create")) {
            try {
                startCreate=extras.getBoolean("create");
            } catch (Exception e) {
            }
        }
        setContentView(R.layout.admin_preview);
        // Stores the server base URL in the session, where sendLogin, didLogin and the fragments
        // read it to build API URLs.
        appHelpers.setSession("paptapUrl", String.format("https://%s", getString(R.string.paptap_domain)), this);

        // The fullscreen window flag is cleared unless a session flag read here equals "1".
        if (!appHelpers.getSession("isAppetize", this).equals("1")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Requests bundled background images through Picasso. Each Target has empty callbacks, so
        // nothing here reacts to load, failure or prepare.
        Picasso.with(this).load("file:///android_asset/graphics/admin_back.jpg").into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
        Picasso.with(this).load("file:///android_asset/graphics/admin_back_category.jpg").into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
        Picasso.with(this).load("file:///android_asset/graphics/creator_background.png").into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
        Picasso.with(this).load("file:///android_asset/graphics/gradiant_back.png").into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });

        // The create flag wins. Next, if both the stored email and password are non-empty, the
        // container is hidden while logging in and the login fragment is placed underneath, so it
        // is ready if the login is rejected. Otherwise the plain login form opens.
        if(startCreate){
            openFragment("RegisterNameFragment",true);
        }else if (!appHelpers.getSession("AdminEmail", this).isEmpty() && !appHelpers.getSession("AdminPassword", this).isEmpty()) {
            findViewById(R.id.fragmentContainer).setVisibility(View.INVISIBLE);
            openFragment("LoginFragment", true);
            sendLogin();
        } else {
            openFragment("LoginFragment",true);
        }
    }

    /**
     * Opens the fragment with no bundle and no animations. An animIn of 0 skips custom animations.
     */
    public void openFragment(String fragmentTag, boolean addToStack){
        openFragment(fragmentTag,addToStack,null,0,0,0,0);
    }

    public void openFragment(String fragmentTag, boolean addToStack,int animIn, int animOut, int animBackIn , int animBackOut){
        openFragment(fragmentTag,addToStack,null,animIn,animOut,animBackIn,animBackOut);
    }

    public void openFragment(String fragmentTag, boolean addToStack, Bundle pBundle, int animIn, int animOut, int animBackIn , int animBackOut){
        Fragment f;
        FragmentManager fragmentManager= getSupportFragmentManager();

        // Pops back to the existing "LoginFragment" entry without removing it (flag 0), so
        // everything above it goes. The lookup below then finds it, and no second copy is created.
        if(fragmentTag.equals("LoginFragment")){
            fragmentManager.popBackStack("LoginFragment", 0);
        }

        f = fragmentManager.findFragmentByTag(fragmentTag);

        // If a fragment already has this tag it is left as it is: nothing is replaced and no
        // animation runs.
        if(f==null) {
            try {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if(animIn>0){
                    fragmentTransaction.setCustomAnimations(animIn, animOut, animBackIn , animBackOut);
                }
                // The tag must be the simple name of a class in com.lormeDex with a public
                // no-argument constructor; for example "PlansFragment" becomes
                // com.lormeDex.PlansFragment. Any failure, such as an unknown class, is swallowed
                // and nothing opens.
                Fragment startFragment = (Fragment) Class.forName(String.format("com.lormeDex.%s", fragmentTag)).newInstance();
                startFragment.setArguments(pBundle);
                fragmentTransaction.replace(R.id.fragmentContainer, startFragment, fragmentTag);
                if (addToStack){
                    fragmentTransaction.addToBackStack(fragmentTag);
                }
                // Allows the commit even after the activity state is saved, which can happen when
                // this is called from a network callback. The change may then be missing after a
                // restore.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posts the stored credentials under SERVER_GOOD_RESPONSE, so the reply flows through getJSON
     * into didLogin. The user name and login type go in the query, and the URL-encoded password
     * goes in the body argument. When offline, the spinner closes, the container (possibly hidden
     * by onCreate) is shown again and a no-internet message appears.
     */
    public void sendLogin() {
        showPB("");
        if (appHelpers.isOnline(this)) {
            apiClass api = new apiClass(SERVER_GOOD_RESPONSE, this, this);
            String apiURL = String.format("%s/api/app_admin.php?action=login&username=%s&type=%s", appHelpers.getSession("paptapUrl", this), appHelpers.urlEncode(appHelpers.getSession("AdminEmail", PaptapApplication.getAppContext())),appHelpers.getSession("AdminLoginType", PaptapApplication.getAppContext()));
            api.execute(apiURL, null, String.format("password=%s", appHelpers.urlEncode(appHelpers.getSession("AdminPassword", PaptapApplication.getAppContext()))));
        } else {
            closePB();
            findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * A "response" of "0" means rejected. The stored password is then cleared so the next start
     * won't try again, and the login form is shown. Otherwise, if online and "category_update" is
     * "1", a category fetch is started alongside; the account fields are saved and the apps list
     * opens for a result, carrying the original extras. Any missing key, including "response" in
     * an empty object, ends in the communication-error branch.
     */
    public void didLogin() {
        try {
            closePB();
            JSONArray jArray;
            if (responseData.getString("response").equals("0")) {
                appHelpers.setSession("AdminPassword", "", this);
                openFragment("LoginFragment", true);
                findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
                appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_322), "error");
                return;
            } else {
                if(appHelpers.isOnline(this)&&responseData.getString("category_update").equals("1")){

                    apiClass api = new apiClass(GET_CATEGORY, this, this);
                    String apiURL = String.format("%s/api/app_admin.php?action=categoryList", appHelpers.getSession("paptapUrl", this));
                    api.execute(apiURL, null);
                }
                jArray = responseData.getJSONArray("data");
                appHelpers.setSession("AdminName", responseData.getString("owner_name"), this);
                appHelpers.setSession("AdminID", responseData.getString("owner_id"), this);
                appHelpers.setSession("ResellerID", responseData.getString("reseller_id"), this);
                appHelpers.setSession("AccountID", responseData.getString("account_id"), this);
                appHelpers.setSession("ClientID", responseData.getString("client_id"), this);
                appHelpers.setSession("ResellerBiled", responseData.getString("reseller_billed"), this);
                appHelpers.setSession("DisplayDomain", responseData.getString("domain"), this);
                appDataArray = adminManager.getBizListFromJson(jArray);
                Intent i = new Intent(this, MyAppsList.class);
                i.putExtra("apps", appDataArray);
                if (extras != null) {
                    i.putExtras(extras);
                }

                startActivityForResult(i, 0);
                // Passing 0 for both animations switches to the apps list with no transition.
                overridePendingTransition(0, 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }

    public void globalGoBack() {

    }

    /**
     * A new dialog is created only when none is showing, so repeated calls don't stack dialogs. An
     * empty message swaps in a transparent background with the progress_bar layout. The last
     * argument makes the dialog non-cancelable.
     */
    public void showPB(String message) {
        if (pd == null || !pd.isShowing()) {
            pd = ProgressDialog.show(this, "", message, true, false);

            if (message.equals("")) {
                if (pd.getWindow() != null) {
                    pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    pd.setContentView(R.layout.progress_bar);
                }
            }
        }
    }

    /**
     * Errors from dismiss, for example when its window is already gone, are logged instead of
     * thrown.
     */
    public void closePB() {
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }
    }

    public void logoutFromFB() {
        OnLogoutListener onLogoutListener = new OnLogoutListener() {
            @Override
            public void onLogout() {
                Log.i("Facebook", "You are logged out");
            }
        };
        simpleFacebook.logout(onLogoutListener);
    }

    @Override
    protected void onResume() {
        preventBack = false;
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Every fragment implementing OnBackPressedListener gets doBack before the flags are
        // checked, so they run even when the press is then swallowed.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof OnBackPressedListener) {
                    ((OnBackPressedListener) fragment).doBack();
                }
            }
        }
        if (preventBack){
            return;
        }
        if(fragmentPreventBack) {
            fragmentPreventBack = false;
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // Pops only when there are at least two entries and the one under the top is not
        // "FinishFragment". For example, [Login, Register] pops back to Login. [FinishFragment, X]
        // does not pop, and falls through to finish when startCreate is set, or to the quit dialog
        // otherwise.
        if(fm.getBackStackEntryCount() > 1 && !fm.getBackStackEntryAt(fm.getBackStackEntryCount()-2).getName().equals("FinishFragment")) {
            try {
                fm.popBackStack();
            }catch (Exception ex){}
        } else if(startCreate){
            finish();
        } else {
            // The confirmation is not cancelable, so only its two buttons close it: positive
            // finishes the activity, negative just dismisses.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(String.format("%s ?", getResources().getString(R.string.menu_label_387)))
                    .setTitle(getString(R.string.menu_label_151))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.menu_label_40),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            }
                    )
                    .setNegativeButton(getResources().getString(R.string.menu_label_41),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }
                    );
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to SimpleFacebook first. resultCode is then compared with LOGOUT and
        // EXIT whatever the request code was.
        simpleFacebook.onActivityResult(requestCode, resultCode, data);
        // Logout clears the stored password so no automatic login follows, ends the Facebook
        // session and reopens the login form, popping back to any login entry already on the
        // stack.
        if (resultCode == LOGOUT) {
            findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
            appHelpers.setSession("AdminPassword", "", this);
            logoutFromFB();
            openFragment("LoginFragment", true);
        }
        if (resultCode == EXIT) {
            finish();
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // The spinner closes for every reply before the request code is examined.
        closePB();
        JSONArray jArray;
        if (requestCode == SERVER_ERROR) {
            findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }

        if (requestCode == GET_CATEGORY) {
            JSONObject jsMain;
            jArray = null;
            try {
                jsMain = new JSONObject(json);
                    // If parsing fails, jArray stays null, and that null is what
                    // updateCategotyTable receives.
                    jArray = jsMain.getJSONArray("data");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            adminManager.updateCategotyTable(jArray);
        }

        if (requestCode == SERVER_GOOD_RESPONSE) {
            // Starting from an empty object means text that can't be parsed still reaches
            // didLogin, where the missing "response" key leads to its communication-error message.
            JSONObject jsMain = new JSONObject();
            try {
                jsMain = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            responseData = jsMain;
            didLogin();
        }
    }
}
