package com.paptap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import paptap.server.PaptapServer;

/**
 * The starts: launches an activity as Android would, with the server stand-in, lets it run, saves a
 * screenshot and prints the texts on screen. Not part of the tests; run it by name:
 *   mvn test -Dtest=Start [-Dstart.activity=com.elroZo.MarketHome] [-Dstart.extras=key=value,...] (true/false: boolean)
 *       [-Dstart.steps="step;step..."] [-Dstart.png=target/start.png]
 * A step is what a user does on the screen: an id name, tag or text taps that view (the one on top),
 * "id=value" or "Label=value" types into that field, or the nearest one of its row, and presses enter
 * (or sets a rating, picks a spinner position, sets a seek bar), the value "sms" is the last texted
 * code, a business's name taps its near-me pin, "back" presses back. Activities the program starts
 * are opened, and results go back to their starters. The device is a phone with a location fix.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    private final List<Activity> stack = new ArrayList<Activity>();
    private final List<IntentForResult> started = new ArrayList<IntentForResult>();
    private Toast lastToast;

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        phone();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(System.getProperty("start.activity", "com.elroZo.MarketHome")));
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            if (extra.contains("=")) {
                String value = extra.substring(extra.indexOf('=') + 1);
                if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(extra.substring(0, extra.indexOf('=')), Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(extra.substring(0, extra.indexOf('=')), value);
                }
            }
        }
        open(new IntentForResult(intent, -1, null));
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                step(step.trim());
                settle();
            }
        }
        Activity top = stack.get(stack.size() - 1);
        View screen = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + top.getClass().getName() + ", screenshot " + png);
        printTexts(screen, "  ");
        if (dialog() != null) {
            System.out.println("dialog:");
            printTexts(dialog().getWindow().getDecorView(), "  ");
        }
    }

    /** What a phone has: the location permissions, and a last known fix where the seed's market is. */
    private static void phone() throws JSONException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        JSONObject market = PaptapServer.store.db.getJSONObject("market");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(market.getDouble("lati"));
        here.setLongitude(market.getDouble("long"));
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @SuppressWarnings("unchecked")
    private void open(IntentForResult request) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(request.intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type, request.intent).setup().get());
        started.add(request);
        settle();
    }

    /** Runs the program for a while: its server replies, timers and the activities it starts or ends. */
    private void settle() throws Exception {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null && toast != lastToast) {
                lastToast = toast;
                System.out.println("toast: " + (toast.getView() == null ? ShadowToast.getTextOfLatestToast() : ""));
                printTexts(toast.getView(), "  ");
            }
            Activity top = stack.get(stack.size() - 1);
            IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() == null) {
                System.out.println("asked for " + next.intent);
            } else if (next != null) {
                System.out.println("started " + next.intent.getComponent().getClassName());
                open(next);
            } else if (top.isFinishing() && stack.size() > 1) {
                stack.remove(stack.size() - 1);
                IntentForResult request = started.remove(started.size() - 1);
                Activity parent = stack.get(stack.size() - 1);
                if (request.requestCode >= 0) {
                    shadowOf(parent).callOnActivityResult(request.requestCode, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
            }
        }
    }

    private void step(String step) throws Exception {
        Activity top = stack.get(stack.size() - 1);
        if (step.equals("back")) {
            top.onBackPressed();
            return;
        }
        String name = step.contains("=") ? step.substring(0, step.indexOf('=')) : step;
        View view = find(name);
        if (view == null && !step.contains("=") && tapMarker(top, name)) {
            return;
        }
        if (view == null) {
            throw new IllegalStateException("nothing on screen is called " + name);
        }
        if (!step.contains("=")) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
            return;
        }
        String value = step.substring(step.indexOf('=') + 1);
        if (value.equals("sms")) {
            value = smsCode();
        }
        view = field(view);
        if (view instanceof RatingBar) {
            ((RatingBar) view).setRating(Float.parseFloat(value));
        } else if (view instanceof Spinner) {
            // as a user's pick: the row is laid out and its view goes to the listener (Robolectric's
            // setSelection(int) hands the listener no view)
            ((Spinner) view).setSelection(Integer.parseInt(value), false);
        } else if (view instanceof SeekBar) {
            ((SeekBar) view).setProgress(Integer.parseInt(value));
        } else {
            ((EditText) view).setText(value);
            ((EditText) view).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
    }

    /**
     * The field that a step types into: the view itself, else the nearest that it or its row holds (a
     * label's field, the number box of a phone field), a text box before a spinner, rating or seek bar.
     */
    private static View field(View view) {
        for (View row = view; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            for (final Class<?> type : new Class<?>[]{EditText.class, Spinner.class, AbsSeekBar.class}) {
                List<View> fields = shown(row, type::isInstance, new ArrayList<View>());
                if (!fields.isEmpty()) {
                    return fields.get(0);
                }
            }
        }
        return view;
    }

    /** The code in the last text message that the server stand-in sent (what the phone shows). */
    private static String smsCode() throws JSONException {
        synchronized (PaptapServer.store) {
            JSONArray sent = PaptapServer.store.table("sms");
            if (sent.length() == 0) {
                throw new IllegalStateException("the server sent no text message");
            }
            return sent.getJSONObject(sent.length() - 1).getString("text").replaceAll("[^0-9]", "");
        }
    }

    /** Taps the marker of the business with that name on the map stand-in on screen, as a user taps its pin. */
    private static boolean tapMarker(Activity top, String name) throws JSONException {
        JSONObject biz;
        synchronized (PaptapServer.store) {
            biz = PaptapServer.store.row("businesses", "biz_short_name", name);
        }
        SupportMapFragment mapFragment = top instanceof FragmentActivity ? mapFragment(((FragmentActivity) top).getSupportFragmentManager()) : null;
        if (biz == null || mapFragment == null) {
            return false;
        }
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        for (Marker marker : map[0].getMarkers()) {
            if (marker.getPosition().latitude == biz.getDouble("lati") && marker.getPosition().longitude == biz.getDouble("long")) {
                map[0].clickMarker(marker);
                return true;
            }
        }
        return false;
    }

    private static SupportMapFragment mapFragment(FragmentManager fragments) {
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof SupportMapFragment && fragment.isVisible()) {
                return (SupportMapFragment) fragment;
            }
            SupportMapFragment inner = fragment.isAdded() ? mapFragment(fragment.getChildFragmentManager()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The shown view with this id name, else tag, else text, in the open dialog first; of several, the one on top. */
    private View find(final String name) {
        List<View> roots = new ArrayList<View>();
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        roots.add(stack.get(stack.size() - 1).getWindow().getDecorView());
        final int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.paptap");
        for (View root : roots) {
            List<View> found = shown(root, view -> id != 0 && view.getId() == id, new ArrayList<View>());
            if (found.isEmpty()) {
                found = shown(root, view -> name.equals(view.getTag()), found);
            }
            if (found.isEmpty()) {
                found = shown(root, view -> view instanceof TextView && ((TextView) view).getText().toString().equals(name), found);
            }
            if (!found.isEmpty()) {
                return found.get(found.size() - 1);
            }
        }
        return null;
    }

    /** Adds the shown views of the tree that match to found, in the order they are drawn (the last on top). */
    private static List<View> shown(View view, Predicate<View> match, List<View> found) {
        if (view.isShown()) {
            if (match.test(view)) {
                found.add(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    shown(((ViewGroup) view).getChildAt(i), match, found);
                }
            }
        }
        return found;
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void printTexts(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
