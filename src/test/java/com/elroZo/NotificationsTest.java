/*
 * Tests of the notifications screen opened from the market home: a tap starts the business's app
 * with the push's details as extras, a long press starts nothing, and rows for pushes with no send
 * time show an empty time. The untimed test inserts rows into the shared server store and removes
 * them in a finally block, so other tests see the seeded list unchanged.
 */
package com.elroZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.paptap.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import paptap.server.PaptapServer;

/** M13: the notifications, newest first; a tap opens the business with the push. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * This opens the screen from the home and checks its title before handing it to the test.
     */
    static MarketSimple openNotifications() {
        MarketHome home = Market.home();
        home.findViewById(R.id.btnNotifications).performClick();
        MarketSimple notifications = Market.next(home, MarketSimple.class);
        assertEquals("Notifications", Market.text(notifications, R.id.simpleTitle));
        return notifications;
    }

    @Test
    public void notificationOpensItsBusinessWithThePush() {
        MarketSimple notifications = openNotifications();
        RecyclerView list = (RecyclerView) notifications.findViewById(R.id.notificationsList);
        Market.row(list, R.id.pushTitle, "Open on the holiday");
        // getItemCount counts every row the adapter holds, laid out or not, so this checks the
        // full list of 5 notifications.
        assertEquals(5, list.getAdapter().getItemCount());

        Market.row(list, R.id.pushTitle, "Double stamps all week").performClick();
        // HomeJoinedTest.appOpened supplies the intent that starts the business's app, and the
        // assertions below read its extras.
        Intent app = HomeJoinedTest.appOpened(notifications);
        assertEquals("com.jaltaTix.Layout2", app.getComponent().getClassName());
        assertEquals("2", app.getStringExtra("biz_id"));
        assertEquals("1", app.getStringExtra("frompush"));
        assertEquals("Double stamps all week", app.getStringExtra("mesage"));
        assertEquals("4", app.getStringExtra("push_id"));
        assertEquals("loyalty", app.getStringExtra("push_type"));
        assertEquals("9", app.getStringExtra("external_id"));
        assertEquals("3", app.getStringExtra("mod_id"));
        assertEquals("1", app.getStringExtra("level"));
        assertEquals("Loyalty", app.getStringExtra("fragment_to_open"));
        // A loyalty push carries no "action" extra.
        assertEquals(null, app.getStringExtra("action"));
    }

    /** A long press on a notification, once the finger lifts, opens nothing. */
    @Test
    public void longPressOnANotificationOpensNothing() {
        MarketSimple notifications = openNotifications();
        // Clearing the queue of started activities first means the final check sees only what the
        // long press started.
        shadowOf(notifications).clearNextStartedActivities();
        Market.longPress(Market.row((RecyclerView) notifications.findViewById(R.id.notificationsList), R.id.pushTitle, "Open on the holiday"));
        // Settling for 3600 ms lets any delayed handling of the press run before checking that
        // nothing was started.
        Market.settle(3600);
        assertNull(shadowOf(notifications).getNextStartedActivity());
    }

    /** Notifications sent with no time, shown in rows scrolled back into use, show no time. */
    @Test
    public void notificationWithoutASendTimeShowsNoTime() throws Exception {
        // Six pushes, ids 101 to 106, are sent with an empty push_sent_time. They lengthen the
        // list, so scrolling reuses row views that earlier showed timed pushes.
        for (int id = 101; id <= 106; id++) {
            PaptapServer.store.insert("notifications", new JSONObject().put("push_id", String.valueOf(id)).put("biz_id", "1")
                    .put("push_message", "Untimed " + id).put("push_sent_time", ""));
        }
        try {
            RecyclerView list = (RecyclerView) openNotifications().findViewById(R.id.notificationsList);
            Market.row(list, R.id.pushTitle, "Open on the holiday");
            // Scrolling 10000 px down brings the untimed rows into view in recycled views.
            list.scrollBy(0, 10000);
            Market.row(list, R.id.pushTitle, "Untimed 106");
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (((TextView) row.findViewById(R.id.pushTitle)).getText().toString().startsWith("Untimed")) {
                    // A time left over from a reused row would make this non-empty.
                    assertEquals("", ((TextView) row.findViewById(R.id.pushTime)).getText().toString());
                }
            }
        } finally {
            // This deletes every notification whose send time is empty, the six inserted here
            // included. It runs even when an assertion fails.
            PaptapServer.store.delete("notifications", push -> push.optString("push_sent_time").isEmpty());
        }
    }
}
