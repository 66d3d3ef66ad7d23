package com.elroZo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paptap.R;
import com.paptap.TestSupport;

import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import paptap.server.PaptapServer;

/** What the market tests share: the market home on the server stand-in, and a user's hands. */
class Market {

    /** The market home once its four replies (market, featured apps, deals, categories) are in. */
    static MarketHome home() {
        TestSupport.startServer();
        final MarketHome home = Robolectric.buildActivity(MarketHome.class).setup().get();
        TestSupport.waitFor(() -> text(home, R.id.simpleTitle).equals("Springfield Market")
                && ((ViewPager) home.findViewById(R.id.featuredPager)).getAdapter() != null
                && ((Gallery) home.findViewById(R.id.dealsGallery)).getAdapter() != null
                && ((LinearLayout) home.findViewById(R.id.categoriesList)).getChildCount() > 0);
        return home;
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the market home: searches for the query and opens the app of that name. */
    static MainApp openApp(String query, String name) {
        MarketHome home = home();
        home.findViewById(R.id.btnSearch).performClick();
        MarketSimple search = next(home, MarketSimple.class);
        settle(600);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(query, true);
        row((RecyclerView) search.findViewById(R.id.appsList), R.id.bizName, name).performClick();
        final MainApp app = next(search, MainApp.class);
        TestSupport.waitFor(() -> !text(app, R.id.descriptionText).isEmpty());
        return app;
    }

    /** The row of the list whose view textId shows the text, once the list shows it. */
    static View row(final RecyclerView list, final int textId, final String text) {
        final View[] found = new View[1];
        TestSupport.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = (TextView) list.getChildAt(i).findViewById(textId);
                if (label != null && label.getText().toString().equals(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Lets the program run for this long: timers, server replies and drawing. */
    static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The data of the server stand-in, to see what the server was told or to set it up. */
    static JSONObject server() {
        return PaptapServer.store.db;
    }
}
