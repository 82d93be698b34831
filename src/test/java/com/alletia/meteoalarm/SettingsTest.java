/*
 * Opens the settings screen on a device whose main place is Barcelona with set-up done and checks
 * what a save does. It checks the stored temperature unit, speed unit, frequency and hour, the
 * Home it starts, and the alert set-up the weather service receives for AppHost.DEVICE_ID.
 * stored() reads the four preferences in a fixed order that every expected list follows.
 * awaitSetup polls the service until a set-up for the device arrives, and settle waits long enough
 * for a request that should not be sent to show up. One test stops the service so the save fails,
 * then restarts it to see what the next save sends.
 */
package com.alletia.meteoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TimePicker;

import com.alletia.meteoalarm.classes.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import weatherservice.WeatherService;

/** Job 12: the settings screen loads and saves units, hour and frequency and sets up the alert. */
@RunWith(HttpClientFriendlyTestRunner.class)
public class SettingsTest {

    private WeatherService service;
    private Application context;

    @Before
    public void setUp() {
        AppHost.newDevice();
        context = RuntimeEnvironment.getApplication();
        service = WeatherService.start();
        // Barcelona is the main place, as the first set-up leaves it.
        AppHost.storePlace("Barcelona", 41.3874, 2.1686);
        Preferences.saveConfigurationState(context, true);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private Activity openSettings() {
        return AppHost.start(new Intent(context, SettingsActivity.class));
    }

    private static void click(Activity settings, int id) {
        // Asserts that the view had a click listener to run, so a button that does nothing fails
        // here.
        assertTrue(settings.findViewById(id).performClick());
    }

    private List<String> stored() {
        // Order is temperature unit, speed unit, frequency, hour, as in every expected list.
        return List.of(Preferences.getTemperaturaUnit(context), Preferences.getVelocitatUnit(context),
                Preferences.getUpdateAlarmFreq(context), Preferences.getNotificationsHour(context));
    }

    /** Runs the main looper for half a second, so that a request on its way would arrive. */
    private static void settle() {
        long end = System.currentTimeMillis() + 500;
        AppHost.waitUntil(() -> System.currentTimeMillis() > end);
    }

    private WeatherService.AlertSetup awaitSetup() {
        // Polls until the service holds a set-up for this device, since the request goes out after
        // the save returns.
        AppHost.waitUntil(() -> service.getSetup(AppHost.DEVICE_ID) != null);
        return service.getSetup(AppHost.DEVICE_ID);
    }

    @Test
    public void saveStoresTheChosenValuesSetsUpTheAlertAndOpensHome() {
        Activity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnBack).getVisibility());
        click(settings, R.id.btnSwitchTemperatura);
        click(settings, R.id.btnKnots);
        click(settings, R.id.btnSwitchUpdateAlarm);
        TimePicker picker = settings.findViewById(R.id.pickerHora);
        // 21:05 is stored as "2105", hour and minute both as two digits.
        picker.setCurrentHour(21);
        picker.setCurrentMinute(5);
        click(settings, R.id.txtSave);

        // Each switch moves its value away from the device default, giving "F", "knots" and "24".
        assertEquals(List.of("F", "knots", "24", "2105"), stored());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is started with FLAG_ACTIVITY_CLEAR_TOP and the settings screen finishes.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(settings.isFinishing());
        WeatherService.AlertSetup setup = awaitSetup();
        // The set-up carries the main place's title and coordinates as strings, along with the
        // saved hour and frequency.
        assertEquals(List.of("Barcelona", "2105", "41.3874", "2.1686", "24"),
                List.of(setup.placeTitle, setup.hour, setup.lat, setup.lon, setup.freq));
    }

    @Test
    public void unchangedSaveSendsNothingAndAChangedFrequencyAloneSetsUpTheAlert() {
        Preferences.saveTemperaturaUnit(context, "F");
        Preferences.saveVelocitatUnit(context, "mp/h");
        Preferences.saveUpdateAlarmFreq(context, "8");
        Preferences.saveNotificationsHour(context, "0615");

        // Saving the loaded values as they are keeps them all and sends nothing.
        click(openSettings(), R.id.txtSave);
        assertEquals(List.of("F", "mp/h", "8", "0615"), stored());
        settle();
        // No request of any kind reached the service, not only no set-up.
        assertTrue(service.getRequests().isEmpty());

        Activity settings = openSettings();
        // Only the frequency switch changes, from "8" to "24". The set-up still goes out, with the
        // unchanged hour "0615".
        click(settings, R.id.btnSwitchUpdateAlarm);
        click(settings, R.id.txtSave);
        assertEquals(List.of("F", "mp/h", "24", "0615"), stored());
        WeatherService.AlertSetup setup = awaitSetup();
        assertEquals(List.of("0615", "24"), List.of(setup.hour, setup.freq));
    }

    @Test
    public void hourInTheFormTheLocateScreenStoresShowsAsThatHour() {
        // The locate screen's first run stores the hour as "HH" (07 from the default 0700).
        Preferences.saveNotificationsHour(context, "07");
        Activity settings = openSettings();
        TimePicker picker = settings.findViewById(R.id.pickerHora);
        // "07" with no minutes is read as 7:00.
        assertEquals(List.of(7, 0), List.of(picker.getCurrentHour(), picker.getCurrentMinute()));
        // Saving untouched keeps the alert at seven, whatever the time of day.
        click(settings, R.id.txtSave);
        // Only the first two characters are checked, so either "07" or "0700" satisfies the rule.
        assertTrue(Preferences.getNotificationsHour(context).startsWith("07"));
    }

    /** The service cannot be reached: the old hour and frequency stay, and the next save sends the new ones. */
    @Test
    public void failedSetUpKeepsTheOldHourAndFrequencyForTheNextSave() {
        Preferences.saveUpdateAlarmFreq(context, "24");
        Preferences.saveNotificationsHour(context, "0700");
        // With the service down, the first save's set-up request fails.
        service.stop();
        for (int round = 0; round < 2; round++) {
            Activity settings = openSettings();
            ((TimePicker) settings.findViewById(R.id.pickerHora)).setCurrentHour(21);
            click(settings, R.id.btnSwitchUpdateAlarm);
            click(settings, R.id.txtSave);
            if (round == 0) {
                // After the failure the stored hour goes back to, or stays at, "0700", and the
                // frequency stays "24".
                AppHost.waitUntil(() -> Preferences.getNotificationsHour(context).equals("0700"));
                assertEquals("24", Preferences.getUpdateAlarmFreq(context));
                // Restarted inside the loop so that the second round's save can reach it; tearDown
                // then stops this new instance.
                service = WeatherService.start();
            }
        }
        WeatherService.AlertSetup setup = awaitSetup();
        // The second round makes the same edits from the kept values. The switch turns "24" into
        // "8", and hour 21 with the stored minute 00 gives "2100".
        assertEquals(List.of("2100", "8"), List.of(setup.hour, setup.freq));
    }
}
