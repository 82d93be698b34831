/*
 * Shows each saved place as a page of a ViewPager, with a side drawer that holds the menu fragment
 * and a button that opens the screen for adding a place. onCreate sends the user to the help
 * screen while configuration is not done, finds the controls, registers for push notifications and
 * requests the alarm descriptions. onResume rebuilds the adapter from the data manager, and
 * onPause stores the page on screen so that the next rebuild can return to it. The page-change
 * listener and updateColors copy the date and background colour of the page on screen into the
 * header. Adding places is offered only while fewer than ten are saved.
 */
package com.alletia.meteoalarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.alletia.meteoalarm.adapters.DetailsPagerAdapter;
import com.alletia.meteoalarm.classes.Constants;
import com.alletia.meteoalarm.classes.GCMIntentService;
import com.alletia.meteoalarm.classes.Preferences;
import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.datamanager.SDataManagerListener;
import com.alletia.meteoalarm.model.Place;
import com.alletia.meteoalarm.objects.MeteoAlarmApplication;
import com.alletia.meteoalarm.objects.MeteoAlarmFragmentActivity;

import java.util.ArrayList;

public class HomeActivity extends MeteoAlarmFragmentActivity {
	
	/**
	 * Page to restore when the pager is rebuilt; onPause and movePagerTo store it, and initPager
	 * clamps it to the current number of places.
	 */
	private int intCurrentPlaceSelected;
	
	private ArrayList<Place> arrayPlaces;
	private ViewPager pagerSeccions;
	private MenuFragment fragmentMenu;
	private DetailsPagerAdapter adapter;
	
	private ImageButton btnMenu;
	public ImageButton btnAddPlace;
	
	private DataManagerMeteo dataManager;
	
	DrawerLayout drawer;
	ActionBarDrawerToggle actionBarDrawerToggle;
	LinearLayout menuLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without finished configuration the help screen is started and this activity is asked to
		// finish.
		if(!Preferences.isConfigurationDone(mContext)){
			Intent helpIntent = new Intent(mContext, HelpActivity.class);
			startActivity(helpIntent);
			finish();
		}
		
		setContentView(R.layout.activity_home);
		
		intCurrentPlaceSelected = 0;
		
		initControls();

		registerAppForPushNotifications();
		
		// The descriptions are requested only while dataManager is null; that holds here because
		// the first creation of dataManager is in initViewPagerContent, which runs later from
		// onResume.
		loadArrayAlarmes();
	}
	
	/**
	 * Gives the existing adapter the list held in arrayPlaces and redraws; it does not read the
	 * saved places from the data manager again, so the caller must update arrayPlaces first.
	 */
	public void reload(){
		adapter.places = arrayPlaces;
		adapter.notifyDataSetChanged();
		pagerSeccions.invalidate();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // The Flurry event is logged once, and the flag is then saved as false so that later
	    // starts skip it.
	    if(Preferences.isFirstTimeSurpassed(mContext) == true){
	    	// Registrar en Flurry
	    	FlurryAgent.logEvent(Constants.STR_FLURRY_METEO);
	    	Preferences.saveFirstTime(mContext, false);
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so places added or removed in other screens appear as soon as this
		// screen returns.
		initPager();
		pagerSeccions.setEnabled(false);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Stored before leaving so that initPager can show the same place again.
		intCurrentPlaceSelected = pagerSeccions.getCurrentItem();
	}
	
	public void initPager(){
		initViewPagerContent();
		
		// A place added elsewhere is shown at once on the last page; with 3 places that is page 2.
		// The application flag is cleared so the jump happens only once.
		if(((MeteoAlarmApplication)getApplicationContext()).isNewPlaceAdded()){
			pagerSeccions.setCurrentItem(arrayPlaces.size() - 1, false);
			((MeteoAlarmApplication)getApplicationContext()).setNewPlaceAdded(false);
			gestionarAddButton();
		}else{
			// Page 0 needs no call because a new adapter starts there. A stale index is clamped:
			// index 4 with 3 places now saved becomes 2.
			if(intCurrentPlaceSelected != 0) {
				if(intCurrentPlaceSelected >= arrayPlaces.size()){
					intCurrentPlaceSelected = arrayPlaces.size() - 1;
				}
				pagerSeccions.setCurrentItem(intCurrentPlaceSelected, false);
			}
		}
		
		gestionarAddButton();
		
		pagerSeccions.addOnPageChangeListener(onPageChangeListener);
	}
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// If no fragment is returned for the position, the date and header colour stay as they
			// were.
			PlaceDetailsFragment fragment = adapter.getFragment(position);
			if(fragment != null){
				TextView txtDate = (TextView)fragment.getView().findViewById(R.id.txtDate);
				txtDate.setText(fragment.getCurrentDateFormatted());
	
				int color = fragment.getBackgroundColor();
				setColors(color);
			}
		}
	};
	
	public void updateColors(){
		// Pages restored after a configuration change show their details before onResume sets the adapter.
		PlaceDetailsFragment fragment = adapter == null ? null : adapter.getFragment(pagerSeccions.getCurrentItem());
		if(fragment != null){
			int color = fragment.getBackgroundColor();
			setColors(color);
		}
	}
	
	private void setColors(int _color){
		// The header takes the day or night colour of the page shown.
		findViewById(R.id.layoutHomeHeader).setBackgroundColor(_color);
	}
	
	/**
	 * Nine places still show the add button and the menu entry; at ten both are hidden. INVISIBLE
	 * keeps the button's space in the layout.
	 */
	private void gestionarAddButton(){
		if(arrayPlaces.size() < 10){
			btnAddPlace.setVisibility(View.VISIBLE);
			fragmentMenu.showAddButton(true);
		}else{
			btnAddPlace.setVisibility(View.INVISIBLE);
			fragmentMenu.showAddButton(false);
		}
	}

	/**
	 * Inicialitzem els botons i el menú lateral
	 */
	private void initControls() {
		btnMenu = (ImageButton) findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(listenerMenuButton);
		
		btnAddPlace = (ImageButton) findViewById(R.id.btnAddPlace);
		btnAddPlace.setOnClickListener(listenerAddPlaceButton);
		
		menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
		// The menu fragment comes from the layout and must be found here, before
		// gestionarAddButton first calls it.
		fragmentMenu = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentMenu);
		
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		actionBarDrawerToggle = new ActionBarDrawerToggle(
			this, 
			drawer, 
			R.drawable.ic_drawer,
			R.string.menu_navigationdrawer_open_drawer,
			R.string.menu_navigationdrawer_close_drawer) {
	         public void onDrawerOpened(View drawerView) {
	             super.onDrawerOpened(drawerView);
	         }
	         // Closing the drawer always takes the menu out of edit mode.
	         public void onDrawerClosed(View view) {
	             super.onDrawerClosed(view);
	             fragmentMenu.disableEditMode();
	         }
	     };
	     
		drawer.setDrawerListener(actionBarDrawerToggle);
		
		pagerSeccions = (ViewPager) findViewById(R.id.pagerSeccions);
	}
	
	private void initViewPagerContent(){
		// Reuses the data manager across resumes and creates it only the first time.
		if(dataManager == null){
			dataManager = new DataManagerMeteo(mContext);
		}
		arrayPlaces = dataManager.getAllPlacesSaved();
		
		// The offscreen limit equals the number of places, so the pager keeps every place's page
		// instead of destroying it; with 5 places the limit is 5.
		pagerSeccions.setOffscreenPageLimit(arrayPlaces.size());
		
		// A new adapter replaces the previous one on each call, built from the list just read.
		adapter = new DetailsPagerAdapter(getSupportFragmentManager(), arrayPlaces);
		pagerSeccions.setAdapter(adapter);
	}
	
	View.OnClickListener listenerMenuButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The menu button toggles the drawer: it closes it when open and opens it otherwise.
			if(drawer.isDrawerOpen(menuLayout)){
				drawer.closeDrawer(menuLayout);				
			}else{
				drawer.openDrawer(menuLayout);
			}
		}
	};
	
	View.OnClickListener listenerAddPlaceButton = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			
			// After this screen returns, onResume rebuilds the pages, and initPager moves to the
			// last page if the application's new-place flag is set.
			Intent intent = new Intent(mContext, LocalitzacioActivity.class);
			startActivity(intent);
		}
	};
	
	private void registerAppForPushNotifications(){
		final String URL_PUSH_REGISTER = "http://app.backend.example/meteoalarm/pushnotifications/register";
		// The token is derived from the registration address and sent with the sender id;
		// HomeActivity is passed as the class tied to the notifications.
		final String APP_TOKEN_ID = DataManagerMeteo.getToken(URL_PUSH_REGISTER); 
		GCMIntentService.registerAppForPushNotifications(getBaseContext(), APP_TOKEN_ID, Constants.PUSHNOTIFICATIONS_GCM_SENDER_ID, URL_PUSH_REGISTER, HomeActivity.class);
	}
	
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            selectItem(position, view);
        }
    }
	
	private void selectItem(int position, View _view){
		getSupportFragmentManager().beginTransaction();
				
		// Choosing a drawer item closes the drawer.
		drawer.closeDrawer(menuLayout);
	}
    
	private void loadArrayAlarmes(){
		// Demanem les descripcions a través del Data Manager
		if(dataManager == null){
			dataManager = new DataManagerMeteo(getApplicationContext());
			// Both callbacks are empty, so this screen neither uses the result nor reacts to a
			// failure.
			dataManager.getDescripcionsAlarmes(new SDataManagerListener() {
				
				@Override
				public void onError(Object result) {
				}
				
				@Override
				public void onCompletion(Object result) {
				}
			});
		}
	}
	
	public void closeDrawer(){
		if(drawer.isDrawerOpen(menuLayout)){
			drawer.closeDrawer(menuLayout);
		}
	}
	
	/**
	 * Closes the drawer if it is open, switches page without animation and stores the index that
	 * the pager reports, so onPause and initPager keep the same place.
	 */
	public void movePagerTo(int _position){
			
		if(drawer.isDrawerOpen(menuLayout)){
			drawer.closeDrawer(menuLayout);
		}
		
		pagerSeccions.setCurrentItem(_position, false);
		intCurrentPlaceSelected = pagerSeccions.getCurrentItem();
	}
}
