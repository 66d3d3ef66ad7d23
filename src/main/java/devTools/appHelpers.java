package devTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.global.PaptapApplication;
import com.paptap.R;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import user.userData;

/**
 * Static helpers shared by the market, the business apps and the admin.
 */
public class appHelpers {

    private static final String SESSION_FILE = "paptap_session";
    private static final String ARRAY_SESSION_FILE = "paptap_array_session";

    private static SharedPreferences session(Context context) {
        return context.getSharedPreferences(SESSION_FILE, Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when the key was never set. */
    public static String getSession(String key, Context context) {
        return session(context).getString(key, "");
    }

    public static void setSession(String key, String value, Context context) {
        session(context).edit().putString(key, value).commit();
    }

    /** Stored as its text, so getSession reads "1" back for 1. */
    public static void setSession(String key, int value, Context context) {
        setSession(key, String.valueOf(value), context);
    }

    /** Stored as its JSON text; readers rebuild it with new JSONObject(getSession(...)). */
    public static void setSession(String key, JSONObject value, Context context) {
        setSession(key, value.toString(), context);
    }

    /** The list stored under key, or null when there is none (or it can no longer be read). */
    public static Object getArraySession(String key) {
        String stored = PaptapApplication.getAppContext().getSharedPreferences(ARRAY_SESSION_FILE, Context.MODE_PRIVATE).getString(key, null);
        if (stored == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (Exception e) {
            Log.w("appHelpers", "array session " + key + " unreadable", e);
            return null;
        }
    }

    /** Stores a copy of the list (its items must be Serializable). */
    public static void setArraySession(String key, ArrayList<?> list) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(list);
        } catch (Exception e) {
            throw new IllegalArgumentException("array session " + key + " is not serializable", e);
        }
        PaptapApplication.getAppContext().getSharedPreferences(ARRAY_SESSION_FILE, Context.MODE_PRIVATE).edit()
                .putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A long toast at the bottom of the screen, coloured by type ("error", "ok"/"success", other). */
    public static void mess(Context context, ViewGroup toastRoot, String text, String type) {
        mess(context, toastRoot, text, type, Toast.LENGTH_LONG, false);
    }

    /** centered: the toast shows in the middle of the screen instead of at the bottom. */
    public static void mess(Context context, ViewGroup toastRoot, String text, String type, boolean centered) {
        mess(context, toastRoot, text, type, Toast.LENGTH_LONG, centered);
    }

    /**
     * The toast is R.layout.custom_toast, whose root is custom_toast_layout_id; toastRoot (that id
     * looked up by the caller, often null) only gives it layout parameters. duration is
     * Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG.
     */
    public static void mess(Context context, ViewGroup toastRoot, String text, String type, int duration, boolean centered) {
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, toastRoot, false);
        TextView label = (TextView) layout.findViewById(R.id.toast_text);
        label.setText(text);
        int color;
        if ("error".equals(type)) {
            color = R.color.toast_error;
        } else if ("ok".equals(type) || "success".equals(type)) {
            color = R.color.toast_success;
        } else {
            color = R.color.toast_info;
        }
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(convertDpToPx(8));
        background.setColor(context.getResources().getColor(color));
        layout.setBackground(background);

        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(duration);
        if (centered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setView(layout);
        toast.show();
    }

    /** Paints the image's visible pixels in the colour. */
    public static void changePngColor(ImageView image, int color) {
        image.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** A copy of the bitmap with its visible pixels painted in the colour. */
    public static Bitmap tintImage(Bitmap bitmap, int color) {
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
        return tinted;
    }

    /** The colour ("#RRGGBB" or "#AARRGGBB") with the alpha given in two hex digits, e.g. "33". */
    public static int transColor(String hexColor, String alphaHex) {
        int color = Color.parseColor(hexColor);
        return Color.argb(Integer.parseInt(alphaHex, 16), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** The translucent (80%) form of a theme colour, for body text. */
    public static int transColor(String hexColor) {
        return transColor(hexColor, "CC");
    }

    /** The theme's header colour as an opaque "#RRGGBB" (any alpha dropped). */
    public static String headerColor(String hexColor) {
        return String.format("#%06X", Color.parseColor(hexColor) & 0xFFFFFF);
    }

    public static int convertDpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setBackgroundDrawableToObject(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    private static String dateOrder() {
        return "1".equals(userData.country) ? "MM/dd/yyyy" : "dd/MM/yyyy";
    }

    /** The date of a Unix time in seconds, "/"-separated in the user's country order. */
    public static String getDateFromTimestamp(long seconds) {
        return new SimpleDateFormat(dateOrder(), Locale.ENGLISH).format(new Date(seconds * 1000));
    }

    /** The time (HH:mm) of a Unix time in seconds. */
    public static String getTimeFromTimestamp(long seconds) {
        return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(seconds * 1000));
    }

    private static Date parseSQL(String sqlDateTime) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(sqlDateTime);
    }

    /** "yyyy-MM-dd HH:mm:ss" to the display date in the user's country order; unreadable text is returned as is. */
    public static String getFormatedDateSQL(String sqlDateTime) {
        try {
            return new SimpleDateFormat(dateOrder(), Locale.ENGLISH).format(parseSQL(sqlDateTime));
        } catch (ParseException e) {
            return sqlDateTime;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" to HH:mm; unreadable text gives "". */
    public static String getFormatedTimeSQL(String sqlDateTime) {
        try {
            return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(parseSQL(sqlDateTime));
        } catch (ParseException e) {
            return "";
        }
    }

    /** A display date in the user's country order to the server's "yyyy-MM-dd"; unreadable text gives "". */
    public static String dateViewToServerSQL(String displayDate) {
        try {
            SimpleDateFormat view = new SimpleDateFormat(dateOrder(), Locale.ENGLISH);
            view.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(view.parse(displayDate));
        } catch (ParseException e) {
            return "";
        }
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean checkEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Digits with an optional leading "+" and inner separators; surrounding spaces fail. */
    public static boolean checkPhone(String phone) {
        return phone != null && Patterns.PHONE.matcher(phone).matches();
    }

    /** inputMethodService is the raw getSystemService(INPUT_METHOD_SERVICE) result. */
    public static void closeKeyboard(Object inputMethodService, IBinder windowToken) {
        ((InputMethodManager) inputMethodService).hideSoftInputFromWindow(windowToken, 0);
    }

    /** The degrees a picked photo must turn to stand upright, from its EXIF data; 0 when unknown. */
    public static int getCameraPhotoOrientation(Context context, Uri imageUri) {
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            return uprightDegrees(new ExifInterface(in));
        } catch (Exception e) {
            return 0;
        }
    }

    /** The degrees that the picture of this EXIF data must turn to stand upright. */
    static int uprightDegrees(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Doubles single quotes for a value the caller puts inside '...'; adds no quotes itself. */
    public static String dbEscapeString(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /** The value as it may stand in a URL's query, encoded as UTF-8. */
    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON null read with getString ("null") becomes "". */
    public static String apiNullClear(String value) {
        return value == null || value.equals("null") ? "" : value;
    }

    /** Removes the backslash escapes the server adds (\' \" \\). */
    public static String stripSlashes(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
            }
            result.append(c);
        }
        return result.toString();
    }

    /** The items joined with "," for an SQL field or value list. */
    public static String listArrayToSQL(ArrayList<String> items) {
        return TextUtils.join(",", items);
    }

    /** There is no analytics service here: the event is only logged. */
    public static void analyticsEvent(String action, String label, String category, String type) {
        Log.i("analytics", String.format("%s %s %s %s", action, label, category, type));
    }

    /** The image's URL; a name that already is a full URL is used as it is. */
    public static String returnImageURL(String url, String fileName) {
        if (fileName != null && (fileName.startsWith("http://") || fileName.startsWith("https://"))) {
            return fileName;
        }
        return url;
    }

    /**
     * A message dialog with one button (positiveLabel) that closes it, and a second one when
     * negativeLabel is not empty. action names what asked for it (e.g. "askForMerchant"): nothing
     * more is done for it here.
     */
    public static void installDialog(Context context, boolean cancelable, String message, String positiveLabel, String negativeLabel, String action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (!isNullOrEmpty(negativeLabel)) {
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        Log.i("installDialog", action);
        builder.show();
    }

    /** Whether the business is installed here (a row in tbl_favorites). */
    public static boolean inFavorites(String bizId, Context context) {
        return DatabaseUtils.queryNumEntries(new dbUtils(context).getReadableDatabase(), "tbl_favorites", "biz_id=?", new String[]{bizId}) > 0;
    }

    /** The row of the cursor whose first column equals id (the cursor is moved back to its start); 0 when none. */
    public static int cbPosition(Cursor cursor, String id) {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (id.equals(cursor.getString(0))) {
                    return cursor.getPosition();
                }
            } while (cursor.moveToNext());
        }
        return 0;
    }

    /** Keeps the screen density in userData. */
    public static void setScreenSize(Activity activity) {
        userData.screenDensity = activity.getResources().getDisplayMetrics().density;
    }

    /** Makes sure the image cache folder exists. */
    public static void setDiskCacheDir(Context context) {
        myImageLoader.cacheRoot(context);
    }

    public static boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The search area on a map: a circle of radius metres around the centre, outlined in the colour over a light fill of it. */
    public static void drawCircle(Activity activity, com.google.android.gms.maps.GoogleMap map, com.google.android.gms.maps.model.LatLng centre, double radius, int color) {
        map.addCircle(new com.google.android.gms.maps.model.CircleOptions().center(centre).radius(radius)
                .strokeColor(color).strokeWidth(2).fillColor(color & 0x00FFFFFF | 0x22000000));
    }

    public static void drawCircle(Activity activity, com.amazon.geo.mapsv2.AmazonMap map, com.amazon.geo.mapsv2.model.LatLng centre, double radius, int color) {
        map.addCircle(new com.amazon.geo.mapsv2.model.CircleOptions().center(centre).radius(radius)
                .strokeColor(color).strokeWidth(2).fillColor(color & 0x00FFFFFF | 0x22000000));
    }
}
