/*
 * Drives the reminder flow under Robolectric and checks the stored reminder, its alarm and its
 * notification against each other. Each test gets a fresh device and its own weather service,
 * opens Home on a stored Barcelona and picks an entry in the schedule dialog. Alarms are matched
 * to stored reminders by exact trigger time through alarmAt. The expected text comes from
 * reminderText, built from the same two string resources the app uses. Clearing DataBase.Context
 * before an alarm fires or a boot broadcast arrives makes the receivers run as if the app were not
 * in memory.
 */
package com.alletia.meteoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.NumberPicker;

import com.alletia.meteoalarm.classes.Preferences;
import com.alletia.meteoalarm.datamanager.AlertManager;
import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.db.DataBase;
import com.alletia.meteoalarm.model.LocalAlert;
import com.alletia.meteoalarm.receivers.AlertReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import weatherservice.WeatherService;

/** Jobs 8 and 9: a reminder chosen in the details dialog, its alarm and notification, and the reboot. */
@RunWith(HttpClientFriendlyTestRunner.class)
public class RemindersTest {

    private final Context context = AppHost.context();
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    /**
     * The shadow holds the scheduled alarms that the tests read and fire. It wraps the same
     * manager the reboot test cancels through, so both views stay in step.
     */
    private final ShadowAlarmManager alarms = shadowOf(alarmManager);
    private WeatherService service;

    @Before
    public void setUp() {
        // Started here and stopped in tearDown, so no request from one test reaches another.
        service = WeatherService.start();
        AppHost.newDevice();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private String reminderText(String place) {
        // Part one, a space, the place, a colon and a space, then part two: for Barcelona that is
        // part1 + " Barcelona: " + part2, the exact text both the stored reminder and the
        // notification must carry.
        return context.getString(R.string.meteoalarm_alert_part_1) + " " + place + ": " + context.getString(R.string.meteoalarm_alert_part_2);
    }

    /** Home showing a stored Barcelona, its details downloaded. */
    private Activity homeWithBarcelona() {
        // With set-up marked as done, Home stays open instead of handing over to the help screen.
        Preferences.saveConfigurationState(context, true);
        AppHost.storePlace("Barcelona", 41.3874, 2.1686);
        Activity home = AppHost.start(new Intent(context, HomeActivity.class));
        // Waits until Barcelona's details are stored before any click on the page.
        AppHost.waitUntil(() -> DataBase.Context.PlacesSet.getPlaceByTitle("Barcelona").detailsDownloaded);
        return home;
    }

    /** Opens the schedule dialog from the details page, picks the given entry and saves it. */
    private NumberPicker schedule(Activity home, int choice) {
        // Each click opens a new dialog, and getLatestDialog returns the one this click showed.
        home.findViewById(R.id.imgBackgroundBoto).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.pickerHores);
        // The value is an index into the picker's displayed labels.
        picker.setValue(choice);
        dialog.findViewById(R.id.btnGuardarNotificacio).performClick();
        assertFalse(dialog.isShowing());
        return picker;
    }

    /**
     * Needs an exact match on trigger time. When nothing matches, the error reports how many
     * alarms exist, which tells a missing alarm apart from one at the wrong time.
     */
    private ScheduledAlarm alarmAt(long time) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == time) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm at " + time + " in " + alarms.getScheduledAlarms().size() + " alarms");
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void chosenReminderSetsAnAlarmAndIsStoredAndWhenItFiresNotifiesAndIsDeleted() {
        Activity home = homeWithBarcelona();
        // before and after bracket the click, so the stored time must lie one hour past that span.
        // If the click ran from t=1000 to t=1020 ms, the timestamp must fall between 3,601,000 and
        // 3,601,020.
        long before = System.currentTimeMillis();
        schedule(home, 2); // "1 hour"
        long after = System.currentTimeMillis();

        List<LocalAlert> stored = new DataManagerMeteo(context).getAllAlertsFromDB();
        assertEquals(1, stored.size());
        long time = stored.get(0).getTimestamp();
        assertTrue(time >= before + 3600000 && time <= after + 3600000);
        assertEquals(reminderText("Barcelona"), stored.get(0).getStrMessage());
        // Exactly one alarm, sitting at the stored time, so scheduling and storage agree.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarmAt(time);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        DataBase.Context = null; // it fires when the app is no longer running
        alarms.fireAlarm(alarm);
        // Runs queued work so that the receiver's notification and deletion have happened before
        // the checks.
        AppHost.idle();
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals(reminderText("Barcelona"), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A fired reminder leaves the store, read back through a new DataManagerMeteo.
        assertEquals(0, new DataManagerMeteo(context).getAllAlertsFromDB().size());
    }

    @Test
    public void afterARebootEveryStoredReminderIsSetAgainWithItsTimeAndText() {
        long now = System.currentTimeMillis();
        AlertManager alertManager = new AlertManager(context);
        // Both reminders are added directly, one and two hours ahead, each with its own place
        // text.
        alertManager.addAlertInFuture(now + 3600000, "Girona", true);
        alertManager.addAlertInFuture(now + 7200000, "Lleida", true);
        // the reboot: no alarms left, no app running
        for (ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            // Iterates over a copy because cancelling removes entries from the shadow's own list.
            alarmManager.cancel(alarm.operation);
        }
        assertEquals(0, alarms.getScheduledAlarms().size());
        // No in-memory database context, as after a reboot, so the boot receiver must work from
        // the stored rows alone.
        DataBase.Context = null;

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();

        assertEquals(2, alarms.getScheduledAlarms().size());
        for (LocalAlert reminder : new DataManagerMeteo(context).getAllAlertsFromDB()) {
            // Each stored reminder must have an alarm at its own timestamp whose intent carries
            // its message and timestamp extras.
            Intent fired = shadowOf(alarmAt(reminder.getTimestamp()).operation).getSavedIntent();
            assertEquals(reminder.getStrMessage(), fired.getStringExtra(AlertReceiver.EXTRA_MESSAGE));
            assertEquals(reminder.getTimestamp(), fired.getLongExtra(AlertReceiver.EXTRA_TIMESTAMP, 0));
        }

        // the Girona one fires: its own text shows, and only it leaves the store
        alarms.fireAlarm(alarmAt(now + 3600000));
        AppHost.idle();
        // Only one notification has been posted, so index 0 is Girona's.
        assertEquals(reminderText("Girona"), notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<LocalAlert> left = new DataManagerMeteo(context).getAllAlertsFromDB();
        assertEquals(1, left.size());
        assertEquals(reminderText("Lleida"), left.get(0).getStrMessage());
        // alarmAt throws if Lleida's alarm is gone, so firing Girona's alarm must leave the other
        // one set.
        assertNotNull(alarmAt(now + 7200000));
    }

    @Test
    public void eachDialogEntrySetsTheDelayItsLabelNamesAndIsOfferedNextTime() {
        Activity home = homeWithBarcelona();
        // All seven entries are saved on the same Home, so after choice k there are k + 1
        // reminders and alarms.
        for (int choice = 0; choice < 7; choice++) {
            long before = System.currentTimeMillis();
            NumberPicker picker = schedule(home, choice);
            long after = System.currentTimeMillis();

            String label = picker.getDisplayedValues()[choice];
            String[] words = label.split(" ");
            // Derives the expected delay from the label. The first word is the count, and a second
            // word starting with "minute" means minutes, otherwise hours, so "2 hours" gives 2 ×
            // 3600000 = 7,200,000 ms.
            long delay = Long.parseLong(words[0]) * (words[1].startsWith("minute") ? 60000 : 3600000);
            List<LocalAlert> stored = new DataManagerMeteo(context).getAllAlertsFromDB();
            assertEquals(choice + 1, stored.size());
            // Relies on the newest reminder being listed at index choice.
            long time = stored.get(choice).getTimestamp();
            assertTrue(label, time >= before + delay && time <= after + delay);
            assertEquals(label, choice + 1, alarms.getScheduledAlarms().size());
            alarmAt(time);
        }
        // the dialog opens on the last choice
        home.findViewById(R.id.imgBackgroundBoto).performClick();
        // 6 is the last index saved in the loop, so the dialog reopens on the previous choice.
        assertEquals(6, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.pickerHores)).getValue());
    }
}
