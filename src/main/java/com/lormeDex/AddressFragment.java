/*
 * Shows the business-address form inside the admin host activity and loads it through the
 * inherited fillForm, using the "address" form key and the "setAddress" action. If fine or coarse
 * location permission is missing, it asks for both. Scrolling toggles a shade: it is hidden at the
 * very top and shown anywhere else. When the server accepts the address form, the shared map data
 * is refreshed. On detach, the host's label is hidden again and its option menu is restored.
 */
package com.lormeDex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.ScrollViewListener;
import com.models.appManager;
import com.paptap.R;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class AddressFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {
    BizGridAdapter adapter;
    static int SINGLE_APP_RESULT = 3;
    TextView txtCouponNumber;
    TextView txtInstallNumber;
    TextView txtPushNumber;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout goes into the inherited view field before the base onCreateView runs, and the
        // later lookups such as mainScroll go through that field.
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        appManager.savedInstanceState =savedInstanceState;
        ((MyApp)getActivity()).setInnerFragmetUI(false,true);
        ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.business_address_line ));
        ((MyApp)getActivity()).hideOptionMenu();
        setSpaceHeight();
        ScrollViewExt mainScroll = (ScrollViewExt)view.findViewById(R.id.mainScroll);
        mainScroll.setScrollViewListener(this);
        // If either permission is missing, both are requested. The answer comes back under the
        // host's PER_PERMISSIONS_ACCESS_LOCATION code, and fillForm below runs without waiting for
        // it.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MyApp.PER_PERMISSIONS_ACCESS_LOCATION);
        }

        fillForm("address","setAddress",true);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).showOptionMenu();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x,y,oldx, oldy));
        // y is the vertical scroll offset. Only exactly 0 hides the shade, so a scroll of even 1
        // pixel shows it again.
        if(y == 0){
            hideShade();
        }else{
            displayShade();
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // The base class sees the reply first. workingOnForm then decides which form the reply
        // belongs to, and only "address" acts on it. A body that fails to parse, or that has no
        // "response" key, throws JSONException, which is printed and otherwise ignored.
        super.getJSON( requestCode,  json);
        JSONObject jsMain;
        try {
            jsMain = new JSONObject(json);
            switch (workingOnForm){
                case "address":
                    if(jsMain.getString("response").equals("1")){
                        appManager.refreshMap();
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
