/*
 * Asks a remote server whether this app version may keep running, and ends the process if the
 * server says it is disabled. check stores the context, package name and version name in static
 * fields and then, unless this version was already cleared, starts a background task. That task
 * POSTs the package, version and platform as a form, parses the XML reply with a SAX handler into
 * a DadesConfigServer, and acts on it. An inactive app exits after a delay; an active app with
 * checking switched off has its version stored, so later calls skip the request.
 */
package com.alletia.meteoalarm.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/*
 * *****************************
 * SAppChecker.java
 * 
 * Classe que consulta al servidor
 * si volem deshabilitar l'app o versió
 * ******************************
 */
@SuppressLint("NewApi")
public class SAppChecker
{
	
	/**
	 * Kept statically so the background task can reach it after check returns; replaced on every
	 * check call.
	 */
	private static Context mContext;
	
	//****************
	//Dades servidor
	//****************
	private static String SERVER_URL 				= "http://www.appcheck.example/sappchecker/sappchecker.cgi";
	/**
	 * These two are filled in by check before the task starts and are sent as the bundleID and
	 * version form fields.
	 */
	private static String strPackageName;
	private static String strAppVersionName;
	/**
	 * Milliseconds slept in killBill before the process exits.
	 */
	private static int MAX_RANDOM_EXIT_TIME		= 7000;
	
	public static void check(Context _context)
	{
		
		mContext = _context;
		
		//Nom de l'aplicacio
		strPackageName = mContext.getPackageName();
		// Empty if the package lookup fails.
		strAppVersionName = getAppVersionName();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Holds a version name only after disableCheckUntilNextVersion ran. If it matches the
		// current version, check returns with no request, so a new version name turns checking
		// back on. An empty current version never matches this way and is always checked.
		String strLastValidVersion = prefs.getString("SAppCheckerLastValidVersion", "");
		
		//Si la versió actual és diferent a la de la última vegada que s'ha fet la comprovació
		//volem fer la comprovació
		if(!strLastValidVersion.equals("") && strLastValidVersion.equals(strAppVersionName))
		{
			//Iguals. No volem fer més la comprovació
			return;
		}
		
		//No són iguals o no hi havia data. Fem la comprovació
		AsyncTask<Void, Void, Void> tache = new CheckServerDataTask();

	    // From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor;
	    // the thread pool keeps this check from waiting behind other tasks.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        tache.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
	    else
	    	tache.execute((Void[])null);
	}
	
    private static String getAppVersionName()
    {
        String strResultat = "";
        // Any failure is swallowed and leaves the empty default.
        try
        {
            PackageInfo pinfo;
			pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			strResultat = pinfo.versionName;
        }
        catch(Exception e){}

        return strResultat;
    }
    
	//*****************
	//Fitxer de configuració del servidor
	//*****************
	public static class DadesConfigServer
	{
		private boolean appActiva 		= true;
		private boolean checkEnabled 	= true;
		/**
		 * Stays true unless the handler meets one of the two known keys; checkDadesServer ignores
		 * empty results, so a failed or unrecognised reply changes nothing.
		 */
		private boolean isEmpty		 	= true;
		
		public void setAppActiva(boolean appActiva) {
			this.appActiva = appActiva;
		}
		public boolean isAppActiva() {
			return appActiva;
		}
		public void setCheckEnabled(boolean checkEnabled) {
			this.checkEnabled = checkEnabled;
		}
		public boolean isCheckEnabled() {
			return checkEnabled;
		}
		
		public Boolean isEmpty() {
			return isEmpty;
		}
		public void setIsEmpty(Boolean isEmpty) {
			this.isEmpty = isEmpty;
		}
	}
	
	//*****************
	//Handler del fitxer de configuració del servidor
	//*****************
	public static class XMLHandlerConfig extends DefaultHandler {

		/**
		 * Set by startElement and cleared after the first text chunk, so only the first characters
		 * callback after a start tag is kept.
		 */
		Boolean isCurrentElement = false;
		String  currentValue = "";
		/**
		 * currentValue holds the text of the element being read; previousValue holds the text of
		 * the element that ended before it, which is how a value element is matched to its key.
		 */
		String  previousValue = "";
		
		/**
		 * Static and shared by all handler instances; values set during one parse remain for the
		 * next unless a fresh object replaces it.
		 */
		public static DadesConfigServer dadesConfig = new DadesConfigServer();

		// Getter
		public static DadesConfigServer getDadesConfig() {
			return dadesConfig;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			isCurrentElement = true;

			// Create the new object to store information for this node
			if (currentValue.equals("dict")) {
				// A new object is made only when the text captured just before this start tag was
				// dict.
				dadesConfig = new DadesConfigServer();
			}

			// Reset so that an element with no text, such as an empty boolean tag, leaves
			// currentValue empty.
			currentValue = new String();
		}
        
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			isCurrentElement = false;
			
			try
			{
				// Trace for <key>app_enabled</key><true/>: the key's end sets previousValue to
				// app_enabled, then the end of <true/> lands here and sets appActiva from the name
				// true, leaving previousValue empty.
				if(previousValue.equals("app_enabled")) {
					// The element name itself is the value; Boolean.parseBoolean gives true only
					// for true in any letter case.
					dadesConfig.setAppActiva(Boolean.parseBoolean(localName));
					dadesConfig.setIsEmpty(false);
				}
				else if(previousValue.equals("check_enabled")) {
					dadesConfig.setCheckEnabled(Boolean.parseBoolean(localName));
					dadesConfig.setIsEmpty(false);
				}
			}
			catch(Exception e){}

			// Passing the text forward lets the next element's end see the key that came before
			// it.
			previousValue = currentValue;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (isCurrentElement) {
				currentValue = new String(ch, start, length);
				isCurrentElement = false;
			}
		}
	}

	//*****************
	//Parser del fitxer de configuració del servidor
	//*****************
	public static class XmlParser
	{

		public static DadesConfigServer getDadesConfigChecker(String _url)
		{
			DadesConfigServer dadesConfig;
			
			try
			{
				

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();

				// No carreguem entitats externes del document rebut
				try
				{
					// These features are turned off so the parser does not load outside entities
					// referenced by the reply; a parser that rejects them is used unchanged.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (SAXException e) {}

				// Create Handler to handle XML Tags ( extends DefaultHandler )
				XMLHandlerConfig xmlHandler = new XMLHandlerConfig();
				// The handler writes into the static dadesConfig, which is read back once parsing
				// ends.
				xr.setContentHandler(xmlHandler);

				HttpClient client = new DefaultHttpClient();

				HttpPost post = new HttpPost(_url);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("bundleID", strPackageName));
				params.add(new BasicNameValuePair("version", strAppVersionName));
				params.add(new BasicNameValuePair("device", "android")); // Device name

				UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);

				post.setEntity(ent);

				// A blocking network call, which is why it runs from CheckServerDataTask and not
				// from check.
				HttpResponse responsePOST = client.execute(post);
				InputSource inputSource = new InputSource(
						responsePOST.getEntity().getContent());

				xr.parse(inputSource);
				dadesConfig = XMLHandlerConfig.getDadesConfig();
			}
			catch (Exception e) {
				System.out.println("XML Parsing Exception = " + e);
				// Any failure in setup, the network or parsing returns a default object with
				// isEmpty true, so the caller does nothing.
				dadesConfig = new DadesConfigServer();
			}
			
			return dadesConfig;
		}

	}
	
	
    /**********************
    * Consulta les dades a mostrar del servidor
    */
    private static class CheckServerDataTask extends AsyncTask<Void, Void, Void>
    {    	
        protected Void doInBackground(Void... unused)
        {
        	checkDadesServer();
        	
            return null;
        }
        
        @Override
        protected void onPostExecute(Void unused)
        {
        	
        }
        
		//*****************
		//Funció per saber l'estat de l'app al servidor
		//*****************
		private void checkDadesServer()
		{
			//Consultem l'estat de l'app
			DadesConfigServer dadesConfig = XmlParser.getDadesConfigChecker(SERVER_URL);
			
			// Only a non-empty reply acts. An inactive app exits. An active app with checking off
			// stores its version. Any other reply leaves things as they are, so the next check
			// asks again.
			if(!dadesConfig.isEmpty())
			{
				if(!dadesConfig.isAppActiva()) //APP desactivada
				{
					killBill();
				}
				else //APP encara activa
				{
					// isAppActiva is already true in this branch, so only checkEnabled decides.
					if(dadesConfig.isAppActiva() && !dadesConfig.isCheckEnabled())
					{
						disableCheckUntilNextVersion();
					}
				}
			}
		}
		
		private void disableCheckUntilNextVersion()
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			Editor editor = preferences.edit();
			
			// Storing the current version makes check return early for it from now on.
			editor.putString("SAppCheckerLastValidVersion", strAppVersionName);
			editor.commit();
		}
		
		private void killBill()
		{
			Random rnd = new Random();
			
			// With 7000 neither adjustment below applies; a negative limit would be flipped, and
			// one under 2000, such as 1500, would become 2500.
			long lngTime = MAX_RANDOM_EXIT_TIME;
			if(lngTime < 0)
				lngTime *= -1;
			
			if(lngTime < 2000)
				lngTime += 1000;
			
			try
			{
				// Runs on the background thread, so the interface stays responsive while waiting.
				Thread.sleep(lngTime);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			//Forcem un crash o el que sigui de l'app per fer que l'usuari no hi pugui tornar a accedir
			Log.d(strPackageName, "EXC BAD ACCESS <19790123>");
			// Ends the whole process with status 0, whatever screen is showing.
			System.exit(0);
		}
    }
}
