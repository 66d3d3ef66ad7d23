/*
 * Shows businesses near the user as markers on a map, using an Amazon map on Amazon devices and a
 * Google map otherwise, with a sub-category filter popup and a bottom card for the tapped
 * business. onCreateView reuses or inflates the view held on the activity, reads the radius and
 * unit from the settings table, wires the floating filter button and calls startMap. On the Amazon
 * path startMap loads markers at once; on the Google path onMapReady does it once the map arrives.
 * loadMarkers either redraws the cached nearMeArray or asks the server, and getJSON turns replies
 * into nearMeArray for fillNearMe or into categoryList for fillList. Each marker id maps to its
 * index in nearMeArray, so a tap opens showBizInfo for that business.
 */
package com.elroZo;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.CameraUpdate;
import com.amazon.geo.mapsv2.CameraUpdateFactory;
import com.amazon.geo.mapsv2.MapFragment;
import com.amazon.geo.mapsv2.model.LatLng;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.models.marketManager;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * Serves as map-ready callback for the Google map, as receiver of server replies via getJSON, and
 * as click listener for the card's close button; GET_MARKERS, GET_SUB_CATEGORY and SERVER_ERROR
 * tell the replies apart.
 */
public class NearMe_Fragment extends MarketFragmentExtend implements OnMapReadyCallback, apiClass.OnJsonComplete, View.OnClickListener
{
    /**
     * Businesses from the latest nearMe reply; null until the first reply arrives. Marker ids are
     * mapped to positions in this list, so showBizInfo reads from it by index.
     */
    ArrayList<MarketBizObject> nearMeArray;
    MapFragment mMapFragment;
    /**
     * Set in onMapReady on the Google path; stays null on the Amazon path, which uses amMap and
     * mMapFragment instead.
     */
    GoogleMap googleMap;
    AmazonMap amMap;
    FloatingActionButton fab;
    /**
     * Null until the first sub-category reply; after that the popup reuses it through
     * fillList(null) without a new request.
     */
    ArrayList<CategoryObject> categoryList;
    SubCategoryAdapter adapter;
    /**
     * Search radius as stored in settings; sent as text in the request URL and parsed with
     * Integer.parseInt when the circle is drawn.
     */
    private String distance = "0";
    /**
     * Either "km" or "mile"; sent to the server and used to pick the "km away" or "miles away"
     * label.
     */
    private String unit = "km";
    /**
     * Kilometres per unit: 1 for km, 1.6 for miles. The circle radius in metres is distance * 1000
     * * distanceFactor, so a radius of "5" in miles gives 5 * 1000 * 1.6 = 8000 m.
     */
    private double distanceFactor = 1;
    /**
     * 0 means no filter (all businesses); any other value is the chosen sub-category id, which
     * loadMarkers sends as subCatId.
     */
    int selectedCategory = 0;
    String selectedCategoryName = "";


    /**
     * Popup content, inflated again each time the filter button is tapped.
     */
    View market_popup_categories;
    /**
     * Set only in the filter button's click handler, before fillList can run, so fillList depends
     * on the popup having been opened.
     */
    RecyclerView list;
    /**
     * Banner with the chosen category name and a close icon; loadMarkers shows it for a non-zero
     * category and hides it for 0.
     */
    private RelativeLayout labelWrapper;
    private TextView categoryNameText;


    /**
     * The view is stored on the activity as nearMeView, so a new fragment instance can reuse it. A
     * view can have only one parent, so it is detached from any old parent before being returned
     * again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        if (((MarketActivityExtend)getActivity()).nearMeView != null) {
            ViewGroup parent = (ViewGroup) ((MarketActivityExtend)getActivity()).nearMeView.getParent();
            if (parent != null)
                parent.removeView(((MarketActivityExtend)getActivity()).nearMeView);
        }
        try {
            // If inflation throws, the exception is swallowed and nearMeView keeps whatever view it
            // held before, which is then used as mainLayout and returned.
            if (appHelpers.isAmazon())
                ((MarketActivityExtend)getActivity()).nearMeView = inflater.inflate(R.layout.market_nearme_amazon, container, false);
            else
                ((MarketActivityExtend)getActivity()).nearMeView = inflater.inflate(R.layout.market_nearme, container, false);
        } catch (Exception e) {
        }
        // mainLayout is the root that showBizInfo and closeBizInfo search for the business card
        // views.
        mainLayout = ((MarketActivityExtend)getActivity()).nearMeView;


        //get user prefereces
        Cursor settings = new dbUtils(getContext()).dbGetRows("select * from tbl_settings");
        // The radius is read as text; it must hold an integer or the later circle drawing fails to
        // parse it.
        distance = settings.getString(settings.getColumnIndex("USR_DISTANCE"));
        // A distance type of "1" switches to miles; any other value keeps the km defaults set on
        // the fields.
        if (settings.getString(settings.getColumnIndex("USR_DISTANCE_TYPE")).equals("1")) {
            unit = "mile";
            distanceFactor = 1.6;
        }
        settings.close();


        //Float Action Button icon is tinted with the accent color
        Bitmap floatingIcon = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_filter_fb)).getBitmap();
        // The accent colour string comes from the activity's marketData and must be a colour
        // Color.parseColor accepts; the same holds for every accent use below.
        floatingIcon = appHelpers.tintImage(floatingIcon,Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
        // The button is looked up in the activity's layout, not in this fragment's view. onResume
        // shows it and onPause hides it.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fab.setImageBitmap(floatingIcon);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),R.color.white))); //white button background
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Offline taps show the no-internet notice instead of opening the popup.
                if(appHelpers.isOnline(getActivity())) {
                    ((MarketActivityExtend)getActivity()).openPopUp("");
                    LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                    // Emptied first so that opening the popup again does not stack a second
                    // category list under the first.
                    popupData.removeAllViews();
                    market_popup_categories = inflater.inflate(R.layout.market_popup_categories, popupData, true);

                    TextView buttonClear = (TextView) market_popup_categories.findViewById(R.id.buttonClear);
                    buttonClear.setTextColor(Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
                    // Clear is offered only while a filter is active.
                    if(selectedCategory==0)
                        buttonClear.setVisibility(View.GONE);
                    else
                        buttonClear.setVisibility(View.VISIBLE);
                    buttonClear.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            // Clearing resets the filter and forces a fresh request for all
                            // businesses rather than reusing the cached list.
                            selectedCategory = 0;
                            selectedCategoryName = "";
                            loadMarkers(0,true);
                            ((MarketActivityExtend)getActivity()).closePopUp();
                        }
                    });

                    list = (RecyclerView) market_popup_categories.findViewById(R.id.listBtnList);
                    // First opening asks the server for sub-categories; the reply reaches getJSON,
                    // which calls fillList with its "data" array. Later openings reuse the cached
                    // list.
                    if (categoryList == null)
                    {
                        apiClass api = new apiClass(GET_SUB_CATEGORY, NearMe_Fragment.this, getActivity());
                        String apiURL = String.format("%s/api/app_market.php?action=%s", appHelpers.getSession("paptapUrl", getActivity()), "getSubCategoryList");
                        api.execute(apiURL, null);
                    } else
                        fillList(null);
                }
                else
                    showNoInternet(false);
            }
        });


        ImageView closeCatLabel = (ImageView)mainLayout.findViewById(R.id.closeCatLabel);
        appHelpers.changePngColor(closeCatLabel,Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
        closeCatLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Category 0 with refresh makes loadMarkers reset the selection, hide the banner
                // and fetch all businesses again.
                loadMarkers(0,true);
            }
        });
        labelWrapper=(RelativeLayout)mainLayout.findViewById(R.id.labelWrapper);
        categoryNameText=(TextView)mainLayout.findViewById(R.id.categoryNameText);
        // When the view is recreated while a filter is still selected, the banner is made visible
        // again.
        if(selectedCategory!=0)
            labelWrapper.setVisibility(View.VISIBLE);


        startMap();

        return ((MarketActivityExtend)getActivity()).nearMeView;
    }


    /**
     * A non-null array replaces categoryList; null reuses the cached one. Either way a new adapter
     * is built, so a change of selection shows up on each opening.
     */
    private void fillList(JSONArray data)
    {
        if (data != null) {
            categoryList = marketManager.getSubCategories(data);
        }

        adapter = new SubCategoryAdapter(getActivity(), categoryList, R.layout.market_list_layout, new SubCategoryAdapter.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(CategoryObject item)
                    {
                        // Id and name are stored before loadMarkers runs, because loadMarkers
                        // writes selectedCategoryName into the banner.
                        selectedCategory = item.getId();
                        selectedCategoryName = item.getName();
                        loadMarkers(item.getId(), true);
                        ((MarketActivityExtend)getActivity()).closePopUp();
                    }
                }
        );
        // The adapter receives the current selection and the market data along with the list.
        adapter.selectedCategory = selectedCategory;
        adapter.marketData = ((MarketActivityExtend)getActivity()).marketData;

        list.setLayoutManager (new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
    }

    /**
     * Amazon path: finds the MapFragment through the activity's fragment manager and scans enabled
     * providers for the most accurate last known location. If neither location permission is
     * granted, it returns before the map is set up. The camera centres on userData's coordinates;
     * the scanned location only decides whether a warning is logged. If the Amazon map fragment is
     * absent, nothing further happens.
     */
    private void startMap()
    {
        if (appHelpers.isAmazon())
        {
            mMapFragment = (MapFragment)getActivity().getFragmentManager().findFragmentById(R.id.mapview);
            if (mMapFragment != null)
            {
                amMap = mMapFragment.getMap();

                Location location = null;
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                for (String provider : locationManager.getProviders(true))
                {
                    if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    {
                        Location lastKnown = locationManager.getLastKnownLocation(provider);
                        if (lastKnown == null)
                            continue;
                        // A smaller accuracy value means a tighter fix, so the provider reporting
                        // the lowest one wins.
                        if (location == null || lastKnown.getAccuracy() < location.getAccuracy())
                            location = lastKnown;
                    }
                    else
                        return;
                }

                amMap.setMyLocationEnabled(true);
                if (location == null)
                    Log.w("ActionPopUp Worning", "Could not obtain location");

                amMap.setMyLocationEnabled(true);
                final LatLng myLocation = new LatLng(userData.latitude, userData.longitude);
                // Zoom level 12 around the user's stored coordinates.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLocation, 12);
                amMap.animateCamera(cameraUpdate);

                // Not a refresh, so a cached nearMeArray is redrawn without a request. Category 0
                // also clears any selection.
                loadMarkers(0);//load all markers

                // The radius circle is drawn two seconds later, centred on the user; for "10" km
                // the radius is 10 * 1000 * 1 = 10000 m.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Not drawn once the user has left the screen.
                        if (getActivity() != null)
                            appHelpers.drawCircle(getActivity(), amMap, myLocation, Integer.parseInt(distance) * 1000 * distanceFactor, Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
                    }
                }, 2000);


                return;
            }
        }
        else
        {
            // On the Google path the map is delivered later to onMapReady, which stores googleMap
            // and loads the markers.
            SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapview);
            supportMapFragment.getMapAsync(this);
        }
    }

    /**
     * Shortcut that reuses cached results when they exist.
     */
    private void loadMarkers(int subCategory)
    {
        loadMarkers(subCategory,false);
    }

    /**
     * With refresh false and a cached nearMeArray, the markers are only redrawn. Otherwise a
     * nearMe request goes out with the category, radius and unit, for example
     * subCatId=0&distance=5&unit=km, and its reply reaches getJSON. When offline, the filter
     * button is hidden and the no-internet notice is shown.
     */
    private void loadMarkers(int subCategory, boolean refresh)
    {
        if(appHelpers.isOnline(getActivity())) {
            if(subCategory==0) {
                labelWrapper.setVisibility(View.GONE);
                selectedCategoryName = "";
                selectedCategory = 0;//reset
            }
            else {
                labelWrapper.setVisibility(View.VISIBLE);
                categoryNameText.setText(selectedCategoryName);
            }

            // Category changes always pass refresh true, because the cached list holds only the
            // previous filter's results.
            if (nearMeArray != null && !refresh) {
                fillNearMe();
            } else {
                ((MarketActivityExtend)getActivity()).showLoading();
                apiClass api = new apiClass(GET_MARKERS, NearMe_Fragment.this, getActivity());
                String apiURL = String.format("%s/api/app_market.php?action=%s&subCatId=%s&distance=%s&unit=%s", appHelpers.getSession("paptapUrl", getActivity()), "nearMe", subCategory, distance, unit);
                api.execute(apiURL, null);
            }
        }
        else
        {
            fab.setVisibility(View.GONE);
            showNoInternet(false);
        }
    }

    /**
     * Draws the markers on whichever map exists: googleMap on the Google path, or amMap when
     * mMapFragment was found. The map is cleared first, then each business's icon loads
     * asynchronously and its marker is added only when the load succeeds. Because loads finish in
     * any order, markersAndObjects maps each marker id to the business's index instead of relying
     * on the order in which markers are added.
     */
    private void fillNearMe()
    {
        // marker id -> position in nearMeArray
        final HashMap<String,String> markersAndObjects = new HashMap<>();

        // Only the mask width is needed here: icons are resized to 73% of it, so a 100 px mask
        // gives 73 px icons that fit generateMarker's layout.
        Bitmap mask = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_marker)).getBitmap();
        double markerSize = mask.getWidth();
        double iconSize = markerSize * 0.73;

        if(googleMap != null)
        {
            googleMap.clear();

            // Clearing the map removed the old circle, so it is redrawn two seconds later; any
            // failure here, such as a radius that is not a number, is ignored.
            Handler handler = new Handler();
            final com.google.android.gms.maps.model.LatLng myLocation = new com.google.android.gms.maps.model.LatLng(userData.latitude, userData.longitude);
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        appHelpers.drawCircle(getActivity(), googleMap, myLocation, Integer.parseInt(distance) * 1000 * distanceFactor, Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
                    } catch (Exception ex) {}
                }
            }, 2000);

            // Index into nearMeArray, copied into finalI so each callback records its own
            // business's position.
            int i=-1;
            for (final MarketBizObject oneApp : nearMeArray) {
                i++;
                final ImageView bIcon = new ImageView(getContext());
                final int finalI = i;
                Picasso.with(getContext()).load(oneApp.getBiz_icon()).resize((int)iconSize, (int)iconSize).into(bIcon, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // Coordinates are parsed only once the icon has loaded. If an icon fails
                        // to load, or the user has left the screen, that business gets no marker.
                        if (getActivity() == null)
                            return;
                        double latitude = Double.parseDouble(oneApp.getLatitude());
                        double longitude = Double.parseDouble(oneApp.getLongitude());

                        com.google.android.gms.maps.model.LatLng bizlocation = new com.google.android.gms.maps.model.LatLng(latitude, longitude);

                        BitmapDrawable drawable = (BitmapDrawable) bIcon.getDrawable();
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(bizlocation)
                                .icon(BitmapDescriptorFactory.fromBitmap(generateMarker(drawable.getBitmap())));

                        // Each successful load sets the listener again, replacing the previous
                        // one; every instance reads the same markersAndObjects, so the listener
                        // left last works for all markers.
                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
                        {
                            @Override
                            public boolean onMarkerClick(Marker myMarker)
                            {
                                showBizInfo(Integer.parseInt(markersAndObjects.get(myMarker.getId())));
                                // Returning false lets the map also apply its default marker-tap
                                // behaviour after the card opens.
                                return false;
                            }
                        });

                        String markerID = googleMap.addMarker(markerOptions).getId();
                        markersAndObjects.put(markerID, String.valueOf(finalI));
                    }

                    @Override
                    public void onError() {
                    }
                });
            }

        }
        // Amazon branch; keyed on the fragment having been found, which is also when startMap set
        // amMap.
        if(mMapFragment!=null)
        {
            amMap.clear();

            int i=-1;
            // Same flow as the Google branch, using the Amazon map's marker types.
            for (final MarketBizObject oneApp : nearMeArray) {
                i++;
                final ImageView bIcon = new ImageView(getContext());
                final int finalI = i;
                Picasso.with(getContext()).load(oneApp.getBiz_icon()).resize((int)iconSize, (int)iconSize).into(bIcon, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if (getActivity() == null)
                            return;
                        double latitude = Double.parseDouble(oneApp.getLatitude());
                        double longitude = Double.parseDouble(oneApp.getLongitude());

                        LatLng bizlocation = new LatLng(latitude, longitude);

                        BitmapDrawable drawable = (BitmapDrawable) bIcon.getDrawable();
                        com.amazon.geo.mapsv2.model.MarkerOptions markerOptions = new com.amazon.geo.mapsv2.model.MarkerOptions()
                                .position(bizlocation)
                                .icon(com.amazon.geo.mapsv2.model.BitmapDescriptorFactory.fromBitmap(generateMarker(drawable.getBitmap())));
                        amMap.setOnMarkerClickListener(new AmazonMap.OnMarkerClickListener()
                        {
                            @Override
                            public boolean onMarkerClick(com.amazon.geo.mapsv2.model.Marker myMarker)
                            {
                                showBizInfo(Integer.parseInt(markersAndObjects.get(myMarker.getId())));
                                return false;
                            }
                        });

                        String markerID = amMap.addMarker(markerOptions).getId();
                        markersAndObjects.put(markerID, String.valueOf(finalI));
                    }

                    @Override
                    public void onError() {
                    }
                });
            }

        }
    }


    /**
     * Builds a marker bitmap the size of the ic_marker mask: the mask is tinted with the accent
     * colour and the business icon is drawn centred over it. With a 100 px mask the icon is 73 px
     * and the offset is (100 - 73) / 2 = 13.5, truncated to 13 px on each side.
     */
    private Bitmap generateMarker(Bitmap bizIcon)
    {
        Bitmap mask = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_marker)).getBitmap();
        mask = appHelpers.tintImage(mask, Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor())); //Tint Marker with accent color
        Bitmap result = Bitmap.createBitmap(mask.getWidth(),mask.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        double markerSize = mask.getWidth();
        double iconSize = markerSize * 0.73;
        double iconOffset = (markerSize - iconSize) / 2;


        // Mask first, so the icon is painted on top of it.
        canvas.drawBitmap(mask,0,0, null);
        canvas.drawBitmap(bizIcon, (int)iconOffset, (int)iconOffset, null);

        return result;
    }

    /**
     * position is an index into nearMeArray taken from markersAndObjects. Fills the business card
     * inside mainLayout, enables or greys out the directions, call and SMS actions depending on
     * whether their data is present, hides the filter button and slides the card up.
     */
    private void showBizInfo(int position)
    {
        final MarketBizObject biz = nearMeArray.get(position);
        TextView bizName = (TextView)mainLayout.findViewById(R.id.bizName);
        TextView bizAddress = (TextView)mainLayout.findViewById(R.id.bizAddress);
        TextView bizDistance = (TextView)mainLayout.findViewById(R.id.bizDistance);

        TextView buttonInfo = (TextView)mainLayout.findViewById(R.id.buttonInfo);
        TextView goLabel = (TextView)mainLayout.findViewById(R.id.goLabel);
        TextView callLabel = (TextView)mainLayout.findViewById(R.id.callLabel);
        TextView textLabel = (TextView)mainLayout.findViewById(R.id.textLabel);

        ImageView btnClosePopUp = (ImageView)mainLayout.findViewById(R.id.btnClosePopUp);
        ImageView locationIcon = (ImageView)mainLayout.findViewById(R.id.locationIcon);
        ImageView callIcon = (ImageView)mainLayout.findViewById(R.id.callIcon);
        ImageView textIcon = (ImageView)mainLayout.findViewById(R.id.textIcon);

        LinearLayout bizGolocation = (LinearLayout)mainLayout.findViewById(R.id.bizGolocation);
        LinearLayout bizCall = (LinearLayout)mainLayout.findViewById(R.id.bizCall);
        LinearLayout bizSms = (LinearLayout)mainLayout.findViewById(R.id.bizSms);

        RatingBar bizinfoRating = (RatingBar)mainLayout.findViewById(R.id.bizinfoRating);
        // The rating arrives as text and must parse as a float.
        bizinfoRating.setRating(Float.parseFloat(biz.getUser_rating()));

        LayerDrawable reviewStars = (LayerDrawable) bizinfoRating.getProgressDrawable();
        // Layer 2 of a RatingBar's progress drawable is the filled-stars layer, so only the filled
        // stars take the accent colour.
        reviewStars.getDrawable(2).setColorFilter(Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()), PorterDuff.Mode.SRC_ATOP);


        buttonInfo.setTextColor(Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
        buttonInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(appHelpers.isOnline(getActivity()))
                    openAppInfo(biz);
                else
                    showNoInternet(false);
            }
        });


        appHelpers.changePngColor(btnClosePopUp,Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));

        bizName.setText(biz.getBiz_short_name());
        bizAddress.setText(biz.getAddress());

        btnClosePopUp.setOnClickListener(this);
        // Cleared first so that, if the distance cannot be computed, text from a previously shown
        // business does not remain.
        bizDistance.setText("");

        // Without coordinates the directions action gets no listener and is shown in grey.
        if(appHelpers.isNullOrEmpty(biz.getLatitude()) || appHelpers.isNullOrEmpty(biz.getLongitude())) {
            bizGolocation.setOnClickListener(null);
            goLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.market_gray_color));
            appHelpers.changePngColor(locationIcon,ContextCompat.getColor(getContext(),R.color.market_gray_color));
        }
        else
        {
            try {
                float [] results = new float[1];
                Location.distanceBetween(Double.parseDouble(biz.getLatitude()), Double.parseDouble(biz.getLongitude()), userData.latitude, userData.longitude, results);
                // distanceBetween gives metres: 8047 m becomes 8047 / 1000 / 1.6 ≈ 5.03 in miles,
                // or 8.05 in km.
                double distanceAway=results[0]/1000/distanceFactor;
                // Locale.US keeps a dot as the decimal separator whatever the device language.
                bizDistance.setText(String.format(Locale.US,"%.2f %s", distanceAway, unit.equals("km") ? getActivity().getResources().getString(R.string.kmaway) : getActivity().getResources().getString(R.string.milesaway)));
            }catch (Exception e){}

            goLabel.setTextColor(Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
            appHelpers.changePngColor(locationIcon,Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));

            //GoLocation Button
            bizGolocation.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The geo URI centres on the business coordinates and passes the address,
                    // encoded, as the q search text.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(String.format("geo:%s,%s?q=%s",biz.getLatitude().trim(),biz.getLongitude().trim(),Uri.encode(biz.getAddress())) ) );
                    startActivity(intent);
                }
            });
        }

        // Without a phone number the call action is greyed out and gets no listener.
        if(appHelpers.isNullOrEmpty(biz.getCall())) {
            bizCall.setOnClickListener(null);
            callLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.market_gray_color));
            appHelpers.changePngColor(callIcon,ContextCompat.getColor(getContext(),R.color.market_gray_color));
        }
        else
        {
            callLabel.setTextColor(Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
            appHelpers.changePngColor(callIcon,Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));

            //Call Button
            bizCall.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
                        sendIntent.setData(Uri.parse(String.format("tel:%s", biz.getCall())));
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ex) {
                        // Shown when no installed app can handle the tel: URI.
                        appHelpers.mess(getActivity(), (ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id), v.getResources().getString(R.string.menu_label_39), "error");
                    }
                }
            });
        }


        // Same rule for SMS: no number means a grey action with no listener.
        if(appHelpers.isNullOrEmpty(biz.getSms()))
        {
            bizSms.setOnClickListener(null);
            textLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.market_gray_color));
            appHelpers.changePngColor(textIcon,ContextCompat.getColor(getContext(),R.color.market_gray_color));
        }
        else
        {
            textLabel.setTextColor(Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));
            appHelpers.changePngColor(textIcon,Color.parseColor(((MarketActivityExtend)getActivity()).marketData.getAccentColor()));

            //SMS Button
            bizSms.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
                        sendIntent.setData(Uri.parse(String.format("sms:%s", biz.getSms())));
                        startActivity(sendIntent);
                    }catch (ActivityNotFoundException ex){
                        // Shown when no installed app can handle the sms: URI.
                        appHelpers.mess(getActivity(), (ViewGroup) ((Activity)v.getContext()).findViewById(R.id.custom_toast_layout_id), v.getResources().getString(R.string.menu_label_29), "error");
                    }
                }
            });
        }


        // The filter button is hidden while the business card is open, and closeBizInfo shows it
        // again.
        fab.setVisibility(View.GONE);

        // The card is animated in from the bottom and then made visible.
        Animation bottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
        RelativeLayout bizInfo = (RelativeLayout)mainLayout.findViewById(R.id.bizInfo);
        bizInfo.startAnimation(bottomUp);
        bizInfo.setVisibility(View.VISIBLE);
    }



    /**
     * Shows the filter button again and slides the card out. onPause also calls this, then hides
     * the button, so the button ends up hidden there.
     */
    private void closeBizInfo()
    {
        fab.setVisibility(View.VISIBLE);
        Animation animOut = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_down);
        RelativeLayout bizInfo = (RelativeLayout)mainLayout.findViewById(R.id.bizInfo);
        bizInfo.startAnimation(animOut);
        bizInfo.setVisibility(View.GONE);
    }

    /**
     * SERVER_ERROR replies go to the parent handler only. A GET_MARKERS reply must be a JSON
     * array; it replaces nearMeArray and redraws the markers. A GET_SUB_CATEGORY reply must be an
     * object with a "data" array. For both request types the parent handler is called afterwards,
     * even when parsing failed.
     */
    @Override
    public void getJSON(int requestCode, String json)
    {
        // A reply that comes after the user left the screen is dropped.
        if (getActivity() == null) return;
        if (requestCode == SERVER_ERROR) super.getJSON(requestCode, json);
        if(requestCode==GET_MARKERS)
        {
            JSONArray jsMain = null;
            try {
                jsMain = new JSONArray(json);
                // The cached list is replaced before drawing, so later refresh-free loads redraw
                // these results.
                nearMeArray = marketManager.getAppsArray(jsMain);

                /*Fill Near array*/
                fillNearMe();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.getJSON(requestCode, json);
        }

        if (requestCode == GET_SUB_CATEGORY)
        {
            JSONObject jsMain = null;
            try {
                jsMain = new JSONObject(json);
                fillList(jsMain.getJSONArray("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.getJSON(requestCode, json);
        }
    }

    @Override
    public void onResume()
    {
        // Shown on each resume, matching the hide in onPause.
        fab.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // Closing the card first keeps it from being open when the screen returns; its side effect
        // of showing the button is undone on the next line.
        closeBizInfo(); //Close Popup window
        fab.setVisibility(View.GONE);
        super.onPause();
    }


    /**
     * Google path only: stores the map, centres the camera on the user's stored coordinates at
     * zoom 12 and loads markers for the current selection, reusing cached results when they exist.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        googleMap.setMyLocationEnabled(true);
        this.googleMap = googleMap;

        com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(userData.latitude, userData.longitude), 12);
        googleMap.animateCamera(cameraUpdate);

        loadMarkers(selectedCategory);//selected category
    }

    /**
     * Only the card's close button is wired to this listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClosePopUp)
            closeBizInfo();

    }
}
