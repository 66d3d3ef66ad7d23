package com.elroZo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.paptap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M13: the notifications, newest first; a tap opens the business with the push. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void notificationOpensItsBusinessWithThePush() {
        MarketHome home = Market.home();
        home.findViewById(R.id.btnNotifications).performClick();
        MarketSimple notifications = Market.next(home, MarketSimple.class);
        assertEquals("Notifications", Market.text(notifications, R.id.simpleTitle));
        RecyclerView list = (RecyclerView) notifications.findViewById(R.id.notificationsList);
        Market.row(list, R.id.pushTitle, "Open on the holiday");
        assertEquals(5, list.getAdapter().getItemCount());

        Market.row(list, R.id.pushTitle, "Double stamps all week").performClick();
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
        assertEquals(null, app.getStringExtra("action"));
    }
}
