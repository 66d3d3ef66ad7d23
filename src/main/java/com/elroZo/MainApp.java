/*
 * Shows a market app's detail page and runs its install, remove and rating flows. onCreate reads
 * the app_data and market_data extras, builds a collapsing header whose large icon and subtitle
 * slide into the toolbar as it scrolls, and requests the app's full info through apiClass. The
 * reply arrives in getJSON, and fillBizInfo then fills the description, features, rating chart and
 * reviews, in that order. Install and remove run on background threads and report back through
 * mainHandler, which calls afterInstall or afterUninstall. Both flows read the shared
 * BizInfo.BizProperty state, and so do the button handlers in onClick.
 */
package com.elroZo;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.Features;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.biz.dataManagement.Review;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.models.marketManager;
import com.paptap.R;

import devTools.KeyboardUtil;
import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.appShortcuts;
import devTools.myImageLoader;

import it.sephiroth.android.library.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * Both listener roles meet here: every view registered with `this` reaches onClick, which
 * dispatches by view id, and every apiClass request started with `this` answers through getJSON
 * with its request code.
 */
public class MainApp extends MarketActivityExtend implements View.OnClickListener, apiClass.OnJsonComplete {
    private Typeface fontHelveticaRegularLight;
    private ImageView smallIcon;
    private View gradientView;
    private ImageView appIcon;
    private LinearLayout appIconShadow;
    private RelativeLayout appIconWrapper;
    private ImageView backdrop;
    private TextView subtitle;
    private LayoutInflater inflater;
    /**
     * True only while the install thread runs. The back arrow and onBackPressed do nothing while
     * it is set, so the screen cannot be closed mid-install.
     */
    private boolean installing = false;
    /**
     * Holds the stored "Favorites" list when afterInstall or afterUninstall find one; they change
     * it and write it back under the same key.
     */
    ArrayList<MarketBizObject> favoritesArray = new ArrayList<>();
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper;
     * background threads post here so UI work runs on that thread.
     */
    private final mainHandler globalHandler = new mainHandler(this);
    /**
     * Kept in a field so the remove dialog's button listeners can dismiss the same dialog they
     * belong to.
     */
    private AlertDialog alert_d = null;
    /**
     * Asset folder for feature icons; fillFeaturesList appends "mod<feature id>.png" to it.
     */
    private static final String ASSET_FEATURES_PATH = "graphics/features/";
    /**
     * Created on the UI thread by btn_install_Click; mainHandler dismisses it, if it is showing,
     * on every message it receives.
     */
    private ProgressDialog pd;
    private BizInfo bizInfo;
    /**
     * Written by the background threads just before they post SERVER_ERROR; mainHandler shows it
     * in the error message.
     */
    private String apiError;
    /**
     * Each code has two roles: as an apiClass request code it selects a branch in getJSON, and as
     * a mainHandler message code it means something else. GET_APP_INFO then means "install
     * succeeded" and SET_RATING means "remove succeeded".
     */
    public static final int SERVER_ERROR = 0;
    public static final int GET_APP_INFO = 1;
    public static final int SET_RATING = 2;
    private int openFeatureId = -1;
    /**
     * Start and end points for the header animation. The pre-draw listeners in onCreate fill them
     * once, before any scrolling; until they are filled, the offset listener only fades views.
     */
    float smallIconY = 0;
    float smallIconX = 0;
    float AppIconY = 0;
    float AppIconX = 0;
    float appIconWrapperY = 0;
    float appIconWrapperX = 0;
    float smallIconW = 0;
    float smallIconH = 0;
    float AppIconW = 0;
    float AppIconH = 0;
    float appIconWrapperW = 0;
    float appIconWrapperH = 0;
    float subtitleX = 0;
    float subtitleY = 0;
    /**
     * With attachToRoot true, inflate returns popupData itself, so this holds the popup container;
     * lookups through it still find the inflated rating views. setRate reads from it, so openRate
     * must have run first.
     */
    View market_popup_rank;
    /**
     * Starts true so that the first layout pass after fillBizInfo runs its line-count check.
     */
    boolean descriptionExpanded = true;
    /**
     * Added to the target Y in the header animation because the layout flags set in onCreate let
     * content draw under the status bar.
     */
    private int statusBarHeight;
    /**
     * Used as the request code for the profile editor, but onActivityResult compares it with the
     * result code, so its branch runs only when the returned result code is 11.
     */
    public static final int FROM_EDIT_PROFILE = 11;
    public myImageLoader imageLoader;

    /**
     * The intent must carry both app_data and market_data: extras.get is used without checks, and
     * the accent color string must be one Color.parseColor accepts, such as "#1E88E5", or the many
     * parse calls throw. Both fields are assigned before super.onCreate, so they are already set
     * while it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.market_main_app);
        Bundle extras = getIntent().getExtras();
        appData = (MarketBizObject) extras.get("app_data");
        marketData = (MarketObject) extras.get("market_data");
        super.onCreate(savedInstanceState);


        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(this);
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the layout extend behind the status bar, which
        // is why statusBarHeight enters the header math below.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        //keyboard
        KeyboardUtil keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
        keyboardUtil.enable();
        // From API 21 the status bar can take a color directly, so it gets the accent color; older
        // versions skip this and get a larger icon margin further down instead.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(marketData.getAccentColor()));
        }

        // If the font asset fails to load, the error is logged and the field stays null; the title
        // typeface setters below then receive null.
        try {
            fontHelveticaRegularLight = Typeface.createFromAsset(this.getAssets(), "fonts/HelveticaNeueLight.ttf");
        } catch (Exception exc) {
            Log.e("error", exc.getMessage());
        }
        final CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final FrameLayout headerLayout = (FrameLayout) findViewById(R.id.mainFramelayoutTitle);
        gradientView = findViewById(R.id.gradientView);

        final AppBarLayout appbar = (AppBarLayout)
                this.findViewById(R.id.appbar);

        appIcon = (ImageView) findViewById(R.id.appIcon);
        appIconWrapper = (RelativeLayout) findViewById(R.id.appIconWrapper);
        appIconShadow = (LinearLayout) findViewById(R.id.appIconShadow);
        smallIcon = (ImageView) toolbar.findViewById(R.id.smallIcon);
        backdrop = (ImageView) findViewById(R.id.backdrop);
        subtitle = (TextView) findViewById(R.id.subtitle);
        //paddings
        if (Build.VERSION.SDK_INT < 21) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appIconWrapper.getLayoutParams();
            params.topMargin = appHelpers.convertDpToPx(340);
            appIconWrapper.setLayoutParams(params);
        }

        findViewById(R.id.arrowBack).setOnClickListener(this);
        setSupportActionBar(toolbar);

        toolbar.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
        statusBarHeight = appHelpers.getStatusBarHeight(this);
        collapsingToolbar.setCollapsedTitleTypeface(fontHelveticaRegularLight);
        collapsingToolbar.setExpandedTitleTypeface(fontHelveticaRegularLight);
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setTitle(appData.getBiz_short_name());
        collapsingToolbar.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
        subtitle.setText(appData.getSub_cat_name());
        // The three pre-draw listeners record each view's position and size on the first frame
        // where it has a nonzero width, then remove themselves, so the values describe the
        // unscrolled layout. Returning true lets every frame draw, including the ones before
        // capture.
        smallIcon.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (smallIcon.getWidth() > 0) {
                            smallIconY = smallIcon.getY();
                            smallIconX = smallIcon.getX();
                            smallIconW = smallIcon.getWidth();
                            smallIconH = smallIcon.getHeight();
                            smallIcon.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
        appIcon.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (appIcon.getWidth() > 0) {
                            AppIconY = appIcon.getY();
                            AppIconX = appIcon.getX();
                            AppIconW = appIcon.getWidth();
                            AppIconH = appIcon.getHeight();
                            appIcon.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
        appIconWrapper.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The subtitle's start position is taken in the same pass as the
                        // wrapper's, so both describe the same layout.
                        if (appIconWrapper.getWidth() > 0) {
                            appIconWrapperY = appIconWrapper.getY();
                            appIconWrapperX = appIconWrapper.getX();
                            appIconWrapperW = appIconWrapper.getWidth();
                            appIconWrapperH = appIconWrapper.getHeight();
                            subtitleY = subtitle.getY();
                            subtitleX = subtitle.getX();
                            appIconWrapper.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
        appbar.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
        // The same icon URL feeds both the small toolbar icon and the large header icon, so the
        // large icon seems to shrink into the small one.
        Picasso.with(this)
                .load(appData.getBiz_icon())
                .into(smallIcon);
        Picasso.with(this)
                .load(appData.getBiz_icon())
                .into(appIcon);
        Picasso.with(this)
                .load(appData.getBackground())
                .into(backdrop);

        headerLayout.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
        // percentage runs from 0 when fully expanded to 1 when collapsed; with a scroll range of
        // 600 and an offset of -150 it is 0.25, so the backdrop, gradient, shadow and subtitle get
        // alpha 0.75.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float percentage = (float) Math.abs(verticalOffset)
                        / (float) appBarLayout.getTotalScrollRange();
                backdrop.setAlpha(1 - percentage);
                gradientView.setAlpha(1 - percentage);
                appIconShadow.setAlpha(1 - percentage);
                subtitle.setAlpha(1 - percentage);
                // Each moving value is start - (start - target) * percentage, a straight line from
                // start to target. For a wrapper at Y 800, a small icon at Y 40 and a status bar
                // of 60, the target is 100, so at 0.5 the wrapper sits at Y 450.
                if (smallIconY > 0 && AppIconY > 0) {
                    appIconWrapper.setY(appIconWrapperY - ((appIconWrapperY - smallIconY - statusBarHeight) * percentage));
                    appIconWrapper.setX(appIconWrapperX - ((appIconWrapperX - smallIconX) * percentage));
                    // The subtitle's target is 30dp below and 45dp to the right of the small icon,
                    // which places it beside the collapsed icon instead of on top of it.
                    subtitle.setY(subtitleY - ((subtitleY - smallIconY - appHelpers.convertDpToPx(30) - statusBarHeight) * percentage));
                    subtitle.setX(subtitleX - ((subtitleX - smallIconX - appHelpers.convertDpToPx(45)) * percentage));
                    // Width and height shrink from the wrapper's size to the small icon's size at
                    // the same rate; the int cast truncates. requestLayout is required because
                    // changed layout params only apply on the next layout pass.
                    appIconWrapper.getLayoutParams().width = (int) (appIconWrapperW - (appIconWrapperW - smallIconW) * percentage);
                    appIconWrapper.getLayoutParams().height = (int) (appIconWrapperH - ((appIconWrapperH - smallIconH) * percentage));
                    appIconWrapper.requestLayout();
                }
            }
        });

        // The gradient runs from fully transparent at the top to black with alpha 0xCC (204 of
        // 255) at the bottom, darkening the lower backdrop under the white title.
        if (gradientView != null) {
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{
                            0,
                            0xCC000000
                    });

            gd.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientView, gd);
        }
        //load the app info
        if (appHelpers.isOnline(this)) {
            showLoading();
            apiClass api = new apiClass(GET_APP_INFO, this, this);
            String apiURL = String.format("%s/api/app_market.php?action=%s&bizid=%s",
                    appHelpers.getSession("paptapUrl", this), "bizInfo", appData.getBiz_id());
            api.execute(new String[]{apiURL, null});
        } else {
            showNoInternet(true);
        }
    }

    /**
     * Runs only from getJSON, after appData has been replaced by the parsed bizInfo reply, so
     * every value read here comes from the server. It ends by chaining features, rating and
     * reviews.
     */
    private void fillBizInfo() {
        final TextView descriptionText = (TextView) findViewById(R.id.descriptionText);
        final TextView btnSeeMore = (TextView) findViewById(R.id.btnSeeMore);

        descriptionText.setText(appData.getApp_description());
        btnSeeMore.setTextColor(Color.parseColor(marketData.getAccentColor()));

        ViewTreeObserver vto = descriptionText.getViewTreeObserver();
        // Runs on the first layout after the description is set. Text longer than 4 lines is
        // clamped to 4 and shows "see more". descriptionExpanded is cleared either way, and from then on
        // false means "currently clamped" for clickOnSeeMore.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (descriptionExpanded) {
                    descriptionExpanded = false;
                    if (descriptionText.getLineCount() > 4) {
                        btnSeeMore.setVisibility(View.VISIBLE);
                        ObjectAnimator animation = ObjectAnimator.ofInt(descriptionText, "maxLines", 4);
                        animation.setDuration(0).start();
                    }
                }
                // The listener removes itself after its first call, so later layouts, such as
                // those from clickOnSeeMore, never re-clamp the text.
                descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        btnSeeMore.setOnClickListener(this);

        final TextView installBtn = (TextView) findViewById(R.id.installBtn);
        final TextView previewBtn = (TextView) findViewById(R.id.previewBtn);

        installBtn.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
        installBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);

        // get_in_favorites is read right after a BizInfo is built for this id. The value "1" gives
        // the buttons the same installed look as afterInstall, and onClick reads the same flag to
        // choose between remove and install.
        bizInfo = new BizInfo(appData.getBiz_id(), MainApp.this);
        if (BizInfo.BizProperty.get_in_favorites().equals("1")) {
            installBtn.setText(getResources().getString(R.string.menu_label_202));
            installBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.market_light_gray_color));
            installBtn.setTextColor(ContextCompat.getColor(this, R.color.black));
            previewBtn.setText(getResources().getString(R.string.menu_label_137));
            previewBtn.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
            previewBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        this.fillFeaturesList();
        this.fillRating();
        this.fillReview();

    }

    /**
     * Adds one row per feature to bizinfoInappLayout. Each row sits in its own try block, so a row
     * that fails is left out and the rest are still added.
     */
    private void fillFeaturesList() {
        final ViewGroup bizinfoInappLayout = (ViewGroup) findViewById(R.id.bizinfoInappLayout);
        for (final Features feature : appData.getFeatures()) {
            try {
                View item = getLayoutInflater().inflate(R.layout.paptapbizinappitem, (ViewGroup) findViewById(R.id.main_wrapper), false);
                final ImageView featureIconView = (ImageView) item.findViewById(R.id.bizInfoModulesIcon);
                TextView bizInfoModulesName = (TextView) item.findViewById(R.id.bizInfoModulesName);
                bizInfoModulesName.setText(feature.getFeature_name());
                // The "mname<id>" tag lets the click handler find this label again: within its own
                // row, and across the whole layout for the feature that was open before.
                bizInfoModulesName.setTag(String.format("mname%s", feature.getFeature_id()));
                String iconFileName = String.format("mod%s.png", feature.getFeature_id());
                try {
                    // This load uses com.squareup Picasso, whose Callback lets the icon be tinted
                    // with the accent color once it has loaded. onError is empty, so a missing
                    // asset leaves the icon view unchanged.
                    com.squareup.picasso.Picasso.with(this)
                            .load(String.format("file:///android_asset/%s", String.format("%s%s", ASSET_FEATURES_PATH, iconFileName)))
                            .resize(50, 50).into(featureIconView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Bitmap featureIcon;
                            // Assumes the loaded drawable is a BitmapDrawable; its bitmap is
                            // tinted and set back on the same view.
                            featureIcon = ((BitmapDrawable) featureIconView.getDrawable()).getBitmap();
                            featureIcon = appHelpers.tintImage(featureIcon, Color.parseColor(marketData.getAccentColor()));
                            featureIconView.setImageBitmap(featureIcon);
                        }


                        @Override
                        public void onError() {
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();

                }
                // The click handler reads the Features object from the clicked view's tag.
                item.setTag(feature);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Features feature = (Features) v.getTag();
                        // All rows share one moduleDescription view, so each click replaces its
                        // text, or hides it when the feature's description is empty.
                        if (!feature.getFeature_description().equals("")) {
                            findViewById(R.id.moduleDescription).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.moduleDescription)).setText(feature.getFeature_description());
                        } else {
                            findViewById(R.id.moduleDescription).setVisibility(View.GONE);
                        }
                        // Only one feature name is expanded at a time. openFeatureId holds the
                        // open feature's id, or -1 for none. Feature ids must parse as integers,
                        // because the handler calls Integer.parseInt on them.
                        TextView nameLabel = (TextView) v.findViewWithTag(String.format("mname%s", feature.getFeature_id()));
                        if (nameLabel.getVisibility() == View.VISIBLE) {
                            collapseWidth(nameLabel);
                            openFeatureId = -1;
                        } else {
                            // Example: feature 3 is open and feature 5 is clicked, so label 3
                            // collapses, label 5 expands and openFeatureId becomes 5. Clicking 5
                            // again finds its label visible, collapses it and resets the id to -1.
                            if (openFeatureId != Integer.parseInt(feature.getFeature_id()) && openFeatureId != -1) {
                                TextView lastNameLabel = (TextView) bizinfoInappLayout.findViewWithTag(String.format("mname%s", openFeatureId));
                                collapseWidth(lastNameLabel);
                            }
                            expandWidth(nameLabel);
                            openFeatureId = Integer.parseInt(feature.getFeature_id());
                        }
                    }
                });
                bizinfoInappLayout.addView(item);
            } catch (
                    Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * user_rating must parse as a number. It is shown with one decimal in Locale.US so the
     * separator is always a dot; for example "4.25" displays as "4.3".
     */
    private void fillRating() {
        //fill rating
        double rating = Double.parseDouble(appData.getUser_rating());
        ((TextView) findViewById(R.id.avarageRating)).setText(String.format(Locale.US, "%.1f", rating));
        HorizontalBarChart chart = (HorizontalBarChart) this.findViewById(R.id.ratingChart);


        // MPAndroidChart colors bars by entry index. The first four colors come from
        // appHelpers.transColor with the strings "33" to "CC", and the fifth is the plain accent,
        // so the bar for key "5" (x = 4) gets the plain accent.
        BarDataSet ratingsDataSet = new BarDataSet(getDataSet(), "");
        ratingsDataSet.setColors(
                appHelpers.transColor(marketData.getAccentColor(), "33"),
                appHelpers.transColor(marketData.getAccentColor(), "66"),
                appHelpers.transColor(marketData.getAccentColor(), "99"),
                appHelpers.transColor(marketData.getAccentColor(), "CC"),
                Color.parseColor(marketData.getAccentColor())
        );
        ratingsDataSet.setDrawValues(false);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(ratingsDataSet);
        BarData data = new BarData(dataSets);
        // Both Y axes, the X axis decorations, description, legend, borders and grid background
        // are turned off and the offsets set to zero, so the bars alone fill the view.
        YAxis left = chart.getAxisLeft();
        left.setDrawLabels(false); // no axis labels
        left.setDrawGridLines(false); // no grid lines
        left.setDrawAxisLine(false);
        left.setDrawLimitLinesBehindData(false);
        left.setEnabled(false);
        YAxis right = chart.getAxisRight();
        right.setDrawLabels(false); // no axis labels
        right.setDrawGridLines(false); // no grid lines
        right.setDrawAxisLine(false);
        right.setDrawLimitLinesBehindData(false);
        right.setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLimitLinesBehindData(false);

        // setData replaces any earlier data, so calling fillRating again after a new rating
        // rebuilds the chart instead of stacking bars.
        chart.setData(data);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);
        chart.setDrawGridBackground(false);
        chart.getLegend().setEnabled(false);
        chart.setTouchEnabled(false);
        chart.setViewPortOffsets(0, 0, 0, 0);
        // Bars grow over 1000 ms on every call; invalidate makes the chart redraw with the new
        // data.
        chart.animateY(1000);

        chart.invalidate();
    }

    /**
     * Five entries, x 0 to 4, whose values come from getRateArray under the keys "1" to "5".
     */
    private ArrayList<BarEntry> getDataSet() {
        ArrayList<BarEntry> entries = new ArrayList<>();
        entries.add(new BarEntry(0, appData.getRateArray("1")));
        entries.add(new BarEntry(1, appData.getRateArray("2")));
        entries.add(new BarEntry(2, appData.getRateArray("3")));
        entries.add(new BarEntry(3, appData.getRateArray("4")));
        entries.add(new BarEntry(4, appData.getRateArray("5")));

        return entries;
    }

    /**
     * Fills the user's own review area. The score must be a numeric string for Float.parseFloat.
     * The profile picture loads only when the session holds a "usr_image" value.
     */
    private void fillReview() {
        final RatingBar bizinfoRating = (RatingBar) findViewById(R.id.bizinfoRating);
        bizinfoRating.setRating(Float.parseFloat(appData.getMy_reviews().getRate_score()));

        if (!appHelpers.getSession("usr_image", this).isEmpty()) {
            ImageView employeePic = (ImageView) findViewById(R.id.employeePic);
            Picasso.with(this)
                    .load(appHelpers.getSession("usr_image", this))
                    .into(employeePic);
        }
        ((LayerDrawable) bizinfoRating.getProgressDrawable()).getDrawable(2)
                .setColorFilter(Color.parseColor(marketData.getAccentColor()), PorterDuff.Mode.SRC_ATOP);
        TextView buttonMoreReviews = (TextView) findViewById(R.id.buttonMoreReviews);
        findViewById(R.id.buttonRate).setOnClickListener(this);
        buttonMoreReviews.setOnClickListener(this);
        ((TextView) findViewById(R.id.myReview)).setText(appData.getMy_reviews().getRate_review_text());
        ((TextView) findViewById(R.id.buttonRate)).setTextColor(Color.parseColor(marketData.getAccentColor()));
        buttonMoreReviews.setTextColor(Color.parseColor(marketData.getAccentColor()));
        // An empty own review hides myReview; the SET_RATING branch of getJSON shows it again once
        // it has text.
        if (appData.getMy_reviews().getRate_review_text().isEmpty()) {
            findViewById(R.id.myReview).setVisibility(View.GONE);
        }
        // fillReviewList only appends, so any caller that refills must clear reviewsWrapper first,
        // as getJSON does.
        this.fillReviewList();

    }

    /**
     * Inflates one row per review held in appData and appends it to reviewsWrapper.
     */
    private void fillReviewList() {
        LinearLayout reviewsWrapper = (LinearLayout) findViewById(R.id.reviewsWrapper);
        for (final Review review : appData.getReviews()) {
            View vi = inflater.inflate(R.layout.market_review_layout, null);
            RatingBar reviewRating = (RatingBar) vi.findViewById(R.id.reviewRating);
            reviewRating.setRating(Float.parseFloat(review.getRate_score()));
            ((LayerDrawable) reviewRating.getProgressDrawable()).getDrawable(2)
                    .setColorFilter(Color.parseColor(marketData.getAccentColor()), PorterDuff.Mode.SRC_ATOP);
            ((TextView) vi.findViewById(R.id.reviewName)).
                    setText(review.getRate_nickname().isEmpty() ? getString(R.string.menu_label_224) : review.getRate_nickname());
            ((TextView) vi.findViewById(R.id.reviewText)).setText(review.getRate_review_text());
            // The date is a numeric timestamp string passed through Long.parseLong; when it is
            // empty the date view keeps its layout text.
            if (!review.getRate_date_time().isEmpty()) {
                ((TextView) vi.findViewById(R.id.reviewDate)).setText(appHelpers.getDateFromTimestamp(Long.parseLong(review.getRate_date_time())));
            }

            if (!review.getUsr_image().isEmpty()) {
                ImageView reviewPic = (ImageView) vi.findViewById(R.id.reviewPic);
                Picasso.with(this)
                        .load(review.getUsr_image())
                        .into(reviewPic);
            }
            reviewsWrapper.addView(vi);
        }
        // The "more reviews" button appears only when the total count is above 3, whatever number
        // of rows appData.getReviews supplied.
        if (appData.getTotalReviews() > 3) {
            findViewById(R.id.buttonMoreReviews).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the shared popup and fills it with the rating form, prefilled with the user's current
     * score and review text, and titles it "<rate> "<app name>"".
     */
    private void openRate() {
        openPopUp("");
        LinearLayout popupData = (LinearLayout) findViewById(R.id.popupData);
        popupData.removeAllViews();
        market_popup_rank = inflater.inflate(R.layout.market_popup_rank, popupData, true);
        LinearLayout btnMakePurchase = (LinearLayout) market_popup_rank.findViewById(R.id.btnMakePurchase);
        btnMakePurchase.setOnClickListener(this);
        btnMakePurchase.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
        RatingBar rateRating = (RatingBar) market_popup_rank.findViewById(R.id.rateRating);
        rateRating.setRating(Float.parseFloat(appData.getMy_reviews().getRate_score()));
        LayerDrawable stars = (LayerDrawable) rateRating.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor(marketData.getAccentColor()),
                PorterDuff.Mode.SRC_ATOP);
        ((EditText) market_popup_rank.findViewById(R.id.textBox)).setText(appData.getMy_reviews().getRate_review_text());
        ((TextView) market_popup_rank.findViewById(R.id.mainLabel)).setText(String.format("%s \"%s\"", getString(R.string.rate), appData.getBiz_short_name()));

        if (!appHelpers.getSession("usr_image", this).isEmpty()) {
            ImageView ratePic = (ImageView) market_popup_rank.findViewById(R.id.ratePic);
            Picasso.with(this)
                    .load(appHelpers.getSession("usr_image", this))
                    .into(ratePic);
        }
    }

    /**
     * A rating of 0 means no star was chosen, so only an error toast is shown and nothing is sent.
     * Offline, the popup closes before the no-internet notice. Online, the popup stays open until
     * getJSON handles the reply.
     */
    private void setRate() {
        float rate = ((RatingBar) market_popup_rank.findViewById(R.id.rateRating)).getRating();
        String review = ((EditText) market_popup_rank.findViewById(R.id.textBox)).getText().toString();
        if (rate == 0) {
            appHelpers.mess(MainApp.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.select_rating), "error", false);
        } else {
            if (appHelpers.isOnline(this)) {
                apiClass api = new apiClass(SET_RATING, this, this);
                // The float rating is formatted as in "4.0"; the name and review are URL-encoded.
                // The reply is handled in getJSON under SET_RATING.
                String apiURL = String.format("%s/api/app_market.php?action=%s&bizid=%s&rating=%s&name=%s&review=%s",
                        appHelpers.getSession("paptapUrl", this), "setRating", appData.getBiz_id(), rate, appHelpers.urlEncode(appHelpers.getSession("usr_name", this)), appHelpers.urlEncode(review));
                api.execute(new String[]{apiURL, null});
            } else {

                closePopUp();
                showNoInternet(false);
            }
        }
    }

    /**
     * Opens MarketSimple on its "Reviews_Fragment" screen with both data objects; request code 0
     * takes no special branch in onActivityResult.
     */
    private void openMoreReviews() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("app_data", appData);
        bundle.putSerializable("market_data", marketData);
        bundle.putString("fragment", "Reviews_Fragment");
        bundle.putString("label", getString(R.string.allreviews));
        Intent i = new Intent(this, MarketSimple.class);
        i.putExtras(bundle);
        this.startActivityForResult(i, 0);
    }

    /**
     * Toggles between 999 lines, which in practice shows all the text, and the 4-line clamp,
     * animating maxLines over 100 ms. The button reads menu_label_380 while expanded and
     * menu_label_325 while clamped.
     */
    private void clickOnSeeMore() {
        TextView descriptionText = (TextView) findViewById(R.id.descriptionText);
        TextView btnSeeMore = (TextView) findViewById(R.id.btnSeeMore);
        if (!descriptionExpanded) {

            descriptionExpanded = true;
            ObjectAnimator animation = ObjectAnimator.ofInt(descriptionText, "maxLines", 999);
            animation.setDuration(100).start();
            btnSeeMore.setText(getResources().getString(R.string.menu_label_380));
        } else {
            descriptionExpanded = false;
            ObjectAnimator animation = ObjectAnimator.ofInt(descriptionText, "maxLines", 4);
            animation.setDuration(100).start();
            btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
        }
    }

    /**
     * Stores the literal "category.Category" as the shared first name, then passes showAppLoading
     * a new MarketBizObject holding only id, short name, icon, view type and layout. Any exception
     * is logged as a warning, and nothing else happens.
     */
    private void btn_preview_Click() {
        BizInfo.BizProperty.set_biz_first_name("category.Category");
        try {
            MarketBizObject mo = new MarketBizObject();
            mo.setBiz_id(String.valueOf(appData.getBiz_id()));
            mo.setBiz_short_name(appData.getBiz_short_name());
            mo.setBiz_icon(appData.getBiz_icon());
            mo.setMs_view_type(appData.getMs_view_type());
            mo.setBiz_layout(appData.getBiz_layout());
            this.showAppLoading(mo);
        } catch (Exception e) {
            Log.w("error", e.getMessage());
        }
    }

    /**
     * Does nothing when the shared favorites flag is not "0". Otherwise it shows a progress
     * dialog, then on a new thread saves the favorite locally and calls set_favorites on the
     * server. The result is posted to mainHandler.
     */
    private void btn_install_Click() {
        if (!appHelpers.isOnline(this.getApplicationContext())) {
            appHelpers.mess(this, (ViewGroup) this.findViewById(R.id.custom_toast_layout_id), this.getResources().getString(R.string.no_internet), "error");
        } else {
            // The id and icon are written into the shared general info before BizInfo is built;
            // afterInstall later reads the shortcut's name and id from this same shared object.
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id(appData.getBiz_id());
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_icon(appData.getBiz_icon());
            bizInfo = new BizInfo(appData.getBiz_id(), MainApp.this);
            if (BizInfo.BizProperty.get_in_favorites().equals("0")) {
                installing = true;
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        pd = new ProgressDialog(MainApp.this);
                        pd.setCancelable(false);
                        pd.setMessage(MainApp.this.getResources().getString(R.string.menu_label_54));
                        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pd.setProgress(0);
                        pd.setMax(100);
                        pd.show();
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String reply = "";
                            if (pd != null) {
                                // saveFavorite receives the progress dialog when one exists and
                                // dismisses it itself if it is still showing; without a dialog the
                                // two-argument overload is used.
                                bizInfo.saveFavorite(MainApp.this, true, pd);
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } else {
                                bizInfo.saveFavorite(MainApp.this, true);
                            }
                            try {
                                reply = appApi.set_favorites(appData.getBiz_id(), MainApp.this);
                            } catch (JSONException e) {
                                // installing is cleared on every path before a message is posted,
                                // so back navigation works again by the time the handler reacts.
                                installing = false;
                                reply = e.getMessage();
                            }
                            installing = false;
                            // Only the exact reply "ok" counts as success. Anything else,
                            // including a caught JSONException's message, is posted as
                            // SERVER_ERROR with apiError set to that reply.
                            if (reply.equals("ok")) {
                                globalHandler.sendEmptyMessage(GET_APP_INFO);
                            } else {
                                apiError = reply;
                                globalHandler.sendEmptyMessage(SERVER_ERROR);
                            }

                        } catch (Exception localException) {
                            installing = false;
                            apiError = getResources().getString(R.string.comunication_error);
                            globalHandler.sendEmptyMessage(SERVER_ERROR);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Asks for confirmation, then on a new thread reloads this app's BizInfo from the database,
     * deletes the local favorite and calls unset_favorites. An "ok" reply posts SET_RATING, which
     * mainHandler maps to afterUninstall.
     */
    public void btnRemove_click() {
        if (!appHelpers.isOnline(this)) {
            appHelpers.mess(this, (ViewGroup) this.findViewById(R.id.custom_toast_layout_id), this.getResources().getString(R.string.no_internet), "error");
        } else {
            LayoutInflater inflater = getLayoutInflater();
            View formView = inflater.inflate(R.layout.custom_alert, (ViewGroup) this.findViewById(R.id.main_wrapper), false);
            alert_d = new AlertDialog.Builder(this).
                    setPositiveButton(getResources().getString(R.string.menu_label_40), null).
                    setNegativeButton(getResources().getString(R.string.menu_label_41), null).create();
            // The buttons are fetched after show() because AlertDialog.getButton gives null before
            // the dialog is shown. Setting a listener on the button replaces the default
            // auto-dismiss, so each listener dismisses the dialog itself.
            alert_d.setView(formView, 0, 0, 0, 0);
            alert_d.show();
            Window alertWindow = alert_d.getWindow();
            if (alertWindow != null) {
                alertWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                alertWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            TextView alertText = (TextView) formView.findViewById(R.id.text);
            alertText.setText(MainApp.this.getResources().getString(R.string.menu_label_42));
            alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View a_view) {
                    // showLoading here is paired with hideLoading in afterUninstall, or in
                    // mainHandler's SERVER_ERROR branch.
                    showLoading();
                    alert_d.dismiss();
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                String reply = "";
                                bizInfo = new BizInfo(appData.getBiz_id(), MainApp.this);
                                bizInfo.fillDataDB(appData.getBiz_id(), MainApp.this);
                                bizInfo.deleteFavorite(MainApp.this);
                                try {
                                    reply = appApi.unset_favorites(appData.getBiz_id(), MainApp.this);
                                } catch (JSONException e) {
                                    reply = e.getMessage();
                                }
                                if (reply.equals("ok")) {
                                    globalHandler.sendEmptyMessage(SET_RATING);
                                } else {
                                    apiError = reply;
                                    globalHandler.sendEmptyMessage(SERVER_ERROR);
                                }

                            } catch (Exception localException) {
                                // On an unexpected exception the shared dataFull flag is cleared
                                // before the generic error is reported.
                                BizInfo.BizProperty.set_dataFull(false);
                                apiError = getResources().getString(R.string.comunication_error);
                                globalHandler.sendEmptyMessage(SERVER_ERROR);
                            }
                        }
                    }).start();
                }
            });
            alert_d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View a_view) {
                    alert_d.dismiss();
                }
            });
        }
    }

    /**
     * Static, holding the activity only through a WeakReference, so pending messages do not keep a
     * finished activity alive; if the activity is gone, the message is dropped. The progress
     * dialog is dismissed before any branch runs.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<MainApp> myClassWeakReference;

        public mainHandler(MainApp myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            MainApp myClass = myClassWeakReference.get();
            if (myClass != null) {
                try {
                    if (myClass.pd != null && myClass.pd.isShowing()) {
                        myClass.pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (msg.what == SERVER_ERROR) {
                    myClass.hideLoading();
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                }
                if (msg.what == GET_APP_INFO) {
                    myClass.afterInstall();
                }
                if (msg.what == SET_RATING) {
                    myClass.afterUninstall();
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Switches the buttons to the installed look and creates a shortcut from the shared general
     * info. It appends appData to the stored Favorites list without checking for an entry with the
     * same id; afterUninstall removes every entry with that id.
     */
    private void afterInstall() {
        TextView installBtn = (TextView) findViewById(R.id.installBtn);
        TextView previewBtn = (TextView) findViewById(R.id.previewBtn);
        installBtn.setText(getResources().getString(R.string.menu_label_202));
        installBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.market_light_gray_color));
        installBtn.setTextColor(ContextCompat.getColor(this, R.color.black));
        previewBtn.setText(getResources().getString(R.string.menu_label_137));
        previewBtn.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
        previewBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
        //put at last opened apps & create shortcut
        appShortcuts appsh = new appShortcuts(this);
        appsh.saveShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        Object data = appHelpers.getArraySession("Favorites");
        if (data != null) {
            // Unchecked cast: whatever is stored under "Favorites" must be an ArrayList of
            // MarketBizObject.
            favoritesArray = (ArrayList<MarketBizObject>) data;
        }
        favoritesArray.add(appData);
        appHelpers.setArraySession("Favorites", favoritesArray);
        setOpenedApp(appData.getBiz_id());
    }

    /**
     * Reverses afterInstall: it hides the loading state, deletes the shortcut, clears dataFull and
     * restores the install look (menu_label_135 on install, menu_label_134 on preview).
     */
    private void afterUninstall() {
        hideLoading();
        appShortcuts appsh = new appShortcuts(this);
        appsh.deleteShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        BizInfo.BizProperty.set_dataFull(false);
        TextView installBtn = (TextView) findViewById(R.id.installBtn);
        TextView previewBtn = (TextView) findViewById(R.id.previewBtn);
        installBtn.setText(getResources().getString(R.string.menu_label_135));
        installBtn.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
        installBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
        previewBtn.setText(getResources().getString(R.string.menu_label_134));
        previewBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.market_light_gray_color));
        previewBtn.setTextColor(ContextCompat.getColor(this, R.color.black));

        //remove the app from the stored favorites
        Object data = appHelpers.getArraySession("Favorites");
        if (data != null) {
            favoritesArray = (ArrayList<MarketBizObject>) data;
            // Removal goes through the iterator, which lets entries be removed during the loop
            // without a ConcurrentModificationException. Every entry whose biz id matches is
            // dropped, not just the first.
            Iterator<MarketBizObject> iterator = favoritesArray.iterator();
            while (iterator.hasNext()) {
                MarketBizObject favApp = iterator.next();
                if (favApp.getBiz_id().equals(appData.getBiz_id())) {
                    iterator.remove();
                }
            }
        }
        // Written back even when nothing was stored, in which case favoritesArray keeps whatever
        // it held before.
        appHelpers.setArraySession("Favorites", favoritesArray);
    }

    /**
     * Shrinks the view from its measured width to zero in a straight line and sets it to GONE on
     * the last frame; the width is not reset, which is why expandWidth measures again and starts
     * from 0.
     */
    public static void collapseWidth(final View v) {
        final int initialWidth = v.getMeasuredWidth();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().width = initialWidth - (int) (initialWidth * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration is the width in pixels divided by screen density, that is its width in dp,
        // giving 1dp per ms; 240 px at density 3 collapses in 80 ms.
        a.setDuration((int) (initialWidth / userData.screenDensity));
        v.startAnimation(a);
    }


    /**
     * Grows the view from 0 to its measured width. The last frame sets WRAP_CONTENT instead of the
     * fixed target, so the label can resize freely afterward.
     */
    public static void expandWidth(final View v) {
        v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetWidth = v.getMeasuredWidth();
        v.getLayoutParams().width = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().width = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetWidth * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetWidth / userData.screenDensity));
        v.startAnimation(a);
    }

    /**
     * super.onClick runs first for every click. The checks are independent ifs, but each compares
     * against a different id, so one branch at most runs. The same favorites flag as in
     * fillBizInfo decides whether installBtn removes or installs.
     */
    @Override
    public void onClick(final View view) {
        super.onClick(view);
        if (view.getId() == R.id.arrowBack && !installing) {
            finish();
        }
        if (view.getId() == R.id.btnSeeMore) {
            clickOnSeeMore();
        }
        if (view.getId() == R.id.previewBtn) {
            if (appHelpers.isOnline(this)) {
                btn_preview_Click();
            } else {
                showNoInternet(false);
            }
        }
        if (view.getId() == R.id.installBtn) {
            if (appHelpers.isOnline(this)) {
                if (BizInfo.BizProperty.get_in_favorites().equals("1")) {
                    btnRemove_click();
                } else {

                    btn_install_Click();
                }
            } else {
                showNoInternet(false);
            }
        }
        if (view.getId() == R.id.buttonRate) {
            checkOpenRate();

        }
        if (view.getId() == R.id.buttonMoreReviews) {
            if (appHelpers.isOnline(this)) {
                openMoreReviews();
            } else {
                showNoInternet(false);
            }
        }
        // btnMakePurchase is the send button inside the rating popup, registered in openRate.
        if (view.getId() == R.id.btnMakePurchase) {
            setRate();
        }

    }

    /**
     * Gates rating in three steps: with no "usr_name" in session it offers the profile editor; if
     * checkAppOpened is false it offers a preview; otherwise it opens the rating form when online.
     * The local final alert_d shadows the field so each listener closes its own dialog.
     */
    private void checkOpenRate() {
        final AlertDialog alert_d;
        //0 Login
        if (appHelpers.getSession("usr_name", this).isEmpty()) {
            View formView = getLayoutInflater().inflate(R.layout.custom_alert, null);
            alert_d = new AlertDialog.Builder(this).
                    setPositiveButton(getResources().getString(R.string.menu_label_109), null).
                    setNegativeButton(getResources().getString(R.string.menu_label_148), null).create();
            alert_d.setView(formView, 0, 0, 0, 0);
            alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            alert_d.show();
            alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            TextView alertText = (TextView) formView.findViewById(R.id.text);
            alertText.setText(getResources().getString(R.string.registertorate));
            alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View a_view) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("market_data", marketData);
                    bundle.putString("fragment", "Profile_Fragment");
                    bundle.putString("label", getString(R.string.editprofile));
                    Intent i = new Intent(MainApp.this, MarketSimple.class);
                    i.putExtras(bundle);
                    // Started with FROM_EDIT_PROFILE so that onActivityResult can resume this flow
                    // after the user registers.
                    startActivityForResult(i, FROM_EDIT_PROFILE);
                    alert_d.dismiss();
                }
            });

            alert_d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View a_view) {
                    alert_d.dismiss();
                }
            });
        } else {
            if (!checkAppOpened(appData.getBiz_id())) { //1 Install or preview opened
                View formView = getLayoutInflater().inflate(R.layout.custom_alert, null);
                alert_d = new AlertDialog.Builder(this).
                        setPositiveButton(getResources().getString(R.string.menu_label_134), null).
                        setNegativeButton(getResources().getString(R.string.menu_label_148), null).create();
                alert_d.setView(formView, 0, 0, 0, 0);
                alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                alert_d.show();
                alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                TextView alertText = (TextView) formView.findViewById(R.id.text);
                alertText.setText(getResources().getString(R.string.getorpreviewtorate));
                // Preview is offered because checkAppOpened must report this app as opened before
                // rating is allowed.
                alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View a_view) {
                        btn_preview_Click();
                        alert_d.dismiss();
                    }
                });

                alert_d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View a_view) {
                        alert_d.dismiss();
                    }
                });
            } else { //2 Rate
                if (appHelpers.isOnline(this)) {
                    openRate();
                } else {
                    showNoInternet(false);
                }
            }
        }

    }


    /**
     * While installing, back does nothing; otherwise an open popup is closed before the activity
     * itself handles back.
     */
    @Override
    public void onBackPressed() {
        if (!installing) {
            if (popupOpen) {
                closePopUp();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * hideLoading runs for every reply. An unparseable GET_APP_INFO reply is only printed, leaving
     * the page without its details.
     */
    @Override
    public void getJSON(final int requestCode, String json) {
        hideLoading();
        if (requestCode == SERVER_ERROR) {
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
        if (requestCode == GET_APP_INFO) {
            try {
                JSONObject jsMain = new JSONObject(json);
                appData = marketManager.getAppInfoFromJson(jsMain);
                fillBizInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reads the keys "reviews", "my_reviews", "avarage" (spelled as the server sends it) and
        // "rates". The chart and average are rebuilt, and the review rows are cleared before being
        // refilled so none repeat. The popup closes only when parsing succeeds; on a JSON error it
        // stays open with the user's input.
        if (requestCode == SET_RATING) {
            try {
                JSONObject jsMain = new JSONObject(json);
                appData.setReviews(jsMain.getJSONArray("reviews"));
                appData.setMy_reviews(jsMain.getJSONArray("my_reviews"));
                appData.setUser_rating(jsMain.getString("avarage"));
                appData.setRateArray(jsMain.getJSONArray("rates"));
                double rating = Double.parseDouble(appData.getUser_rating());
                ((TextView) findViewById(R.id.avarageRating)).setText(String.format(Locale.US, "%.1f", rating));
                RatingBar bizinfoRating = (RatingBar) findViewById(R.id.bizinfoRating);
                bizinfoRating.setRating(Float.parseFloat(appData.getMy_reviews().getRate_score()));
                ((TextView) findViewById(R.id.myReview)).setText(appData.getMy_reviews().getRate_review_text());
                if (!appData.getMy_reviews().getRate_review_text().isEmpty()) {
                    findViewById(R.id.myReview).setVisibility(View.VISIBLE);
                }
                fillRating();
                LinearLayout reviewsWrapper = (LinearLayout) findViewById(R.id.reviewsWrapper);
                reviewsWrapper.removeAllViews();
                fillReviewList();
                closePopUp();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only a result code of 11 counts. If the user now has a name, the profile picture is reloaded
     * at 200x200 and checkOpenRate runs again so the rating flow continues; super is always
     * called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == FROM_EDIT_PROFILE) {
            if (!appHelpers.getSession("usr_name", this).isEmpty()) {
                if (!appHelpers.getSession("usr_image", this).isEmpty()) {
                    ImageView imgBox = (ImageView) findViewById(R.id.employeePic);
                    com.squareup.picasso.Picasso.with(this)
                            .load(appHelpers.getSession("usr_image", this))
                            .resize(200, 200)
                            .into(imgBox);
                }
                checkOpenRate();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
