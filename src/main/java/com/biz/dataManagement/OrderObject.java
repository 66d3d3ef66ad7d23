package com.biz.dataManagement;

import android.content.Context;

import devTools.appHelpers;

import java.util.ArrayList;

/**
 * The shopping order of the business app: its cart (kept in the array session "cart", so the
 * purchase popup and the cart badge see it) and the product being put in it.
 */
public class OrderObject {

    private static final String CART = "cart";
    private PTMeetingObject product;

    public OrderObject(Context context) {
    }

    /** The product to put in the cart next: a meeting (or a class date) at its price. */
    public void fillProductMeeting(PTMeetingObject meeting) {
        product = meeting;
    }

    public void addToCart() {
        ArrayList<PTMeetingObject> cart = getCart();
        cart.add(product);
        appHelpers.setArraySession(CART, cart);
    }

    public void clearCart() {
        appHelpers.setArraySession(CART, new ArrayList<PTMeetingObject>());
    }

    @SuppressWarnings("unchecked")
    public ArrayList<PTMeetingObject> getCart() {
        Object cart = appHelpers.getArraySession(CART);
        return cart == null ? new ArrayList<PTMeetingObject>() : (ArrayList<PTMeetingObject>) cart;
    }

    public double getCartTotal() {
        double total = 0;
        for (PTMeetingObject item : getCart()) {
            total += item.getPrice();
        }
        return total;
    }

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
