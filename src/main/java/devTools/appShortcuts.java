/*
 * Pins home-screen shortcuts that each open one business inside the app, and takes them away
 * again. Pinning and deleting build the shortcut id as "biz_" plus the business id, and both build
 * the launch intent through shortcutIntent, so a later pin or delete finds the shortcut made
 * earlier. The variant with an icon URL downloads the picture on a worker thread, then pins on the
 * main thread, falling back to the resource icon.
 */
package devTools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.util.Log;

import com.paptap.R;

import java.util.Collections;

/**
 * Home-screen shortcuts to a business app: each opens com.global.ShortCut with extra "biz_id".
 */
public class appShortcuts {

    private final Context context;

    public appShortcuts(Context context) {
        // The application context is kept so that this object, and the worker thread started for
        // an icon download, never hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    private Intent shortcutIntent(String bizId) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context, "com.global.ShortCut");
        intent.putExtra("biz_id", bizId);
        return intent;
    }

    private void pin(String name, String bizId, IconCompat icon) {
        // One id per business, for example bizId "42" gives "biz_42", so pinning the same business
        // again reuses its id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "biz_" + bizId)
                .setShortLabel(name)
                .setIcon(icon)
                .setIntent(shortcutIntent(bizId))
                .build();
        // A removed app's shortcut is disabled, and Android pins no disabled id: enable it again first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(ShortcutManager.class).enableShortcuts(Collections.singletonList("biz_" + bizId));
        }
        // With a null callback nothing reports whether the shortcut was placed, and on Android 8
        // and later the launcher asks the user first, so this returns before the pin is done.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    /** A shortcut with the placeholder icon. */
    public void saveShortcut(String name, String bizId) {
        pin(name, bizId, IconCompat.createWithResource(context, R.drawable.shortcut_icon));
    }

    /** A shortcut with the business's icon, fetched off the main thread (the placeholder when it fails). */
    public void saveShortcut(final String name, final String bizId, final String iconUrl) {
        // Bound to the main looper, so the result can be handed back to the UI thread whichever
        // thread calls this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    // The 192 x 192 bounds halve the decode while both sides stay at least that
                    // big: a 1024 x 768 picture is decoded at 256 x 192.
                    bitmap = myImageLoader.decode(apiClass.fetch(iconUrl, null), 192, 192);
                } catch (Exception e) {
                    // Any download or read failure is only logged; bitmap stays null, and the
                    // shortcut is still pinned, with the placeholder icon.
                    Log.w("appShortcuts", iconUrl, e);
                }
                final Bitmap icon = bitmap;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (icon == null) {
                            // Already on the main thread here, so the placeholder overload pins
                            // directly.
                            saveShortcut(name, bizId);
                        } else {
                            pin(name, bizId, IconCompat.createWithBitmap(icon));
                        }
                    }
                });
            }
        }).start();
    }

    /** Disables the pinned shortcut (Android 8+), or asks the launcher to remove it (older). */
    public void deleteShortcut(String name, String bizId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The pinned icon stays on the home screen but is disabled; pin enables the id again
            // before asking to pin it.
            context.getSystemService(ShortcutManager.class).disableShortcuts(Collections.singletonList("biz_" + bizId));
        } else {
            Intent remove = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            // The launcher is asked to match the shortcut by this intent and name, so both must
            // equal the ones it was added with.
            remove.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent(bizId));
            remove.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            context.sendBroadcast(remove);
        }
    }
}
