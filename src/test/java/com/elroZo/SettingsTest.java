/*
 * One test walks the settings screen from the market home through its checks in order: saving
 * needs a country, a country with states then needs a state, and a complete form saves. It then
 * checks the settings table row, the session country and userData.country. The choose helper
 * selects a spinner entry by its value text and settles the UI so the selection's effects show.
 */
package com.elroZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.biz.dataManagement.PTComboElement;
import com.paptap.R;
import com.paptap.TestSupport;

import devTools.appHelpers;
import devTools.dbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import user.userData;

/** M9: the market settings, from the market home. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsAskForACountryAndItsStateThenSave() {
        MarketHome home = Market.home();
        home.findViewById(R.id.btnSettings).performClick();
        MarketSimple settings = Market.next(home, MarketSimple.class);
        assertEquals("Settings", Market.text(settings, R.id.simpleTitle));
        // The distance shown before any change is 50.
        assertEquals("50", Market.text(settings, R.id.distanceText));

        settings.findViewById(R.id.btnUpdateProfile).performClick();
        assertEquals("Please select a country", TestSupport.toast());
        choose(settings, R.id.countrySpinner, "United States");
        // Choosing the United States is expected to show the state picker, which makes the state
        // required.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.stateWrapper).getVisibility());
        settings.findViewById(R.id.btnUpdateProfile).performClick();
        assertEquals("Please select a state", TestSupport.toast());
        // Both failed saves leave the screen open.
        assertFalse(settings.isFinishing());

        choose(settings, R.id.stateSpinner, "California");
        settings.findViewById(R.id.btnMiles).performClick();
        ((SeekBar) settings.findViewById(R.id.distanceBar)).setProgress(30);
        settings.findViewById(R.id.btnUpdateProfile).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("Saved", TestSupport.toast());
        Cursor row = new dbUtils(settings).dbGetRows("SELECT * FROM tbl_settings");
        // With SELECT *, the first four columns are compared as one "|"-joined string. The first
        // matches the session country "1" below, and the last is the bar's 30.
        assertEquals("1|4|1|30", row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2) + "|" + row.getString(3));
        assertEquals("1", appHelpers.getSession("country", settings));
        assertEquals("1", userData.country);
    }

    private static void choose(MarketSimple screen, int spinnerId, String value) {
        Spinner spinner = (Spinner) screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Entries are matched on their value text, and the last matching index is the one
            // selected.
            if (((PTComboElement) spinner.getItemAtPosition(i)).getValue().equals(value)) {
                spinner.setSelection(i);
            }
        }
        // Settling for 100 ms lets the spinner's selection take effect, for example showing the
        // state picker.
        Market.settle(100);
    }
}
