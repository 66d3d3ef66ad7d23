/*
 * Tests of the near me screen, reached from the market home after the user grants location.
 * openNearMe seeds two last-known fixes, answers the home's permission request, writes the
 * distance setting straight into tbl_settings, and then waits until the expected number of markers
 * is on the map. The markers helper reads the Amazon map when it exists and otherwise the Google
 * map. Setting the manufacturer to Amazon switches the tests to the Amazon map. One test tears the
 * screen down before the circle is drawn and checks that no circle appears afterwards.
 */
package com.elroZo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.MarketBizObject;
import com.google.android.gms.maps.model.Marker;
import com.paptap.R;
import com.paptap.TestSupport;

import devTools.dbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

/**
 * M12: near me, from the device's most accurate fix in the market's town (the seed's businesses lie 0.1
 * to 7 km from it).
 */
@RunWith(RobolectricTestRunner.class)
public class NearMeTest {

    /** Opens near me with the distance setting, once its markers are on the map. */
    static NearMe_Fragment openNearMe(int distance, String unitType, final int markers) {
        // GPS reports latitude 39.9 with 500 m accuracy, and the network reports 39.7990 with 5 m
        // accuracy. The first test expects the camera at 39.7990, so the more accurate fix wins
        // even though GPS is seeded first.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        fix(locations, LocationManager.GPS_PROVIDER, 39.9, 500);
        fix(locations, LocationManager.NETWORK_PROVIDER, 39.7990, 5);
        // the home asks for the location, which the user grants
        MarketHome home = Market.home();
        // The home is expected to have already asked for location with its own request code.
        assertEquals(MarketHome.PER_PERMISSIONS_ACCESS_LOCATION, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both grant results are 0, which is PackageManager.PERMISSION_GRANTED for each requested
        // permission.
        home.onRequestPermissionsResult(MarketHome.PER_PERMISSIONS_ACCESS_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        // The distance and its unit type go directly into the settings table, so near me reads
        // them. Type "1" with 2 gives a 3200 m circle and type "0" with 3 gives 3000 m, as the
        // tests below show.
        new dbUtils(home).getWritableDatabase().execSQL("UPDATE tbl_settings SET USR_DISTANCE=?, USR_DISTANCE_TYPE=?", new Object[]{distance, unitType});

        home.findViewById(R.id.btnNearMe).performClick();
        MarketSimple screen = Market.next(home, MarketSimple.class);
        assertEquals("Near me", Market.text(screen, R.id.simpleTitle));
        final NearMe_Fragment nearMe = (NearMe_Fragment) screen.getSupportFragmentManager().findFragmentByTag("NearMe_Fragment");
        // Waiting for the exact count means callers get the fragment only once every expected
        // marker is placed.
        TestSupport.waitFor(() -> markers(nearMe) == markers);
        return nearMe;
    }

    /** The provider's last known fix, in the seed's town, as accurate as given (metres). */
    private static void fix(LocationManager locations, String provider, double latitude, float accuracy) {
        Location here = new Location(provider);
        here.setLatitude(latitude);
        // Every fix shares this longitude, so the two providers differ only in latitude and
        // accuracy.
        here.setLongitude(-89.6440);
        here.setAccuracy(accuracy);
        // The provider is enabled as well as given a fix, so the shadow manager reports it as
        // usable.
        shadowOf(locations).setProviderEnabled(provider, true);
        shadowOf(locations).setLastKnownLocation(provider, here);
    }

    static int markers(NearMe_Fragment nearMe) {
        if (nearMe.amMap != null) {
            return nearMe.amMap.getMarkers().size();
        }
        // -1 means no map exists yet, so a wait for any count of 0 or more cannot pass before a
        // map is there.
        return nearMe.googleMap == null ? -1 : nearMe.googleMap.getMarkers().size();
    }

    /** Taps the marker at the business's place and gives the business card's distance. */
    static String card(NearMe_Fragment nearMe, double latitude, String name) {
        for (Marker marker : nearMe.googleMap.getMarkers()) {
            // Exact double equality picks the marker placed at the business's latitude. Every
            // marker with that latitude is clicked.
            if (marker.getPosition().latitude == latitude) {
                nearMe.googleMap.clickMarker(marker);
            }
        }
        assertEquals(View.VISIBLE, nearMe.mainLayout.findViewById(R.id.bizInfo).getVisibility());
        assertEquals(name, Market.text(nearMe.getActivity(), R.id.bizName));
        return Market.text(nearMe.getActivity(), R.id.bizDistance);
    }

    @Test
    public void showsTheBusinessesInRangeAndTheirCard() {
        // 2 miles is 3.2 km: Iron Works Gym, 3.3 km away, stays out.
        NearMe_Fragment nearMe = openNearMe(2, "1", 4);
        Market.settle(2000);
        assertEquals(39.7990, nearMe.googleMap.getCameraPosition().target.latitude, 0);
        // The circle radius is in metres: 2 miles with unit type "1" is expected to give exactly
        // 3200.
        assertEquals(3200, nearMe.googleMap.getCircles().get(0).getRadius(), 0);

        assertEquals("0.28 miles away", card(nearMe, 39.8017, "Main Street Pizza"));
        assertEquals("12 Main St, Springfield", Market.text(nearMe.getActivity(), R.id.bizAddress));
        // While the card is shown, the fab is expected to be gone. In the filter test the fab
        // opens the category list.
        assertEquals(View.GONE, nearMe.getActivity().findViewById(R.id.fab).getVisibility());
        nearMe.mainLayout.findViewById(R.id.buttonInfo).performClick();
        Intent details = shadowOf(nearMe.getActivity()).getNextStartedActivity();
        assertEquals(MainApp.class.getName(), details.getComponent().getClassName());
        // The details screen receives the whole business object as the serializable "app_data"
        // extra.
        assertEquals("1", ((MarketBizObject) details.getSerializableExtra("app_data")).getBiz_id());
    }

    @Test
    public void onAnAmazonDeviceTheAmazonMapShowsThem() {
        // Once the manufacturer reads as Amazon, the fragment is expected to fill amMap, which
        // markers() checks first.
        ShadowBuild.setManufacturer("Amazon");
        NearMe_Fragment nearMe = openNearMe(3, "0", 4);
        Market.settle(2000);
        // Unit type "0" with distance 3 gives a 3000 m radius.
        assertEquals(3000, nearMe.amMap.getCircles().get(0).getRadius(), 0);
        nearMe.amMap.clickMarker(nearMe.amMap.getMarkers().get(0));
        assertEquals(View.VISIBLE, nearMe.mainLayout.findViewById(R.id.bizInfo).getVisibility());
    }

    @Test
    public void leavingTheAmazonMapBeforeItsCircleIsDrawn() {
        ShadowBuild.setManufacturer("Amazon");
        MarketHome home = Market.home();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.findViewById(R.id.btnNearMe).performClick();
        // The screen is built from the started intent rather than through Market.next, so the test
        // keeps the controller and can drive its lifecycle.
        ActivityController<MarketSimple> screen = Robolectric.buildActivity(MarketSimple.class, shadowOf(home).getNextStartedActivity()).setup();
        final NearMe_Fragment nearMe = (NearMe_Fragment) screen.get().getSupportFragmentManager().findFragmentByTag("NearMe_Fragment");
        // the businesses are in, the circle is still to come (the clock stands still)
        TestSupport.waitUntil(() -> nearMe.nearMeArray != null, 15000);
        // The screen is torn down while the circle is still pending.
        screen.pause().stop().destroy();
        Market.settle(2000);
        // After the clock moves on, the destroyed screen's map must hold no circle.
        assertEquals(0, nearMe.amMap.getCircles().size());
    }

    @Test
    public void subCategoryFilterAndItsClearing() {
        final NearMe_Fragment nearMe = openNearMe(3, "0", 4);
        View fab = nearMe.getActivity().findViewById(R.id.fab);
        fab.performClick();
        // Choosing Restaurants is expected to leave 2 of the 4 markers and 2 entries in
        // nearMeArray.
        Market.row((RecyclerView) nearMe.getActivity().findViewById(R.id.listBtnList), R.id.elementTitle, "Restaurants").performClick();
        TestSupport.waitFor(() -> markers(nearMe) == 2 && nearMe.nearMeArray.size() == 2);
        assertEquals(View.VISIBLE, nearMe.mainLayout.findViewById(R.id.labelWrapper).getVisibility());
        assertEquals("Restaurants", Market.text(nearMe.getActivity(), R.id.categoryNameText));

        Market.settle(1000);
        fab.performClick();
        // With a filter active, the popup holds one child and shows the clear button.
        assertEquals(1, ((ViewGroup) nearMe.getActivity().findViewById(R.id.popupData)).getChildCount());
        View clear = nearMe.getActivity().findViewById(R.id.buttonClear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        // Clearing brings back all 4 markers and hides the category label.
        TestSupport.waitFor(() -> markers(nearMe) == 4);
        assertEquals(View.GONE, nearMe.mainLayout.findViewById(R.id.labelWrapper).getVisibility());
    }
}
