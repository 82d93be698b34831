/*
 * Base splash screen that shows the subclass's layout, waits getSplashDuration() milliseconds on a
 * background thread, then starts the intent from getNextScreenIntent. If the activity is not
 * running when the wait ends, the launch is deferred through isOpening and carried out on the next
 * onResume. Unless keepSplashOpen returns true, the intent first passes through clearTask.
 */
package com.alletia.sbaseobjects;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alletia.sbaseobjects.objects.SFragmentActivity;

public abstract class SSplashActivity extends SFragmentActivity {

    public static final int DEFAULT_SPLASH_DURATION_IN_MILLIS = 500;

    /**
     * Set when the wait ended while the activity wasn't running; the next onResume consumes it
     * once.
     */
    private boolean isOpening = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());

        TaskOpenAsync openAppTask = new TaskOpenAsync();
        openAppTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing the flag before obrirApp keeps a later resume from launching the next screen a
        // second time.
        if(isOpening) {
            isOpening = false;
            obrirApp();
        }
    }

    protected int getSplashDuration() {
        return DEFAULT_SPLASH_DURATION_IN_MILLIS;
    }

    protected boolean keepSplashOpen() {
        return false;
    }

    protected abstract int getLayout();

    protected abstract Intent getNextScreenIntent();

    protected void obrirApp() {
        final Intent intent = getNextScreenIntent();
        if (!keepSplashOpen()) {
            clearTask(intent);
        }
        startActivity(intent);
    }
		
	private class TaskOpenAsync extends AsyncTask<Activity, Void, Void> {
		
		boolean cancelled = false;
		
		@Override
		protected void onPreExecute() {
			cancelled = false;
		}
		
		@Override
		protected Void doInBackground(Activity... params) {
			
			cancelled = false;
			
			try {
				// The default wait is 500 ms, and subclasses can override getSplashDuration. An
				// interruption is printed and the screen opens early.
				Thread.sleep(getSplashDuration());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {

            if (!cancelled) {
                if (isRunning()) {
                    obrirApp();
                } else {
                    isOpening = true;
                }
            }
		}

	}
	
}
