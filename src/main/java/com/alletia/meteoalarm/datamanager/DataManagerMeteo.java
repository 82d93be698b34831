/*
 * Builds and runs the app's web-service calls and local storage for weather places, alert setup,
 * push registration and notifications. Each public request method cancels any running task of the
 * same kind, builds the form parameters with a token derived from the endpoint URL, and starts an
 * AsyncTask. The task checks connectivity, posts the parameters, parses the JSON with Gson, and
 * may write the result to the database before reporting back. On the main thread the task then
 * calls the base class's error or completion callback with the listener. Alert descriptions come
 * from bundled JSON assets instead of the network and are also stored on the application object.
 */
package com.alletia.meteoalarm.datamanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.alletia.meteoalarm.classes.Constants;
import com.alletia.meteoalarm.classes.Preferences;
import com.alletia.meteoalarm.db.DataBase;
import com.alletia.meteoalarm.model.CountNotificationsResult;
import com.alletia.meteoalarm.model.LocalAlert;
import com.alletia.meteoalarm.model.Notificacio;
import com.alletia.meteoalarm.model.NotificationsDescriptionListResult;
import com.alletia.meteoalarm.model.NotificationsListResult;
import com.alletia.meteoalarm.model.Place;
import com.alletia.meteoalarm.model.PlacesListResult;
import com.alletia.meteoalarm.model.WSBasicResult;
import com.alletia.meteoalarm.objects.MeteoAlarmApplication;
import com.alletia.sutils.classes.SNetworkUtils;
import com.alletia.sutils.classes.SSystemUtils;
import com.alletia.sutils.classes.SUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Relies on SDataManager for URL_BASE, getJSON, the error and completion callbacks, the OK and KO
 * result codes and TAG. One task field per request kind lets a new request supersede an older one
 * of that kind.
 */
public class DataManagerMeteo extends SDataManager {

	/**
	 * Used for connectivity checks, preferences, system services, assets and the application
	 * object, from both the caller's thread and task background threads.
	 */
	private Context mContext;
	
	public DataManagerMeteo(Context _context) {
		super(_context);
		
		mContext = _context;

		// Every endpoint URL and every token below is built from URL_BASE, so changing it changes
		// both where requests go and which token they carry.
		URL_BASE = "http://app.weather-client.example/meteoalarm/"; 

	}

	/**
	 * Maps the default locale's language to one of the five codes the service and the asset files
	 * accept. Any other language falls back to English: "pt" gives "en", while "ca" gives "ca".
	 */
	public static String getDeviceLang(){
		
		String strResult;
		String lang = Locale.getDefault().getLanguage();
		if (lang.equalsIgnoreCase("ca")){
			strResult = "ca";
		}
		else if (lang.equalsIgnoreCase("es")){
			strResult = "es";
		}
		else if (lang.equalsIgnoreCase("fr")){
			strResult = "fr";
		}
		else if (lang.equalsIgnoreCase("de")){
			strResult = "de";
		}
		else{
			strResult = "en";
		}

		return strResult;
	}
	
	/**
	 * Hashes the full endpoint URL followed by a fixed suffix with MD5. Because the URL is part of
	 * the input, each endpoint gets a different token, and the same endpoint always gets the same
	 * one.
	 */
	public static String getToken(String _strUrlWS){
		
		String strResult = SUtils.getMD5(_strUrlWS.concat("TOKEN_SALT_PLACEHOLDER"));
	
		return strResult;
	}


	/*
	 * ********************************************************
	 * ***************    PLACES SEARCH *************************
	 * ******************************************************** 
	 */
	PlacesSearchAsyncTask taskPlacesSearch;
	
	/**
	 * Cancels the previous search before starting a new one, so the listener of a superseded
	 * search is not called. The listener and pairs must be set before execute(), because
	 * doInBackground reads them.
	 */
	public void getPlacesSearch(String _strLat, String _strLon, String _strQuery, SDataManagerListener listener){
		
		if (taskPlacesSearch != null){
			taskPlacesSearch.cancel(true);
		}
		
		taskPlacesSearch = new PlacesSearchAsyncTask();
		taskPlacesSearch.listener = listener;
		taskPlacesSearch.pairs = getParamsPlacesSearch(_strLat, _strLon, _strQuery);
		taskPlacesSearch.execute();
	}
	

	/**
	 * Builds the search parameters: token, language, free-text query and the caller's coordinates,
	 * all sent as strings.
	 */
	private List<NameValuePair> getParamsPlacesSearch(String _strLat, String _strLon, String _strQuery) {

		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		// The token must be computed from the same prefix that the task passes to getJSON, or it
		// would not match the endpoint being called.
		String strUrlWS = URL_BASE.concat(Constants.WS_PREFIX_1_1_cerca);

		params.add(new BasicNameValuePair(ParamsWS.PARAM_SEARCH_TOKEN, getToken(strUrlWS)));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_SEARCH_LANG, getDeviceLang()));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_SEARCH_QUERY, _strQuery));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_SEARCH_LAT, _strLat));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_SEARCH_LON, _strLon));
	
		return params;
	}
	
	
	/**
	 * Always returns a non-null result. Malformed JSON, a "null" body and any exception while
	 * filling coordinates all become a fresh result marked KO, which the task treats as an error.
	 */
	public PlacesListResult parseJSONPlacesSearch(String _json){
		
		PlacesListResult res;
		try{
			Gson gson = new Gson();
			res = gson.fromJson(_json, PlacesListResult.class);
			if (res == null) throw new JsonParseException("null answer"); // the body "null" parses to no object
			
			// RESULTAT OK --> PARSEJEM LA RESTA DE DADES
			res = convertLanLonToStrings(res);
		}
		catch (Exception e) {
			res  = new PlacesListResult();
			res.setStrResult(KO);
		}
		return res;
	}
	
	/**
	 * Calls fillLatLonStrings on every parsed place so each one carries string coordinates. If the
	 * place array is missing, the loop throws, and the caller's catch turns that into a KO result.
	 */
	private PlacesListResult convertLanLonToStrings(PlacesListResult _res){
		
		if(_res!=null){
			for (int i=0; i<_res.getArrayPlaces().size(); i++){
				_res.getArrayPlaces().get(i).fillLatLonStrings();
			}
		}

		return _res;
	}
	
	
	/**
	 * Carries one search request. It runs the network call in doInBackground and reports from
	 * onPostExecute on the main thread, and the error flag passes the outcome between the two.
	 */
	private class PlacesSearchAsyncTask extends AsyncTask<Void, Void, PlacesListResult> {

		private boolean error = false;
		public List<NameValuePair> pairs;
		private SDataManagerListener listener;
		private String strIdIdioma;

		public PlacesSearchAsyncTask() {
			super();
			pairs = new ArrayList<NameValuePair>();
		}

		/**
		 * Runs on a worker thread. When there is no connection, no request is sent and a KO result
		 * with the no-connection code is built, so callers can tell being offline apart from a
		 * server failure.
		 */
		@Override
		protected PlacesListResult doInBackground(Void... unused) {

			PlacesListResult result;

			/* CRIDEM AL WEBSERVICE */
			if (SNetworkUtils.isInternetConnectionAvailable(mContext)){

				String json = getJSON(pairs, Constants.WS_PREFIX_1_1_cerca, HttpMethod.POST);
				result = parseJSONPlacesSearch(json);

				// Any result that is null or carries KO sets the error flag, which sends it to the
				// error callback.
				if(result==null){
					error = true;
				}
				else if(result.getStrResult().equals(KO)){
					//ERROR
					error = true;
				}
			}
			else{
				result = new PlacesListResult();
				result.setStrResult(KO);
				result.setStrMsg(Constants.WS_NO_CONNECTION_CODE);
				error = true;
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(PlacesListResult result) {
			super.onPostExecute(result);
			// The isCancelled check keeps a task that was replaced by a newer request from
			// reaching the listener.
			if (!isCancelled()) {

				if(error){
					error(result, listener, null);
				}
				else{
					completion(result, listener);
				}
				
			}

		}
	}



	
	/*
	 * ********************************************************
	 * ********            SETUP ALERT *************************
	 * ******************************************************** 
	 */
	AlertConfigAsyncTask taskAlertConfig;
	
	/**
	 * Cancels any pending alert setup, then sends the alert hour, the coordinates and the current
	 * update frequency preference.
	 */
	public void configAlert(String _strHora, String _strLatitude, String _strLongitude, SDataManagerListener listener){
		
		if (taskAlertConfig != null){
			taskAlertConfig.cancel(true);
		}
		
		taskAlertConfig = new AlertConfigAsyncTask();
		taskAlertConfig.listener = listener;
		// The frequency is read when the call is made, so a preference change made while the task
		// is running is not sent.
		String strUpdateAlarmFreq = Preferences.getUpdateAlarmFreq(mContext);
		taskAlertConfig.pairs = getParamsConfigAlert(_strLatitude, _strLongitude, _strHora, strUpdateAlarmFreq);
		taskAlertConfig.execute();
	}
	

	/**
	 * Besides the alert data, the request carries the device identifier, which ties this alert
	 * configuration to this device on the server.
	 */
	private List<NameValuePair> getParamsConfigAlert(String _strLat, String _strLon, String _strHora, String _strFreq) {

		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		String strUrlWS = URL_BASE.concat(Constants.WS_PREFIX_1_2_config_alerta);

		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_CONFIG_TOKEN, getToken(strUrlWS)));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_CONFIG_LANG, getDeviceLang()));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_CONFIG_UDID, getDeviceIdentifier()));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_CONFIG_HOUR, _strHora));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_CONFIG_LAT, _strLat));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_CONFIG_LON, _strLon));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_CONFIG_FREQ, _strFreq));

		return params;
	}
	
	
	/**
	 * Shared by the alert configuration and push registration tasks. Like the other parsers, it
	 * replaces a failed parse or a "null" body with a KO result and never returns null.
	 */
	public WSBasicResult parseJSONBasicResult(String _json){
		
		WSBasicResult res;
		try{
			Gson gson = new Gson();
			 res = gson.fromJson(_json, WSBasicResult.class);
			if (res == null) throw new JsonParseException("null answer"); // the body "null" parses to no object
		}
		catch (Exception e) {
			res  = new WSBasicResult();
			res.setStrResult(KO);
		}
		return res;
	}
	
	/**
	 * Same flow as the search task, but with no database step. Only the result code decides
	 * between the error and completion callbacks.
	 */
	private class AlertConfigAsyncTask extends AsyncTask<Void, Void, WSBasicResult> {

		private boolean error = false;
		public List<NameValuePair> pairs;
		private SDataManagerListener listener;

		public AlertConfigAsyncTask() {
			super();
			pairs = new ArrayList<NameValuePair>();
		}

		@Override
		protected WSBasicResult doInBackground(Void... unused) {

			WSBasicResult result;

			/* CRIDEM AL WEBSERVICE */
			if (SNetworkUtils.isInternetConnectionAvailable(mContext)){

				String json = getJSON(pairs, Constants.WS_PREFIX_1_2_config_alerta, HttpMethod.POST);
				result = parseJSONBasicResult(json);

				// The parser never returns null, so reading the result code here is not guarded by
				// a null check.
				if(result.getStrResult().equals(KO)){
					//ERROR
					error = true;
				}
			}
			else{
				result = new WSBasicResult();
				result.setStrResult(KO);
				result.setStrMsg(Constants.WS_NO_CONNECTION_CODE);
				error = true;
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(WSBasicResult result) {
			super.onPostExecute(result);
			if (!isCancelled()) {

				if(error){
					error(result, listener, null);
				}
				else{
					completion(result, listener);
				}
				
			}

		}
	}
	

	/*
	 * ********************************************************
	 * ***************    PLACES DETAILS ************************
	 * ******************************************************** 
	 */
	PlaceDetailsAsyncTask taskPlaceDetails;
	
	/**
	 * Keeps the title and coordinates on the task because the background step needs them after the
	 * request: the title to store the details and the coordinates to read the place back from the
	 * database.
	 */
	public void getPlaceDetails(String _lat, String _lon, String _strTitle, SDataManagerListener listener){
		
		if (taskPlaceDetails != null){
			taskPlaceDetails.cancel(true);
		}
		
		taskPlaceDetails = new PlaceDetailsAsyncTask();
		taskPlaceDetails.listener = listener;
		taskPlaceDetails.pairs = getParamsPlaceDetails(_lat, _lon);
		taskPlaceDetails.strPlaceTitle = _strTitle;
		taskPlaceDetails.strLatitude = _lat;
		taskPlaceDetails.strLongitude = _lon;
		taskPlaceDetails.execute();
	}

	private List<NameValuePair> getParamsPlaceDetails(String _lat, String _lon) {

		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		String strUrlWS = URL_BASE.concat(Constants.WS_PREFIX_2_1_previsio);

		params.add(new BasicNameValuePair(ParamsWS.PARAM_PREVISIO_TOKEN, getToken(strUrlWS)));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PREVISIO_LANG, getDeviceLang()));
		// The platform name and the display density are sent along with the location in every
		// forecast request.
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PREVISIO_OS, "android"));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PREVISIO_SCREEN, SSystemUtils.getDeviceDensityDisplay(mContext)));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PREVISIO_LAT, _lat));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PREVISIO_LON, _lon));
	
		return params;
	}
	
	/**
	 * Fetches a place's forecast, stores it under the place title, and returns the stored copy
	 * rather than the parsed one, so the caller sees what the database holds.
	 */
	private class PlaceDetailsAsyncTask extends AsyncTask<Void, Void, Place> {

		private boolean error = false;
		public List<NameValuePair> pairs;
		private SDataManagerListener listener;
		private String strPlaceTitle = "";
		private String strLatitude = "";
		private String strLongitude = "";

		public PlaceDetailsAsyncTask() {
			super();
			pairs = new ArrayList<NameValuePair>();
		}

		@Override
		protected Place doInBackground(Void... unused) {

			Place result;

			/* CRIDEM AL WEBSERVICE */
			if (SNetworkUtils.isInternetConnectionAvailable(mContext)){

				String json = getJSON(pairs, Constants.WS_PREFIX_2_1_previsio, HttpMethod.POST);
				result = parseJSONPlaceDetails(json);

				// SI EL RESULTAT ÉS OK --> GUARDEM LA INFORMACIÓ AL DISC
				if(result!=null){
					// On OK, the details are saved and the place is reloaded by its latitude and
					// longitude strings. If the reload finds nothing, getPlaceFromDB returns KO,
					// and the check below turns that into an error.
					if(result.getStrResult().equals(OK)){
						savePlaceDetailsToDB(strPlaceTitle, result);
						result = getPlaceFromDB(strLatitude, strLongitude);
					}
					else{
						error = true;
					}
				}

			}
			else{
				result = new Place();
				result.setStrResult(KO);
				result.setStrMsg(Constants.WS_NO_CONNECTION_CODE);
				error = true;
			}

			// TRACTEM EL CAS EN QUE ENS HA RETORNAT NULL AL SERVICE
			if(result!=null){
				if(result.getStrResult().equals(KO)){
					//ERROR
					error = true;
				}
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(Place result) {
			super.onPostExecute(result);
			if (!isCancelled()) {

				if(error){
					error(result, listener, null);
				}
				else{
					completion(result, listener);
				}
				
			}

		}
	}

	/**
	 * Parses the forecast response into a Place. A parse failure or a "null" body gives an empty
	 * Place marked KO.
	 */
	public Place parseJSONPlaceDetails(String _json){
		
		Place res;
		try{
			Gson gson = new Gson();
			 res = gson.fromJson(_json, Place.class);
			if (res == null) throw new JsonParseException("null answer"); // the body "null" parses to no object
		}
		catch (Exception e) {
			res  = new Place();
			res.setStrResult(KO);
		}
		return res;
	}


	/**
	 * Makes the first saved place the principal one. With an empty or null list the flag is set to
	 * true; with one or more stored places the flag is left as the caller set it. String
	 * coordinates are filled before saving.
	 */
	public void savePlaceToDB(Place _place){
		
		// CONSULTEM SI HI HA LLOCS I NOMÉS EN CAS QUE NO N'HI HAGI QUE SIGUI EL PRINCIPAL
		ArrayList<Place> array = DataBase.Context.PlacesSet.getAllPLaces();
		if(array==null || array.size()==0){
			_place.setIsPrincipal(true);
		}

		_place.fillLatLonStrings();

		DataBase.Context.PlacesSet.saveNewPlace(_place);
	}

	/**
	 * Passes the place straight to the places set, which decides how the principal flag is moved
	 * between places.
	 */
	public void markPlaceAsPrincipal(Place _place){

		DataBase.Context.PlacesSet.markPlaceAsPrincipal(_place);
	}
	
	/**
	 * Marks the details as downloaded before the update, so the stored row records that its
	 * forecast has been fetched.
	 */
	public void savePlaceDetailsToDB(String _strPlaceTitle, Place _place){

		_place.setDetailsDownloaded(true);

		DataBase.Context.PlacesSet.updatePlaceDetails(_place, _strPlaceTitle);
	}
	
	/**
	 * Returns a Place that is never null. A match gets OK, while no match or an exception gets KO.
	 */
	public Place getPlaceFromDB(String _strLat, String _strLon){
		
		Place res = new Place();
		
		try{
			res = DataBase.Context.PlacesSet.getPlaceByLatLon(_strLat, _strLon);
			if(res!=null){
				res.setStrResult(OK);
			}
			else{
				res = new Place();
				res.setStrResult(KO);
			}
		}
		catch (Exception e) {
			// If the lookup throws, res is still the blank Place created above, so only its result
			// code is set.
			res.setStrResult(KO);
		}
		
		return res;
	}
	
	/**
	 * Turns a database exception into an empty list, so callers can iterate the result without a
	 * null check.
	 */
	public ArrayList<Place> getAllPlacesSaved(){

		ArrayList<Place> result;
		
		try{
			result = DataBase.Context.PlacesSet.getAllPLaces();
		}
		catch (Exception e){
			result = new ArrayList<Place>();
		}

		return result;
	}
	

	/*
	 * ********************************************************
	 * ***************    PUSH REGISTER *************************
	 * ******************************************************** 
	 */
	PushRegisterAsyncTask taskPushRegister;
	
	/**
	 * Registers the given push device id together with this device's identifier. As with the other
	 * requests, a new call cancels any registration still in progress.
	 */
	public void registerForPushNotifications(String _strDID, SDataManagerListener listener){
		
		if (taskPushRegister != null){
			taskPushRegister.cancel(true);
		}
		
		taskPushRegister = new PushRegisterAsyncTask();
		taskPushRegister.listener = listener;
		taskPushRegister.pairs = getParamsRegisterPush(_strDID);
		taskPushRegister.execute();
	}
	

	private List<NameValuePair> getParamsRegisterPush(String _strDID) {

		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		String strUrlWS = URL_BASE.concat(Constants.WS_PREFIX_3_1_push_registre);

		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_REGISTER_CONFIG_TOKEN, getToken(strUrlWS)));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_REGISTER_CONFIG_LANG, getDeviceLang()));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_REGISTER_CONFIG_UDID, getDeviceIdentifier()));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_REGISTER_DID, _strDID));
		// The platform is fixed to "android" for every registration.
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_REGISTER_PLATFORM, "android"));

	
		return params;
	}
	
	private class PushRegisterAsyncTask extends AsyncTask<Void, Void, WSBasicResult> {

		private boolean error = false;
		public List<NameValuePair> pairs;
		private SDataManagerListener listener;

		public PushRegisterAsyncTask() {
			super();
			pairs = new ArrayList<NameValuePair>();
		}

		@Override
		protected WSBasicResult doInBackground(Void... unused) {

			WSBasicResult result;

			/* CRIDEM AL WEBSERVICE */
			if (SNetworkUtils.isInternetConnectionAvailable(mContext)){

				String json = getJSON(pairs, Constants.WS_PREFIX_3_1_push_registre, HttpMethod.POST);
				result = parseJSONBasicResult(json);

				if(result.getStrResult().equals(KO)){
					//ERROR
					error = true;
				}
			}
			else{
				result = new WSBasicResult();
				result.setStrResult(KO);
				result.setStrMsg(Constants.WS_NO_CONNECTION_CODE);
				error = true;
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(WSBasicResult result) {
			super.onPostExecute(result);
			if (!isCancelled()) {

				if(error){
					error(result, listener, null);
				}
				else{
					completion(result, listener);
				}
				
			}
		}
	}


	/*
	 * ********************************************************
	 * ***************    COUNT NOTIFICACIONS ********************
	 * ******************************************************** 
	 */
	CountActiveNotificationsAsyncTask taskCountActiveNotifications;
	
	/**
	 * Asks the server how many notifications are active at the given coordinates for this device.
	 * Nothing is stored; the count goes straight to the listener.
	 */
	public void countActiveNotifications(String _strLat, String _strLon, SDataManagerListener listener){
		
		if (taskCountActiveNotifications != null){
			taskCountActiveNotifications.cancel(true);
		}
		
		taskCountActiveNotifications = new CountActiveNotificationsAsyncTask();
		taskCountActiveNotifications.listener = listener;
		taskCountActiveNotifications.pairs = getParamsCountActiveNotifications(_strLat, _strLon);
		taskCountActiveNotifications.execute();
	}
	

	private List<NameValuePair> getParamsCountActiveNotifications(String _strLat, String _strLon) {

		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		String strUrlWS = URL_BASE.concat(Constants.WS_PREFIX_3_2_push_count);

		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_COUNT_TOKEN, getToken(strUrlWS)));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_COUNT_LANG, getDeviceLang()));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_COUNT_LAT, _strLat));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_COUNT_LON, _strLon));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_COUNT_UDID, getDeviceIdentifier()));

	
		return params;
	}
	
	/**
	 * A parse failure or a "null" body gives an empty count result marked KO.
	 */
	public CountNotificationsResult parseJSONCountActiveNotifications(String _json){
		
		CountNotificationsResult res;
		try{
			Gson gson = new Gson();
			 res = gson.fromJson(_json, CountNotificationsResult.class);
			if (res == null) throw new JsonParseException("null answer"); // the body "null" parses to no object
		}
		catch (Exception e) {
			res  = new CountNotificationsResult();
			res.setStrResult(KO);
		}
		return res;
	}
	
	/**
	 * Follows the same connectivity check, request and KO handling as the alert configuration
	 * task, but with the count result type.
	 */
	private class CountActiveNotificationsAsyncTask extends AsyncTask<Void, Void, CountNotificationsResult> {

		private boolean error = false;
		public List<NameValuePair> pairs;
		private SDataManagerListener listener;

		public CountActiveNotificationsAsyncTask() {
			super();
			pairs = new ArrayList<NameValuePair>();
		}

		@Override
		protected CountNotificationsResult doInBackground(Void... unused) {

			CountNotificationsResult result;

			/* CRIDEM AL WEBSERVICE */
			if (SNetworkUtils.isInternetConnectionAvailable(mContext)){

				String json = getJSON(pairs, Constants.WS_PREFIX_3_2_push_count, HttpMethod.POST);
				result = parseJSONCountActiveNotifications(json);

				if(result.getStrResult().equals(KO)){
					//ERROR
					error = true;
				}
			}
			else{
				result = new CountNotificationsResult();
				result.setStrResult(KO);
				result.setStrMsg(Constants.WS_NO_CONNECTION_CODE);
				error = true;
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(CountNotificationsResult result) {
			super.onPostExecute(result);
			if (!isCancelled()) {

				if(error){
					error(result, listener, null);
				}
				else{
					completion(result, listener);
				}
				
			}
		}
	}



	/*
	 * ********************************************************
	 * ********        NOTIFICACIONS LIST *********************
	 * ******************************************************** 
	 */
	NotificationsListAsyncTask taskNotificationsList;
	
	/**
	 * Keeps the place title on the task because the fetched notifications are stored against that
	 * title.
	 */
	public void getNotifications(String _strLat, String _strLon, String _strTitle, SDataManagerListener listener){

		if (taskNotificationsList != null){
			taskNotificationsList.cancel(true);
		}
		
		taskNotificationsList = new NotificationsListAsyncTask();
		taskNotificationsList.listener = listener;
		taskNotificationsList.pairs = getParamsNotificationsList(_strLat, _strLon);
		taskNotificationsList.strPlaceTitle = _strTitle;
		taskNotificationsList.strLatitude = _strLat;
		taskNotificationsList.strLongitude = _strLon;
		taskNotificationsList.execute();
	}

	private List<NameValuePair> getParamsNotificationsList(String _lat, String _lon) {

		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		String strUrlWS = URL_BASE.concat(Constants.WS_PREFIX_3_3_push_list);

		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_LIST_TOKEN, getToken(strUrlWS)));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_LIST_LANG, getDeviceLang()));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_LIST_LAT, _lat));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_LIST_LON, _lon));
		params.add(new BasicNameValuePair(ParamsWS.PARAM_PUSH_LIST_UDID, getDeviceIdentifier()));

	
		return params;
	}
	
	/**
	 * Fetches the notifications for a location and, on OK, replaces the ones stored for the place
	 * title before reporting.
	 */
	private class NotificationsListAsyncTask extends AsyncTask<Void, Void, NotificationsListResult> {

		private boolean error = false;
		public List<NameValuePair> pairs;
		private SDataManagerListener listener;
		private String strPlaceTitle;
		private String strLatitude;
		private String strLongitude;

		public NotificationsListAsyncTask() {
			super();
			pairs = new ArrayList<NameValuePair>();
		}

		@Override
		protected NotificationsListResult doInBackground(Void... unused) {

			NotificationsListResult result;

			/* CRIDEM AL WEBSERVICE */
			if (SNetworkUtils.isInternetConnectionAvailable(mContext)){

				String json = getJSON(pairs, Constants.WS_PREFIX_3_3_push_list, HttpMethod.POST);
				result = parseJSONNotificationsList(json);

				// SI EL RESULTAT ÉS OK --> GUARDEM LA INFORMACIÓ AL DISC
				if(result.getStrResult().equals(OK)){
					// Notifications are saved only when the server answered OK. The database write
					// happens on the worker thread, before the listener is called.
					savePlaceNotificationsToDB(strPlaceTitle, result.getArrayNotificacions());
				}
				else{
					error = true;
				}

			}
			else{
				result = new NotificationsListResult();
				result.setStrResult(KO);
				result.setStrMsg(Constants.WS_NO_CONNECTION_CODE);
				error = true;
			}

			// Repeats the KO check for both branches, so the offline result and a server KO both
			// set the error flag.
			if(result.getStrResult().equals(KO)){
				//ERROR
				error = true;
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(NotificationsListResult result) {
			super.onPostExecute(result);
			if (!isCancelled()) {

				if(error){
					error(result, listener, null);
				}
				else{
					completion(result, listener);
				}
				
			}

		}
	}

	
	/**
	 * A parse failure or a "null" body gives an empty list result marked KO, which the task
	 * reports as an error.
	 */
	public NotificationsListResult parseJSONNotificationsList(String _json){
		
		NotificationsListResult res;
		try{
			Gson gson = new Gson();
			 res = gson.fromJson(_json, NotificationsListResult.class);
			if (res == null) throw new JsonParseException("null answer"); // the body "null" parses to no object
		}
		catch (Exception e) {
			res  = new NotificationsListResult();
			res.setStrResult(KO);
		}
		return res;
	}


	/**
	 * Notifications are keyed by the place title, not by coordinates, so two places with the same
	 * title would share one entry.
	 */
	public void savePlaceNotificationsToDB(String _strPlaceTitle, List <Notificacio> _arrayNotificacions){


		DataBase.Context.PlacesSet.updatePlaceNotificacions(_strPlaceTitle, _arrayNotificacions);
	}
	

	/**
	 * Returns the telephony device id when it is non-empty, and otherwise the secure Android id.
	 * The lint suppression covers reading these hardware identifiers.
	 */
	@SuppressLint("HardwareIds")
	private String getDeviceIdentifier(){
		
		String strResultat;
		
		try{
			
			final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	    
	        // An empty or null device id, for example on a device without telephony, falls back to
	        // the Android id.
	        if (!TextUtils.isEmpty(tm.getDeviceId())){
	            strResultat = tm.getDeviceId();
	        }
	        else{
	            strResultat = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	        }
		
		}
		catch (Exception e){
			// Any exception, such as a SecurityException when phone-state permission is missing,
			// is logged and also falls back to the Android id.
			Log.d(TAG, e.getMessage());
			strResultat = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		return strResultat;
	}
	

	/*
	 * **************************************************
	 * **************   NOTIFICACIONS **************
	 * **************************************************
	 */
	
	public void saveAlertToDB(LocalAlert _alert){
		
		// This method and the ones below are synchronous database calls that run on the caller's
		// thread, unlike the request methods.
		DataBase.Context.LocalAlertsSet.saveNewAlert(_alert);
	}

	public void deleteAlertFromDB(long _timestamp){

		DataBase.Context.LocalAlertsSet.deleteAlert(_timestamp);
	}

	public void deletePlaceFromDB(Place _place){

		DataBase.Context.PlacesSet.deletePlace(_place);
	}

	public ArrayList<LocalAlert> getAllAlertsFromDB(){

		return DataBase.Context.LocalAlertsSet.getAllAlerts();
	}



	/*
	 * ********************************************************
	 * ********        DESCRIPCIONS ALARMES *******************
	 * ******************************************************** 
	 */
	AlarmDescriptionsListAsyncTask taskAlarmsList;
	
	/**
	 * Loads the alert descriptions for the device language. The data comes from bundled assets, so
	 * there is no connectivity check.
	 */
	public void getDescripcionsAlarmes(SDataManagerListener listener){

		if (taskAlarmsList != null){
			taskAlarmsList.cancel(true);
		}
		
		taskAlarmsList = new AlarmDescriptionsListAsyncTask();
		taskAlarmsList.listener = listener;
		// The language is captured on the calling thread when the call is made, before the task
		// starts.
		taskAlarmsList.strLang = getDeviceLang();
		taskAlarmsList.execute();
	}
	
	/**
	 * Unlike the other parsers, it sets no result code. An exception gives an empty result object,
	 * and a "null" body passes Gson's null straight through.
	 */
	public NotificationsDescriptionListResult parseJSONAlarmsDescriptionsList(String _json){
		
		NotificationsDescriptionListResult res;
		try{
			Gson gson = new Gson();
			 res = gson.fromJson(_json, NotificationsDescriptionListResult.class);
		}
		catch (Exception e) {
			res  = new NotificationsDescriptionListResult();
		}
		return res;
	}

	/**
	 * Chooses one asset file per supported language, with English for any other code, and returns
	 * its whole text. An IOException is printed and leaves the empty string as the result.
	 */
	public String getJSONLocalAlarmes(String _strLang) {

		String jsonString = "";

		String strFileName;
		if (_strLang.equalsIgnoreCase("ca")){
			strFileName = "jsons/ca_alerts_descriptions.json";
		}
		else if (_strLang.equalsIgnoreCase("es")){
			strFileName = "jsons/es_alerts_descriptions.json";
		}
		else if (_strLang.equalsIgnoreCase("fr")){
			strFileName = "jsons/fr_alerts_descriptions.json";
		}
		else if (_strLang.equalsIgnoreCase("de")){
			strFileName = "jsons/de_alerts_descriptions.json";
		}
		else{
			strFileName = "jsons/en_alerts_descriptions.json";
		}

		try {

			// Opens the file from the app's assets folder, which is bundled with the package, and
			// decodes it as UTF-8.
			InputStream is = mContext.getAssets().open(strFileName);

			final char[] buffer = new char[1024];
			final Writer writer = new StringWriter();

			try {
				Reader reader = new BufferedReader(
				new InputStreamReader(is, "UTF-8"));
				int n;
				// Copies the file in chunks of up to 1024 chars until read returns -1. A 2500-char
				// file takes reads of 1024, 1024 and 452.
				while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
				}
			}
			finally {

				// The finally block closes the asset stream even when a read throws, and the
				// IOException still reaches the outer catch.
				is.close();
			}

			jsonString = writer.toString();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}

		return jsonString;
	}


	/**
	 * Runs the asset read and parse on a worker thread and publishes the description list on the
	 * application object before reporting.
	 */
	private class AlarmDescriptionsListAsyncTask extends AsyncTask<Void, Void, NotificationsDescriptionListResult> {

		private boolean error = false;
		private SDataManagerListener listener;
		private String strLang;

		public AlarmDescriptionsListAsyncTask() {
			super();
		}

		@Override
		protected NotificationsDescriptionListResult doInBackground(Void... unused) {

			NotificationsDescriptionListResult result = new NotificationsDescriptionListResult();

			/* RECUPEREM EL JSON DE LA MEMÒRIA LOCAL */
			String json = getJSONLocalAlarmes(strLang);

			/* PARSEJAM LA INFORMACIÓ */
			result = parseJSONAlarmsDescriptionsList(json);

			/* GUARDEM AL CONTEXT DE L'APLICACIÓ LA INFORMACIÓ DE TOTES LES NOTIFICACIONS TIPUS */
			MeteoAlarmApplication app = ((MeteoAlarmApplication) mContext.getApplicationContext());
            // The list is stored on the application object before onPostExecute, so it is already
            // there when the listener runs.
            app.setListNotificacionsDescriptions(result.getArrayNotificacions());


			return result;
		}
		
		@Override
		protected void onPostExecute(NotificationsDescriptionListResult result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
			
    			// Nothing in this task sets the error flag, so a run that was not cancelled
    			// reports through completion.
    			if(error){
    				error(result, listener, null);
    			}
    			else{
    				completion(result, listener);
    			}
				
			}

		}
	}


	
}
