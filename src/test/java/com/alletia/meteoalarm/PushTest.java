/*
 * Tests push message handling: registering through GCMIntentService, handing the registration id
 * over to WeatherService, showing pushed messages as notifications, and retrying the hand-over
 * after an offline start. Instead of a real push service, the helpers play the platform's part.
 * push broadcasts a receive intent to the app's package. deliverRoutedIntent takes the service
 * intent that the app's receiver started, checks it, and runs onHandleIntent on a newly built
 * GCMIntentService. drainAsyncTasks waits until the serial AsyncTask queue is empty.
 */
package com.alletia.meteoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.alletia.meteoalarm.classes.GCMIntentService;
import com.alletia.meteoalarm.classes.Preferences;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import weatherservice.WeatherService;

@RunWith(HttpClientFriendlyTestRunner.class)
public class PushTest {

    private Application app;
    private WeatherService service;

    @Before
    public void setUp() {
        AppHost.newDevice();
        app = RuntimeEnvironment.getApplication();
        Preferences.saveConfigurationState(app, true);
        service = WeatherService.start();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void homeRegistersWithThePushServiceAndAPushedMessageOpensHome() {
        startHome();
        // Home's start leads to a registration intent for GCMIntentService. Handling it stores an
        // id, which then goes to the service in the background.
        deliverRoutedIntent(GCMRegistrar.ACTION_REGISTRATION);
        AppHost.waitUntil(() -> GCMRegistrar.isRegisteredOnServer(app));
        String id = GCMRegistrar.getRegistrationId(app);
        assertFalse(id.isEmpty());
        // The service keeps the pushed id under AppHost.DEVICE_ID.
        assertEquals(id, service.getPushId(AppHost.DEVICE_ID));

        push("Storm warning for Barcelona");
        Notification notification = notification();
        assertEquals("Storm warning for Barcelona", shadowOf(notification).getContentText());
        assertOpensHome(notification);
    }

    @Test
    public void messageAfterAProcessRestartOpensHomeAndOneWithoutTextShowsNothing() {
        // No Home start in this process: nothing remembers the activity to open.
        push(null);
        // A push without the message extra posts no notification.
        assertNull(notification());

        push("Heat alert");
        assertEquals("Heat alert", shadowOf(notification()).getContentText());
        assertOpensHome(notification());
    }

    @Test
    public void aFailedHandOverIsRetriedOnTheNextHomeStartAndThenNothingMore() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The online network info is saved first so it can be restored. A null active network
        // makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        startHome();
        deliverRoutedIntent(GCMRegistrar.ACTION_REGISTRATION);
        // Lets the hand-over attempt finish before asserting that it failed: the id is stored
        // locally but not registered with the service.
        drainAsyncTasks();
        String id = GCMRegistrar.getRegistrationId(app);
        assertFalse(id.isEmpty());
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        assertNull(service.getPushId(AppHost.DEVICE_ID));

        // Online again: the stored id goes to the service without asking the push service again.
        shadowOf(cm).setActiveNetworkInfo(online);
        startHome();
        // No new service start: the stored id is reused without registering with the push service
        // again.
        assertNull(shadowOf(app).getNextStartedService());
        AppHost.waitUntil(() -> GCMRegistrar.isRegisteredOnServer(app));
        assertEquals(id, service.getPushId(AppHost.DEVICE_ID));

        startHome();
        drainAsyncTasks();
        assertNull(shadowOf(app).getNextStartedService());
        // Across three Home starts the service saw exactly one register request, so the third
        // start sent nothing.
        assertEquals(1, service.getRequests().stream().filter("pushnotifications/register"::equals).count());
    }

    private void startHome() {
        AppHost.start(new Intent(app, HomeActivity.class));
    }

    /** Sends a pushed message as the push service does: a broadcast to this app's package. */
    private void push(String message) {
        Intent intent = new Intent(GCMRegistrar.ACTION_RECEIVE).setPackage(app.getPackageName())
                .addCategory(app.getPackageName());
        if (message != null) {
            intent.putExtra(GCMIntentService.EXTRA_MESSAGE, message);
        }
        app.sendBroadcast(intent);
        AppHost.idle();
        deliverRoutedIntent(GCMRegistrar.ACTION_RECEIVE);
    }

    /** The manifest's receiver has started the service with the intent; a fresh service runs it. */
    private void deliverRoutedIntent(String action) {
        AppHost.idle();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
        // onHandleIntent is called directly on the test thread, so handling is finished before the
        // method returns.
        Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
        AppHost.idle();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        // Pushed messages use notification id 2. The shadow returns null when none was posted.
        return shadowOf(notificationManager()).getNotification(2);
    }

    private void assertOpensHome(Notification notification) {
        // Reads the intent saved in the notification's PendingIntent and starts it as an activity.
        // Home must not finish straight away.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        Activity home = AppHost.start(opened);
        assertTrue(home instanceof HomeActivity);
        assertFalse(home.isFinishing());
    }

    /** AsyncTask runs its tasks one by one: once this marker ran, the earlier ones are done. */
    private static void drainAsyncTasks() {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        try {
            // A ten-second timeout stops a stuck queue from hanging the test. Any failure or
            // timeout becomes an AssertionError.
            marker.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        AppHost.idle();
    }
}
