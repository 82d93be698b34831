/*
 * Collects the string values shared across the app: location setup keys and values, unit and
 * update frequency settings, Flurry keys, web service paths and the GCM sender identifier. The web
 * service paths are relative and are joined onto WS_BASE_URL, whose trailing slash supplies the
 * separator, as the push registration URL below shows.
 */
package com.alletia.meteoalarm.classes;

public class Constants {
	
	//CODI DE NO CONNEXIO
	public static final String WS_NO_CONNECTION_CODE = "404";
	
	public static final String EXTRA_UBICACIO_CONFIG_TIPUS = "tipusConfig";
	public static final String UBICACIO_AUTO = "ubicacio_auto";
	public static final String UBICACIO_MANUAL = "ubicacio_manual";
	public static final String UBICACIO_ERROR = "ubicacio_error";
	public static final String EXTRA_UBICACIO_PLACE = "placeConfig";
	public static final String EXTRA_UBICACIO_ERROR_MESSAGE = "placeError";
	public static final String LOG_TAG = "meteoalarm";
	/**
	 * Preferences returns this as the temperature unit when none has been saved.
	 */
	public static final String PREFERENCE_TEMPERATURA_GRAUS_CENTIGRADS = "C";
	public static final String PREFERENCE_TEMPERATURA_GRAUS_FARENHEIT = "F";
	/**
	 * Default speed unit returned by Preferences.getVelocitatUnit when nothing is stored.
	 */
	public static final String PREFERENCE_VELOCITAT_KM = "km/h";
	public static final String PREFERENCE_VELOCITAT_MILLES = "mp/h";
	public static final String PREFERENCE_VELOCITAT_NUSOS = "knots";
	/**
	 * Default update frequency returned by Preferences.getUpdateAlarmFreq; the value is kept as a
	 * string, not a number.
	 */
	public static final String PREFERENCE_UPDATE_ALARM_8 = "8";
	public static final String PREFERENCE_UPDATE_ALARM_24 = "24";
	
	//Flurry
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	public static final String FLURRY_API_KEY_DEBUG = "YOUR_FLURRY_API_KEY_DEBUG"; //Debug

	public static final String STR_FLURRY_HELP			= "Help";
	public static final String STR_FLURRY_PLACE_SELECT	= "Place_select";
	public static final String STR_FLURRY_PRIMERA_EXECUCIO	= "Primera_execucio";
	public static final String STR_FLURRY_SETTINGS		= "Settings";
	public static final String STR_FLURRY_METEO			= "Meteo";
	public static final String STR_FLURRY_USER_LOCATION	= "User_location";
	
	//*****************
	//WEBSERVICE
	//*****************
	public static final String WS_BASE_URL = "http://app.weatherservice.example/meteoalarm/";
	
	/**
	 * Relative to WS_BASE_URL, so no leading slash, since the base already ends with one.
	 */
	public static final String WS_PREFIX_1_1_cerca 			= "places/search";
	public static final String WS_PREFIX_1_2_config_alerta	= "places/setup";
	public static final String WS_PREFIX_2_1_previsio		= "weather/detail";
	public static final String WS_PREFIX_3_1_push_registre	= "pushnotifications/register";
	public static final String WS_PREFIX_3_2_push_count 	= "pushnotifications/count";
	public static final String WS_PREFIX_3_3_push_list		= "pushnotifications/list";
	
	//*****************
	//PUSH NOTIFICATIONS
	//*****************
	public final static String PUSHNOTIFICATIONS_URL_PUSH_REGISTER = WS_BASE_URL + WS_PREFIX_3_1_push_registre;
	/**
	 * Sender identifier used when registering for GCM push messages.
	 */
	public static final String PUSHNOTIFICATIONS_GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
}
