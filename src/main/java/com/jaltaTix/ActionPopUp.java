/*
 * Fills a popup from its launching intent. When Layout is "purchase", it lists the cart, shows the
 * total and wires pay and cancel. Every exit goes through close, which sets the result and then
 * finishes, so the opener receives 5 or 6.
 */
package com.jaltaTix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTMeetingObject;
import com.paptap.R;

import billing.PaymentService;
import devTools.appHelpers;

/**
 * The business app's action popup, over the screen that opened it: its title is the extra "Label",
 * its content the extra "Layout". "purchase" is the checkout of the cart (OrderObject): paying it
 * ends with result 6 (paid), a payment not made, a cancel or back with result 5 (the cart is
 * emptied by the opener).
 */
public class ActionPopUp extends AppCompatActivity {

    static final int RESULT_NOT_PAID = 5;
    static final int RESULT_PAID = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch without extras reads as an empty bundle, so the label falls back to "" and no
        // layout is chosen.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        setContentView(R.layout.action_popup);
        ((TextView) findViewById(R.id.txtLabel)).setText(extras.getString("Label", ""));
        // Calling equals on the constant handles a missing Layout, and any other value shows only
        // the label.
        if ("purchase".equals(extras.getString("Layout"))) {
            fillPurchase();
        }
    }

    private void fillPurchase() {
        // One cart read supplies the rows, the total and the amount charged. It is final so the
        // click listener can use it.
        final OrderObject order = new OrderObject(this);
        LinearLayout items = (LinearLayout) findViewById(R.id.cartItems);
        for (PTMeetingObject item : order.getCart()) {
            TextView row = new TextView(this);
            row.setPadding(0, appHelpers.convertDpToPx(4), 0, appHelpers.convertDpToPx(4));
            // Each row reads like "type, date time - 12.50": %.2f prints a price of 12.5 as 12.50.
            // The start timestamp must be a numeric string for Long.valueOf.
            row.setText(String.format("%s, %s %s - %.2f", item.getMeetingTypeName(),
                    appHelpers.getDateFromTimestamp(Long.valueOf(item.getStartTimeStamp())),
                    appHelpers.getTimeFromTimestamp(Long.valueOf(item.getStartTimeStamp())), item.getPrice()));
            items.addView(row);
        }
        ((TextView) findViewById(R.id.txtTotal)).setText(getString(R.string.purchase_total, order.getCartTotal()));
        findViewById(R.id.btnPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // charge answers synchronously. True closes as paid, and false shows the declined
                // message and then closes as not paid.
                if (PaymentService.charge(getString(R.string.menu_label_240), order.getCartTotal())) {
                    close(RESULT_PAID);
                } else {
                    appHelpers.mess(ActionPopUp.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                            getString(R.string.purchase_declined), "error");
                    close(RESULT_NOT_PAID);
                }
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(RESULT_NOT_PAID);
            }
        });
    }

    private void close(int result) {
        // The result must be set before finish for the opener to receive it.
        setResult(result);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the activity never finishes with the default canceled result
        // and the opener still gets RESULT_NOT_PAID.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close(RESULT_NOT_PAID);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
