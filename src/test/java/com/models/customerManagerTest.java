/*
 * Exercises customerManager against the local database through static calls such as
 * saveCustomerToDB and getCustomersList. It also tests against the server that
 * TestSupport.startServer runs, through an instance whose callback files each reply under its
 * result code. setUp runs first: it starts the server, points the paptapUrl session at the app's
 * domain and gives userData a fresh random device id. Server calls are asynchronous, so each test
 * issues a call and then blocks in reply until that code arrives. Private fields of returned
 * objects are read through reflection.
 */
package com.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTCustomer;
import com.global.PaptapApplication;
import com.paptap.R;
import com.paptap.TestSupport;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import paptap.server.PaptapServer;
import user.userData;

/** B7: customerManager's calls, each through its SQL or its server call (on the server stand-in's data). */
@RunWith(RobolectricTestRunner.class)
public class customerManagerTest {

    private final Context context = PaptapApplication.getAppContext();
    /**
     * Replies keyed by callback code; a second reply under the same code overwrites an unread
     * first one.
     */
    private final HashMap<Integer, Object> replies = new HashMap<>();
    /**
     * The callback only records the reply, so assertions run on the test thread after reply has
     * waited.
     */
    private final customerManager manager = new customerManager(new customerManager.OnTaskComplete() {
        public void getResponse(int code, Object response) {
            replies.put(code, response);
        }
    });

    @Before
    public void setUp() {
        TestSupport.startServer();
        appHelpers.setSession("paptapUrl", "https://" + context.getString(R.string.paptap_domain), context);
        // A random id per run keeps this device's own customer row apart; getCustomersList
        // receives it and leaves that row out.
        userData.deviceID = "test-" + UUID.randomUUID();
        userData.country = "1";
    }

    /** The reply to the call under code, once it came. */
    private Object reply(int code) {
        // Polls for up to 10000 ms; removing the entry makes the next call with the same code wait
        // for its own reply.
        TestSupport.waitUntil(() -> replies.containsKey(code), 10000);
        return replies.remove(code);
    }

    private JSONArray json(int code) throws Exception {
        // For replies that arrive as a JSON array in a String; any other type fails on the cast.
        return new JSONArray((String) reply(code));
    }

    private static String field(Object data, String name) throws Exception {
        // getDeclaredField finds only fields declared in the object's own class, not inherited
        // ones; a null value becomes the string null, which the unknown-customer check relies on.
        java.lang.reflect.Field field = data.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return String.valueOf(field.get(data));
    }

    private static String column(String custId, String column) {
        // Business 9 is fixed; getString straight after the query relies on getCustRow returning
        // the cursor on the matching row.
        Cursor row = customerManager.getCustRow("9", custId);
        return row.getString(row.getColumnIndex(column));
    }

    private static JSONObject customer(String id, String name) throws Exception {
        // A minimal customer of business 9, with the birth date in year-month-day form that
        // getCustomersList turns into 04/12/1990.
        return new JSONObject().put("cust_id", id).put("cust_biz_id", "9").put("cust_first_name", name).put("cust_pic", "")
                .put("cust_need_photo_update", "0").put("valid_phone", "1").put("new_messages", "0")
                .put("cust_birth_date", "1990-04-12").put("cust_country", "1");
    }

    @Test
    public void customersListJoinsTheLatestMessageAndTheUnreadCount() throws Exception {
        // Three customers, the third being this device itself.
        customerManager.saveCustomerToDB(new JSONArray().put(customer("a", "Zoe")).put(customer("b", "Adam"))
                .put(customer(userData.deviceID, "Me")));
        dbUtils db = new dbUtils(context);
        // Chat rows for business 9: a has one message with msg_new 0, and b has two with msg_new
        // 1, See you being the later.
        String insert = "INSERT INTO tbl_Chat (msg_cust_id, msg_biz_id, msg_time, msg_new, msg_text) VALUES (?, 9, ?, ?, ?)";
        db.getWritableDatabase().execSQL(insert, new Object[]{"a", "2024-03-01 10:00", 0, "Thanks"});
        db.getWritableDatabase().execSQL(insert, new Object[]{"b", "2024-02-01 10:00", 1, "Hi"});
        db.getWritableDatabase().execSQL(insert, new Object[]{"b", "2024-02-02 09:00", 1, "See you"});

        // In customers mode the list is ordered by first name, so Adam (b) precedes Zoe (a), and
        // the device's own row is left out, leaving 2.
        ArrayList<PTCustomer> byName = customerManager.getCustomersList("9", userData.deviceID, "customers");
        assertEquals(2, byName.size());
        assertEquals("b", field(byName.get(0), "cust_id"));
        assertEquals("04/12/1990", field(byName.get(0), "cust_birth_date"));
        // In chat mode the customer with the latest message comes first, so a leads; b shows its
        // newer text and a count of 2 from its two new rows.
        ArrayList<PTCustomer> byMessage = customerManager.getCustomersList("9", userData.deviceID, "chat");
        assertEquals("a", field(byMessage.get(0), "cust_id"));
        assertEquals("0", field(byMessage.get(0), "new_messages"));
        assertEquals("See you", field(byMessage.get(1), "last_message_text"));
        assertEquals("2", field(byMessage.get(1), "new_messages"));

        // True for business 9, which has saved customers, false for 8, which has none.
        assertTrue(customerManager.checkRegisteredCustomer("9"));
        assertFalse(customerManager.checkRegisteredCustomer("8"));
        assertEquals("Zoe", customerManager.getCustFirstName("9", "a"));
        // An unknown customer yields an empty name rather than null.
        assertEquals("", customerManager.getCustFirstName("9", "z"));
        // The third argument is an SQL assignment applied to that customer's row.
        customerManager.updateCustomerFromString("9", "a", "cust_pic='user_a.png'");
        assertEquals("user_a.png", customerManager.getCustPic("9", "a"));
    }

    @Test
    public void orderDetailsFillOnlyWhatTheCustomerLacks() {
        // addCustomerFromOrder takes the business id from BizInfo and the details from the static
        // OrderObject.OrdertData, so both must be set before the call.
        BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("9");
        OrderObject.OrdertData.custName = "Kim";
        OrderObject.OrdertData.custEmail = "kim@mail.example";
        OrderObject.OrdertData.custPhone = "555-0100";
        OrderObject.OrdertData.shipCity = "Salem";
        customerManager.addCustomerFromOrder("k");
        assertEquals("Kim", column("k", "cust_first_name"));
        assertEquals("Salem", column("k", "cust_ship_city"));

        // m lacks email and phone, and n lacks a first name.
        customerManager.addCustomerFromString("9", "m", "cust_first_name,cust_email,cust_phone1", "'Max','',''");
        customerManager.addCustomerFromString("9", "n", "cust_first_name,cust_email,cust_phone1", "'','n@mail.example','777'");
        // Only empty columns take the order's values: m keeps Max and gains email and phone, n
        // keeps its email and phone and gains Kim, and shipCity fills n's ship city.
        customerManager.updateCustomerFromOrder("m");
        customerManager.updateCustomerFromOrder("n");
        assertEquals("Max", column("m", "cust_first_name"));
        assertEquals("kim@mail.example", column("m", "cust_email"));
        assertEquals("555-0100", column("m", "cust_phone1"));
        assertEquals("Kim", column("n", "cust_first_name"));
        assertEquals("n@mail.example", column("n", "cust_email"));
        assertEquals("777", column("n", "cust_phone1"));
        assertEquals("Salem", column("n", "cust_ship_city"));
    }

    @Test
    public void customerCardAndGroups() throws Exception {
        // Code 20 carries a card object whose details field holds the customer's JSON and whose
        // meetings field names the booked classes.
        manager.getCustomerFromServer("4", "device-anna");
        Object card = reply(20);
        JSONObject details = new JSONObject(field(card, "details"));
        assertEquals("Anna", details.getString("cust_first_name"));
        assertTrue(field(card, "meetings").contains("Morning Yoga"));
        manager.getCustomerFromServer("4", "nobody");
        // For an unknown customer details is null, read back as the string null.
        assertEquals("null", field(reply(20), "details"));

        // Code 1 returns group 2's customers as a JSON array that getCustomers turns into
        // PTCustomer objects.
        manager.getGroupCustomersFromServer("4", "2");
        ArrayList<PTCustomer> group = customerManager.getCustomers(json(1));
        // Every customer of the business (other tests may have added some), the seed's first.
        assertEquals(PaptapServer.store.rows("customers", "cust_biz_id", "4").size(), group.size());
        // The second customer starts outside the group; saving with the flag set, the server
        // answers ok on code 2, and a fresh read shows the flag kept.
        assertFalse(group.get(1).isGroup_connected());
        group.get(1).setGroup_connected(true);
        manager.saveGroupCustomers("4", "2", group);
        assertEquals("ok", reply(2));
        manager.getGroupCustomersFromServer("4", "2");
        assertTrue(customerManager.getCustomers(json(1)).get(1).isGroup_connected());

        CustomerGroup first = new CustomerGroup();
        first.setId("1");
        first.setConnected(true);
        ArrayList<CustomerGroup> groups = new ArrayList<>();
        groups.add(first);
        manager.saveCustomerGroups("4", "device-ben", groups);
        // saveCustomerGroups answers on code 21 with a null response.
        assertNull(reply(21));
    }

    @Test
    public void couponsRewardsAndLoyaltyPunches() throws Exception {
        // Coupon and reward redemptions both answer on code 22 with code 1 in the reply's JSON;
        // reply removed the first, so the second waits for its own.
        manager.redeamCoupon("3", "3", "4821", "device-anna");
        assertEquals("1", new JSONObject((String) reply(22)).getString("code"));
        manager.redeamReward("4", "1", "7310", "device-ben");
        assertEquals("1", new JSONObject((String) reply(22)).getString("code"));
        manager.punchLoyalty("4", "1", "1", "device-anna");
        // The punch answers on code 23 with the card's punch count.
        assertEquals("2", new JSONObject((String) reply(23)).getString("punches"));
    }

    @Test
    public void classDateCustomers() throws Exception {
        // Code 3 lists the class date's customers, the first not booked and the second booked;
        // flipping both, saving (answered by code 1 on code 4) and reading again shows the server
        // swapped them.
        manager.getDateCustomersFromServer("4", "4");
        ArrayList<PTCustomer> booked = customerManager.getCustomers(json(3));
        assertFalse(booked.get(0).isGroup_connected());
        assertTrue(booked.get(1).isGroup_connected());
        booked.get(0).setGroup_connected(true);
        booked.get(1).setGroup_connected(false);
        manager.saveDateCustomers("4", "4", booked, "2");
        assertEquals("1", new JSONObject((String) reply(4)).getString("code"));
        manager.getDateCustomersFromServer("4", "4");
        booked = customerManager.getCustomers(json(3));
        assertTrue(booked.get(0).isGroup_connected());
        assertFalse(booked.get(1).isGroup_connected());
    }

    @Test
    public void customersOfTheBusinessFromTheServer() throws Exception {
        // With the ANN filter the reply's first row holds exactly one customer, device-anna.
        manager.getCustomersFromServer("4", 0, 1, "ANN");
        JSONArray found = new JSONObject((String) reply(15)).getJSONArray("rows").getJSONObject(0).getJSONArray("customer_data");
        assertEquals(1, found.length());
        assertEquals("device-anna", found.getJSONObject(0).getString("cust_id"));
        // Without the filter and with these arguments the reply on code 15 is the string 0.
        manager.getCustomersFromServer("4", 1, 0);
        assertEquals("0", reply(15));

        // With no active network the manager answers on code 0 with a message instead of a server
        // reply.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.getCustomersFromServer("4", 1, 0);
        assertEquals("No internet connection", reply(0));
    }
}
