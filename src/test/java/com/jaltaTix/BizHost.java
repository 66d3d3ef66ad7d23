package com.jaltaTix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.paptap.R;
import com.paptap.TestSupport;

import devTools.appHelpers;

import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import billing.PaymentService;
import user.userData;

/** For the tests of the business app's screens: a business opened in its template, and a screen opened in it. */
class BizHost {

    /** The server stand-in, the sessions ShortCut sets, and a device of its own (so a new customer). */
    static void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        BizInfo.BizProperty.set_dataFull(false);
        appHelpers.setSession("paptapUrl", "https://" + context.getString(R.string.paptap_domain), context);
        appHelpers.setSession("themeUrl", "https://" + context.getString(R.string.theme_domain) + "/paptap", context);
        userData.deviceID = "test-" + UUID.randomUUID();
        userData.country = "0";
        PaymentService.setCharger((description, amount) -> false);
    }

    /** The business in its template, once its module buttons show. */
    static <T extends extendLayouts> T open(Class<T> template, String bizId) {
        T host = Robolectric.buildActivity(template, new Intent(RuntimeEnvironment.getApplication(), template).putExtra("biz_id", bizId)).setup().get();
        TestSupport.waitUntil(() -> host.getSupportFragmentManager().getFragments().size() > 0
                && BizInfo.BizProperty.get_dataFull(), 10000);
        return host;
    }

    /** The screen opened by the template, as it opens a module's screen, with these arguments. */
    static Fragment screen(extendLayouts host, String name, Bundle arguments) {
        host.openFragment(name, true, arguments);
        TestSupport.waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag(name) != null
                && host.getSupportFragmentManager().findFragmentByTag(name).getView() != null, 10000);
        return host.getSupportFragmentManager().findFragmentByTag(name);
    }

    /** The purchase popup the screen opened, its pay button tapped; its result goes back to the screen. */
    static int pay(extendLayouts host) {
        Intent started = shadowOf(host).getNextStartedActivity();
        ActionPopUp popup = Robolectric.buildActivity(ActionPopUp.class, started).setup().get();
        popup.findViewById(R.id.btnPay).performClick();
        int result = shadowOf(popup).getResultCode();
        shadowOf(host).receiveResult(started, result, null);
        return result;
    }

    static ViewGroup popupData(extendLayouts host) {
        return (ViewGroup) host.findViewById(R.id.popupData);
    }
}
