/*
 * Keeps the local tbl_Customers table in sync with server customer data and drives
 * customer-related calls to the server. The static methods build SQL strings and run them through
 * dbUtils: they read customer rows joined with chat data, write or merge rows from JSON, from the
 * current order or from prebuilt column lists, and parse customer JSON into PTCustomer objects.
 * The instance methods build query URLs from the "paptapUrl" session value and start an apiClass
 * request. Each request is tagged with one of the request-code constants and passes this object as
 * the callback, so replies come back through getJSON, which forwards them to the optional
 * OnTaskComplete listener.
 */
package com.models;

import android.database.Cursor;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.global.PaptapApplication;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

/**
 * Request methods need an instance because this object is the apiClass callback; the database and
 * parsing helpers are static and need no instance or listener.
 */
public class customerManager implements apiClass.OnJsonComplete {
    /**
     * May be null when the no-argument constructor is used; every call to the listener is guarded
     * by a null check, so without a listener the replies and offline notices are dropped.
     */
    private OnTaskComplete listener;
    /**
     * Request codes tag each apiClass call and pick the branch in getJSON; REDEEM_BENEFIT is
     * shared by redeamCoupon and redeamReward, so a listener gets the same code for both.
     */
    private static int GET_CUSTOMER_DATA = 20;
    private static int SET_GROUPS = 21;
    private static int REDEEM_BENEFIT = 22;
    private static int PUNCH_CARD = 23;
    private static final int GET_CUSTOMERS = 15;
    private static int GET_GROUP_CUSTOMERS = 1;
    private static final int SAVE_GROUP_CUSTOMERS = 2;
    private static final int GET_DATE_CUSTOMERS = 3;
    private static final int SAVE_DATE_CUSTOMERS = 4;
    private static final int VALIDATE_PHONE_CODE = 16;

    /**
     * Single callback for all replies: responseCode is the request code, or 0 for offline and
     * failed parsing, and response is a string, a PTCustomerData or null depending on the branch
     * in getJSON.
     */
    public interface OnTaskComplete {
        void getResponse(int responseCode, Object response);
    }

    /**
     * Leaves listener null, which suits callers that only use the static helpers or a
     * fire-and-forget request such as setCustomerHistory.
     */
    public customerManager() { }

    public customerManager(OnTaskComplete listener) {
        this.listener = listener;
    }

    /**
     * Builds the customer list for one business from local tables only, with each customer's
     * latest chat message and unread count attached. Rows with an empty cust_id or the id passed
     * as deviceID are left out. An empty result gives an empty list, never null.
     */
    public static ArrayList<PTCustomer> getCustomersList(String bizID, String deviceID, String module) {
        ArrayList<PTCustomer> customersArray = new ArrayList<>();

        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        // Customers joined with their latest chat message and unread message count
        Cursor dt;
        // The two queries are identical except for ORDER BY: "customers" sorts alphabetically by
        // first name, and any other module sorts by most recent message first, with first name
        // breaking ties.
        if (module.equals("customers")) {
            // Innermost, each customer's max msg_time is taken over all chat rows and then matched
            // to that business's rows. Next, a left join adds the count of rows with msg_new=1,
            // with ifnull turning a missing count into 0. Last, the result is left-joined to
            // customers on id and business. bizID is placed unquoted, so it must be numeric text,
            // while deviceID is quoted.
            dt = db.dbGetRows(String.format("select * from tbl_Customers cust " +
                            "left join ( " +
                            "select custrow.*,ifnull(newmess, 0) newmess from ( " +
                            "select t.* from tbl_Chat t inner join ( " +
                            "select msg_cust_id, max(msg_time) as msg_time from tbl_Chat " +
                            "group by msg_cust_id ) as t2 where t2.msg_cust_id = t.msg_cust_id " +
                            "and t2.msg_time = t.msg_time and t.msg_biz_id=%1$s ) " +
                            "custrow left join (select msg_cust_id, count(msg_new) newmess from tbl_Chat " +
                            "where msg_new=1 and msg_biz_id=%1$s group by msg_cust_id) " +
                            "mescount on mescount.msg_cust_id = custrow.msg_cust_id ) " +
                            "mess on cust.cust_id=mess.msg_cust_id and cust.cust_biz_id=mess.msg_biz_id " +
                            "where cust.cust_biz_id=%1$s and cust.cust_id<>'' and cust.cust_id<>'%2$s' " +
                            "order by cust.cust_first_name",
                    bizID, deviceID));
        } else {
            // Customers with no chat rows get a NULL msg_time; SQLite sorts NULL lowest, so with
            // DESC they come after every customer who has messages, ordered among themselves by
            // first name.
            dt = db.dbGetRows(String.format("select * from tbl_Customers cust " +
                            "left join ( " +
                            "select custrow.*,ifnull(newmess, 0) newmess from ( " +
                            "select t.* from tbl_Chat t inner join ( " +
                            "select msg_cust_id, max(msg_time) as msg_time from tbl_Chat " +
                            "group by msg_cust_id ) as t2 where t2.msg_cust_id = t.msg_cust_id " +
                            "and t2.msg_time = t.msg_time and t.msg_biz_id=%1$s ) " +
                            "custrow left join (select msg_cust_id, count(msg_new) newmess from tbl_Chat " +
                            "where msg_new=1 and msg_biz_id=%1$s group by msg_cust_id) " +
                            "mescount on mescount.msg_cust_id = custrow.msg_cust_id ) " +
                            "mess on cust.cust_id=mess.msg_cust_id and cust.cust_biz_id=mess.msg_biz_id " +
                            "where cust.cust_biz_id=%1$s and cust.cust_id<>'' and cust.cust_id<>'%2$s' " +
                            "order by mess.msg_time desc, cust.cust_first_name",
                    bizID, deviceID));
        }

        // Cursor starts before the first row, so moveToFirst is required before reading, and the
        // do-while then visits each row exactly once.
        if (dt.getCount() > 0) {
            dt.moveToFirst();

            do {
                PTCustomer customerData = new PTCustomer();
                customerData.setCust_id(dt.getString(dt.getColumnIndex("cust_id")));
                customerData.setBiz_id(bizID);

                customerData.setCust_first_name(dt.getString(dt.getColumnIndex("cust_first_name")));
                customerData.setCust_email(dt.getString(dt.getColumnIndex("cust_email")));
                customerData.setCust_phone1(dt.getString(dt.getColumnIndex("cust_phone1")));
                customerData.setCust_phone2(dt.getString(dt.getColumnIndex("cust_phone2")));
                customerData.setCust_address(dt.getString(dt.getColumnIndex("cust_address")));
                customerData.setCust_city(dt.getString(dt.getColumnIndex("cust_city")));
                customerData.setCust_zip(dt.getString(dt.getColumnIndex("cust_zip")));
                customerData.setCust_state(dt.getString(dt.getColumnIndex("cust_state")));
                customerData.setCust_country(dt.getString(dt.getColumnIndex("cust_country")));
                customerData.setCust_gender(dt.getString(dt.getColumnIndex("cust_gender")));
                customerData.setCust_birth_date(dt.getString(dt.getColumnIndex("cust_birth_date")));
                customerData.setCust_wedding_date(dt.getString(dt.getColumnIndex("cust_wedding_date")));
                customerData.setCust_pic(dt.getString(dt.getColumnIndex("cust_pic")));
                customerData.setCust_last_seen(dt.getString(dt.getColumnIndex("cust_last_seen")));

                // Column names come from the joined chat subquery; for a customer without chat
                // rows the left join leaves newmess, msg_text and msg_time as NULL, not 0.
                customerData.setNew_messages(dt.getString(dt.getColumnIndex("newmess")));
                customerData.setLast_message_text(dt.getString(dt.getColumnIndex("msg_text")));
                customerData.setLast_message_date(dt.getString(dt.getColumnIndex("msg_time")));
                // Only the exact text "1" counts as a valid phone; any other stored value becomes
                // false.
                customerData.setValid_phone(dt.getString(dt.getColumnIndex("valid_phone")).equals("1"));

                customersArray.add(customerData);
            } while (dt.moveToNext());
        }
        // The cursor is closed on both the empty and non-empty paths before returning, since the
        // list holds copies of the values.
        dt.close();
        return customersArray;
    }

    /**
     * Writes each JSON customer object as one row, keeping only the known keys and converting them
     * to SQL literals by type. Records are handled one by one, so a bad record is skipped and the
     * earlier inserts stay.
     */
    public static void saveCustomerToDB(JSONArray jArray) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        ArrayList<String> insertFields = new ArrayList<>();
        ArrayList<String> insertVal = new ArrayList<>();

        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONObject oneCustomerJSN = jArray.getJSONObject(i);
                // Fresh lists for each record, so columns from one customer never leak into the
                // next statement.
                insertFields = new ArrayList<>();
                insertVal = new ArrayList<>();

                Iterator<String> iter = oneCustomerJSN.keys();

                // get throws if "cust_need_photo_update" is absent; the catch below then skips the
                // whole record, so only objects carrying this key are stored.
                if (oneCustomerJSN.get("cust_need_photo_update").toString().equals("1")) {
                    myImageLoader imageLoader = new myImageLoader(PaptapApplication.getAppContext());

                    if (!appHelpers.isNullOrEmpty(oneCustomerJSN.get("cust_pic").toString())) {
                        // Small and big cached pictures are named after cust_id and kept under a
                        // customers/<biz id> folder; both are deleted only when the record has a
                        // non-empty cust_pic.
                        String fileName = String.format("user_%s.png", oneCustomerJSN.get("cust_id"));
                        String fileNameBig = String.format("user_big_%s.png", oneCustomerJSN.get("cust_id"));

                        imageLoader.DeleteImage(fileName, String.format("customers/%s", oneCustomerJSN.get("cust_biz_id")));
                        imageLoader.DeleteImage(fileNameBig, String.format("customers/%s", oneCustomerJSN.get("cust_biz_id")));
                    }
                }

                // Columns are appended in JSON key order, and each branch adds to insertFields and
                // insertVal together, so the nth column always matches the nth value. Keys outside
                // the lists below are ignored.
                while (iter.hasNext()) {
                    String key = iter.next();
                    String fValue = oneCustomerJSN.get(key).toString();
                    // Text columns are single-quoted, with embedded quotes doubled: O'Neil becomes
                    // 'O''Neil'.
                    if (key.equals("cust_id") || key.equals("cust_first_name") || key.equals("cust_pic") ||
                            key.equals("cust_email") || key.equals("cust_address") || key.equals("cust_city") ||
                            key.equals("cust_zip") || key.equals("cust_phone1") || key.equals("cust_phone2") ||
                            key.equals("valid_phone") || key.equals("cust_gender")) {
                        insertFields.add(key);
                        insertVal.add(String.format("'%s'", fValue.replace("'", "''")));
                    }

                    // Numeric-looking fields pass through toSqlNumericValue, so "12" stays 12 and
                    // a JSON null becomes SQL null instead of the text 'null'.
                    if (key.equals("cust_biz_id") || key.equals("cust_country") || key.equals("cust_state") || key.equals("new_messages")) {
                        insertFields.add(key);
                        insertVal.add(toSqlNumericValue(fValue));
                    }


                    // Server dates in "yyyy-mm-dd hh:mm:ss" form are rewritten for display;
                    // seconds are dropped. An empty value is stored as ''.
                    if (key.equals("cust_birth_date") || key.equals("cust_wedding_date")) {
                        insertFields.add(key);
                        if (!appHelpers.isNullOrEmpty(fValue)) {
                            String[] allDateParts = fValue.split(" ");
                            String[] dateParts = allDateParts[0].split("-");
                            String[] timeParts = null;
                            if (allDateParts.length > 1) {
                                timeParts = allDateParts[1].split(":");
                            }

                            // Country "1" gives month first: "1990-07-15 08:30:00" becomes
                            // "07/15/1990 08:30". Any other country gives day first: "15/07/1990
                            // 08:30".
                            if (userData.country.equals("1")) {
                                fValue = String.format("%s/%s/%s", dateParts[1], dateParts[2], dateParts[0]);
                            } else {
                                fValue = String.format("%s/%s/%s", dateParts[2], dateParts[1], dateParts[0]);
                            }
                            // Time is appended only when the value had a space-separated time
                            // part, so "1990-07-15" alone becomes "07/15/1990" or "15/07/1990".
                            if (timeParts != null) {
                                fValue = String.format("%s %s:%s", fValue, timeParts[0], timeParts[1]);
                            }
                        }
                        insertVal.add(String.format("'%s'", fValue.replace("'", "''")));
                    }

                    // Last-seen is reformatted by the appHelpers SQL date and time helpers and
                    // joined with a single space.
                    if (key.equals("cust_last_seen")) {
                        insertFields.add(key);
                        if (!appHelpers.isNullOrEmpty(fValue)) {
                            String date = appHelpers.getFormatedDateSQL(fValue);
                            String time = appHelpers.getFormatedTimeSQL(fValue);
                            fValue = String.format("%s %s", date, time);
                        }
                        insertVal.add(String.format("'%s'", fValue.replace("'", "''")));
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                // continue jumps past the insert, so a record that failed anywhere in parsing
                // writes nothing, not even its partial columns.
                continue;
            }
            String SqlFields = appHelpers.listArrayToSQL(insertFields);
            String SqlVal = appHelpers.listArrayToSQL(insertVal);

            // With INSERT OR REPLACE, a clash on a unique key makes SQLite delete the old row
            // first, so columns not listed in this record return to their defaults rather than
            // keeping earlier values.
            String SQLupdateString = String.format("insert or replace into tbl_Customers (%s) values (%s)",
                    SqlFields, SqlVal);
            db.dbExecuteSQL(SQLupdateString);
        }

    }

    /**
     * Turns a raw field into an SQL literal: a null reference or the text "null" becomes null, a
     * plain integer or decimal is left bare, and anything else is quoted with quotes doubled. For
     * example "42" gives 42, "-3.5" gives -3.5, "1e3" gives '1e3' and "" gives ''.
     */
    private static String toSqlNumericValue(String value) {
        if (value == null || value.equals("null")) {
            return "null";
        }
        // The pattern needs digits on both sides of a dot, so ".5" and "5." are quoted as text.
        if (value.matches("-?\\d+(\\.\\d+)?")) {
            return value;
        }
        return String.format("'%s'", value.replace("'", "''"));
    }

    /**
     * True when a row exists for this device's id under the given business. The cursor is closed
     * on both branches.
     */
    public static boolean checkRegisteredCustomer(String bizId){
        String cust_id = userData.getDeviceId();
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        Cursor customerRow = db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'",
                bizId, cust_id));
        if (customerRow.getCount() == 0) {
            customerRow.close();
            return false;
        }
        customerRow.close();
        return true;
    }

    /**
     * Reads one column from the row keyed by business and customer id, returning an empty string
     * when the lookup yields an empty result.
     */
    public static String getCustFirstName(String bizId, String custId){
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String customerName = db.dbGetString(String.format("SELECT cust_first_name FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'",
                bizId, custId));
        if (customerName.isEmpty()) {
            return "";
        }
        return customerName;
    }

    /**
     * Same lookup as getCustFirstName but for the stored picture value.
     */
    public static String getCustPic(String bizId, String custId){
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String customerPic = db.dbGetString(String.format("SELECT cust_pic FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'",
                bizId, custId));
        if (customerPic.isEmpty()) {
            return "";
        }
        return customerPic;
    }

    /**
     * The caller owns the returned cursor and must close it; bizId goes in unquoted and custId
     * quoted, matching the other lookups.
     */
    public static Cursor getCustRow(String bizId, String custId){
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        return db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'",
                bizId, custId));
        }

    /**
     * Merges the current order into an existing customer row of the current business. Shipping
     * fields are always overwritten from OrderObject.OrdertData, while name, email and phone are
     * filled only where the row has none.
     */
    public static void updateCustomerFromOrder(String customerID) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String SQLupdateString = String.format("update tbl_Customers set " +
                        "cust_ship_name='%s'" +
                        ",cust_ship_address1='%s'" +
                        ",cust_ship_address2='%s'" +
                        ",cust_ship_country='%s'" +
                        ",cust_ship_state='%s'" +
                        ",cust_ship_zip='%s'" +
                        ",cust_ship_phone='%s'" +
                        ",cust_ship_city='%s'" +
                        " where cust_id='%s' and cust_biz_id=%s",
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipName()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress1()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress2()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCountry()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipState()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipZip()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipPhone()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCity()),
                customerID,
                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()
        );
        db.dbExecuteSQL(SQLupdateString);
        // The row is read after the shipping update, and each of the three checks below decides
        // whether the order's contact value may fill that field.
        Cursor customerRow = getCustRow(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID);
        // Filling only empty fields means data the customer already has is never replaced by what
        // was typed into an order.
        if (appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_first_name")))) {
            SQLupdateString = String.format("update tbl_Customers set cust_first_name='%s' where cust_id='%s' and cust_biz_id=%s",
                    appHelpers.dbEscapeString(OrderObject.OrdertData.CustName()),
                    customerID,
                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()
            );
            db.dbExecuteSQL(SQLupdateString);
        }

        if (appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_email")))) {
            SQLupdateString = String.format("update tbl_Customers set cust_email='%s' where cust_id='%s' and cust_biz_id=%s",
                    appHelpers.dbEscapeString(OrderObject.OrdertData.CustEmail()),
                    customerID,
                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()
            );
            db.dbExecuteSQL(SQLupdateString);
        }

        if (appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_phone1")))) {
            SQLupdateString = String.format("update tbl_Customers set cust_phone1='%s' where cust_id='%s' and cust_biz_id=%s",
                    appHelpers.dbEscapeString(OrderObject.OrdertData.CustPhone()),
                    customerID,
                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()
            );
            db.dbExecuteSQL(SQLupdateString);
        }
        customerRow.close();
    }

    /**
     * Creates a customer row for the current business from the current order, with cust_send_email
     * set to 1 and both contact and shipping fields filled. It is a plain insert, so unlike
     * saveCustomerToDB it does not replace an existing row.
     */
    public static void addCustomerFromOrder(String customerID) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        String SQLupdateString = String.format("insert into tbl_Customers (" +
                        "cust_id,cust_biz_id,cust_send_email" +
                        ",cust_first_name" +
                        ",cust_email" +
                        ",cust_phone1" +
                        ",cust_ship_name" +
                        ",cust_ship_address1" +
                        ",cust_ship_address2" +
                        ",cust_ship_country" +
                        ",cust_ship_state" +
                        ",cust_ship_zip" +
                        ",cust_ship_phone" +
                        ",cust_ship_city" +
                        ") values ('%s',%s,1" +
                        ",'%s'" +
                        ",'%s'" +
                        ",'%s'" +
                        ",'%s'" +
                        ",'%s'" +
                        ",'%s'" +
                        ",'%s'" +
                        ",'%s'" +
                        ",'%s'" +
                        ",'%s'" +
                        ",'%s'" +
                        ")",
                customerID,
                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                appHelpers.dbEscapeString(OrderObject.OrdertData.CustName()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.CustEmail()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.CustPhone()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipName()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress1()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress2()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCountry()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipState()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipZip()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipPhone()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCity())
        );
        db.dbExecuteSQL(SQLupdateString);
    }

    /**
     * SqlFields and SqlVal are ready comma-separated lists that are appended after cust_id and
     * cust_biz_id. They must have the same length and order, the values must already be quoted,
     * and both must be non-empty or the trailing comma breaks the statement. For example, fields
     * "cust_zip" and values "'12345'" with ids 7 and 3 give insert into tbl_Customers
     * (cust_id,cust_biz_id,cust_zip) values ('7',3,'12345').
     */
    public static void addCustomerFromString(String bizId, String customerID, String SqlFields, String SqlVal) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        String SQLupdateString = String.format("insert into tbl_Customers (" +
                        "cust_id,cust_biz_id,%s" +
                        ") values ('%s',%s,%s" +
                        ")",
                        SqlFields,
                        customerID,
                        bizId,
                        SqlVal
        );
        db.dbExecuteSQL(SQLupdateString);
    }

    /**
     * updateString must be a finished SET list such as cust_zip='12345',cust_state=4; it is used
     * as is, with only the row selection added.
     */
    public static void updateCustomerFromString(String bizId, String customerID, String updateString) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        String SQLupdateString = String.format("update tbl_Customers set %s where cust_id='%s' and cust_biz_id=%s",
                updateString,
                customerID,
                bizId);
        db.dbExecuteSQL(SQLupdateString);
    }

    /**
     * Asks the server for one customer's full record; the reply is parsed into PTCustomerData in
     * getJSON.
     */
    public void getCustomerFromServer(String bizId, String custId) {
        // When online, an exception while building or starting the request is swallowed, so the
        // listener hears nothing. When offline, it gets code 0 with the no-internet text.
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(GET_CUSTOMER_DATA, this, PaptapApplication.getAppContext());
                String apiURL = String.format("%s/api/app_admin.php?action=%s&custid=%s&bizid=%s",
                        appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                        "getCustomer",
                        custId,
                        bizId
                );
                api.execute(apiURL, null);
            } catch (Exception e) {

            }
        } else {
            if (listener != null) {
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Convenience overload that sends an empty qs parameter.
     */
    public void getCustomersFromServer(String bizId, int oneDevice, int isadmin) {
        getCustomersFromServer(bizId, oneDevice, isadmin, "");
    }
    public void getCustomersFromServer(String bizId, int oneDevice, int isadmin, String qs) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(GET_CUSTOMERS, this, PaptapApplication.getAppContext());
                String apiURL = String.format("%s/api/get_customers.php?bizid=%s&oneDevice=%s&isadmin=%s&qs=%s",
                        appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                        bizId,
                        oneDevice,
                        isadmin,
                        qs
                );
                // Unlike the single-customer fetch, bizId is handed to execute as the second
                // argument; the raw reply reaches the listener unparsed under GET_CUSTOMERS.
                api.execute(apiURL, bizId);
            } catch (Exception e) {

            }
        } else {
            if (listener != null) {
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Fetches the customers of one group; the raw JSON reply is passed to the listener with
     * GET_GROUP_CUSTOMERS.
     */
    public void getGroupCustomersFromServer(String bizId, String groupId) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(GET_GROUP_CUSTOMERS, this, PaptapApplication.getAppContext());
                String apiURL = String.format("%s/api/app_admin.php?action=%s&groupid=%s&bizid=%s",
                        appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                        "getGroupCustomers",
                        groupId,
                        bizId
                );
                api.execute(apiURL, null);
            } catch (Exception e) {

            }
        } else {
            if (listener != null) {
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Posts the whole membership state of a group: one entry per customer, whether checked or not,
     * so the server receives both additions and removals.
     */
    public void saveGroupCustomers(String bizId,
                                            String groupId,
                                            ArrayList<PTCustomer> customers) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            JSONArray dataToSave = new JSONArray();
            if (customers.size() > 0) {
                for (int i = 0; i < customers.size(); i++) {
                    PTCustomer customer = customers.get(i);
                    JSONObject oneCustomer = new JSONObject();

                    try {
                        // Each entry pairs cust_number with the boolean membership flag, for
                        // example {"cust_number":"5","checked":true}; an entry that fails to build
                        // is left out and the rest are still sent.
                        oneCustomer.put("cust_number", customer.getCust_number());
                        oneCustomer.put("checked", customer.isGroup_connected());
                        dataToSave.put(oneCustomer);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // An empty list still posts data=[]. The JSON text is put in the body as is, without
            // URL encoding here.
            String postData = String.format("data=%s", dataToSave.toString());
            apiClass api = new apiClass(SAVE_GROUP_CUSTOMERS, this, PaptapApplication.getAppContext());

            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&groupid=%s",
                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                    "saveGroupCustomers",
                    bizId,
                    groupId
            );

            // The third argument carries the form body; the read-only calls pass only two
            // arguments.
            api.execute(apiURL, bizId, postData);
        } else {
            if (listener != null) {
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Mirror of saveGroupCustomers keyed by customer: each group is sent as group_id plus checked.
     * getJSON reports success with SET_GROUPS and a null response, without the server text.
     */
    public void saveCustomerGroups(String bizId,
                                            String custId,
                                            ArrayList<CustomerGroup> groups) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            JSONArray dataToSave = new JSONArray();
            if (groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    CustomerGroup group = groups.get(i);
                    JSONObject oneGroup = new JSONObject();

                    try {
                        oneGroup.put("group_id", group.getId());
                        oneGroup.put("checked", group.isConnected());
                        dataToSave.put(oneGroup);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String postData = String.format("data=%s", dataToSave.toString());
            apiClass api = new apiClass(SET_GROUPS, this, PaptapApplication.getAppContext());

            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&custid=%s",
                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                    "setCustomerGroups",
                    bizId,
                    custId
            );

            api.execute(apiURL, bizId, postData);
        } else {
            if (listener != null) {
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Starts the request without an online check, so no offline notice is ever sent from here; the
     * reply arrives under REDEEM_BENEFIT.
     */
    public void redeamCoupon(String BizId, String couponId, String code, String custDeviceID) {
        apiClass api = new apiClass(REDEEM_BENEFIT, this, PaptapApplication.getAppContext());
        String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&couponId=%s&code=%s&custDeviceId=%s",
                appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                "redeemCoupon",
                BizId,
                couponId,
                code,
                custDeviceID
        );
        api.execute(apiURL, null);
    }

    /**
     * Same as redeamCoupon but sends rewardId and calls the redeemReward action; it shares the
     * REDEEM_BENEFIT code.
     */
    public void redeamReward(String BizId, String benefitId, String code, String custDeviceID) {
        apiClass api = new apiClass(REDEEM_BENEFIT, this, PaptapApplication.getAppContext());
        String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&rewardId=%s&code=%s&custDeviceId=%s",
                appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                "redeemReward",
                BizId,
                benefitId,
                code,
                custDeviceID
        );
        api.execute(apiURL, null);
    }

    /**
     * Sends the card, program and customer ids to the punchLoyalty action; there is no online
     * check, and the raw reply arrives under PUNCH_CARD.
     */
    public void punchLoyalty(String BizId, String custCardId, String programdId, String custID) {
        apiClass api = new apiClass(PUNCH_CARD, this, PaptapApplication.getAppContext());
        String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&cardId=%s&programId=%s&custid=%s",
                appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                "punchLoyalty",
                BizId,
                custCardId,
                programdId,
                custID
        );
        api.execute(apiURL, null);
    }

    /**
     * Converts each array element with getCustomer. An element that is not a JSON object fails the
     * cast and is skipped, while an object with missing fields is still added, partly filled.
     */
    public static ArrayList<PTCustomer> getCustomers(JSONArray customers) {
        ArrayList<PTCustomer> data = new ArrayList<>();

        for (int i = 0; i < customers.length(); i++) {
            try {
                JSONObject customerJson = (JSONObject)customers.get(i);
                PTCustomer customerData = getCustomer(customerJson);
                data.add(customerData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Required keys are read in order with getString, which throws on the first missing key; the
     * catch then returns the object filled up to that point instead of failing. The keys read
     * after the pictures are optional and are guarded by has().
     */
    public static PTCustomer getCustomer(JSONObject customerJson) {
        PTCustomer customerData = new PTCustomer();
        try {
            customerData.setCust_id(customerJson.getString("cust_id"));
            // Unlike getCustomersList, which takes the business id from its argument, the business
            // id here comes from the JSON cust_biz_id.
            customerData.setBiz_id(customerJson.getString("cust_biz_id"));

            customerData.setCust_first_name(customerJson.getString("cust_first_name"));
            customerData.setCust_email(customerJson.getString("cust_email"));
            customerData.setCust_phone1(customerJson.getString("cust_phone1"));
            customerData.setCust_phone2(customerJson.getString("cust_phone2"));
            customerData.setCust_address(customerJson.getString("cust_address"));
            customerData.setCust_city(customerJson.getString("cust_city"));
            customerData.setCust_zip(customerJson.getString("cust_zip"));
            customerData.setCust_state(customerJson.getString("cust_state"));
            customerData.setCust_country(customerJson.getString("cust_country"));
            customerData.setCust_gender(customerJson.getString("cust_gender"));
            customerData.setCust_birth_date(customerJson.getString("cust_birth_date"));
            customerData.setCust_wedding_date(customerJson.getString("cust_wedding_date"));
            customerData.setCust_pic(customerJson.getString("cust_pic"));

            if(customerJson.has("cust_last_seen"))
                customerData.setCust_last_seen(customerJson.getString("cust_last_seen"));

            if(customerJson.has("cust_reg_date"))
                customerData.setCust_reg_date(customerJson.getString("cust_reg_date"));

            if(customerJson.has("new_messages"))
                customerData.setNew_messages(customerJson.getString("new_messages"));

            if(customerJson.has("msg_text"))
                customerData.setLast_message_text(customerJson.getString("msg_text"));

            if(customerJson.has("msg_time"))
                customerData.setLast_message_date(customerJson.getString("msg_time"));

            // Membership is true only for the text "1", so "0", "true" or any other value counts
            // as not connected.
            if(customerJson.has("connected_to_group"))
                customerData.setGroup_connected(customerJson.getString("connected_to_group").equals("1"));

            if(customerJson.has("cust_number"))
                customerData.setCust_number(customerJson.getString("cust_number"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return customerData;
    }

    /**
     * Sends a phone verification code with result_type=json; there is no online check, and the raw
     * reply goes to the listener under VALIDATE_PHONE_CODE.
     */
    public void validate_phone_code(String biz_id, String code) {
        apiClass api = new apiClass(VALIDATE_PHONE_CODE, this, PaptapApplication.getAppContext());
        String apiURL = String.format("%s/api/validate_phone_code.php?bizid=%s&code=%s&result_type=json",
                appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                biz_id,
                code
        );
        api.execute(apiURL, biz_id);
    }

    /**
     * Same pattern as getGroupCustomersFromServer but for the customers of one date, with the
     * reply passed on raw under GET_DATE_CUSTOMERS.
     */
    public void getDateCustomersFromServer(String bizId, String dateId) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(GET_DATE_CUSTOMERS, this, PaptapApplication.getAppContext());
                String apiURL = String.format("%s/api/app_admin.php?action=%s&dateid=%s&bizid=%s",
                        appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                        "getDateCustomers",
                        dateId,
                        bizId
                );
                api.execute(apiURL, null);
            } catch (Exception e) {

            }
        } else {
            if (listener != null) {
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Same payload as saveGroupCustomers, sent to the saveDateCustomers action with the date and
     * class ids in the query string.
     */
    public void saveDateCustomers(String bizId,
                                            String dateId,
                                            ArrayList<PTCustomer> customers,
                                            String classID) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            JSONArray dataToSave = new JSONArray();
            if (customers.size() > 0) {
                for (int i = 0; i < customers.size(); i++) {
                    PTCustomer customer = customers.get(i);
                    JSONObject oneCustomer = new JSONObject();

                    try {
                        oneCustomer.put("cust_number", customer.getCust_number());
                        // The attendance flag is read from the same group_connected field that
                        // getCustomer fills from connected_to_group.
                        oneCustomer.put("checked", customer.isGroup_connected());
                        dataToSave.put(oneCustomer);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String postData = String.format("data=%s", dataToSave.toString());
            apiClass api = new apiClass(SAVE_DATE_CUSTOMERS, this, PaptapApplication.getAppContext());

            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&dateid=%s&classid=%s",
                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                    "saveDateCustomers",
                    bizId,
                    dateId,
                    classID
            );

            api.execute(apiURL, bizId, postData);
        } else {
            if (listener != null) {
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Fire-and-forget status report: when offline nothing happens and the listener is not called.
     */
    public void setCustomerHistory(String bizId, String status) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            try {
                // Request code 0 is used, so if a listener is set, the reply reaches it as code 0,
                // the same code used for offline and parse-failure notices.
                apiClass api = new apiClass(0, this, PaptapApplication.getAppContext());
                String apiURL = String.format("%s/api/user_api.php?action=%s&status=%s&bizid=%s",
                        appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                        "setCustomerHistory",
                        status,
                        bizId
                );
                api.execute(apiURL, null);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Single entry point for every reply. The customer-data request is parsed into PTCustomerData,
     * the group-save request is reduced to a null response, and every other code, including 0,
     * forwards the raw string.
     */
    @Override
    public void getJSON(int requestCode, String json) {
        if (requestCode == GET_CUSTOMER_DATA) {
            PTCustomerData custData = new PTCustomerData();

            try {
                // An empty reply skips parsing, so the listener receives an empty PTCustomerData
                // under GET_CUSTOMER_DATA. A null reply throws here and ends in the catch.
                if (!json.equals("")) {
                    JSONObject jsMain = new JSONObject(json);

                    // All eight sections are required; if any one is missing, the partial object
                    // is discarded and the catch reports failure.
                    custData.setDetails(jsMain.getJSONObject("details"));
                    custData.setHistory(jsMain.getJSONArray("history"));
                    custData.setGroups(jsMain.getJSONArray("groups"));
                    custData.setRewards(jsMain.getJSONArray("rewards"));
                    custData.setCoupons(jsMain.getJSONArray("coupons"));
                    custData.setMeetings(jsMain.getJSONArray("meetings"));
                    custData.setOrders(jsMain.getJSONArray("orders"));
                    custData.setLoyaltyCards(jsMain.getJSONArray("loyalty"));
                }
            }
            catch(Exception e) {
                // Failure is reported as code 0 with an empty string, and the return stops the
                // success callback below from also firing.
                e.printStackTrace();
                if (listener != null) {
                    listener.getResponse(0, "");
                }
                return;
            }

            if (listener != null) {
                // Reached on success and for an empty reply, so the listener must allow sections
                // that were never set.
                listener.getResponse(GET_CUSTOMER_DATA, custData);
            }
        } else if (requestCode == SET_GROUPS) {
            if (listener != null) {
                listener.getResponse(SET_GROUPS, null);
            }
        } else {
           // Forwards the raw JSON under its request code for the list, save, redeem, punch,
           // validate and history requests, leaving parsing to the listener.
           if (listener != null) {
                listener.getResponse(requestCode, json);
            }
        }
    }
}
