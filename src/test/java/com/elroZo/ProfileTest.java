/*
 * Tests of the profile screen opened from the market home. The first fills every field, picks a
 * birth date through the date picker callback, supplies a picture through a registered content
 * URI, saves, and then checks the activity result, the toast, the session values and the last user
 * row on the server. The second saves with an empty name and a malformed email, and expects both
 * fields marked red while the screen stays open.
 */
package com.elroZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.paptap.R;
import com.paptap.TestSupport;

import devTools.appHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import user.userData;

/** M8: the market profile, from the market home. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileFromTheHomeSavesTheUserOnTheServerAndInTheSession() throws Exception {
        final MarketSimple profile = openProfile();
        assertEquals("Edit profile", Market.text(profile, R.id.simpleTitle));
        type(profile, R.id.nameBox, "Tess");
        type(profile, R.id.emailBox, "tess@mail.example");
        type(profile, R.id.phoneBox, "+12175550199");
        profile.findViewById(R.id.dateBox).performClick();
        Market.settle(100);
        DatePickerDialog picker = (DatePickerDialog) profile.getSupportFragmentManager().findFragmentByTag("datepicker");
        ((Profile_Fragment) profile.getSupportFragmentManager().findFragmentByTag("Profile_Fragment")).onDateSet(picker, 1990, 2, 5);
        assertEquals("05/03/1990", Market.text(profile, R.id.dateBox));
        ((RadioButton) ((RadioGroup) profile.findViewById(R.id.radioGroupBox)).getChildAt(1)).setChecked(true);

        // a picture picked from the documents, which grant reading it alone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.btnEditPic).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 20x20 bitmap is encoded as PNG bytes and served for the content URI, so the screen can
        // decode a real image.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://pictures/1");
        shadowOf(profile.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
        // The result intent carries only the read grant flag, which is why the persisted
        // permission below is read-only.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        TestSupport.waitFor(() -> ((ImageView) profile.findViewById(R.id.imgBox)).getDrawable() != null);
        // The first persisted URI permission is for reading only.
        assertFalse(profile.getContentResolver().getPersistedUriPermissions().get(0).isWritePermission());

        profile.findViewById(R.id.btnUpdateProfile).performClick();
        TestSupport.waitFor(profile::isFinishing);
        // On a successful save the screen finishes with result code 11.
        assertEquals(11, shadowOf(profile).getResultCode());
        assertEquals("Saved", TestSupport.toast());
        // The four session values are joined with "|" so one assertion checks them all.
        assertEquals("Tess|tess@mail.example|2|1990-03-05", appHelpers.getSession("usr_name", profile) + "|" + appHelpers.getSession("usr_email", profile)
                + "|" + appHelpers.getSession("usr_gender", profile) + "|" + appHelpers.getSession("usr_birth_day", profile));
        assertTrue(appHelpers.getSession("usr_image", profile).startsWith("https://localhost:8443/paptap/users/"));
        JSONArray users = Market.server().getJSONArray("users");
        // The newest entry in the server's users array is taken as the one this save wrote.
        JSONObject user = users.getJSONObject(users.length() - 1);
        assertEquals(userData.getDeviceId() + "|Tess|+12175550199", user.getString("deviceid") + "|" + user.getString("usr_name") + "|" + user.getString("usr_mobile_num"));
    }

    @Test
    public void anEmptyNameIsMarkedAndWinsOverABadEmail() {
        MarketSimple profile = openProfile();
        type(profile, R.id.emailBox, "tess@");
        profile.findViewById(R.id.btnUpdateProfile).performClick();
        assertEquals("Please fill in the required fields", TestSupport.toast());
        assertEquals(R.drawable.rounded_red_background, shadowOf(profile.findViewById(R.id.nameBorder).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.rounded_red_background, shadowOf(profile.findViewById(R.id.emailBorder).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, profile.findViewById(R.id.loadingOverLayout).getVisibility());
        assertFalse(profile.isFinishing());
    }

    private static MarketSimple openProfile() {
        MarketHome home = Market.home();
        home.findViewById(R.id.btnProfile).performClick();
        return Market.next(home, MarketSimple.class);
    }

    /**
     * Text is set directly on the EditText, with no key events.
     */
    private static void type(MarketSimple screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
