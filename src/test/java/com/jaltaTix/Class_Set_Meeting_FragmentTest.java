/*
 * Drives Class_Set_Meeting_Fragment inside a Layout3 template of business 3. It is handed an
 * employee id, a meeting type and a day, and its slots are read from the RecyclerView listBtnList.
 * A booked slot closes the screen, whether it was booked in the popup or paid for through
 * BizHost.pay. Reopening it for the same day then shows one slot fewer, which is how each test
 * checks the booking stuck.
 */
package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.biz.dataManagement.OrderObject;
import com.paptap.R;
import com.paptap.TestSupport;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B4: an employee's free meeting slots and booking one, from what the business's booking screen hands in. */
@RunWith(RobolectricTestRunner.class)
public class Class_Set_Meeting_FragmentTest {

    /**
     * The same tag opens the screen and finds it in the fragment manager, and a null result means
     * the screen has gone back.
     */
    private static final String SCREEN = "Class_Set_Meeting_Fragment";

    @Before
    public void setUp() {
        BizHost.setUp();
    }

    /** The slots shown for the meeting type with employee 3 on the day, once they are in. */
    private static RecyclerView slots(Layout3 host, String meetId, LocalDate day, int count) {
        Bundle arguments = new Bundle();
        arguments.putString("emp_id", "3");
        arguments.putString("meet_id", meetId);
        // LocalDate.toString gives the ISO year-month-day form the screen receives as the chosen
        // date.
        arguments.putString("selected_dates", day.toString());
        RecyclerView list = (RecyclerView) BizHost.screen(host, SCREEN, arguments).getView().findViewById(R.id.listBtnList);
        // The adapter is set only once the slots arrive, so both its presence and its exact count
        // are waited for.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // The list is measured and laid out at 480 by 1600 so that it creates view holders, and
        // findViewHolderForAdapterPosition can return the rows the tests click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void freeSlotIsBookedInThePopupAndTheScreenGoesBack() {
        LocalDate day = LocalDate.now().plusDays(2);
        Layout3 host = BizHost.open(Layout3.class, "3");
        slots(host, "1", day, 6).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.waitFor(() -> host.popupOpen);
        BizHost.popupData(host).findViewById(R.id.btnBook).performClick();
        TestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(SCREEN) == null);
        assertEquals("You are booked!", TestSupport.toast());
        assertEquals(false, host.popupOpen);
        // Reopening the same day shows one slot fewer, 5 instead of 6.
        slots(host, "1", day, 5);
    }

    @Test
    public void paidSlotIsBookedOnceItIsPaid() {
        LocalDate day = LocalDate.now().plusDays(3);
        // The charger accepts only an amount of 45, so the payment succeeds only if the slot's
        // price reaches it unchanged.
        billing.PaymentService.setCharger((description, amount) -> amount == 45);
        Layout3 host = BizHost.open(Layout3.class, "3");
        slots(host, "2", day, 3).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(45, new OrderObject(host).getCartTotal(), 0);
        // Result 6 is the paid result, as in the class dates test, and 3 slots become 2.
        assertEquals(6, BizHost.pay(host));
        TestSupport.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(SCREEN) == null);
        slots(host, "2", day, 2);
    }

    @Test
    public void noSlotsShowNoResults() {
        Layout3 host = BizHost.open(Layout3.class, "3");
        Bundle arguments = new Bundle();
        arguments.putString("emp_id", "3");
        // Meeting type 9 has no slots, so slots() is not used: it would wait for an adapter that
        // is never set.
        arguments.putString("meet_id", "9");
        arguments.putString("selected_dates", LocalDate.now().plusDays(1).toString());
        BizHost.screen(host, SCREEN, arguments);
        TestSupport.waitFor(() -> "No results found".equals(TestSupport.toast()));
        assertNull(((RecyclerView) host.findViewById(R.id.listBtnList)).getAdapter());
    }
}
