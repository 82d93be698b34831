/*
 * Shows how the current location was obtained (automatically, by error or manually) from intent
 * extras and lets the user search for places by text. executarCerca hides the keyboard, shows a
 * spinner and asks DataManagerMeteo for matches; its callback either builds one tappable row per
 * place or shows the no-results text. Tapping a row, or the detected location in automatic mode,
 * goes to addPlace. addPlace stores the place and flags the application; on the first run it opens
 * SettingsActivity without its back button and marks configuration as done, then it finishes this
 * screen.
 */
package com.alletia.meteoalarm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.alletia.meteoalarm.classes.Constants;
import com.alletia.meteoalarm.classes.Preferences;
import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.datamanager.SDataManagerListener;
import com.alletia.meteoalarm.model.Place;
import com.alletia.meteoalarm.model.PlacesListResult;
import com.alletia.meteoalarm.objects.MeteoAlarmActivity;
import com.alletia.meteoalarm.objects.MeteoAlarmApplication;

import java.util.ArrayList;

public class UbicacioConfigActivity extends MeteoAlarmActivity {

    /**
     * Created lazily by whichever of executarCerca or addPlace runs first, then shared by both.
     */
    private DataManagerMeteo dataManager;

    /**
     * Stays empty unless an extra sets it. An empty value matches no case in showCurrentLocation,
     * and it makes a tap on the current location open LocalitzacioActivity.
     */
    private String strTipusLocalitzacio = "";
    /**
     * Used only in the UBICACIO_ERROR case, where a string resource is appended to it.
     */
    private String strErrorMessage = "";

    // Declaracio controls
    private TextView txtTitlePrincipal;
    private TextView txtUbicacioActualTitle;
    private TextView txtUbicacioActual;
    private TextView txtSelectUbicacioTitle;
    private EditText editTextSearch;
    private LinearLayout searchResultsLayout;
    private TextView txtNoResultsSearch;
    private ProgressBar pbLoading;

    /**
     * Place passed in by the caller; in UBICACIO_AUTO mode its title is shown and tapping it adds
     * this place.
     */
    private Place place;

    // Control especial variables
    private boolean isSearching;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubicacio_config);

        // The listeners read the mode fields only when tapped, so wiring them before the extras
        // are read still works.
        initControls();


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(Constants.EXTRA_UBICACIO_CONFIG_TIPUS)) {
                strTipusLocalitzacio = bundle.getString(Constants.EXTRA_UBICACIO_CONFIG_TIPUS);
            }
            if (bundle.containsKey(Constants.EXTRA_UBICACIO_ERROR_MESSAGE)) {
                strErrorMessage = bundle.getString(Constants.EXTRA_UBICACIO_ERROR_MESSAGE);
            }
            if (bundle.containsKey(Constants.EXTRA_UBICACIO_PLACE)) {
                place = bundle.getParcelable(Constants.EXTRA_UBICACIO_PLACE);
            }
        }

        // Must run after the extras are read, because it switches on the mode they set.
        showCurrentLocation();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The place-select event is logged only once Preferences.isFirstTimeSurpassed reports
        // true.
        if (Preferences.isFirstTimeSurpassed(mContext)) {
            FlurryAgent.logEvent(Constants.STR_FLURRY_PLACE_SELECT);
        }
    }

    private void initControls() {
        txtTitlePrincipal = (TextView) findViewById(R.id.txtTitlePrincipal);
        txtUbicacioActualTitle = (TextView) findViewById(R.id.txtUbicacioActualTitle);
        txtUbicacioActual = (TextView) findViewById(R.id.txtUbicacioActual);
        txtSelectUbicacioTitle = (TextView) findViewById(R.id.txtSelectUbicacioTitle);
        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        searchResultsLayout = (LinearLayout) findViewById(R.id.searchResultsLayout);
        txtNoResultsSearch = (TextView) findViewById(R.id.txtNoResultsSearch);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        txtUbicacioActual.setClickable(true);
        txtUbicacioActual.setOnClickListener(v -> {
            // In automatic mode the detected place is added directly; in any other mode the tap
            // opens LocalitzacioActivity and closes this screen.
            if (strTipusLocalitzacio.equals(Constants.UBICACIO_AUTO)) {
                addPlace(place);
            } else {
                Intent intent = new Intent(mContext, LocalitzacioActivity.class);
                startActivity(intent);
                finish();
            }

        });

        editTextSearch.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Returning true for these actions consumes the event; any other action is left to the
            // default handling.
            boolean handled = false;
            // IME_NULL covers the Enter key of a hardware keyboard.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                executarCerca();
                handled = true;
            }
            return handled;
        });

        // Load font
        Typeface tNormal = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert.otf");
        Typeface tBold = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert_Bold.otf");
        txtTitlePrincipal.setTypeface(tBold);
        txtUbicacioActualTitle.setTypeface(tNormal);
        txtUbicacioActual.setTypeface(tBold);
        txtSelectUbicacioTitle.setTypeface(tNormal);
        editTextSearch.setTypeface(tNormal);
        txtNoResultsSearch.setTypeface(tNormal);
    }


    private void showCurrentLocation() {
        // An unknown or empty mode matches no case and leaves the text from the layout.
        switch (strTipusLocalitzacio) {
            case Constants.UBICACIO_AUTO:
                if (place != null) {
                    txtUbicacioActual.setText(place.getStrTitle());
                }
                break;
            case Constants.UBICACIO_ERROR:
                txtUbicacioActual.setText(strErrorMessage.concat(getString(R.string.activity_ubicacio_config_error)));
                break;
            case Constants.UBICACIO_MANUAL:
                txtUbicacioActual.setText(getString(R.string.activity_ubicacio_config_manual));
                break;
        }
    }

    private void ocultaTeclat() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window supplies the token needed to hide the soft keyboard.
        imm.hideSoftInputFromWindow(searchResultsLayout.getWindowToken(), 0);
        editTextSearch.clearFocus();
    }

    //////////////////////////////////////////////////////////////////////////////
    // Search methods
    //////////////////////////////////////////////////////////////////////////////

    protected void executarCerca() {
        // The text is read before the guard, so a search asked for while another is pending is
        // dropped along with its text.
        String strSearchText = editTextSearch.getText().toString();

        // Only one search at a time
        if (!isSearching) {
            ocultaTeclat();
            editTextSearch.clearFocus();
            // Both result views stay hidden and the spinner stays visible until a callback decides
            // what to show.
            txtNoResultsSearch.setVisibility(View.GONE);
            searchResultsLayout.setVisibility(View.GONE);
            pbLoading.setVisibility(View.VISIBLE);

            // Executem el getPlaces
            if (dataManager == null) {
                dataManager = new DataManagerMeteo(mContext);
            }

            // Set just before the call and cleared in both callbacks; if no callback ever ran,
            // every later search would be ignored.
            isSearching = true;
            // Empty strings fill the first two arguments, so only the typed text drives this
            // search.
            dataManager.getPlacesSearch("", "", strSearchText, new SDataManagerListener() {
                @Override
                public void onCompletion(final Object result) {
                    isSearching = false;
                    pbLoading.setVisibility(View.GONE);
                    // A null result or a null list hides the spinner but shows neither results nor
                    // the no-results text.
                    if (result != null && ((PlacesListResult) result).getArrayPlaces() != null) {
                        ArrayList<Place> arrayPlaces = ((PlacesListResult) result).getArrayPlaces();
                        if (arrayPlaces.size() > 0) {
                            showSearchResults(arrayPlaces);
                        } else {
                            txtNoResultsSearch.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onError(final Object result) {
                    isSearching = false;
                    pbLoading.setVisibility(View.GONE);
                    // A failed search is shown the same way as an empty result.
                    txtNoResultsSearch.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    //////////////////////////////////////////////////////////////////////////////
    // Show - Hide Results methods
    //////////////////////////////////////////////////////////////////////////////

    protected void showSearchResults(final ArrayList<Place> _arrayPlaces) {
        // Clearing first stops rows from a previous search from piling up under the new ones.
        searchResultsLayout.removeAllViews();

        Typeface tLight = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert_Light.otf");

        for (int i = 0; i < _arrayPlaces.size(); i++) {
            RelativeLayout elementPlace = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_search_result, null);
            TextView txtElementTitle = (TextView) elementPlace.findViewById(R.id.txtPlaceTitle);

            txtElementTitle.setText(_arrayPlaces.get(i).getStrTitle());
            txtElementTitle.setTypeface(tLight);

            // The Place is stored as the row's tag, so the click listener reads back which place
            // was tapped from the view itself.
            elementPlace.setTag(_arrayPlaces.get(i));
            elementPlace.setClickable(true);
            elementPlace.setOnClickListener(v -> {
                Place _lloc = (Place) v.getTag();
                addPlace(_lloc);
            });

            searchResultsLayout.addView(elementPlace);
        }
        searchResultsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the place and flags the application that a new place was added; on the first run it
     * also chains into settings.
     */
    protected void addPlace(final Place _lloc) {
        // Saving place in db
        if (dataManager == null) {
            dataManager = new DataManagerMeteo(mContext);
        }
        dataManager.savePlaceToDB(_lloc);
        ((MeteoAlarmApplication) getApplicationContext()).setNewPlaceAdded(true);


        // The configuration flag is set right after SettingsActivity starts, before its values are
        // saved, so later adds only finish this screen.
        if (!Preferences.isConfigurationDone(mContext)) {
            Intent intent = new Intent(mContext, SettingsActivity.class);
            // Hides the settings back button during the first setup.
            intent.putExtra(SettingsActivity.EXTRA_SHOW_BACK_BUTTON, false);
            startActivity(intent);

            // Update States Configuration state
            Preferences.saveConfigurationState(mContext, true);
        }

        // Finishes in both cases; on the first run SettingsActivity is left on top.
        finish();

    }


}
