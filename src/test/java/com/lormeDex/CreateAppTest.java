package com.lormeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.global.FacebookManager;
import com.global.PaptapApplication;
import com.paptap.R;
import com.paptap.TestSupport;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Page;

import devTools.appHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs A3 (an app created from AdminPreview create=true) and A4 (an owner's sign-up) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreateAppTest {

    @Before
    public void startServer() {
        TestSupport.startServer();
        SimpleFacebook.pages.clear();
    }

    @Test
    public void anAppIsCreatedAndListedAtTheNextLogin() {
        AdminPreview admin = toSelector("Rosa's Bakery");
        click(admin, "SelectorFragment", R.id.btn_save_form);
        until(() -> fragment(admin, "CreatorFragment") != null);
        admin.onBackPressed();
        assertTrue(fragment(admin, "CreatorFragment").isVisible());
        until(() -> !appHelpers.getSession("LastCreatedBizId", admin).isEmpty());
        assertEquals("Rosa's Bakery", extendAdminFragment.createdAppData.getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals("100%", text(fragment(admin, "CreatorFragment"), R.id.percentage));

        AdminPreview signUp = signUp("rosa@bakery.example", "0612345678");
        until(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals("[Rosa's Bakery]", names(shadowOf(signUp).peekNextStartedActivity()));
    }

    private static AdminPreview toSelector(String appName) {
        AdminPreview admin = Robolectric.buildActivity(AdminPreview.class,
                new Intent(PaptapApplication.getAppContext(), AdminPreview.class).putExtra("create", true)).setup().get();
        until(() -> fragment(admin, "RegisterNameFragment") != null);
        ((EditText) fragment(admin, "RegisterNameFragment").getView().findViewById(R.id.appName)).setText(appName);
        click(admin, "RegisterNameFragment", R.id.btn_save_form);
        until(() -> fragment(admin, "CategoryFragment") != null && rows(admin).getChildCount() > 0);
        ((EditText) fragment(admin, "CategoryFragment").getView().findViewById(R.id.searchCategory)).setText("CAF");
        assertEquals(1, rows(admin).getChildCount());
        rows(admin).getChildAt(0).performClick();
        click(admin, "CategoryFragment", R.id.btn_save_form);
        until(() -> fragment(admin, "SelectorFragment") != null);
        return admin;
    }

    private static AdminPreview signUp(String email, String phone) {
        AdminPreview admin = Robolectric.buildActivity(AdminPreview.class).setup().get();
        click(admin, "LoginFragment", R.id.btn_register);
        until(() -> fragment(admin, "RegisterFragment") != null);
        RegisterFragment form = (RegisterFragment) fragment(admin, "RegisterFragment");
        form.fullNameText.setText("Rosa Diaz");
        form.emailText.setText(email);
        form.passwordText.setText("flour");
        form.retypePasswordText.setText("flour");
        form.phoneText.setText(phone);
        form.verifyButton.performClick();
        until(() -> !form.validationCode.isEmpty());
        ((EditText) form.credentials.findViewById(R.id.editPhone)).setText(form.validationCode);
        form.credentials.findViewById(R.id.verifyButton).performClick();
        form.getView().findViewById(R.id.btn_save_form).performClick();
        return admin;
    }

    /** Runs the main looper, its clock going on, until the condition holds. */
    private static void until(BooleanSupplier condition) {
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 10000);
    }

    private static Fragment fragment(AdminPreview admin, String tag) {
        return admin.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(AdminPreview admin, String tag, int id) {
        fragment(admin, tag).getView().findViewById(id).performClick();
    }

    private static LinearLayout rows(AdminPreview admin) {
        return (LinearLayout) fragment(admin, "CategoryFragment").getView().findViewById(R.id.containerView);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static String names(Intent apps) {
        ArrayList<String> names = new ArrayList<String>();
        for (PTAppData app : (ArrayList<PTAppData>) apps.getSerializableExtra("apps")) {
            names.add(app.getName());
        }
        return names.toString();
    }
}
