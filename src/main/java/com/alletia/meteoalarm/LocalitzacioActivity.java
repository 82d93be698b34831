/*
 * Finds the user's position on a locating screen and turns it into a saved place or a hand-off to
 * the place configuration screen. Once the fine-location permission is granted,
 * getUserLastKnownLocation picks the newer cached fix from the GPS and network providers and
 * passes it to onLocationChanged, which asks DataManagerMeteo for places near those coordinates.
 * openUbicacioConfig receives the first place found. It either saves that place as the main place
 * and configures alerts before opening the home screen, or opens UbicacioConfigActivity in
 * automatic, manual or error mode. The manual flag is shared by all these callbacks and keeps late
 * results from opening another screen.
 */
package com.alletia.meteoalarm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.alletia.meteoalarm.classes.Constants;
import com.alletia.meteoalarm.classes.Preferences;
import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.datamanager.SDataManagerListener;
import com.alletia.meteoalarm.db.DataBase;
import com.alletia.meteoalarm.model.Place;
import com.alletia.meteoalarm.model.PlacesListResult;
import com.alletia.meteoalarm.objects.MeteoAlarmActivity;
import com.alletia.sbaseobjects.objects.SFragmentActivity;

import java.util.ArrayList;

public class LocalitzacioActivity extends MeteoAlarmActivity implements LocationListener
{
	/**
	 * Created lazily by getUserLastKnownLocation; it stays null if permission is never granted,
	 * which is why onDestroy checks it.
	 */
	private LocationManager locationManager;
	private TextView txtLoading;	
	private ImageButton btnManual;
	private TextView txtButtonManual;	
	/**
	 * Shared by the place search, place saving and alert setup; each of them creates it on first
	 * need.
	 */
	private DataManagerMeteo dataManager;
	/**
	 * Once true, a late location or place search result, or a failed search, no longer opens the
	 * configuration. The manual button and the back key set it.
	 */
	private boolean manual=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localitzacio);

		initControls();

		// Location is read only from the grant callback; on denial nothing starts, so the screen
		// waits for the manual button or the back key.
		askForPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, new SFragmentActivity.PermissionListener() {
			@Override
			public void onPermissionsGranted() {
				getUserLastKnownLocation();
			}

			@Override
			public void onPermissionsDenied() {

			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The analytics event is logged only once the first run has been passed, as recorded in
		// preferences.
		if(Preferences.isFirstTimeSurpassed(mContext)) {
			FlurryAgent.logEvent(Constants.STR_FLURRY_USER_LOCATION);
		}
	}	

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		// remove location listener
		try 
		{ 
			// locationManager is still null here when permission was never granted.
			if (locationManager != null)
				locationManager.removeUpdates(this); 
		} 
		catch (Exception e) 
		{	
			elog(e);
		}
	}


	//////////////////////////////////////////////////////
	//Init components
	//////////////////////////////////////////////////////

	private void initControls()
	{
		txtLoading = (TextView)findViewById(R.id.txtLoading);
		btnManual = (ImageButton) findViewById(R.id.btnManual);
		txtButtonManual = (TextView)findViewById(R.id.txtButtonManual);
		
		Typeface tNormal = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert_Light.otf");
		Typeface tBold = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert_Bold.otf");

		txtLoading.setTypeface(tNormal);
		txtButtonManual.setTypeface(tBold);
		
		btnManual.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Set before opening the manual screen so that a search still in flight cannot
				// open a second configuration screen.
				manual=true;
				openUbicacioConfig(Constants.UBICACIO_MANUAL, null, "");
			}
		});	
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		
		manual=true; // quan apretem el backpress es per anar a introduir la localitzacio manualment
	}	

	//////////////////////////////////////////////////////
	//Position
	//////////////////////////////////////////////////////

	private void getUserLastKnownLocation()
	{
		// Each flag stays false if isProviderEnabled throws, and that provider is then skipped.
		boolean gps_enabled = false;
		boolean network_enabled = false;

		if(locationManager == null)
		{
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		// exceptions will be thrown if provider is not permitted.
		try{gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){elog(ex);}
		try{network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){elog(ex);}

		Location net_loc = null;
		Location gps_loc = null;
		
		if (gps_enabled)
		{
			gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		if (network_enabled)
		{
			net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		// getTime is in milliseconds, so the larger value is the newer fix; on a tie the network
		// fix wins, e.g. both at 5000 gives net_loc.
		if (gps_loc != null && net_loc != null)
		{
			//use the more recent of both locations
			if(gps_loc.getTime() > net_loc.getTime())
			{
				onLocationChanged(gps_loc);
			}
			else
			{
				onLocationChanged(net_loc);
			}	
		}
		else if (gps_loc != null)
		{
			onLocationChanged(gps_loc);
		}
		
		else if (net_loc != null)
		{
			onLocationChanged(net_loc);
		}
		else // No last known location available
		{
			// With no cached fix from either provider, no place search starts from here.
			locationManager.removeUpdates(LocalitzacioActivity.this);
		}
	}
	
	/**
	 * Runs the place search for the coordinate strings built by onLocationChanged and routes its
	 * result, with every branch checking manual first.
	 */
	private void getPlaceName(String _strLatitude, String _strLongitude)
	{
		if(dataManager == null)
		{
			dataManager = new DataManagerMeteo(mContext);
		}

		dataManager.getPlacesSearch(_strLatitude, _strLongitude, "", new SDataManagerListener()
		{
			@Override
			public void onError(Object result) 
			{
				// The error result is cast to PlacesListResult, and its message is passed on to
				// the error screen, unless the user has already left for manual entry.
				String strMessage = ((PlacesListResult)result).getStrMsg();
				if (!manual)
				{
					openUbicacioConfig(Constants.UBICACIO_ERROR, null, strMessage);
				}

			}
			@Override
			public void onCompletion(Object result) 
			{
				// A null result, a null list or an empty list opens nothing and leaves this screen
				// in place; only the first place in the list is used.
				if(result != null)
				{
					if(((PlacesListResult)result).getArrayPlaces() != null)
					{
						if (!manual)
						{
							ArrayList<Place> arrayPlaces = ((PlacesListResult)result).getArrayPlaces();

							if(arrayPlaces.size() > 0)
							{
								Place lloc = arrayPlaces.get(0);

								openUbicacioConfig(Constants.UBICACIO_AUTO, lloc, "");
							}
						}
					}
				}
			}
		});
	}	

	/**
	 * After the first run, an automatic place with a non-null place is saved directly and the
	 * configuration screen is skipped. In every other case, including the manual and error types,
	 * UbicacioConfigActivity is opened and this screen finishes.
	 */
	protected void openUbicacioConfig(String _strUbicacioType, Place _placeObject, String _strErrorMessage) 
	{
		if(_strUbicacioType.equalsIgnoreCase(Constants.UBICACIO_AUTO) && _placeObject != null && Preferences.isFirstTimeSurpassed(mContext))
		{			
			// Marked as principal before saving; saveDefaultPreferences then reads the main place
			// back from the database.
			_placeObject.setIsPrincipal(true);

			if(dataManager == null)
			{
				dataManager = new DataManagerMeteo(mContext);
			}

			dataManager.savePlaceToDB(_placeObject);

			saveDefaultPreferences();
		}
		else
		{
			Intent intent = new Intent(mContext, UbicacioConfigActivity.class);
			intent.putExtra(Constants.EXTRA_UBICACIO_CONFIG_TIPUS, _strUbicacioType);
			if(_placeObject != null)
			{
				intent.putExtra(Constants.EXTRA_UBICACIO_PLACE, _placeObject);
			}
			// The error message is added only for the error type and only when it is non-empty, so
			// otherwise the target screen gets no message extra.
			if(_strUbicacioType.equals(Constants.UBICACIO_ERROR) && !_strErrorMessage.equals(""))
			{
				intent.putExtra(Constants.EXTRA_UBICACIO_ERROR_MESSAGE, _strErrorMessage);
			}
			startActivity(intent);
			// Finishing removes this screen from the back stack, so pressing back on the
			// configuration screen does not return here.
			finish();
		}	
	}


	/**
	 * Writes default units and alert frequency, then registers the alert for the main place; only
	 * on success does it mark configuration as done and go home.
	 */
	private void saveDefaultPreferences() 
	{
		Preferences.saveTemperaturaUnit(mContext, Constants.PREFERENCE_TEMPERATURA_GRAUS_CENTIGRADS);
		Preferences.saveVelocitatUnit(mContext, Constants.PREFERENCE_VELOCITAT_KM);	
		Preferences.saveUpdateAlarmFreq(mContext, Constants.PREFERENCE_UPDATE_ALARM_24);
		String strHora = Preferences.getNotificationsHour(mContext);
		// The notification hour is cut to its first two characters, e.g. "08:30" becomes "08";
		// values of two characters or fewer are kept as they are.
		if(strHora.length() > 2)
		{
			strHora = strHora.substring(0,2);
		}
		Preferences.saveNotificationsHour(mContext, strHora);
			
		//Cal guardar els llocs nomes quan es ubicacio automatica
		if(dataManager == null)
		{
			dataManager = new DataManagerMeteo(mContext);
		}

		Place place = DataBase.Context.PlacesSet.getMainPlace();
		// Without a main place in the database, the flow falls back to the error screen with no
		// message.
		if(place != null)
		{
			dataManager.configAlert(strHora, place.getStrLatitude(), place.getStrLongitude(), new SDataManagerListener()
			{
				@Override
				public void onError(Object result) 
				{
					// An alert setup failure leads to the error configuration screen with an empty
					// message, so no error extra is sent.
					openUbicacioConfig(Constants.UBICACIO_ERROR, null, "");
				}

				@Override
				public void onCompletion(Object result) 
				{										
					Preferences.saveConfigurationState(mContext, true); //Todas las preferencias guardadas por default		

					// ir al home
					Intent intent = new Intent(mContext, HomeActivity.class);
					// CLEAR_TOP brings an existing HomeActivity to the front and drops the
					// activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					finish();
				}
			});
		}
		else
		{
			openUbicacioConfig(Constants.UBICACIO_ERROR, null, "");
		}
	}
		
	//////////////////////////////////////////////////////
	//Location listener interface
	//////////////////////////////////////////////////////

	@Override
	public void onLocationChanged(Location location) 
	{
		// Double.toString keeps full precision, e.g. 41.3874 becomes "41.3874".
		String strLatitude = Double.toString(location.getLatitude()); 
		String strLongitude = Double.toString(location.getLongitude()); 

		if (!manual)
		{
			getPlaceName(strLatitude, strLongitude);
		}
		
		// remove location listener
		try 
		{ 
			// Unregistering after the first fix means one location is handled per registration;
			// any exception is only logged.
			locationManager.removeUpdates(this); 
		} 
		catch (Exception e) 
		{	
			elog(e);
		}
	}

	/**
	 * Provider changes are ignored, because the screen works from a single fix.
	 */
	@Override
	public void onProviderDisabled(String provider) 
	{
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
	}
	


}
