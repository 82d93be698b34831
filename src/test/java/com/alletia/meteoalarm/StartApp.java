package com.alletia.meteoalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import weatherservice.WeatherService;

/**
 * The start command (not a test; the test run leaves it out): the host's part. Starts the
 * web-service replacement, launches the manifest's launcher, lets the splash hand over and prints
 * the screen that shows with its texts.
 */
@RunWith(HttpClientFriendlyTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        WeatherService service = WeatherService.start();
        try {
            Activity splash = AppHost.launch();
            AppHost.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            Activity screen = AppHost.follow(splash);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            for (String text : AppHost.texts(screen)) {
                System.out.println("  " + text);
            }
        } finally {
            service.stop();
        }
    }
}
