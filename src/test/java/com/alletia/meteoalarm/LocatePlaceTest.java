/*
 * Drives the location screen and the place search screen from start to end against a
 * WeatherService started for each test. Each test checks the screens reached, the places stored in
 * DataBase, the preferences and the requests the service saw. AppHost.newDevice gives every test a
 * fresh device id and database. fixAt plants a GPS fix, and handOver runs the main looper until a
 * background request ends in a started activity.
 */
package com.alletia.meteoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alletia.meteoalarm.classes.Preferences;
import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.db.DataBase;
import com.alletia.meteoalarm.model.Place;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import weatherservice.WeatherService;

/** Jobs 3 and 4: the location screen and the place search screen, with their error paths. */
@RunWith(HttpClientFriendlyTestRunner.class)
public class LocatePlaceTest {

    /**
     * The web service the app calls; getRequests and getSetup show what reached it.
     */
    private WeatherService service;
    private Application context;

    @Before
    public void setUp() {
        // Runs first, so no places or preferences carry over from an earlier test's database.
        AppHost.newDevice();
        context = RuntimeEnvironment.getApplication();
        service = WeatherService.start();
    }

    @After
    public void tearDown() {
        // Some tests have already stopped it to make their requests fail.
        service.stop();
    }

    /** The device's last known fix, the location permission granted by the user. */
    private void fixAt(double lat, double lon) {
        // The permission is granted first, so the screen can use the fix instead of asking;
        // without it the screen asks, which the denial test relies on.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and already holds a last known fix, so reading it gives the
        // location at once.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private Activity locate() {
        return AppHost.start(new Intent(context, LocalitzacioActivity.class));
    }

    /** Waits for the screen's hand-over and returns the intent it started. */
    private static Intent handOver(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // peek leaves the intent in place while waiting. The screen starts it only after its
        // background work ends, so the looper must keep running until then.
        AppHost.waitUntil(() -> shadow.peekNextStartedActivity() != null);
        // get consumes the intent, so a later handOver or next sees only activities started after
        // this one.
        return shadow.getNextStartedActivity();
    }

    private static String shown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtUbicacioActual)).getText().toString();
    }

    private static List<String> places() {
        List<String> titles = new ArrayList<>();
        for (Place p : DataBase.Context.PlacesSet.getAllPLaces()) {
            // The main place is marked with a star, as in Girona* then Barcelona, in the order the
            // database returns.
            titles.add(p.getStrTitle() + (p.getIsPrincipal() ? "*" : ""));
        }
        return titles;
    }

    @Test
    public void firstRunStoresTheFixedPlaceAsMainSetsUpItsAlertAndOpensHome() {
        fixAt(41.3874, 2.1686);
        Activity locate = locate();

        assertEquals(HomeActivity.class.getName(), handOver(locate).getComponent().getClassName());
        assertTrue(locate.isFinishing());
        // The found place is the only one stored, and it is the main one.
        assertEquals(List.of("Barcelona*"), places());
        // First setup leaves C, km/h and 24 in the preferences.
        assertEquals(List.of("C", "km/h", "24"), List.of(Preferences.getTemperaturaUnit(context),
                Preferences.getVelocitatUnit(context), Preferences.getUpdateAlarmFreq(context)));
        assertTrue(Preferences.isConfigurationDone(context));
        WeatherService.AlertSetup setup = service.getSetup(AppHost.DEVICE_ID);
        // The service got the title, the hour 07, the coordinates exactly as given to fixAt and
        // the frequency 24, all as strings, under the device id from newDevice.
        assertEquals(List.of("Barcelona", "07", "41.3874", "2.1686", "24"),
                List.of(setup.placeTitle, setup.hour, setup.lat, setup.lon, setup.freq));
    }

    @Test
    public void laterRunShowsTheFoundPlaceAndTappingItAddsIt() {
        // Home has run once (first-time flag cleared) and Girona is the main place already.
        Preferences.saveFirstTime(context, false);
        // With these two flags set, locating hands over to the place screen instead of Home,
        // unlike the first-run test.
        Preferences.saveConfigurationState(context, true);
        AppHost.storePlace("Girona", 41.9794, 2.8214);
        // A fix slightly off the first test's, which the test still expects to resolve to
        // Barcelona.
        fixAt(41.39, 2.17);

        // The hand-over intent is started as the system would start it, bringing up the place
        // screen.
        Activity config = AppHost.start(handOver(locate()));
        assertEquals(UbicacioConfigActivity.class, config.getClass());
        assertEquals("Barcelona", shown(config));
        // Tapping the found place adds it beside Girona, which stays the main place.
        assertTrue(config.findViewById(R.id.txtUbicacioActual).performClick());
        assertEquals(List.of("Girona*", "Barcelona"), places());
        assertTrue(config.isFinishing());
        // No activity follows, unlike first setup: the screen just closes.
        assertNull(shadowOf(config).getNextStartedActivity());
        // Only the search reached the service; a place added later sends no alert set-up.
        assertEquals(List.of("places/search"), service.getRequests());
    }

    @Test
    public void deniedPermissionLeavesTheScreenAndManualButtonOpensTheSearch() {
        Activity locate = locate();
        // No fixAt here, so the permission is not held and the screen asks for it.
        ShadowActivity.PermissionsRequest asked = shadowOf(locate).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(asked.requestedPermissions));
        shadowOf(locate).getNextStartedActivity(); // the system's permission dialog
        // The user's denial, sent back with the request code the screen chose.
        locate.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        AppHost.idle();
        // A denial starts nothing and sends no request, so the screen stays for a manual choice.
        assertNull(shadowOf(locate).getNextStartedActivity());
        assertTrue(service.getRequests().isEmpty());

        // The manual button finishes the locate screen and opens the place screen.
        assertTrue(locate.findViewById(R.id.btnManual).performClick());
        Activity config = AppHost.next(locate);
        assertTrue(locate.isFinishing());
        assertEquals(context.getString(R.string.activity_ubicacio_config_manual), shown(config));
        // Tapping the current-location line in manual mode goes back to locating.
        config.findViewById(R.id.txtUbicacioActual).performClick();
        assertEquals(LocalitzacioActivity.class.getName(), handOver(config).getComponent().getClassName());
    }

    private Activity manualSearch() {
        // This extra opens the place screen in manual mode, with no located place.
        return AppHost.start(new Intent(context, UbicacioConfigActivity.class).putExtra("tipusConfig", "ubicacio_manual"));
    }

    /** Types the query, fires the keyboard's search action and waits for the search to end. */
    private static LinearLayout search(Activity config, String query) {
        EditText edit = config.findViewById(R.id.editTextSearch);
        edit.setText(query);
        // The search is started through the keyboard's search action.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View progress = config.findViewById(R.id.pbLoading);
        // The progress bar shows at once, before any answer, and the wait ends when it is gone,
        // whether the search found anything or not.
        assertEquals(View.VISIBLE, progress.getVisibility());
        AppHost.waitUntil(() -> progress.getVisibility() == View.GONE);
        return config.findViewById(R.id.searchResultsLayout);
    }

    @Test
    public void searchListsMatchesAndOnFirstSetupAddsTheTappedOneThenOpensSettingsWithoutBack() {
        Activity config = manualSearch();
        LinearLayout results = search(config, "on");
        assertEquals(View.VISIBLE, results.getVisibility());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            titles.add(((TextView) results.getChildAt(i).findViewById(R.id.txtPlaceTitle)).getText().toString());
        }
        // Both names contain "on", and they appear in this order.
        assertEquals(List.of("Barcelona", "Girona"), titles);

        // On first setup, tapping Girona stores it as the only, and so main, place and finishes
        // configuration.
        assertTrue(results.getChildAt(1).performClick());
        assertEquals(List.of("Girona*"), places());
        assertTrue(Preferences.isConfigurationDone(context));
        assertTrue(config.isFinishing());
        Activity settings = AppHost.next(config);
        assertEquals(SettingsActivity.class, settings.getClass());
        // The place screen has finished, so settings hides its back button.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.btnBack).getVisibility());
    }

    @Test
    public void failedSearchesShowTheNoResultsText() {
        Activity config = manualSearch();
        View noResults = config.findViewById(R.id.txtNoResultsSearch);
        // No match: an OK answer with an empty list.
        assertEquals(View.GONE, search(config, "zzz").getVisibility());
        assertEquals(View.VISIBLE, noResults.getVisibility());
        // Empty query without coordinates: the service answers KO.
        search(config, "");
        assertEquals(View.VISIBLE, noResults.getVisibility());
        // With the service down, the third search never reaches it, yet the screen shows the same
        // no-results text.
        service.stop();
        search(config, "on");
        assertEquals(View.VISIBLE, noResults.getVisibility());
        // Only two requests are recorded, since the stopped service saw nothing of the third.
        assertEquals(List.of("places/search", "places/search"), service.getRequests());
        // None of the failed searches stores a place.
        assertTrue(places().isEmpty());
    }

    @Test
    public void failedLocateRequestsOpenThePlaceScreenWithTheErrorMessage() {
        String error = context.getString(R.string.activity_ubicacio_config_error);
        fixAt(41.3874, 2.1686);
        // Offline: the app's own branch answers "404", nothing reaches the service.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The line shows the code 404 in front of the error string.
        assertEquals("404" + error, shown(AppHost.start(handOver(locate()))));
        assertTrue(service.getRequests().isEmpty());
        // The network is put back so the next two cases reach the service.
        shadowOf(cm).setActiveNetworkInfo(online);

        // No device id: the place is found but the service refuses the alert set-up (KO).
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        // Here the KO comes from the service itself, so no code is put in front of the error text.
        assertEquals(error, shown(AppHost.start(handOver(locate()))));
        // The place search succeeded before the set-up was refused.
        assertEquals(List.of("places/search", "places/setup"), service.getRequests());

        // The service cannot be reached.
        service.stop();
        // An unreachable service gives the same 404 prefix as having no network.
        assertEquals("404" + error, shown(AppHost.start(handOver(locate()))));
        // None of the three failures marks configuration as done.
        assertFalse(Preferences.isConfigurationDone(context));
    }

    /** An answer whose body is "null" is a KO answer, as one that does not parse. */
    @Test
    public void nullAnswersAreKoAnswers() {
        // Only the parsers are called, with no request: each one is given the JSON literal null.
        DataManagerMeteo dm = new DataManagerMeteo(context);
        assertEquals(List.of("KO", "KO", "KO", "KO", "KO"), List.of(dm.parseJSONPlacesSearch("null").getStrResult(),
                dm.parseJSONBasicResult("null").getStrResult(), dm.parseJSONPlaceDetails("null").getStrResult(),
                dm.parseJSONCountActiveNotifications("null").getStrResult(), dm.parseJSONNotificationsList("null").getStrResult()));
    }
}
