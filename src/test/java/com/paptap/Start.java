package com.paptap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

/**
 * The starts: launches an activity as Android would, with the server stand-in, lets it run, saves a
 * screenshot and prints the texts on screen. Not part of the tests; run it by name:
 *   mvn test -Dtest=Start [-Dstart.activity=com.elroZo.MarketHome] [-Dstart.extras=key=value,...] (true/false: boolean)
 *       [-Dstart.steps="step;step..."] [-Dstart.png=target/start.png]
 * A step is what a user does on the screen: an id name, tag or text taps that view, "id=value" types
 * into a field and presses enter (or sets a rating, spinner position or seek bar), "back" presses
 * back. Activities the program starts are opened, and results go back to their starters.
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

    private void step(String step) {
        Activity top = stack.get(stack.size() - 1);
        if (step.equals("back")) {
            top.onBackPressed();
            return;
        }
        String name = step.contains("=") ? step.substring(0, step.indexOf('=')) : step;
        View view = find(name);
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
        if (view instanceof RatingBar) {
            ((RatingBar) view).setRating(Float.parseFloat(value));
        } else if (view instanceof Spinner) {
            ((Spinner) view).setSelection(Integer.parseInt(value));
        } else if (view instanceof SeekBar) {
            ((SeekBar) view).setProgress(Integer.parseInt(value));
        } else {
            ((EditText) view).setText(value);
            ((EditText) view).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
    }

    /** The shown view with this id name, tag or text, in the open dialog first. */
    private View find(String name) {
        List<View> roots = new ArrayList<View>();
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        roots.add(stack.get(stack.size() - 1).getWindow().getDecorView());
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.paptap");
        for (View root : roots) {
            View found = id != 0 ? root.findViewById(id) : null;
            if (found == null || !found.isShown()) {
                found = root.findViewWithTag(name);
            }
            if (found == null || !found.isShown()) {
                found = withText(root, name);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
