/*
 * Checks the Home place detail pages against a local WeatherService. It covers downloading and
 * showing the weather, unit choices on refresh, the swap between today and week, and stored
 * details when the service is gone or answers KO. It also covers the main place's alert pager, a
 * failure partway through the downloads, recreating Home, and releasing a closed Home. store
 * copies the service's place data into the app, page finds the detail fragment for a title, and
 * loaded waits until the refresh button is visible again, which marks both downloads as done.
 * Expected strings are built from the service's raw data and the saved Place, using the same
 * conversions as the screen.
 */
package com.alletia.meteoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletia.meteoalarm.classes.Preferences;
import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.model.NextHour;
import com.alletia.meteoalarm.model.NotificacioDescription;
import com.alletia.meteoalarm.model.Place;
import com.alletia.meteoalarm.objects.MeteoAlarmApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import weatherservice.WeatherService;

/** Jobs 6 and 7: the details pages of Home and the main place's alerts. */
@RunWith(HttpClientFriendlyTestRunner.class)
public class PlaceDetailsTest {

    private WeatherService ws;
    private Context ctx;

    @Before
    public void setUp() {
        ws = WeatherService.start();
        ctx = AppHost.context();
        AppHost.newDevice();
        Preferences.saveConfigurationState(ctx, true);
        // The units are fixed so that expected values default to Celsius and km/h unless a test
        // changes them.
        Preferences.saveTemperaturaUnit(ctx, "C");
        Preferences.saveVelocitatUnit(ctx, "km/h");
    }

    @After
    public void tearDown() {
        ws.stop();
    }

    /** Stores the service's places with these titles, the first one as the main place. */
    static void store(WeatherService ws, String... titles) {
        // Places are stored in the order given. Per the helper's contract, the first title becomes
        // the main place.
        for (String title : titles) {
            WeatherService.PlaceData d = data(ws, title);
            AppHost.storePlace(d.title, d.lat, d.lon);
        }
    }

    private static WeatherService.PlaceData data(WeatherService ws, String title) {
        // Throws NoSuchElementException if the service has no place with that title.
        return ws.getPlaces().stream().filter(d -> d.title.equals(title)).findFirst().get();
    }

    private Activity home() {
        return AppHost.start(new Intent(ctx, HomeActivity.class));
    }

    private static PlaceDetailsFragment page(Activity home, String title) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            // Fragments whose view does not exist yet are skipped, so this returns null until the
            // page for that title has been created.
            if (f instanceof PlaceDetailsFragment && f.getView() != null && title.equals(((PlaceDetailsFragment) f).place.getStrTitle())) {
                return (PlaceDetailsFragment) f;
            }
        }
        return null;
    }

    /** The page once both downloads are over (the refresh button is back). */
    private static View loaded(Activity home, String title) {
        // Re-looks up the page on every poll, because the fragment may not exist yet when the wait
        // begins.
        AppHost.waitUntil(() -> page(home, title) != null && page(home, title).getView().findViewById(R.id.btnRefresh).getVisibility() == View.VISIBLE);
        return page(home, title).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String temp(double f, String unit) {
        // Service temperatures are in Fahrenheit. Celsius is round((f - 32) * 5 / 9), so 68 gives
        // "20°". Fahrenheit is only rounded.
        return (unit.equals("C") ? Math.round((f - 32) * 5 / 9) : Math.round(f)) + "°";
    }

    private Place stored(String title) {
        return new DataManagerMeteo(ctx).getAllPlacesSaved().stream().filter(p -> p.getStrTitle().equals(title)).findFirst().get();
    }

    private long detailRequests() {
        // Counts only requests whose path is exactly weather/detail. The refresh test uses this to
        // prove that each tap asks the service once.
        return ws.getRequests().stream().filter("weather/detail"::equals).count();
    }

    @Test
    public void downloadsStoresAndShowsTheWeather() {
        store(ws, "Barcelona");
        Activity home = home();
        View page = loaded(home, "Barcelona");

        WeatherService.PlaceData d = data(ws, "Barcelona");
        Place p = stored("Barcelona");
        assertTrue(p.getDetailsDownloaded());
        assertEquals("Barcelona", text(page, R.id.txtPlaceTitle));
        assertEquals(temp(p.getTemp(), "C"), text(page, R.id.txtTempToday));
        assertEquals(temp(p.getTempSense(), "C"), text(page, R.id.txtSensacio));
        // The maximum is mean plus half the range, shown at warmestHour with two digits. The
        // minimum is mean minus half the range, twelve hours later modulo 24. For example,
        // warmestHour 15 puts the minimum at "03 h".
        assertEquals(String.format("%s - %02d h", temp(d.tempMean + d.tempRange / 2, "C"), d.warmestHour), text(page, R.id.txtTempMax));
        assertEquals(String.format("%s - %02d h", temp(d.tempMean - d.tempRange / 2, "C"), (d.warmestHour + 12) % 24), text(page, R.id.txtTempMin));
        assertEquals(Math.round(d.pressure) + " hPa", text(page, R.id.txtPressio));
        assertEquals(d.humidity + " %", text(page, R.id.txtHumitat));
        String[] uv = ctx.getResources().getStringArray(R.array.uv_values_array);
        // The UV index is truncated to an int and capped at the last label of the array.
        assertEquals(uv[Math.min((int) p.getUvIndex(), uv.length - 1)], text(page, R.id.txtUV));
        // Barcelona is the only stored place and so the main one, which makes its star show.
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgPreferit).getVisibility());

        long now = System.currentTimeMillis() / 1000;
        // It is day when sunrise <= now < sunset, in epoch seconds. The page background and the
        // Home header must both use the matching day or night colour.
        boolean day = Long.parseLong(p.getStrSunrise()) <= now && now < Long.parseLong(p.getStrSunset());
        int colour = ctx.getResources().getColor(day ? R.color.bg_color_dia : R.color.bg_color_nit);
        assertEquals(colour, ((ColorDrawable) page.findViewById(R.id.scrollContent).getBackground()).getColor());
        assertEquals(colour, ((ColorDrawable) home.findViewById(R.id.layoutHomeHeader).getBackground()).getColor());

        ViewGroup days = page.findViewById(R.id.layoutPrev);
        ViewGroup hours = page.findViewById(R.id.layoutNextHoursPrev);
        assertEquals(p.getArrayNextDays().size(), days.getChildCount());
        // the six days, a sixth of the row wide each, fit: no next-day arrow
        assertEquals(View.GONE, page.findViewById(R.id.btnNextDay).getVisibility());
        assertEquals(p.getArrayNextHours().size(), hours.getChildCount());
        // The first hour cell is labelled "Now" instead of a time, so the temperature check uses
        // the second cell.
        assertEquals("Now", text(hours.getChildAt(0), R.id.txtNextHour));
        NextHour h = p.getArrayNextHours().get(1);
        assertEquals(temp(h.getTemp(), "C"), text(hours.getChildAt(1), R.id.txtNextHourTemp));

        // every image view gets the service's image of its URL (one colour per image name)
        List<ImageView> views = new ArrayList<>(List.of(page.findViewById(R.id.imgTempToday), page.findViewById(R.id.imgHumitat), page.findViewById(R.id.imgVent), page.findViewById(R.id.imgUV)));
        List<String> urls = new ArrayList<>(List.of(p.getStrUrlTempImg(), p.getStrUrlHumidityImg(), p.getStrUrlWindSpeedImg(), p.getStrUrlUvIndexImg()));
        for (int i = 0; i < days.getChildCount(); i++) {
            views.add(days.getChildAt(i).findViewById(R.id.imgPrev));
            urls.add(p.getArrayNextDays().get(i).getStrUrlTempImg());
        }
        for (int i = 0; i < hours.getChildCount(); i++) {
            views.add(hours.getChildAt(i).findViewById(R.id.imgNextHourPrev));
            urls.add(p.getArrayNextHours().get(i).getStrUrlTempImg());
        }
        // Images load asynchronously, so the test polls until every view has a drawable before
        // reading pixels.
        AppHost.waitUntil(() -> views.stream().allMatch(v -> v.getDrawable() != null));
        for (int i = 0; i < views.size(); i++) {
            // The regex keeps the file name between "/img/" and ".png". The expected pixel is that
            // name's hashCode masked to 0x7f7f7f, raised by 0x404040 and made fully opaque, so
            // each channel falls between 0x40 and 0x7f. The URL is the assertion message, which
            // identifies a failing image.
            String name = urls.get(i).replaceAll(".*/img/(.*)\\.png", "$1");
            assertEquals(urls.get(i), 0xff000000 | (name.hashCode() & 0x7f7f7f) | 0x404040, ((BitmapDrawable) views.get(i).getDrawable()).getBitmap().getPixel(1, 1));
        }
    }

    /** Temperature and wind in each unit choice, as shown after a refresh that asks the service again. */
    @Test
    public void refreshShowsTheChosenUnits() {
        store(ws, "Reykjavik");
        Activity home = home();
        View page = loaded(home, "Reykjavik");
        WeatherService.PlaceData d = data(ws, "Reykjavik");
        // Kept in Fahrenheit so that each unit choice can be converted from the same value.
        double maxF = d.tempMean + d.tempRange / 2;
        // The hour is joined without zero padding, so this matches the %02d form only while
        // warmestHour has two digits.
        assertEquals(temp(maxF, "C") + " - " + d.warmestHour + " h", text(page, R.id.txtTempMax));
        // Service wind is in mph. For example, 23 mph times 1.609344 rounds to 37 km/h.
        assertEquals(Math.round(d.windSpeed * 1.609344) + " km/h", text(page, R.id.txtVent));

        // Each row holds a temperature unit, a wind unit and the expected wind text. In knots, 23
        // mph divided by 1.150779 rounds to 20 kn.
        String[][] choices = {{"F", "mp/h", Math.round(d.windSpeed) + " mph"}, {"C", "knots", Math.round(d.windSpeed / 1.150779) + " kn"}};
        for (String[] choice : choices) {
            Preferences.saveTemperaturaUnit(ctx, choice[0]);
            Preferences.saveVelocitatUnit(ctx, choice[1]);
            // Counted before the tap, so that each refresh must add exactly one detail request.
            long before = detailRequests();
            page.findViewById(R.id.btnRefresh).performClick();
            // The refresh button hides at once on tap and only comes back when loaded sees the
            // downloads end.
            assertEquals(View.GONE, page.findViewById(R.id.btnRefresh).getVisibility());
            loaded(home, "Reykjavik");
            assertEquals(before + 1, detailRequests());
            assertEquals(temp(maxF, choice[0]) + " - " + d.warmestHour + " h", text(page, R.id.txtTempMax));
            assertEquals(temp(stored("Reykjavik").getTemp(), choice[0]), text(page, R.id.txtTempToday));
            assertEquals(choice[2], text(page, R.id.txtVent));
        }
    }

    @Test
    public void tapSwapsTodayAndWeek() {
        store(ws, "Girona");
        View page = loaded(home(), "Girona");
        // In each round, shown holds the layouts visible before the tap. Round 0 taps the today
        // layout and round 1 taps the week layout, so the two sets swap back. Idling two seconds
        // lets the swap settle before visibility is read.
        int[] today = {R.id.layoutTodayTemp, R.id.layoutDadesComplementaries};
        int[] week = {R.id.layoutTodayTempDetails, R.id.layoutWeekTemp};
        for (int round = 0; round < 2; round++) {
            int[] shown = round == 0 ? today : week;
            int[] hidden = round == 0 ? week : today;
            page.findViewById(shown[0]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            for (int id : shown) {
                assertEquals(View.INVISIBLE, page.findViewById(id).getVisibility());
            }
            for (int id : hidden) {
                assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
            }
        }
    }

    /** Stored details show before any answer; a failed download (service gone) leaves them. */
    @Test
    public void storedDetailsShowAtOnceOnTheNextStart() {
        store(ws, "Girona");
        Activity first = home();
        String shown = text(loaded(first, "Girona"), R.id.txtTempToday);
        // Home is finished and the service stopped, so the second start can only show what was
        // stored.
        first.finish();
        AppHost.idle();
        ws.stop();

        Activity second = home();
        // Read without waiting: the stored details must already be in the view right after Home
        // starts.
        View page = page(second, "Girona").getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutContent).getVisibility());
        assertEquals(shown, text(page, R.id.txtTempToday));
        assertEquals(temp(stored("Girona").getTemp(), "C"), shown);
        // Waits for the failed download to end, which brings refresh back, and checks that the
        // shown text is unchanged.
        View again = loaded(second, "Girona");
        assertEquals(shown, text(again, R.id.txtTempToday));
        assertEquals(View.VISIBLE, again.findViewById(R.id.layoutContent).getVisibility());
    }

    /** The service answers KO for coordinates it does not know: the stored details stay. */
    @Test
    public void koDetailAnswerKeepsTheStoredDetails() {
        // The coordinates are unknown to the service. The Fahrenheit values 50 and 59 convert to
        // the "10°" and "15°" shown later.
        Place p = new Place();
        p.setStrTitle("Nowhere");
        p.setLatitude(10);
        p.setLongitude(10);
        p.setTemp(50);
        p.setTempMax(59);
        p.setStrHourTempMax("14");
        p.setDetailsDownloaded(true);
        new DataManagerMeteo(ctx).savePlaceToDB(p);

        Activity home = home();
        View page = loaded(home, "Nowhere");
        assertTrue(ws.getRequests().contains("weather/detail"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutContent).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layoutLoading).getVisibility());
        assertEquals("10°", text(page, R.id.txtTempToday));
        // The "14" hour comes straight from the stored string, next to 59°F converted to 15°.
        assertEquals("15° - 14 h", text(page, R.id.txtTempMax));
    }

    /** Lleida's alerts: the pager of their descriptions, the arrows at first, middle and last, and a tap. */
    @Test
    public void mainPlaceAlertsPagerWithArrowsOpensTheDetail() {
        store(ws, "Lleida");
        Activity home = home();
        View page = loaded(home, "Lleida");
        int[] alerts = data(ws, "Lleida").alerts;
        List<String> titles = new ArrayList<>();
        // Maps each alert id from the service to its description title in the application's list.
        // Lleida must have three alerts.
        for (int id : alerts) {
            for (NotificacioDescription nd : ((MeteoAlarmApplication) ctx).getListNotificacionsDescriptions()) {
                if (nd.getIntId() == id) {
                    titles.add(nd.getStrTitle());
                }
            }
        }
        assertEquals(3, titles.size());
        ViewPager pager = page.findViewById(R.id.pagerNotificacions);
        View next = page.findViewById(R.id.btnNextNotificacio);
        View previous = page.findViewById(R.id.btnPreviousNotificacio);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutNotificacions).getVisibility());
        assertEquals(alerts.length, pager.getAdapter().getCount());

        // The steps are start, next, next, then previous. The arrow pairs hold the previous and
        // next visibility: previous is hidden on the first alert and next is hidden on the last.
        int[] items = {0, 1, 2, 1};
        int[][] arrows = {{View.INVISIBLE, View.VISIBLE}, {View.VISIBLE, View.VISIBLE}, {View.VISIBLE, View.INVISIBLE}, {View.VISIBLE, View.VISIBLE}};
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                (i < 3 ? next : previous).performClick();
            }
            AppHost.idle();
            assertEquals(items[i], pager.getCurrentItem());
            assertEquals(arrows[i][0], previous.getVisibility());
            assertEquals(arrows[i][1], next.getVisibility());
            View alert = ((Fragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(items[i])).getView();
            assertEquals("In the next 24 hours: " + titles.get(items[i]), text(alert, R.id.txtTitle));
            // On the last step the pager is back on alert 1, and tapping its content opens the
            // detail screen for that alert.
            if (i == 3) {
                alert.findViewById(R.id.layoutContent).performClick();
            }
        }
        Activity detail = AppHost.next(home);
        assertTrue(detail instanceof InfoDetailActivity);
        assertEquals(titles.get(1), text(detail.getWindow().getDecorView(), R.id.txtTitleNoti));
    }

    /** Refresh comes back when the alert list fails after the hours row is done. */
    @Test
    public void failedAlertListStillBringsRefreshBack() {
        // A PausedExecutorService holds AsyncTask work until runAll, so the test can stop the
        // service between download stages.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        store(ws, "Lleida");
        Activity home = home();
        // Each poll runs the queued background work, then the main-thread callbacks, until the
        // page content is visible.
        AppHost.waitUntil(() -> {
            background.runAll();
            AppHost.idle();
            return page(home, "Lleida") != null && page(home, "Lleida").getView().findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE;
        });
        ws.stop(); // the hours row and the alert list are queued, not yet run
        background.runAll();
        AppHost.idle();
        // Refresh must return even though the tasks that ran after the service stopped failed.
        assertEquals(View.VISIBLE, page(home, "Lleida").getView().findViewById(R.id.btnRefresh).getVisibility());
    }

    /** Home recreated (e.g. on rotation) goes on with the pages it restored. */
    @Test
    public void recreatedHomeGoesOnWithItsRestoredPages() {
        store(ws, "Barcelona", "Girona");
        // setup runs the activity through create, start and resume. recreate destroys it and
        // rebuilds it from its saved state, fragments included.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        loaded(home.get(), "Girona");
        home.recreate();
        loaded(home.get(), "Barcelona");
        ((ViewPager) home.get().findViewById(R.id.pagerSeccions)).setCurrentItem(1);
        AppHost.idle();
        View girona = page(home.get(), "Girona").getView();
        assertEquals(((ColorDrawable) girona.findViewById(R.id.scrollContent).getBackground()).getColor(),
                ((ColorDrawable) home.get().findViewById(R.id.layoutHomeHeader).getBackground()).getColor());
    }

    /** A closed Home is freed: its alert pages keep no hold on it. */
    @Test
    public void closedHomeWithAlertsIsFreed() throws InterruptedException {
        // The reference comes from a separate method, so no strong local reference to Home remains
        // in this frame. The loop tries collection up to 30 times, 50 ms apart, and stops as soon
        // as Home is gone.
        WeakReference<Activity> home = closedHomeWithAlerts();
        for (int i = 0; i < 30 && home.get() != null; i++) {
            System.gc();
            AppHost.idle();
            Thread.sleep(50);
        }
        assertNull(home.get());
    }

    private WeakReference<Activity> closedHomeWithAlerts() {
        store(ws, "Lleida");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(View.VISIBLE, loaded(home.get(), "Lleida").findViewById(R.id.layoutNotificacions).getVisibility());
        // Runs Home through pause, stop and destroy before taking the weak reference. The
        // controller is a local, so it goes out of scope when the method returns.
        home.pause().stop().destroy();
        return new WeakReference<>(home.get());
    }
}
