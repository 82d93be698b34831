/*
 * Hosts a two-page help pager. On each start it stores a first-run flag and, when that check
 * passes, logs two Flurry events. The pages are fragments added to a HelpPagerAdapter in display
 * order.
 */
package com.alletia.meteoalarm;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.flurry.android.FlurryAgent;
import com.alletia.meteoalarm.adapters.HelpPagerAdapter;
import com.alletia.meteoalarm.classes.Constants;
import com.alletia.meteoalarm.classes.Preferences;
import com.alletia.meteoalarm.objects.MeteoAlarmFragmentActivity;

public class HelpActivity extends MeteoAlarmFragmentActivity {

    // UI
    private ViewPager pagerSeccions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        initControls();
    }

    @Override
    public void onStart(){
        super.onStart();

        // The saved value is the current result of isFirstTimeSurpassed. The same check is then
        // read again, so logging follows whatever it returns after the save.
        Preferences.saveFirstTime(mContext, Preferences.isFirstTimeSurpassed(mContext));
        if (Preferences.isFirstTimeSurpassed(mContext)){
            FlurryAgent.logEvent(Constants.STR_FLURRY_PRIMERA_EXECUCIO);
            FlurryAgent.logEvent(Constants.STR_FLURRY_HELP);
        }
    }

    private void initControls() {

        pagerSeccions = (ViewPager) findViewById(R.id.pagerSeccions);

        initViewPagerContent();
    }

    /**
     * Pages show in the order they are added. The second page holds the button that leaves help.
     */
    private void initViewPagerContent(){
        HelpPagerAdapter adapter = new HelpPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(HelpSlidePage1Fragment.newInstance());
        adapter.addFragment(HelpSlidePage2Fragment.newInstance());
        pagerSeccions.setAdapter(adapter);
    }
}
