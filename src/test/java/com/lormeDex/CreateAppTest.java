/*
 * Drives app creation and owner sign-up in AdminPreview through Robolectric against PaptapServer.
 * The create extra picks the flow. With it, the steps run from RegisterNameFragment to
 * CategoryFragment to SelectorFragment, and then to CreatorFragment, directly or through
 * FacebookFragment. Without it, LoginFragment leads to RegisterFragment, whose phone check uses a
 * code read back from the server's sms table. The steps hand values on through extendAdminFragment
 * statics, so startServer resets them before each test. Holding PaptapServer.store's lock delays
 * server replies around a rotation, and idling the main Looper advances timers.
 */
package com.lormeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.FacebookManager;
import com.global.PaptapApplication;
import com.paptap.R;
import com.paptap.TestSupport;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Page;

import devTools.appHelpers;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import paptap.server.PaptapServer;

/** Jobs A3 (an app created from AdminPreview create=true) and A4 (an owner's sign-up) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreateAppTest {

    /** The last AdminPreview that start() built, to rotate it. */
    private static ActivityController<AdminPreview> controller;

    @Before
    public void startServer() {
        TestSupport.startServer();
        // SimpleFacebook.pages is the page list the Facebook button reads; emptying it makes each
        // test begin with no pages.
        SimpleFacebook.pages.clear();
        // as in a new run of the program: the creation and sign-up steps hand their values on in statics
        extendAdminFragment.registerUser = extendAdminFragment.registerPass = extendAdminFragment.registerName = "";
        extendAdminFragment.bizid = extendAdminFragment.ownerid = "";
    }

    @Test
    public void anAppIsCreatedAndListedAtTheNextLogin() {
        AdminPreview admin = toSelector("Rosa's Bakery");
        // Saving the selector without a Facebook page starts creation in CreatorFragment.
        click(admin, "SelectorFragment", R.id.btn_save_form);
        TestSupport.waitFor(() -> fragment(admin, "CreatorFragment") != null);
        // Back during creation has no effect: CreatorFragment stays visible.
        admin.onBackPressed();
        assertTrue(fragment(admin, "CreatorFragment").isVisible());
        // awaitCreated also clears LastCreatedBizId, so a later wait sees only a new id.
        awaitCreated(admin);
        // the creator's worker fills createdAppData after it stores LastCreatedBizId
        TestSupport.waitFor(() -> "Rosa's Bakery".equals(extendAdminFragment.createdAppData.getName()));
        // Advances the main looper clock by fifty seconds so the progress display runs to 100%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals("100%", text(fragment(admin, "CreatorFragment"), R.id.percentage));

        // A fresh AdminPreview without create opens the login form; the sign-up there, verified
        // with the texted code, must end in an apps list holding only the app just created.
        AdminPreview next = start(false);
        RegisterFragment form = openSignUp(next, "rosa@bakery.example");
        verify(form, textedCode(form));
        form.getView().findViewById(R.id.btn_save_form).performClick();
        assertEquals("[Rosa's Bakery]", AdminPreviewTest.names(AdminPreviewTest.appsList(next)));
    }

    /** Rotated while its creation fails: the new screen tells the error; the old one's reply and timer do nothing. */
    @Test
    public void aCreationScreenRotatedWhileItsCreationFailsShowsTheError() {
        AdminPreview admin = toSelector("Corner Cafe");
        // an e-mail of another owner without its password: the server refuses the app
        extendAdminFragment.registerUser = "dana@mainstreetpizza.example";
        // The lock is held over the click, a short idle and recreate(), so the refusal can only
        // arrive after the rotation.
        synchronized (PaptapServer.store) {
            click(admin, "SelectorFragment", R.id.btn_save_form);
            idle();
            controller.recreate();
        }
        AdminPreview rotated = controller.get();
        TestSupport.waitFor(() -> "This e-mail belongs to another account".equals(TestSupport.toast()));
        // Fifty seconds of looper time let any timer of the old screen fire; the rotated screen
        // must still allow back and keep CreatorFragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertFalse(rotated.preventBack);
        assertTrue(fragment(rotated, "CreatorFragment").isVisible());
    }

    @Test
    public void theNameStepRotatedAtOnceStillShowsItsPrompt() {
        // start(true) opens the name step; rotating at once and idling half a second must still
        // show the fill-name prompt.
        start(true);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, fragment(controller.get(), "RegisterNameFragment").getView().findViewById(R.id.pleaseFillName).getVisibility());
    }

    @Test
    public void anEmptyNameAndNoCategoryAreRefused() {
        AdminPreview admin = start(true);
        // An empty name gives the all-fields toast, and the category step does not open.
        click(admin, "RegisterNameFragment", R.id.btn_save_form);
        assertEquals(admin.getString(R.string.all_fields_reqwired), TestSupport.toast());
        idle();
        assertNull(fragment(admin, "CategoryFragment"));
        ((EditText) fragment(admin, "RegisterNameFragment").getView().findViewById(R.id.appName)).setText("Pet Corner");
        click(admin, "RegisterNameFragment", R.id.btn_save_form);
        // A typed name opens the category step, waited for until all six categories are listed.
        TestSupport.waitFor(() -> fragment(admin, "CategoryFragment") != null && rows(admin).getChildCount() == 6);
        // Saving with no category gives its own toast.
        click(admin, "CategoryFragment", R.id.btn_save_form);
        assertEquals(admin.getString(R.string.menu_label_165), TestSupport.toast());
        // Tapping the first row and then typing a search must still not open the selector.
        rows(admin).getChildAt(0).performClick();
        ((EditText) fragment(admin, "CategoryFragment").getView().findViewById(R.id.searchCategory)).setText("pet");
        click(admin, "CategoryFragment", R.id.btn_save_form);
        idle();
        assertNull(fragment(admin, "SelectorFragment"));
    }

    @Test
    public void facebookPagesNoneShowsItsMessageOneGoesOnMoreArePicked() throws Exception {
        AdminPreview admin = toSelector("Green Cup");
        // With no pages, the Facebook button only toasts.
        click(admin, "SelectorFragment", R.id.adminGrabFBButton);
        assertEquals(admin.getString(R.string.no_fb_pages), TestSupport.toast());
        // Three pages make the picker list three rows; the second row's button picks page p2, and
        // creation starts with it.
        for (int i = 1; i <= 3; i++) {
            SimpleFacebook.pages.add(new Page("p" + i, "Page " + i, "Cafe"));
        }
        click(admin, "SelectorFragment", R.id.adminGrabFBButton);
        TestSupport.waitFor(() -> fragment(admin, "FacebookFragment") != null);
        LinearLayout pages = (LinearLayout) fragment(admin, "FacebookFragment").getView().findViewById(R.id.containerView);
        assertEquals(3, pages.getChildCount());
        pages.getChildAt(1).findViewById(R.id.gradButton).performClick();
        TestSupport.waitFor(() -> fragment(admin, "CreatorFragment") != null);
        assertEquals("p2", FacebookManager.appObject.data.getString("page_id"));
        awaitCreated(admin);

        // Removing index 2 before index 1 keeps the indexes valid: [p1,p2,p3] becomes [p1,p2],
        // then [p1]; the other order would fail on the two-element list.
        SimpleFacebook.pages.remove(2);
        SimpleFacebook.pages.remove(1);
        AdminPreview one = toSelector("Green Cup 2");
        // With exactly one page, the picker is skipped and creation uses it directly.
        click(one, "SelectorFragment", R.id.adminGrabFBButton);
        TestSupport.waitFor(() -> fragment(one, "CreatorFragment") != null);
        assertNull(fragment(one, "FacebookFragment"));
        assertEquals("p1", FacebookManager.appObject.data.getString("page_id"));
        awaitCreated(one);
    }

    @Test
    public void signUpChecksComeInTheirOrderAndAWrongCodeIsRefused() {
        AdminPreview admin = start(false);
        click(admin, "LoginFragment", R.id.btn_register);
        TestSupport.waitFor(() -> fragment(admin, "RegisterFragment") != null);
        RegisterFragment form = (RegisterFragment) fragment(admin, "RegisterFragment");
        // Each save returns the newest toast and so shows which check failed first: missing
        // fields, then e-mail format, then the check still failing with the two-digit phone, then
        // an unverified phone, and only after verification the password mismatch.
        assertEquals(admin.getString(R.string.all_fields_reqwired), save(form));
        form.fullNameText.setText("Kim Park");
        form.emailText.setText("kim@");
        form.passwordText.setText("secret");
        form.retypePasswordText.setText("secrets");
        form.phoneText.setText("12");
        assertEquals(admin.getString(R.string.wrong_mail_format), save(form));
        form.emailText.setText("kim@salon.example");
        assertEquals(admin.getString(R.string.menu_label_254), save(form));
        form.phoneText.setText("0611223344");
        assertEquals(admin.getString(R.string.validate_phone_number), save(form));
        String code = textedCode(form);
        // The wrong code is whichever of the two six-digit strings differs from the texted one.
        verify(form, code.equals("000000") ? "111111" : "000000");
        assertEquals(admin.getString(R.string.menu_label_420), TestSupport.toast());
        // The status line changes from the failed text to the verified text once the right code is
        // given.
        assertEquals(admin.getString(R.string.menu_label_418), form.txtStatus.getText().toString());
        verify(form, code);
        assertEquals(admin.getString(R.string.menu_label_419), form.txtStatus.getText().toString());
        assertEquals(admin.getString(R.string.pass_not_match), save(form));
    }

    /** An empty code typed before the code came verifies nothing; back closes the code box and keeps the form. */
    @Test
    public void anEmptyCodeTypedBeforeTheCodeCameDoesNotVerifyThePhone() {
        AdminPreview admin = start(false);
        RegisterFragment form = openSignUp(admin, "lee@florist.example");
        // Verify is tapped and an empty code submitted at once, before any texted code is read.
        form.verifyButton.performClick();
        verify(form, "");
        assertFalse(form.phoneIsValidated);
        assertEquals(form.getString(R.string.menu_label_420), TestSupport.toast());
        // Back while the code box is open closes it and leaves the sign-up form in place.
        admin.onBackPressed();
        idle();
        assertFalse(form.credentialsOpen);
        assertTrue(form.isVisible());
    }

    /** Saving the sign-up offline, or when the server can't be reached, closes the spinner and tells why. */
    @Test
    public void signUpWithoutTheServerClosesTheSpinnerAndTells() {
        AdminPreview admin = start(false);
        RegisterFragment form = openSignUp(admin, "lee@florist.example");
        verify(form, textedCode(form));
        ConnectivityManager network = (ConnectivityManager) admin.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back after the offline case.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(admin.getString(R.string.no_internet), save(form));
        assertFalse(admin.pd.isShowing());
        shadowOf(network).setActiveNetworkInfo(online);
        // With paptapUrl pointing at port 1 on localhost, the request cannot connect, so the save
        // must end with the communication error toast and pd closed.
        appHelpers.setSession("paptapUrl", "https://localhost:1", admin);
        form.getView().findViewById(R.id.btn_save_form).performClick();
        TestSupport.waitFor(() -> admin.getString(R.string.comunication_error).equals(TestSupport.toast()));
        assertFalse(admin.pd.isShowing());
    }

    @Test
    public void anExistingOwnerIsSentToLogIn() {
        AdminPreview admin = start(false);
        // The e-mail differs only in letter case from an existing owner's, and it must still be
        // refused as existing.
        RegisterFragment form = openSignUp(admin, "Dana@MainStreetPizza.example");
        verify(form, textedCode(form));
        form.getView().findViewById(R.id.btn_save_form).performClick();
        // ProgressDialog extends AlertDialog, so the wait excludes it to get the user-exists
        // dialog rather than the spinner.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(admin.getString(R.string.user_exist), shadowOf(dialog).getMessage().toString());
        // The positive button goes back to the login form, and no activity is started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> fragment(admin, "LoginFragment").isVisible());
        assertNull(shadowOf(admin).peekNextStartedActivity());
    }

    private static AdminPreview start(boolean create) {
        // Keeps the controller so tests can recreate() the latest AdminPreview; the create extra
        // picks the creation flow over the login form.
        controller = Robolectric.buildActivity(AdminPreview.class,
                new Intent(PaptapApplication.getAppContext(), AdminPreview.class).putExtra("create", create)).setup();
        idle();
        return controller.get();
    }

    private static AdminPreview toSelector(String appName) {
        AdminPreview admin = start(true);
        ((EditText) fragment(admin, "RegisterNameFragment").getView().findViewById(R.id.appName)).setText(appName);
        click(admin, "RegisterNameFragment", R.id.btn_save_form);
        TestSupport.waitFor(() -> fragment(admin, "CategoryFragment") != null && rows(admin).getChildCount() > 0);
        ((EditText) fragment(admin, "CategoryFragment").getView().findViewById(R.id.searchCategory)).setText("CAF");
        assertEquals(1, rows(admin).getChildCount());
        rows(admin).getChildAt(0).performClick();
        click(admin, "CategoryFragment", R.id.btn_save_form);
        TestSupport.waitFor(() -> fragment(admin, "SelectorFragment") != null);
        return admin;
    }

    /** Waits for the app's creation to finish on the server. */
    private static void awaitCreated(AdminPreview admin) {
        // Polls until the creator's work has stored LastCreatedBizId, then empties it so the next
        // creation can be waited for the same way.
        TestSupport.waitFor(() -> !appHelpers.getSession("LastCreatedBizId", admin).isEmpty());
        appHelpers.setSession("LastCreatedBizId", "", admin);
    }

    /** The sign-up form from the log-in screen, filled in. */
    private static RegisterFragment openSignUp(AdminPreview admin, String email) {
        // Opens RegisterFragment from the login form and fills every field, with matching
        // passwords and a ten-digit phone.
        click(admin, "LoginFragment", R.id.btn_register);
        TestSupport.waitFor(() -> fragment(admin, "RegisterFragment") != null);
        RegisterFragment form = (RegisterFragment) fragment(admin, "RegisterFragment");
        form.fullNameText.setText("Rosa Diaz");
        form.emailText.setText(email);
        form.passwordText.setText("flour&2+#");
        form.retypePasswordText.setText("flour&2+#");
        form.phoneText.setText("0612345678");
        return form;
    }

    /** Taps the phone's Verify: the code that the server stand-in then texted to the phone. */
    private static String textedCode(RegisterFragment form) {
        // Counts the texts before tapping Verify, waits for a new one and reads the first new row,
        // keeping only its digits; a text such as Code: 123456 yields 123456.
        final int before = texts().length();
        form.verifyButton.performClick();
        TestSupport.waitFor(() -> texts().length() > before);
        try {
            return texts().getJSONObject(before).getString("text").replaceAll("[^0-9]", "");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONArray texts() {
        // The sms table is read under the store's lock, as every store access in these tests is.
        synchronized (PaptapServer.store) {
            try {
                return PaptapServer.store.table("sms");
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types the code in the code box and taps its Verify; waits for the server's answer. */
    private static void verify(RegisterFragment form, String code) {
        // Toasts are counted first, so that either a verified phone or any new toast ends the
        // wait, for right and wrong codes alike.
        final int toasts = ShadowToast.shownToastCount();
        ((EditText) form.credentials.findViewById(R.id.editPhone)).setText(code);
        form.credentials.findViewById(R.id.verifyButton).performClick();
        TestSupport.waitFor(() -> form.phoneIsValidated || ShadowToast.shownToastCount() > toasts);
    }

    private static String save(RegisterFragment form) {
        // Returns the latest toast, which callers compare with the expected check message.
        form.getView().findViewById(R.id.btn_save_form).performClick();
        return TestSupport.toast();
    }

    private static void idle() {
        // Runs main-looper work that is due within the next 100 ms of clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Fragment fragment(AdminPreview admin, String tag) {
        return admin.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(AdminPreview admin, String tag, int id) {
        // Finds the view by id inside the fragment with the given tag and taps it; fails with a
        // NullPointerException if no fragment has that tag.
        fragment(admin, tag).getView().findViewById(id).performClick();
    }

    private static LinearLayout rows(AdminPreview admin) {
        // Category rows are the children of containerView in CategoryFragment.
        return (LinearLayout) fragment(admin, "CategoryFragment").getView().findViewById(R.id.containerView);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

}
