package user;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.global.PaptapApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import devTools.appHelpers;
import devTools.dbUtils;

/**
 * The device user's data, kept in statics: country (from tbl_settings), device id (from the
 * session), last known position (the most accurate fix of the enabled providers) and screen density.
 */
public class userData {

    /** USR_COUNTRY_ID of tbl_settings; "1" writes dates month/day/year, the others day/month/year. */
    public static String country = "";
    public static String deviceID = "";
    public static double latitude;
    public static double longitude;
    public static float screenDensity = Resources.getSystem().getDisplayMetrics().density;

    /** This install's id, made once and kept in the session "deviceID". */
    public static String getDeviceId() {
        if (deviceID == null || deviceID.isEmpty()) {
            Context context = PaptapApplication.getAppContext();
            deviceID = appHelpers.getSession("deviceID", context);
            if (deviceID.isEmpty()) {
                deviceID = UUID.randomUUID().toString();
                appHelpers.setSession("deviceID", deviceID, context);
            }
        }
        return deviceID;
    }

    /** Reloads the statics: after tbl_settings changes, and when a program starts. */
    public static void fillUserData(Context context) {
        getDeviceId();
        country = new dbUtils(context).dbGetString("SELECT USR_COUNTRY_ID FROM tbl_settings");
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                // the most accurate last known fix of the enabled providers
                Location best = null;
                for (String provider : locationManager.getProviders(true)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
                        best = location;
                    }
                }
                if (best != null) {
                    latitude = best.getLatitude();
                    longitude = best.getLongitude();
                }
            } catch (SecurityException e) {
                // the permission was withdrawn meanwhile: the last position stays
            }
        }
    }

    /** The POST body "data=<json>"; withUser adds this device's id as "deviceid". */
    public static String getPostStringJson(JSONObject data, boolean withUser) {
        if (withUser) {
            try {
                data.put("deviceid", getDeviceId());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return String.format("data=%s", data.toString());
    }
}
