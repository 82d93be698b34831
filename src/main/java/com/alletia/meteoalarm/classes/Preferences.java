/*
 * Reads and writes the app's settings in one private SharedPreferences file named by PREFS_NAME.
 * Each setting has a getter that supplies a default when nothing is stored, and a saver that
 * writes one key and commits it at once. The class keeps no state between calls, so every call
 * reopens the file from the given Context. Defaults for the units and the update frequency come
 * from Constants.
 */
package com.alletia.meteoalarm.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	
	/**
	 * Public so other code can open the same file; a different name would point every getter at an
	 * empty file and bring back all defaults.
	 */
	public static String PREFS_NAME = "meteoalarm_prefs";
	
	//Keys preferences
	private static String PREF_APP_CONFIGURED = "configured";
	/**
	 * Stored as a string; getNotificationsHour falls back to 0700.
	 */
	private static String PREF_HOUR_NOTIFICATIONS = "hora";
	private static String PREF_TEMPERATURA = "temperatura_unitat";
	private static String PREF_VELOCITAT = "velocitat_unitat";
	/**
	 * Stored as an int; getAlertSelected falls back to 0.
	 */
	private static String PREF_ALERT_SELECTED = "alerta_seleccionada";
	/**
	 * Read with a default of true, so isFirstTimeSurpassed reports true until saveFirstTime stores
	 * false.
	 */
	private static String PREF_FIRST_TIME = "first_time";
	private static String PREF_UPDATE_ALARM = "update_alarm_freq";
	
    //**********************
    //Consulta y set de si la configuración ya se ha realizado
    //**********************
    public static boolean isConfigurationDone(Context context) {
    	
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        // Stays false until saveConfigurationState(context, true) has been committed.
        boolean bool_resultat = prefs.getBoolean(PREF_APP_CONFIGURED, false);
        
        return bool_resultat;
    }
    
    public static void saveConfigurationState(Context context, boolean _state)
    {
    	
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
    	SharedPreferences.Editor editor = prefs.edit();
        
        editor.putBoolean(PREF_APP_CONFIGURED, _state);
        
        // commit writes synchronously and blocks the caller until the write finishes; its success
        // flag is ignored here and in every saver below.
        editor.commit();
    }
    
    //**********************
    //Consulta y set de la alerta seleccionada
    //**********************
    public static int getAlertSelected(Context context) {
    	
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        int int_resultat = prefs.getInt(PREF_ALERT_SELECTED, 0);
                
        return int_resultat;
    }
    
    public static void saveAlertSelected(Context context, int _intSelected)
    {
    	
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
    	SharedPreferences.Editor editor = prefs.edit();
        
        editor.putInt(PREF_ALERT_SELECTED, _intSelected);
        
        editor.commit();
    }
    
    //**********************
    //Consulta y set de la hora de las notificaciones
    //**********************
    public static String getNotificationsHour(Context context) {
    	
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                		
		String string_resultat = prefs.getString(PREF_HOUR_NOTIFICATIONS, "0700");
        
        return string_resultat;
    }
    
    public static void saveNotificationsHour(Context context, String _strHour)
    {
    	
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
    	SharedPreferences.Editor editor = prefs.edit();
        
        editor.putString(PREF_HOUR_NOTIFICATIONS, _strHour);
        
        editor.commit();
    }
    
    //**********************
    //Consulta y set de la unidad de temperatura
    //**********************
    public static String getTemperaturaUnit(Context context) {
    	
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        // Falls back to degrees Celsius (C) when no unit has been saved.
        String string_resultat = prefs.getString(PREF_TEMPERATURA, Constants.PREFERENCE_TEMPERATURA_GRAUS_CENTIGRADS);
        
        return string_resultat;
    }
    
    public static void saveTemperaturaUnit(Context context, String _strUnit)
    {
    	
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
    	SharedPreferences.Editor editor = prefs.edit();
        
        editor.putString(PREF_TEMPERATURA, _strUnit);
        
        editor.commit();
    }
    
    //**********************
    //Consulta y set de la unidad de velocidad
    //**********************
    public static String getVelocitatUnit(Context context) {
    	
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        // Falls back to km/h when no unit has been saved.
        String string_resultat = prefs.getString(PREF_VELOCITAT, Constants.PREFERENCE_VELOCITAT_KM);
                
        return string_resultat;
    }
    
    public static void saveVelocitatUnit(Context context, String _strUnit)
    {
    	
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
    	SharedPreferences.Editor editor = prefs.edit();
        
        editor.putString(PREF_VELOCITAT, _strUnit);
        
        editor.commit();
    }
    
    //**********************
    //Quan s'ha accedit la primera vegada
    //**********************
    public static boolean isFirstTimeSurpassed(Context context) {
    	
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        // Defaults to true on a fresh install.
        boolean bool_resultat = prefs.getBoolean(PREF_FIRST_TIME, true);
        
        return bool_resultat;
    }
    
    public static void saveFirstTime(Context context, boolean _state)
    {
    	
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
    	SharedPreferences.Editor editor = prefs.edit();
        
        editor.putBoolean(PREF_FIRST_TIME, _state);
        
        editor.commit();
    }
    
    //**********************
    //Freqüència de l'alarma d'update
    //**********************
    public static String getUpdateAlarmFreq(Context context) {
    	
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        // Defaults to the string 8 from Constants.
        String string_resultat = prefs.getString(PREF_UPDATE_ALARM, Constants.PREFERENCE_UPDATE_ALARM_8);
        
        return string_resultat;
    }
    
    public static void saveUpdateAlarmFreq(Context context, String _strFreq)
    {
    	
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
    	SharedPreferences.Editor editor = prefs.edit();
        
        // Any string is stored as given; nothing checks it against the two frequency constants.
        editor.putString(PREF_UPDATE_ALARM, _strFreq);
        
        editor.commit();
    }
}
