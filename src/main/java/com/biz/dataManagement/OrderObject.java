package com.biz.dataManagement;

/** The shopping order of the business app. */
public class OrderObject {

    /** The customer and shipping details of the order being placed. */
    public static class OrdertData {
        public static String custName = "";
        public static String custEmail = "";
        public static String custPhone = "";
        public static String shipName = "";
        public static String shipAddress1 = "";
        public static String shipAddress2 = "";
        public static String shipCountry = "";
        public static String shipState = "";
        public static String shipZip = "";
        public static String shipPhone = "";
        public static String shipCity = "";

        public static String CustName() {
            return custName;
        }

        public static String CustEmail() {
            return custEmail;
        }

        public static String CustPhone() {
            return custPhone;
        }

        public static String ShipName() {
            return shipName;
        }

        public static String ShipAddress1() {
            return shipAddress1;
        }

        public static String ShipAddress2() {
            return shipAddress2;
        }

        public static String ShipCountry() {
            return shipCountry;
        }

        public static String ShipState() {
            return shipState;
        }

        public static String ShipZip() {
            return shipZip;
        }

        public static String ShipPhone() {
            return shipPhone;
        }

        public static String ShipCity() {
            return shipCity;
        }
    }
}
