/*
 * Starts the app's activities with a fresh device and a local weather service and follows the
 * intents each screen starts. The tests check the texts, pages and buttons each screen shows.
 * startHome stores places as title, latitude and longitude triples and marks set-up done before
 * opening Home. Several checks poll with AppHost.waitUntil, because titles, alert descriptions and
 * detail downloads arrive after the service answers. The default locale is saved at construction
 * and restored in tearDown, because the language test changes it for the whole process.
 */
package com.alletia.meteoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alletia.meteoalarm.adapters.DetailsPagerAdapter;
import com.alletia.meteoalarm.adapters.HelpPagerAdapter;
import com.alletia.meteoalarm.classes.Preferences;
import com.alletia.meteoalarm.model.Place;
import com.alletia.meteoalarm.objects.MeteoAlarmApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import weatherservice.WeatherService;

/** The app's screens as the program joins them: start, help, home, share, info, about, conditions. */
@RunWith(HttpClientFriendlyTestRunner.class)
public class ScreensTest {

    private final Context ctx = AppHost.context();
    /**
     * Captured once per instance so that tearDown can undo the Locale.setDefault calls made in
     * alertTypesFollowTheDeviceLanguage.
     */
    private final Locale locale = Locale.getDefault();
    private WeatherService service;

    @Before
    public void setUp() {
        AppHost.newDevice();
        service = WeatherService.start();
    }

    @After
    public void tearDown() {
        service.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void launcherHandsOverToHomeWhichOpensHelpUntilSetUpIsDone() {
        Activity splash = AppHost.launch();
        // peek leaves the started intent in place so that AppHost.next can still read it.
        AppHost.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity home = AppHost.next(splash);
        assertTrue(home instanceof HomeActivity);
        // Without saved set-up, Home finishes at once and starts Help. After set-up is saved, it
        // neither finishes nor starts anything.
        assertTrue(home.isFinishing());
        assertEquals(HelpActivity.class.getName(), started(home));

        Preferences.saveConfigurationState(ctx, true);
        home = AppHost.start(new Intent(ctx, HomeActivity.class));
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void helpHasTwoSlidesAndTheSecondStartsLocating() {
        Activity help = AppHost.start(new Intent(ctx, HelpActivity.class));
        HelpPagerAdapter adapter = (HelpPagerAdapter) ((ViewPager) help.findViewById(R.id.pagerSeccions)).getAdapter();
        assertEquals(2, adapter.getCount());
        View slide1 = adapter.getItem(0).getView(), slide2 = adapter.getItem(1).getView();
        assertTrue(text(slide1, R.id.txtContent).startsWith("Welcome!"));
        assertTrue(text(slide2, R.id.txtContent).startsWith("Your places"));
        // The second slide's text must carry no literal <b> tag, so its markup has been turned
        // into styled text.
        assertFalse(text(slide2, R.id.txtContent).contains("<b>"));

        slide2.findViewById(R.id.btnStart).performClick();
        assertEquals(LocalitzacioActivity.class.getName(), started(help));
        assertTrue(help.isFinishing());
    }

    @Test
    public void homeShowsOnePagePerPlaceWithDrawerAndAddButton() {
        Activity home = startHome("Barcelona", 41.3874, 2.1686, "Lleida", 41.6176, 0.62);
        DetailsPagerAdapter pages = (DetailsPagerAdapter) ((ViewPager) home.findViewById(R.id.pagerSeccions)).getAdapter();
        assertEquals(2, pages.getCount());
        // Page titles are filled in only after each place's details arrive, so the test polls;
        // title returns null until a fragment and its view exist.
        AppHost.waitUntil(() -> "Barcelona".equals(title(pages, 0)) && "Lleida".equals(title(pages, 1)));

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View menu = home.findViewById(R.id.menu_layout);
        home.findViewById(R.id.btnMenu).performClick();
        // Without settle, the drawer's slide would never finish, because the host draws no frames.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(menu));
        home.findViewById(R.id.btnMenu).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(menu));

        View add = home.findViewById(R.id.layoutHomeHeader).findViewById(R.id.btnAddPlace);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals(LocalitzacioActivity.class.getName(), started(home));
    }

    @Test
    public void addButtonIsHiddenAtTenPlaces() {
        // Thirty slots hold ten title, latitude and longitude triples. Latitude is offset by i, so
        // no two places share coordinates.
        Object[] places = new Object[30];
        for (int i = 0; i < 10; i++) {
            places[3 * i] = "Place " + i;
            places[3 * i + 1] = 41.3874 + i;
            places[3 * i + 2] = 2.1686;
        }
        Activity home = startHome(places);
        // Waits for all ten detail requests to reach the service, then runs the remaining work, so
        // the button's final visibility is what gets checked.
        AppHost.waitUntil(() -> service.getRequests().stream().filter(p -> p.contains("weather/detail")).count() == 10);
        AppHost.idle();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.layoutHomeHeader).findViewById(R.id.btnAddPlace).getVisibility());
    }

    @Test
    public void shareMakesAScreenshotAndOpensTheChooser() {
        Activity home = startHome("Barcelona", 41.3874, 2.1686);
        DetailsPagerAdapter pages = (DetailsPagerAdapter) ((ViewPager) home.findViewById(R.id.pagerSeccions)).getAdapter();
        AppHost.waitUntil(() -> "Barcelona".equals(title(pages, 0)));
        pages.getFragment(0).getView().findViewById(R.id.btnShareApp).performClick();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose EXTRA_STREAM Uri must point at a non-empty
        // file written by the click.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File shot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shot.exists());
        assertTrue(shot.length() > 0);
    }

    @Test
    public void infoListsTheAlertTypesAndOpensTheirDetail() {
        Activity home = startHome();
        MeteoAlarmApplication app = (MeteoAlarmApplication) ctx;
        // The alert descriptions are loaded into the application object after start, and the info
        // screen lists them, so the test waits for them first.
        AppHost.waitUntil(() -> app.getListNotificacionsDescriptions() != null);
        home.findViewById(R.id.layoutInfo).performClick();
        Activity info = AppHost.next(home);
        assertTrue(info instanceof InfoActivity);

        ListView list = info.findViewById(R.id.listviewAvisos);
        assertEquals(8, list.getAdapter().getCount());
        // Position 1 is Wind. Clicking it opens a detail screen that shows that entry's title and
        // description.
        assertEquals("Wind", text(list.getAdapter().getView(1, null, list), R.id.txtTitle));
        shadowOf(list).performItemClick(1);
        Activity detail = AppHost.next(info);
        assertTrue(detail instanceof InfoDetailActivity);
        assertEquals("Wind", text(detail, R.id.txtTitleNoti));
        assertEquals("Strong gusts of wind are expected.", text(detail, R.id.txtDescNoti));
    }

    @Test
    public void alertTypesFollowTheDeviceLanguage() {
        Preferences.saveConfigurationState(ctx, true);
        MeteoAlarmApplication app = (MeteoAlarmApplication) ctx;
        // Italian expects the English "Rain", so a language with no own texts falls back to
        // English.
        String[][] cases = {{"ca", "Pluja"}, {"es", "Lluvia"}, {"fr", "Pluie"}, {"de", "Regen"}, {"en", "Rain"}, {"it", "Rain"}};
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0]));
            // Clearing the cached list forces each new Home to load it again in the current
            // locale. Otherwise the first language's list would be reused.
            app.setListNotificacionsDescriptions(null);
            AppHost.start(new Intent(ctx, HomeActivity.class));
            AppHost.waitUntil(() -> app.getListNotificacionsDescriptions() != null);
            assertEquals(c[0], 8, app.getListNotificacionsDescriptions().size());
            assertEquals(c[0], c[1], app.getListNotificacionsDescriptions().get(0).getStrTitle());
        }
    }

    @Test
    public void aboutButtonsOpenTheirWebPages() {
        Activity about = AppHost.start(new Intent(ctx, AboutActivity.class));
        int[] buttons = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.sauledaWeb};
        String[][] pages = {{"Who we are", "https://www.example.com/about"}, {"Products", "https://www.example.com/products"},
                {"Where to find us", "https://www.example.com/locations"}, {"Contact", "https://www.example.com/contact"},
                {"News", "https://www.example.com/news"}, {"Our website", "https://www.example.com/"}};
        // Pairs buttons[i] with pages[i], so both arrays must stay the same length and order. Each
        // web screen is closed with its back button before the next click.
        for (int i = 0; i < buttons.length; i++) {
            about.findViewById(buttons[i]).performClick();
            Activity web = AppHost.next(about);
            assertTrue(web instanceof WebviewActivity);
            assertEquals(pages[i][0], text(web, R.id.textviewTitle));
            assertEquals(pages[i][1], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
            web.findViewById(R.id.btnBack).performClick();
            assertTrue(web.isFinishing());
        }
        about.findViewById(R.id.btnMenu).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void conditionsShowPrivacyResponsibilityAndTechnology() {
        Activity conditions = AppHost.start(new Intent(ctx, CondicionsActivity.class));
        assertEquals("Privacy", text(conditions, R.id.txtPrivacitatTitol));
        String privacy = text(conditions, R.id.txtPrivacitatContent);
        assertTrue(privacy.startsWith("We only use your location"));
        assertTrue(privacy.contains("Your data are not shared"));
        assertEquals("Responsibility", text(conditions, R.id.txtResponsabilitatTitol));
        assertTrue(text(conditions, R.id.txtResponsabilitatContent).startsWith("Forecasts are estimates"));
        assertEquals("Technology", text(conditions, R.id.txtTecnologiaTitol));
        assertTrue(text(conditions, R.id.txtTecnologiaContent).startsWith("The forecast comes from"));
        conditions.findViewById(R.id.btnBack).performClick();
        assertTrue(conditions.isFinishing());
    }

    /** Stores the places (title, lat, lon triples) as the app does and starts Home with set-up done. */
    private Activity startHome(Object... places) {
        Preferences.saveConfigurationState(ctx, true);
        // Reads triples in order, so the arguments must be a multiple of three and ordered as
        // String, Double, Double. Anything else fails with an index or cast exception.
        for (int i = 0; i < places.length; i += 3) {
            AppHost.storePlace((String) places[i], (Double) places[i + 1], (Double) places[i + 2]);
        }
        return AppHost.start(new Intent(ctx, HomeActivity.class));
    }

    private static String title(DetailsPagerAdapter pages, int position) {
        PlaceDetailsFragment page = pages.getFragment(position);
        // Returns null while the fragment or its view is not yet created, so callers can poll it
        // inside waitUntil.
        return page == null || page.getView() == null ? null : text(page.getView(), R.id.txtPlaceTitle);
    }

    private static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // started screen once.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets the drawer's slide finish: the host draws no frames, so its scroll step runs here. */
    private static void settle(DrawerLayout drawer) {
        // Moves the main looper's clock one second ahead, then runs the drawer's scroll step by
        // hand so its position reaches the end of the slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        AppHost.idle();
    }
}
