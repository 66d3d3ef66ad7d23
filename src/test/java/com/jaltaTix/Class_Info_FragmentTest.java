/*
 * Drives Class_Info_Fragment inside a Layout1 template. BizHost opens the template, and a
 * PTCalendarClass is handed in as "card_data". Each test then reads the date cards the screen adds
 * to datesWrapper. Free dates are booked through the in-activity popup (popupOpen, popupData).
 * Paid dates go into the cart and then through the purchase popup, whose result BizHost.pay sends
 * back to the screen. BizHost.setUp must run before any template is opened.
 */
package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTCalendarClass;
import com.paptap.R;
import com.paptap.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** B3: a class's dates and booking them, from the class card the business's class list hands in. */
@RunWith(RobolectricTestRunner.class)
public class Class_Info_FragmentTest {

    /**
     * Runs before every test, so each test is a new customer with a fresh device id and a charger
     * that declines every payment.
     */
    @Before
    public void setUp() {
        BizHost.setUp();
    }

    /**
     * The price decides the path: 0 books in the popup, and any other price goes through the cart.
     * The places set the count the "left" text shows, e.g. 10 places shows "9 left" on the second
     * date and "8 left" once it is booked.
     */
    private static Bundle card(String id, String name, double price, int places) {
        PTCalendarClass card = new PTCalendarClass();
        card.setRecordID(id);
        card.setClass_name(name);
        card.setClass_duration("0:1:0");
        card.setClass_description("Stretch and breathe.");
        card.setService_price(price);
        card.setClass_total_positions(places);
        Bundle arguments = new Bundle();
        arguments.putSerializable("card_data", card);
        return arguments;
    }

    /** The class's date cards, once they are in. */
    private static ViewGroup dates(extendLayouts host, Bundle card, int count) {
        // BizHost.screen only waits for the fragment's view, and the date cards arrive later, so
        // the count is waited for separately.
        ViewGroup dates = (ViewGroup) BizHost.screen(host, "Class_Info_Fragment", card).getView().findViewById(R.id.datesWrapper);
        TestSupport.waitFor(() -> dates.getChildCount() == count);
        return dates;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void freeDateIsBookedInThePopupAndOnlyOnce() {
        // Business 4 takes payments, unlike business 1 in the last test.
        Layout1 host = BizHost.open(Layout1.class, "4");
        ViewGroup dates = dates(host, card("1", "Morning Yoga", 0, 10), 3);
        View second = dates.getChildAt(1);
        assertEquals("9 left", text(second, R.id.txtPlacesName));

        // Tapping choose on a free date opens the popup with the class name as its title rather
        // than starting an activity.
        second.findViewById(R.id.btn_choose).performClick();
        TestSupport.waitFor(() -> host.popupOpen && BizHost.popupData(host).getChildCount() > 0);
        assertEquals("Morning Yoga", ((TextView) BizHost.popupData(host).findViewById(R.id.txtTitle)).getText().toString());
        BizHost.popupData(host).findViewById(R.id.btnBook).performClick();
        // Booking closes the popup, and the same card's places drop by one, from 9 to 8 left.
        TestSupport.waitFor(() -> !host.popupOpen);
        assertEquals("You are booked!", TestSupport.toast());
        assertEquals("8 left", text(second, R.id.txtPlacesName));

        // A second tap on a date already booked only shows a toast, and no popup opens.
        second.findViewById(R.id.btn_choose).performClick();
        TestSupport.waitFor(() -> "You are already booked for this date.".equals(TestSupport.toast()));
        assertEquals(false, host.popupOpen);
    }

    @Test
    public void placesLeftBadgeAndFullDate() {
        Layout1 host = BizHost.open(Layout1.class, "4");
        ViewGroup dates = dates(host, card("1", "Morning Yoga", 0, 10), 3);
        // Only the first date, with 4 places left, shows the "Only 4 left!" badge, and the second,
        // with 9 left, hides it. A full date hides both the badge and its choose button.
        assertEquals(View.VISIBLE, dates.getChildAt(0).findViewById(R.id.LastLeft).getVisibility());
        assertEquals("Only 4 left!", text(dates.getChildAt(0), R.id.LastLeft));
        assertEquals(View.GONE, dates.getChildAt(1).findViewById(R.id.LastLeft).getVisibility());
        View full = dates.getChildAt(2);
        assertEquals(View.GONE, full.findViewById(R.id.LastLeft).getVisibility());
        assertEquals(View.GONE, full.findViewById(R.id.btn_choose).getVisibility());
        assertEquals("Fully booked", text(full, R.id.txtPlacesName));
    }

    @Test
    public void paidDateGoesThroughTheCartAndIsBookedOnlyWhenPaid() {
        Layout1 host = BizHost.open(Layout1.class, "4");
        View date = dates(host, card("2", "Spin Class", 12, 8), 1).getChildAt(0);
        date.findViewById(R.id.btn_choose).performClick();
        // The cart is read through a new OrderObject on the host each time, so it is the stored
        // cart that is checked, not state kept in this test.
        TestSupport.waitFor(() -> new OrderObject(host).getCart().size() == 1);
        assertEquals(12, new OrderObject(host).getCartTotal(), 0);
        // The charger from setUp declines, the popup ends with result 5, the cart is emptied, and
        // the places stay at 7 left.
        assertEquals(5, BizHost.pay(host));
        assertEquals(0, new OrderObject(host).getCart().size());
        assertEquals("7 left", text(date, R.id.txtPlacesName));

        // With a charger that accepts, the popup ends with result 6 and the places drop from 7 to
        // 6 left, so a seat is taken only once paid.
        billing.PaymentService.setCharger((description, amount) -> true);
        date.findViewById(R.id.btn_choose).performClick();
        TestSupport.waitFor(() -> new OrderObject(host).getCart().size() == 1);
        assertEquals(6, BizHost.pay(host));
        TestSupport.waitFor(() -> text(date, R.id.txtPlacesName).equals("6 left"));
    }

    @Test
    public void paidDateOfABusinessThatTakesNoPaymentsAsksForAMerchant() {
        // Business 1 takes no payments, so a paid date shows an alert instead of starting the
        // purchase popup.
        Layout1 host = BizHost.open(Layout1.class, "1");
        dates(host, card("3", "Dough Workshop", 15, 6), 1).getChildAt(0).findViewById(R.id.btn_choose).performClick();
        assertEquals("This business does not take payments in the app yet.",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());
    }
}
