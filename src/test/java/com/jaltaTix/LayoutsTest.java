/*
 * Opens the template activities Layout1, Layout2 and Layout3 with a business id and the menu view
 * type, and waits for the progress dialog pd to close. The tests check that module buttons take
 * the theme's colours. They check that the menu overlay and the back key work together, that a
 * business of another template is handed on to that template, and that push extras show a message
 * dialog. They also check that an owner of the business sees the button back to the admin.
 */
package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.paptap.R;
import com.paptap.TestSupport;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import paptap.server.PaptapServer;

/** B2: the business templates. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Used both for the intents built here and for the session values the owner test sets.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BizHost.setUp();
    }

    /**
     * Extras come as key and value pairs, e.g. "push_type", "10" becomes one extra. An odd count
     * throws at extras[i + 1].
     */
    private <T extends extendLayouts> T open(Class<T> template, String bizId, String... extras) {
        Intent intent = new Intent(context, template).putExtra("biz_id", bizId).putExtra("modID", "0").putExtra("ms_view_type", "Menu");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        T layout = Robolectric.buildActivity(template, intent).setup().get();
        // Readiness here is the progress dialog closing, not fragments or data being loaded as in
        // BizHost.open.
        TestSupport.waitUntil(() -> !layout.pd.isShowing(), 10000);
        return layout;
    }

    /**
     * Takes the first view found with the text, so calling it alone, as for "Appointments", fails
     * with an exception when no button has that text.
     */
    private static TextView button(View menu, String text) {
        ArrayList<View> found = new ArrayList<>();
        menu.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    /**
     * Both the down and the up event are sent, since an activity handles the back key on its
     * release after tracking the press.
     */
    private static void back(extendLayouts layout) {
        layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void templatesShowTheModulesInTheThemeAndTheirMenusGoBack() {
        Layout3 layout3 = open(Layout3.class, "3");
        View menu3 = layout3.findViewById(R.id.menuLayout3);
        assertEquals("Sharp Cuts Salon", ((TextView) layout3.findViewById(R.id.bizName)).getText().toString());
        TextView club = button(menu3, "Members club");
        assertEquals(Color.parseColor("#E1BEE7"), ((ColorDrawable) club.getBackground()).getColor());
        assertEquals(Color.parseColor("#4A148C"), club.getCurrentTextColor());
        button(menu3, "Appointments");
        // Opening the menu shows the shadow. The first back closes it without finishing, and only
        // the second back finishes the activity.
        layout3.btn_list_click(null);
        assertEquals(View.VISIBLE, layout3.findViewById(R.id.layout3Shadow).getVisibility());
        back(layout3);
        assertEquals(View.GONE, layout3.findViewById(R.id.layout3Shadow).getVisibility());
        assertFalse(layout3.isFinishing());
        back(layout3);
        assertTrue(layout3.isFinishing());

        Layout2 layout2 = open(Layout2.class, "2");
        layout2.btn_list_click(null);
        // Choosing a module in Layout2 shows its name in bizName, and back brings the business
        // name back.
        button(layout2.findViewById(R.id.menuLayout2), "Members club").performClick();
        TestSupport.waitUntil(() -> ((TextView) layout2.findViewById(R.id.bizName)).getText().toString().equals("Members club"), 5000);
        back(layout2);
        TestSupport.waitUntil(() -> ((TextView) layout2.findViewById(R.id.bizName)).getText().toString().equals("Bean There Cafe"), 5000);
        layout2.btn_list_click(null);
        assertEquals(View.VISIBLE, layout2.findViewById(R.id.menuLayout2).getVisibility());
        // Choosing the loyalty card hides the menu and its shadow, and a single back then finishes
        // the activity.
        button(layout2.findViewById(R.id.menuLayout2), "Loyalty card").performClick();
        TestSupport.waitUntil(() -> layout2.findViewById(R.id.menuLayout2).getVisibility() == View.GONE, 5000);
        assertEquals(View.GONE, layout2.findViewById(R.id.layout2Shadow).getVisibility());
        back(layout2);
        assertTrue(layout2.isFinishing());
    }

    @Test
    public void businessOfAnotherTemplateOpensInItsOwn() {
        // Business 3 belongs to Layout3, so Layout1 starts Layout3 with the same biz_id and
        // finishes itself.
        Layout1 layout1 = open(Layout1.class, "3");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Layout3.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("biz_id"));
        assertTrue(layout1.isFinishing());
    }

    @Test
    public void pushContentIsShownUnlessItsTypeIsMinusOneOrTen() {
        Layout1 chat = open(Layout1.class, "1", "frompush", "1", "push_type", "10", "mesage", "Chat");
        // With push_type 10 the latest dialog is still the progress dialog, so no message was
        // shown. A plain type shows the "mesage" extra as it stands.
        assertSame(chat.pd, ShadowAlertDialog.getLatestAlertDialog());
        open(Layout1.class, "1", "frompush", "1", "push_type", "text", "mesage", "Free slots this Saturday");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Free slots this Saturday", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void ownerGetsTheButtonBackToTheAdmin() throws Exception {
        Layout2 other = open(Layout2.class, "2");
        // Business 2 has no owner row, so the admin button stays hidden.
        assertEquals(View.GONE, other.findViewById(R.id.btnBackToAdmin).getVisibility());
        // Links owner 9 to business 4 on the server, and the AdminID session names the same owner.
        PaptapServer.store.insert("owner_apps", new JSONObject().put("owner_id", "9").put("biz_id", "4"));
        appHelpers.setSession("AdminID", "9", context);
        // Cleared as BizHost.setUp does, before a second business is opened in the same test.
        BizInfo.BizProperty.set_dataFull(false);
        Layout1 own = open(Layout1.class, "4");
        assertEquals(View.VISIBLE, own.findViewById(R.id.btnBackToAdmin).getVisibility());
        own.findViewById(R.id.btnBackToAdmin).performClick();
        assertTrue(own.isFinishing());
    }
}
