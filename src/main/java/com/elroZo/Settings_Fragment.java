/*
 * Lets the user edit the one stored settings row: home country, a state for country "1", distance
 * unit and search distance. onCreateView reads tbl_settings, fills the country and state spinners
 * from the Country and state tables, and sets up the unit toggle and the distance bar, all tinted
 * with the activity's accent colour. The update button leads to saveSettings, which checks the
 * choices and writes them back to the database and the session. saveSettings relies on db, the
 * spinners, bar and distance_type, which onCreateView sets, so it only works after the view has
 * been created.
 */
package com.elroZo;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.adapters.formSpinnerAdapter;
import com.biz.dataManagement.PTComboElement;
import com.global.PaptapApplication;
import com.paptap.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import user.userData;

public class Settings_Fragment extends MarketFragmentExtend implements
  View.OnClickListener {
    //Data
    dbUtils db;
    /**
     * The border layouts wrap the spinners; their background turns blue or gray as focus changes,
     * and a tag of "1" on a border keeps the gray style from being applied.
     */
    Spinner countrySpinner, stateSpinner;
    LinearLayout stateBorder, countryBorder, stateWrapper;
    private Button btnKM, btnMiles;
    private TextView distanceText;
    SeekBar bar;
    /**
     * Defaults to "0", the id of the blank first entry in the state list, so a row with no usable
     * stored state selects position 0.
     */
    private String dbStateID = "0";
    /**
     * "0" means kilometres and "1" means miles, as set by setKM and setMILES; saveSettings writes
     * this value to USR_DISTANCE_TYPE.
     */
    private String distance_type = "";

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {


        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.market_settings_frame, container,
                false);

        mainLayout = view;

        //GET Data
        db = new dbUtils(PaptapApplication.getAppContext());
        // Country, unit and distance are read from this cursor, which is closed before dt is
        // reused for the country query.
        Cursor dt = db.dbGetRows("SELECT * FROM tbl_settings");
        String dbCountryID = dt.getString(dt.getColumnIndex("USR_COUNTRY_ID"));
        distance_type =
          dt.getString(dt.getColumnIndex("USR_DISTANCE_TYPE"));
        int distance = dt.getInt(dt.getColumnIndex("USR_DISTANCE"));

        //Country "1" has states: read the stored state
        if (dbCountryID.equals("1")) {
            if (dt.getString(dt.getColumnIndex("USR_STATE_ID")) != null
              && !dt.getString(dt.getColumnIndex("USR_STATE_ID"))
              .equals("")) {
                dbStateID =
                  dt.getString(dt.getColumnIndex("USR_STATE_ID"));
            }

        }
        dt.close();


        LinearLayout btnUpdateProfile =
          ((LinearLayout) mainLayout.findViewById(R.id.btnUpdateProfile));
        btnUpdateProfile.setOnClickListener(this);
        // Color.parseColor throws IllegalArgumentException if the accent colour string cannot be
        // parsed, and every tint in this fragment depends on it.
        btnUpdateProfile.setBackgroundColor(
          Color.parseColor(((MarketActivityExtend) this.getActivity()
            ).marketData.getAccentColor()));

        final formSpinnerAdapter adapter;

        ((TextView) mainLayout.findViewById(R.id.countryReq)).setTextColor(
          Color.parseColor(((MarketActivityExtend) this.getActivity()
          ).marketData.getAccentColor()));


        countrySpinner = ((Spinner) mainLayout
          .findViewById(R.id.countrySpinner));
        countryBorder =
          ((LinearLayout) mainLayout.findViewById(R.id.countryBorder));

        ((TextView) mainLayout.findViewById(R.id.stateReq)).setTextColor(
          Color.parseColor(((MarketActivityExtend) this.getActivity()
          ).marketData.getAccentColor()));

        stateSpinner = ((Spinner) mainLayout
          .findViewById(R.id.stateSpinner));
        stateBorder =
          ((LinearLayout) mainLayout.findViewById(R.id.stateBorder));

        stateWrapper =
          ((LinearLayout) mainLayout.findViewById(R.id.stateWrapper));

        // This listener runs setSpinnerBehavior on the first focus change, and setSpinnerBehavior
        // installs its own focus listener that replaces this one. The touch handling, popup height
        // and tints therefore start only from then on.
        countrySpinner
          .setOnFocusChangeListener(new View.OnFocusChangeListener() {

              @Override
              public void onFocusChange(View v, boolean hasFocus) {
                  setSpinnerBehavior(countrySpinner, countryBorder);

              }

          });

        dt = db
          .dbGetRows("SELECT country_id ,country_name FROM Country order by country_name");

        PTComboElement map;
        // Each row becomes one element: column 0, the id, is the key used for matching and saving;
        // column 1 is the label shown.
        ArrayList<PTComboElement> arrayListCountry =
          new ArrayList<PTComboElement>();

        if (dt != null) {
            if (dt.moveToFirst()) {
                do {
                    map = new PTComboElement();
                    map.setId(dt.getString(0));
                    map.setValue(dt.getString(1));
                    arrayListCountry.add(map);

                } while (dt.moveToNext());
            }
            dt.close();
        }

        // Finds the stored country id in the sorted list; if it is not found, position 0 (the
        // first country by name) stays selected.
        int spinnerPosition = 0;
        for (int i = 0; i < arrayListCountry.size(); i++) {
            if (arrayListCountry.get(i).getId().equals(dbCountryID)) {

                spinnerPosition = i;
                break;
            }

        }

        // The adapter gets the starting index, and the listener below keeps its selID in step with
        // later choices.
        adapter = new formSpinnerAdapter(this.getActivity(),
          arrayListCountry, spinnerPosition);

        countrySpinner.setAdapter(adapter);
        countrySpinner.setSelection(spinnerPosition);

        countrySpinner
          .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
              @Override
              public void onItemSelected(AdapterView<?> parent,
                                         View view, int position, long pID) {

                  adapter.selID = position;
                  PTComboElement element =
                    (PTComboElement) parent.getItemAtPosition(position);
                  // The state row is shown only for country id "1", the one case in which
                  // saveSettings requires a state.
                  if (element.getId().equals("1")) {
                      stateWrapper.setVisibility(View.VISIBLE);
                  } else {
                      stateWrapper.setVisibility(View.GONE);
                  }
              }

              @Override
              public void onNothingSelected(AdapterView<?> parent) {

              }
          });


        stateSpinner
          .setOnFocusChangeListener(new View.OnFocusChangeListener() {

              @Override
              public void onFocusChange(View v, boolean hasFocus) {
                  setSpinnerBehavior(stateSpinner, stateBorder);
              }

          });


        dt = db.dbGetRows(
          "SELECT state_id ,state_name FROM state order by state_name");

        ArrayList<PTComboElement> arrayListState =
          new ArrayList<PTComboElement>();

        // A blank entry with id "0" goes first. saveSettings treats state "0" as no state chosen,
        // so selecting it under country "1" produces an error instead of a save.
        map = new PTComboElement();
        map.setId("0");
        map.setValue(" ");
        arrayListState.add(map);


        if (dt != null) {
            if (dt.moveToFirst()) {
                do {
                    PTComboElement subMap = new PTComboElement();
                    subMap.setId(dt.getString(0));
                    subMap.setValue(dt.getString(1));
                    arrayListState.add(subMap);

                } while (dt.moveToNext());
            }
            dt.close();
        }

        // Same lookup as for countries. For example, with dbStateID "0" the blank entry matches at
        // index 0.
        int spinnerPositionState = 0;
        for (int i = 0; i < arrayListState.size(); i++) {
            if (arrayListState.get(i).getId().equals(dbStateID)) {

                spinnerPositionState = i;
                break;
            }

        }

        final formSpinnerAdapter adapterState =
          new formSpinnerAdapter(this.getActivity(), arrayListState,
            spinnerPositionState);
        stateSpinner.setAdapter(adapterState);
        stateSpinner.setSelection(spinnerPositionState);

        stateSpinner
          .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
              @Override
              public void onItemSelected(AdapterView<?> parent,
                                         View view, int position, long pID) {
                  adapterState.selID = position;
              }

              @Override
              public void onNothingSelected(AdapterView<?> parent) {

              }
          });

        btnKM = (Button) mainLayout.findViewById(R.id.btnKM);
        btnKM.setTypeface(helvetica);
        btnMiles = (Button) mainLayout.findViewById(R.id.btnMiles);
        btnMiles.setTypeface(helvetica);

        btnKM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKM();
            }
        });

        btnMiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMILES();
            }
        });

        // "0" selects kilometres and any other value selects miles. Both setters also overwrite
        // distance_type, so after this only "0" or "1" can be saved.
        if (distance_type.equals("0")) {
            setKM();
        } else {
            setMILES();

        }

        // The cast requires that layout's background to be a shape drawable; it gets a 2 dp border
        // in the accent colour.
        GradientDrawable switcherBackground =
          (GradientDrawable) mainLayout.findViewById(R.id.layoutDistanceSwitcherLayout).getBackground();
        switcherBackground.setStroke(appHelpers.convertDpToPx(2), Color.parseColor(((MarketActivityExtend) this.getActivity()).marketData.getAccentColor()));


        distanceText = (TextView) mainLayout.findViewById(R.id.distanceText);
        distanceText.setText(Integer.toString(distance));

        bar = (SeekBar) mainLayout.findViewById(R.id.distanceBar);
        bar.getProgressDrawable().setColorFilter(
          Color.parseColor(((MarketActivityExtend) this.getActivity()).marketData.getAccentColor()),
          PorterDuff.Mode.SRC_ATOP);


        Drawable drawable =
          ContextCompat.getDrawable(this.getContext(), R.drawable.seek_thumb);
        drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(
                ((MarketActivityExtend) this.getActivity()).marketData.getAccentColor())
                , PorterDuff.Mode.MULTIPLY));

        bar.setThumb(drawable);

        // The bar covers 0 to 100, and the stored distance becomes its starting position.
        bar.setMax(100);
        bar.setProgress(distance);

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {


                int shownProgress = progress;

                // distance is at least 1
                if (progress < 1) {
                    shownProgress = 1;
                    bar.setProgress(shownProgress);
                }

                distanceText.setText(Integer.toString(shownProgress));

            }
        });


        return view;
    }

    /**
     * Highlights the km button (accent background, white text), shows miles in the inverse style,
     * and records "0" for saving.
     */
    private void setKM() {
        btnKM.setBackgroundColor(
          Color.parseColor(((MarketActivityExtend) this.getActivity()).marketData.getAccentColor()));
        btnKM.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
        btnMiles.setBackgroundResource(R.color.white);
        btnMiles.setTextColor(
          Color.parseColor(((MarketActivityExtend) this.getActivity()).marketData.getAccentColor()));
        distance_type = "0";
    }

    /**
     * Mirror of setKM: highlights the miles button and records "1".
     */
    private void setMILES() {
        btnKM.setBackgroundResource(R.color.white);
        btnKM.setTextColor(
          Color.parseColor(((MarketActivityExtend) this.getActivity()).marketData.getAccentColor()));
        btnMiles.setBackgroundColor(
          Color.parseColor(((MarketActivityExtend) this.getActivity()).marketData.getAccentColor()));
        btnMiles.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
        distance_type = "1";
    }

    /**
     * Adds touch and focus styling to a spinner and its border layout, limits its dropdown height
     * and tints it. It is called from the spinner's first focus change.
     */
    private void setSpinnerBehavior(final Spinner spinnerBox,
                            final LinearLayout border) {

        spinnerBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                // On ACTION_UP, a spinner that does not have focus opens through performClick, so
                // one tap opens it even when focus first moves to it. Returning false lets normal
                // touch handling go on.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus()) {
                        view.performClick();
                    }
                }
                return false;
            }
        });


        spinnerBox
          .setOnFocusChangeListener(new View.OnFocusChangeListener() {
              @Override
              public void onFocusChange(View v, boolean hasFocus) {
                  // On gaining focus, the border switches to the blue rounded background, and that
                  // background's itemBorder layer gets a 1 dp accent stroke.
                  if (hasFocus) {
                      border.setBackgroundResource(
                        R.drawable.rounded_blue_background);

                      GradientDrawable shape =
                        (GradientDrawable) ((LayerDrawable) border
                          .getBackground())
                          .findDrawableByLayerId(R.id.itemBorder);
                      shape.setStroke(appHelpers.convertDpToPx(1),
                        Color.parseColor(
                          ((MarketActivityExtend) Settings_Fragment.this.getActivity()).marketData.getAccentColor()));

                  } else {

                      // On losing focus, a border tagged "1" keeps its current background. Any
                      // other border is tagged "0" and reset to gray.
                      boolean hasError =
                        (border.getTag() != null && border.getTag()
                          .equals("1"));
                      if (!hasError) {
                          border.setTag("0");
                          border.setBackgroundResource(
                            R.drawable.rounded_gray_background);
                      }

                  }
              }

          });


        // limit the dropdown height through the private popup field
        try {
            // Reads the Spinner's private mPopup field by reflection and sets its height to 800
            // pixels. If the field is missing, inaccessible or not a ListPopupWindow, the catch
            // leaves the default height.
            Field popup =
              Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow =
              (ListPopupWindow) popup.get(spinnerBox);
            popupWindow.setHeight(800);
        } catch (NoClassDefFoundError | ClassCastException
          | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }

        spinnerBox.getBackground().setColorFilter(
          Color.parseColor(((MarketActivityExtend) this.getActivity()).marketData.getAccentColor()),
          PorterDuff.Mode.SRC_ATOP);

        // The dropdown's background drawable is tinted white before it is set on the spinner.
        Drawable drawable = ContextCompat.getDrawable(PaptapApplication
          .getAppContext(), R.drawable.spinner_background);

        drawable.setColorFilter(ContextCompat.getColor(PaptapApplication.getAppContext(),
          R.color.white), PorterDuff.Mode.SRC_ATOP);

        spinnerBox.setPopupBackgroundDrawable(drawable);
    }

    private void saveSettings() {


        // Each id is read from the item at the spinner's current position and trimmed before it is
        // compared and saved.
        String selectedCountryId =
          ((PTComboElement) countrySpinner.getItemAtPosition(
            countrySpinner.getSelectedItemPosition())).getId().trim();

        String selectedStateId =
          ((PTComboElement) stateSpinner.getItemAtPosition(
            stateSpinner.getSelectedItemPosition())).getId().trim();


        // Country "0" shows the menu_label_101 error, and country "1" with the blank state shows
        // menu_label_18; in both cases nothing is written and the screen stays open.
        if (selectedCountryId.equals("0")) {
            appHelpers.mess(getActivity(), (ViewGroup) this.getActivity()
              .findViewById(R.id.custom_toast_layout_id),
              getResources().getString(R.string.menu_label_101), "error");
        } else if (selectedCountryId.equals("1") && selectedStateId
          .equals("0")) {
            appHelpers.mess(getActivity(), (ViewGroup) this
                .getActivity().findViewById(R.id.custom_toast_layout_id),
              getResources().getString(R.string.menu_label_18), "error");
        } else {

            // Has no WHERE clause, so it sets every row of tbl_settings, which onCreateView reads
            // as one settings row. The current state spinner value is written whatever the
            // country, and the distance comes straight from the bar.
            String updateSQL = String.format(
              "update tbl_settings set USR_COUNTRY_ID='%s',USR_STATE_ID='%s',USR_DISTANCE_TYPE='%s',USR_DISTANCE='%s'",
              selectedCountryId, selectedStateId, distance_type,
              bar.getProgress());
            db.dbExecuteSQL(updateSQL);

            userData.fillUserData(getActivity());

            // After the database write and the user data refresh, the chosen ids are also stored
            // in the session under "country" and "state". A long toast is then shown and the
            // activity is closed.
            appHelpers.setSession("country", selectedCountryId, getContext());
            appHelpers.setSession("state", selectedStateId, getContext());

            Toast.makeText(this.getActivity(), getResources()
                .getString(R.string.forms_saved),
              Toast.LENGTH_LONG).show();
            getActivity().finish();

        }

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Only the update button comes through this method; the km and miles buttons have their own
     * listeners.
     */
    @Override
    public void onClick(View clickedView) {

        //Buttons
        switch (clickedView.getId()) {

            case R.id.btnUpdateProfile:
                saveSettings();
                break;
        }


    }
}
