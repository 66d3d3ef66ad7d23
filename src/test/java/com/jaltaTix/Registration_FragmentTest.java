/*
 * Opens Registration_Fragment from a template's "Members club" button and answers the consent
 * dialog when one appears. The form's rows are then filled by label and saved with btn_ok. Results
 * are read in three places: the local customer row for business 4 and the device id, the server's
 * customers and sms rows, and the activity result 123 with the toasts. The fields host and form
 * are set by open and read by every helper, so open must come first. Each later open replaces them
 * with the newest template and form.
 */
package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.models.customerManager;
import com.paptap.R;
import com.paptap.TestSupport;

import devTools.appHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import paptap.server.PaptapServer;
import user.userData;

/** B5: the business's members club form, opened from its module button, saved here and on the server. */
@RunWith(RobolectricTestRunner.class)
public class Registration_FragmentTest {

    private extendLayouts host;
    private Registration_Fragment form;

    @Before
    public void setUp() {
        BizHost.setUp();
    }

    /** The form of business 4, from its "Members club" button; the consent dialog answered. */
    private void open(boolean approve) {
        open(BizHost.open(Layout1.class, "4"), approve);
    }

    private void open(extendLayouts template, boolean approve) {
        host = template;
        // Layout3 nests its buttons one level deeper than the other templates: the first child of
        // the first child of menuLayout3.
        ViewGroup menu = (ViewGroup) host.findViewById(host instanceof Layout3 ? R.id.menuLayout3 : R.id.menuLayout);
        TestSupport.waitFor(() -> menu.getChildCount() > 0);
        ViewGroup buttons = (ViewGroup) (host instanceof Layout3 ? ((ViewGroup) menu.getChildAt(0)).getChildAt(0) : menu.getChildAt(0));
        TestSupport.waitFor(() -> buttons.getChildCount() > 0);
        View club = null;
        // If several buttons match, the last one wins. If none match, club stays null and the
        // click throws.
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (((TextView) buttons.getChildAt(i)).getText().toString().equals("Members club"))
                club = buttons.getChildAt(i);
        // The consent dialog is answered only if a new dialog appeared after the click. A form
        // that opens without one is left as it is.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        club.performClick();
        TestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("Registration_Fragment") != null);
        form = (Registration_Fragment) host.getSupportFragmentManager().findFragmentByTag("Registration_Fragment");
        if (ShadowDialog.getLatestDialog() != before)
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(approve ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** The form's row of the field (by its label). */
    private View row(String label) {
        // Rows are matched on the ViewHolder kept in each row's tag, and a missing label fails
        // with the label in the message.
        ViewGroup rows = (ViewGroup) form.getView().findViewById(R.id.listBtnFields);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((Registration_Fragment.ViewHolder) rows.getChildAt(i).getTag()).textLabel.getText().toString().equals(label))
                return rows.getChildAt(i);
        throw new AssertionError("no row " + label);
    }

    private void type(String label, String text) {
        ((EditText) row(label).findViewById(R.id.textBox)).setText(text);
    }

    private void save() {
        form.getView().findViewById(R.id.btn_ok).performClick();
    }

    /** The required fields filled in, once the form is laid out. */
    private void fillIn(String name) {
        // A selected view on the Country spinner marks the form as laid out and its lists loaded.
        TestSupport.waitFor(() -> ((Spinner) row("Country").findViewById(R.id.spinnerBox)).getSelectedView() != null);
        type("Name", name);
        type("E-mail", "lee@mail.example");
    }

    /** Chooses the spinner entry shown as value. */
    private void choose(String label, String value) {
        Spinner spinner = (Spinner) row(label).findViewById(R.id.spinnerBox);
        // Entries are maps whose "_value" is the shown text. Selection is not animated, and the
        // wait makes sure the spinner shows the chosen text before the test goes on.
        for (int i = 0; i < spinner.getCount(); i++)
            if (((java.util.Map<?, ?>) spinner.getItemAtPosition(i)).get("_value").equals(value))
                spinner.setSelection(i, false);
        TestSupport.waitFor(() -> spinner.getSelectedView() != null
                && ((TextView) spinner.getSelectedView().findViewById(R.id.text1)).getText().toString().equals(value));
    }

    private static String local(String column) {
        // Reads only business 4's row for this device, so later checks on business 3 go through
        // the form itself.
        Cursor row = customerManager.getCustRow("4", userData.deviceID);
        return row.getCount() == 0 ? null : row.getString(row.getColumnIndex(column));
    }

    @Test
    public void newMemberIsSavedHereAndOnTheServer() throws Exception {
        open(true);
        assertEquals("Members club", ((TextView) host.findViewById(R.id.bizName)).getText().toString());
        assertEquals("Join", ((TextView) form.getView().findViewById(R.id.btn_ok)).getText().toString());
        TestSupport.waitFor(() -> ((Spinner) row("Country").findViewById(R.id.spinnerBox)).getSelectedView() != null);
        type("E-mail", "dana@mail.example");
        save();
        // A missing name stops the save with a toast, before anything is stored locally.
        assertEquals("Name is required", TestSupport.toast());
        assertEquals(null, local("cust_id"));

        type("Name", "Dana O'Neil");
        row("Birthday").findViewById(R.id.dateBox).performClick();
        TestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("datepicker") != null);
        // The date is set directly on the listener. Month 2 of 1990, day 7, is stored locally as
        // "07/03/1990" and on the server as "1990-03-07", so the month counts from zero.
        form.onDateSet((DatePickerDialog) host.getSupportFragmentManager().findFragmentByTag("datepicker"), 1990, 2, 7);
        ((RadioGroup) row("Gender").findViewById(R.id.radioGroupBox)).getChildAt(1).performClick();
        // United States is stored as country 1 and Texas as state 6, and the second gender button
        // as gender 1.
        choose("Country", "United States");
        choose("State", "Texas");

        Uri picture = Uri.parse("content://photos/dana.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG is registered for the content URI so the form can read the picked picture. The
        // pencil then starts a document picker, and its result is fed back.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        form.getView().findViewById(R.id.pencil).performClick();
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The form keeps a persisted permission on the picture that is read-only.
        assertFalse(host.getContentResolver().getPersistedUriPermissions().get(0).isWritePermission());

        save();
        assertEquals("Dana O'Neil", local("cust_first_name"));
        assertEquals("07/03/1990", local("cust_birth_date"));
        assertEquals("1", local("cust_gender"));
        assertEquals("1", local("cust_country"));
        assertEquals("6", local("cust_state"));
        assertEquals("user_" + userData.deviceID + ".png", local("cust_pic"));
        // Result 123 is set only after the save reaches the server, so the server row is read only
        // after it.
        TestSupport.waitFor(() -> shadowOf(host).getResultCode() == 123);
        // The server's cust_id is the device id for every business, so the row is picked by its
        // business id as well.
        JSONObject member = PaptapServer.store.rows("customers", "cust_id", userData.deviceID).stream()
                .filter(row -> row.optString("cust_biz_id").equals("4")).findFirst().get();
        assertEquals("1990-03-07", member.getString("cust_birth_date"));
        assertEquals("user_" + userData.deviceID + ".png", member.getString("cust_pic"));

        // Reopening the form for a saved member shows Update, a greeting row and the stored
        // values, and the State spinner is enabled.
        open(host, true);
        assertEquals("Update", ((TextView) form.getView().findViewById(R.id.btn_ok)).getText().toString());
        assertEquals("Hello Dana O'Neil", ((TextView) row("Hello Dana O'Neil").findViewById(R.id.textLabel)).getText().toString());
        assertEquals("Dana O'Neil", ((EditText) row("Name").findViewById(R.id.textBox)).getText().toString());
        assertEquals("07/03/1990", ((TextView) row("Birthday").findViewById(R.id.dateBox)).getText().toString());
        assertTrue(((RadioButton) ((RadioGroup) row("Gender").findViewById(R.id.radioGroupBox)).getChildAt(1)).isChecked());
        assertTrue(((Spinner) row("State").findViewById(R.id.spinnerBox)).isEnabled());
    }

    @Test
    public void emailStateAndConsentRules() {
        // Declining consent closes the form, so it is opened again and approved.
        open(false);
        TestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("Registration_Fragment") == null);
        open(host, true);
        TestSupport.waitFor(() -> ((Spinner) row("Country").findViewById(R.id.spinnerBox)).getSelectedView() != null);
        type("Name", "Lee");
        type("E-mail", "lee@");
        save();
        assertEquals("Please enter a valid e-mail address", TestSupport.toast());
        assertEquals(null, local("cust_id"));

        // State is disabled until a country with states is chosen. United States gives 7 entries,
        // while Canada gives a single disabled entry stored as state 0.
        Spinner state = (Spinner) row("State").findViewById(R.id.spinnerBox);
        assertFalse(state.isEnabled());
        choose("Country", "United States");
        assertTrue(state.isEnabled());
        assertEquals(7, state.getCount());
        choose("Country", "Canada");
        assertFalse(state.isEnabled());
        assertEquals(1, state.getCount());
        type("E-mail", "lee@mail.example");
        save();
        assertEquals("2", local("cust_country"));
        assertEquals("0", local("cust_state"));
        TestSupport.waitFor(() -> shadowOf(host).getResultCode() == 123);
    }

    /** A new member's second save (Join again) updates the row the first one stored. */
    @Test
    public void newMemberSavesTwice() {
        // The second save finds the row the first one stored, so the name is updated rather than a
        // second member added.
        open(true);
        fillIn("Lee");
        save();
        TestSupport.waitFor(() -> shadowOf(host).getResultCode() == 123);
        type("Name", "Lee Ann");
        save();
        assertEquals("Lee Ann", local("cust_first_name"));
        TestSupport.waitFor(() -> !host.pd.isShowing());
    }

    /** An upload that fails on the network is reported as such. */
    @Test
    public void failedUploadShowsTheCommunicationError() {
        open(true);
        fillIn("Lee");
        // Port 1 on the local host makes the upload fail on the network. The result stays
        // cancelled and the communication error is shown.
        appHelpers.setSession("paptapUrl", "https://localhost:1", host);
        save();
        TestSupport.waitFor(() -> host.getString(R.string.comunication_error).equals(TestSupport.toast()));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
    }

    /** Saved here only (isAppetize): the progress dialog still closes. */
    @Test
    public void saveWithoutUploadClosesItsProgress() {
        // With isAppetize set, the save stays local, and the progress dialog is already closed
        // when save returns.
        appHelpers.setSession("isAppetize", "1", RuntimeEnvironment.getApplication());
        open(true);
        fillIn("Lee");
        save();
        assertEquals("Lee", local("cust_first_name"));
        assertFalse(host.pd.isShowing());
    }

    /** B6: the phone check of the form: a code by SMS, a wrong one refused, the right one verifies the member. */
    @Test
    public void phoneIsVerifiedWithTheCodeSentToIt() throws Exception {
        // The network country "us" turns the typed "217 555 0199" into "+12175550199", under which
        // the server keeps the SMS.
        shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        open(true);
        assertEquals("Phone not verified", ((TextView) row("Phone").findViewById(R.id.validText)).getText().toString());
        row("Phone").findViewById(R.id.verifyPhoneButton).performClick();
        // The phone entry is the second child of this view.
        View check = host.findViewById(R.id.phone_edit_text);
        ((EditText) ((ViewGroup) check).getChildAt(1)).setText("217 555 0199");
        host.findViewById(R.id.verifyButton).performClick();
        TestSupport.waitFor(() -> host.findViewById(R.id.stageTwoWrapper).getVisibility() == View.VISIBLE);
        List<JSONObject> sent = PaptapServer.store.rows("sms", "phone", "+12175550199");
        // The code is taken from the newest SMS, with its fixed prefix removed.
        String code = sent.get(sent.size() - 1).getString("text").replace("Your code: ", "");

        ((EditText) host.findViewById(R.id.editPhone)).setText(code.equals("000000") ? "111111" : "000000");
        host.findViewById(R.id.verifyButton).performClick();
        TestSupport.waitFor(() -> "Wrong code".equals(TestSupport.toast()));
        // A wrong code keeps the check panel open.
        assertTrue(host.credentialsOpen);

        ((EditText) host.findViewById(R.id.editPhone)).setText(code);
        host.findViewById(R.id.verifyButton).performClick();
        // The right code closes both the panel and the form, and stores the phone with valid_phone
        // 1 in the local row.
        TestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("Registration_Fragment") == null);
        assertFalse(host.credentialsOpen);
        assertEquals("Phone verified", TestSupport.toast());
        assertEquals("+12175550199", local("cust_phone1"));
        assertEquals("1", local("valid_phone"));

        open(host, true);
        assertEquals("Phone verified", ((TextView) row("Phone").findViewById(R.id.validText)).getText().toString());
        assertEquals("Update", ((TextView) form.getView().findViewById(R.id.btn_ok)).getText().toString());
        // Business 3's form still shows the phone as not verified, so verification is kept per
        // business.
        open(BizHost.open(Layout3.class, "3"), true);
        assertEquals("Phone not verified", ((TextView) row("Phone").findViewById(R.id.validText)).getText().toString());
    }

    /** The member leaves the form before the phone check fails (a server that answers nothing, then closes). */
    @Test
    public void phoneCheckFailingAfterTheFormWasLeft() throws Exception {
        open(true);
        row("Phone").findViewById(R.id.verifyPhoneButton).performClick();
        ((EditText) ((ViewGroup) host.findViewById(R.id.phone_edit_text)).getChildAt(1)).setText("06 12 34 56 78");
        // Collects exceptions from any thread that crashes, and the finally block restores the
        // default handler.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // A socket on a free port that never answers keeps the request pending while the form
            // is left. Closing the socket at the end of the block then makes the request fail
            // after the form is detached.
            try (ServerSocket silent = new ServerSocket(0)) {
                appHelpers.setSession("paptapUrl", "https://localhost:" + silent.getLocalPort(), host);
                host.findViewById(R.id.verifyButton).performClick();
                host.onBackPressed();
                host.onBackPressed();
                TestSupport.waitFor(() -> form.getActivity() == null);
            }
            // Waits for either outcome, a crash or an error recorded by the form. "[]" is an empty
            // list, so no thread crashed.
            TestSupport.waitFor(() -> !crashes.isEmpty() || !form.apiError.isEmpty());
            TestSupport.waitFor(() -> true);
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }
}
