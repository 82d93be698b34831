/*
 * Shows the weather details of one place: current values, a strip of coming days, a strip of
 * coming hours and, for the place flagged as principal, a pager of notifications. The place comes
 * from newInstance or the saved state. onCreateView binds the views, then loadContent shows cached
 * details or a loading view and calls downloadPlaceDetails in both cases. A successful result is
 * drawn by showPlaceDetails, which builds the day strip directly and hands the hour strip to
 * ShowDetailsTask. The flags isDownloadingDetails and isDownloadingNotifications together decide
 * when the progress bar gives way to the refresh button, and arrow buttons page both strips in
 * steps of a sixth of hrzlScrollWidth.
 */
package com.alletia.meteoalarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alletia.meteoalarm.adapters.HelpPagerAdapter;
import com.alletia.meteoalarm.classes.Constants;
import com.alletia.meteoalarm.classes.Preferences;
import com.alletia.meteoalarm.datamanager.AlertManager;
import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.datamanager.SDataManagerListener;
import com.alletia.meteoalarm.model.NextDay;
import com.alletia.meteoalarm.model.NextHour;
import com.alletia.meteoalarm.model.Notificacio;
import com.alletia.meteoalarm.model.NotificationsListResult;
import com.alletia.meteoalarm.model.Place;
import com.alletia.meteoalarm.objects.CustomScrollView;
import com.alletia.meteoalarm.objects.CustomViewPager;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.alletia.sutils.classes.SDateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class PlaceDetailsFragment extends Fragment {

	// *************************************************************************
	// variables
	// *************************************************************************
	public static final String KEY_PLACE = "PlaceDetailsFragment:place";
	/**
	 * Place whose details are shown. Each successful download result replaces it, and it is saved
	 * into the instance state under KEY_PLACE.
	 */
	public Place place;

	/**
	 * Hosting activity, set in onCreateView and used for resources, assets, preferences and the
	 * data manager, so every method that reads it needs onCreateView to have run first.
	 */
	private Activity mContext;
	private RelativeLayout layoutLoading;
	private ProgressBar pbReloading;
	private RelativeLayout layoutContent;

	private CustomScrollView scrollContent;

	private TextView txtPlaceTitle;
	private TextView txtDate;
	private TextView txtTempToday;
	private ImageView imgTempToday;

	private TextView txtTempMaxTitle;
	private TextView txtTempMax;
	private TextView txtTempMinTitle;
	private TextView txtTempMin;
	private TextView txtSensacioTitle;
	private TextView txtSensacio;
	private TextView txtPressioTitle;
	private TextView txtPressio;
	private TextView txtPrecipitacioTitle;
	private TextView txtPrecipitacio;

	private TextView txtHumitat;
	private TextView txtVent;
	private TextView txtUV;

	private LinearLayout layoutPrev;
	private HorizontalScrollView scrollNextDaysPrev;
	private LinearLayout layoutNextHoursPrev;
	private HorizontalScrollView scrollNextHoursPrev;

	private ImageView imgHumitat;
	private ImageView imgVent;
	private ImageView imgUV;

	private ImageButton btnSauleda;
	private ImageButton btnShareApp;
	private ImageButton btnRefresh;
	private ImageButton btnInfo;

	private CustomViewPager pagerNotificacions;
	private LinearLayout layoutNotificacions;
	private ImageButton btnPreviousNotificacio;
	private ImageButton btnNextNotificacio;
	private ImageView imgBackgroundBoto;
	private TextView txtButtonScheduleAlert;

	private ImageView btnPreviousDay;
	private ImageView btnNextDay;
	private ImageView btnPreviousHour;
	private ImageView btnNextHour;
	/**
	 * Created lazily by whichever download starts first, then reused for both the details and the
	 * notifications requests.
	 */
	private DataManagerMeteo dataManager;

	private View view;
	/**
	 * Hour-strip task kept so that a later showPlaceDetails call, or onDestroy, can cancel it
	 * before it adds rows.
	 */
	private ShowDetailsTask showDetailsTask = null;

	// indica si esta descarregant els detalls
	private boolean isDownloadingDetails = false;
	// indica si esta descarregant les notificacions
	private boolean isDownloadingNotifications = false;
	// indica la tipografica per defecte
	private String fontRegular = "fonts/FS_Albert.otf";
	private String fontThin = "fonts/FS_Albert_Thin.otf";
	// indica el numero de notificacio mostrada en el pager
	private int intCurrentNotificacio = 0;
	/**
	 * Notifications currently in the pager; showNotifications sets it and
	 * gestionarBotonsNotificacions reads its size to place the arrows.
	 */
	private List<Notificacio> arrayNotificacions;

	// amplada de la pantalla i amplada útil dels scrolls horitzontals
	private int SCREEN_XDP = 0;
	/**
	 * Screen width minus both arrow bitmaps and the day arrows' horizontal padding. Each day and
	 * hour cell is a sixth of it, so six cells fill the strip: 1080 pixels of screen and 120 of
	 * arrows give 960, and cells of 160.
	 */
	private int hrzlScrollWidth = 0;

	// linlayouts
	private LinearLayout layoutTodayTemp;
	private LinearLayout layoutTodayTempDetails;
	private LinearLayout layoutWeekTemp;
	private LinearLayout layoutDadesComplementaries;
	private ImageView imgPreferit;
	/**
	 * Day or night colour chosen by setBackgroundColor. It stays 0 until a sunrise and sunset
	 * parse successfully, and getBackgroundColor returns it.
	 */
	private int mColor;

	// *************************************************************************
	// functions
	// *************************************************************************

	/**
	 * Retorna una instancia de la clase que rebrà un objecte de tipus Place
	 * amb els detalls a mostrar.
	 * @param _place Place que contindrà els detalls a mostrar.
	 * @return Nova instància de PlaceDetailsFragment.
	 */
	public static PlaceDetailsFragment newInstance(Place _place) {
		// The place is stored in the field, not in fragment arguments, so after recreation only
		// the bundle read in onCreate brings it back.
		PlaceDetailsFragment fragment = new PlaceDetailsFragment();
		fragment.place = _place;
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putParcelable needs Place to be Parcelable; onCreate reads this same key back.
		outState.putParcelable(KEY_PLACE, this.place);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when the bundle holds the key, so a first creation keeps the place set by
		// newInstance.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PLACE)) {
			this.place = savedInstanceState.getParcelable(KEY_PLACE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_place_details, container, false);

		// Must be set before initControls, which loads fonts from this activity's assets and reads
		// its display metrics.
		mContext = getActivity();

		initControls();

		// Runs after initControls because it toggles and fills the views bound there.
		loadContent();

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (showDetailsTask != null) {
			// cancel(true) makes isCancelled true, which stops doInBackground from queuing more
			// rows and keeps onPostExecute away from the views.
			showDetailsTask.cancel(true);
		}

		// Empties the whole external cache directory, which includes the share screenshots made by
		// createTempFile. Without shared storage there is no such directory.
		File dir = mContext.getExternalCacheDir();
		if (dir != null)
			for (File file: dir.listFiles())
				file.delete();

	}

	/**
	 * Inicialitza totes les variables de layout en funció del disseny.
	 */
	private void initControls() {
		scrollNextDaysPrev = (HorizontalScrollView) view.findViewById(R.id.scrollNextDaysPrev);
		scrollNextHoursPrev = (HorizontalScrollView) view.findViewById(R.id.scrollNextHoursPrev);

		scrollContent = (CustomScrollView) view.findViewById(R.id.scrollContent);

		layoutContent = (RelativeLayout) view.findViewById(R.id.layoutContent);
		layoutLoading = (RelativeLayout) view.findViewById(R.id.layoutLoading);
		pbReloading = (ProgressBar) view.findViewById(R.id.pbReloading);

		layoutTodayTemp = (LinearLayout) view.findViewById(R.id.layoutTodayTemp);
		layoutTodayTempDetails = (LinearLayout) view.findViewById(R.id.layoutTodayTempDetails);
		layoutWeekTemp = (LinearLayout) view.findViewById(R.id.layoutWeekTemp);
		layoutDadesComplementaries = (LinearLayout) view.findViewById(R.id.layoutDadesComplementaries);

		txtPlaceTitle = (TextView) view.findViewById(R.id.txtPlaceTitle);
		txtDate = (TextView) view.findViewById(R.id.txtDate);
		txtTempToday = (TextView) view.findViewById(R.id.txtTempToday);
		imgTempToday = (ImageView) view.findViewById(R.id.imgTempToday);

		txtTempMaxTitle = (TextView) view.findViewById(R.id.txtTempMaxTitle);
		txtTempMax = (TextView) view.findViewById(R.id.txtTempMax);
		txtTempMinTitle = (TextView) view.findViewById(R.id.txtTempMinTitle);
		txtTempMin = (TextView) view.findViewById(R.id.txtTempMin);
		txtSensacioTitle = (TextView) view.findViewById(R.id.txtSensacioTitle);
		txtSensacio = (TextView) view.findViewById(R.id.txtSensacio);
		txtPressioTitle = (TextView) view.findViewById(R.id.txtPressioTitle);
		txtPressio = (TextView) view.findViewById(R.id.txtPressio);
		txtPrecipitacioTitle = (TextView) view.findViewById(R.id.txtPrecipitacioTitle);
		txtPrecipitacio = (TextView) view.findViewById(R.id.txtPrecipitacio);

		layoutPrev = (LinearLayout) view.findViewById(R.id.layoutPrev);
		layoutNextHoursPrev = (LinearLayout) view.findViewById(R.id.layoutNextHoursPrev);

		imgHumitat = (ImageView) view.findViewById(R.id.imgHumitat);
		imgVent = (ImageView) view.findViewById(R.id.imgVent);
		imgUV = (ImageView) view.findViewById(R.id.imgUV);
		txtHumitat = (TextView) view.findViewById(R.id.txtHumitat);
		txtVent = (TextView) view.findViewById(R.id.txtVent);
		txtUV = (TextView) view.findViewById(R.id.txtUV);

		btnSauleda = (ImageButton) view.findViewById(R.id.btnSauleda);
		btnShareApp = (ImageButton) view.findViewById(R.id.btnShareApp);
		btnRefresh = (ImageButton) view.findViewById(R.id.btnRefresh);
		btnInfo = (ImageButton) view.findViewById(R.id.btnInfo);

		layoutNotificacions = (LinearLayout) view.findViewById(R.id.layoutNotificacions);
		btnPreviousNotificacio = (ImageButton) view.findViewById(R.id.btnPreviousNotificacio);
		btnNextNotificacio = (ImageButton) view.findViewById(R.id.btnNextNotificacio);

		btnPreviousDay = (ImageView) view.findViewById(R.id.btnPreviousDay);
		btnNextDay = (ImageView) view.findViewById(R.id.btnNextDay);

		btnPreviousHour = (ImageView) view.findViewById(R.id.btnPreviousHour);
		btnNextHour = (ImageView) view.findViewById(R.id.btnNextHour);

		pagerNotificacions = (CustomViewPager) view.findViewById(R.id.pagerNotificacions);

		imgBackgroundBoto = (ImageView) view.findViewById(R.id.imgBackgroundBoto);
		txtButtonScheduleAlert = (TextView) view.findViewById(R.id.txtButtonScheduleAlert);

		imgPreferit = (ImageView) view.findViewById(R.id.imgPreferit);

		// assignam eventos
		layoutTodayTemp.setOnClickListener(onClickTempToday);
		// All four current-weather panels share one listener, so a tap on any of them swaps which
		// pair of panels is shown.
		layoutTodayTempDetails.setOnClickListener(onClickTempToday);
		layoutWeekTemp.setOnClickListener(onClickTempToday);
		layoutDadesComplementaries.setOnClickListener(onClickTempToday);

		btnSauleda.setOnClickListener(onClickBtnSauleda);
		btnRefresh.setOnClickListener(onClickBtnRefresh);
		btnInfo.setOnClickListener(onClickBtnInfo);
		btnShareApp.setOnClickListener(onClickShareApp);

		btnPreviousNotificacio.setOnClickListener(onClickPreviousNotification);
		btnNextNotificacio.setOnClickListener(onClickNextNotification);
		imgBackgroundBoto.setOnClickListener(onClickOpenScheduleAlert);

		// Each strip has arrow buttons and a touch listener, and both end by recomputing which
		// arrows are visible.
		btnPreviousDay.setOnClickListener(onClickBtnPreviousDay);
		btnNextDay.setOnClickListener(onClickBtnNextDay);
		scrollNextDaysPrev.setOnTouchListener(onTouchScrollNextDaysPrev);

		btnPreviousHour.setOnClickListener(onClickBtnPreviousHour);
		btnNextHour.setOnClickListener(onClickBtnNextHour);
		scrollNextHoursPrev.setOnTouchListener(onTouchScrollNextHoursPrev);

		// posam la fuente
		Typeface tRegular = Typeface.createFromAsset(mContext.getAssets(), fontRegular);
		// Regular and thin come from the fields, which ShowDetailsTask reuses for the rain text,
		// while bold and light use inline asset paths.
		Typeface tBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/FS_Albert_Bold.otf");
		Typeface tThin = Typeface.createFromAsset(mContext.getAssets(), fontThin);
		Typeface tLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/FS_Albert_Light.otf");

		txtPlaceTitle.setTypeface(tLight);
		txtDate.setTypeface(tBold);
		txtTempToday.setTypeface(tThin);
		txtTempMaxTitle.setTypeface(tLight);
		txtTempMax.setTypeface(tRegular);
		txtTempMinTitle.setTypeface(tLight);
		txtTempMin.setTypeface(tRegular);
		txtSensacioTitle.setTypeface(tLight);
		txtSensacio.setTypeface(tRegular);
		txtPressioTitle.setTypeface(tLight);
		txtPressio.setTypeface(tRegular);
		txtPrecipitacioTitle.setTypeface(tLight);
		txtPrecipitacio.setTypeface(tRegular);
		txtHumitat.setTypeface(tRegular);
		txtVent.setTypeface(tRegular);
		txtUV.setTypeface(tRegular);
		txtButtonScheduleAlert.setTypeface(tRegular);

		// calculam la amplada de la pantalla i les fletxes
		DisplayMetrics dm = new DisplayMetrics();
		// Width in pixels at this moment; the arrow visibility methods read the display width
		// again each time they run.
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_XDP = dm.widthPixels;
		// The casts require both arrow drawables to be bitmaps. Only the day arrows' padding is
		// counted, yet the hour strip uses the same width.
		BitmapDrawable arrowLeft = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_arrow_left);
		BitmapDrawable arrowRight = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_arrow_right);
		int btnsWidth = arrowLeft.getBitmap().getWidth() + arrowRight.getBitmap().getWidth();
		btnsWidth += btnNextDay.getPaddingLeft() + btnNextDay.getPaddingRight() + btnPreviousDay.getPaddingLeft() + btnPreviousDay.getPaddingRight();
		hrzlScrollWidth = SCREEN_XDP - btnsWidth;
	}

	/**
	 * Mostra el loading, descarrega els detalls i els mostra.
	 */
	private void loadContent() {
		// Cached details appear at once and are refreshed behind them; otherwise only the loading
		// view shows until the first result arrives.
		if (place.getDetailsDownloaded()) {
			// mostramos los detalles
			layoutContent.setVisibility(LinearLayout.VISIBLE);
			layoutLoading.setVisibility(LinearLayout.GONE);
			showPlaceDetails(place);
			downloadPlaceDetails();
		} else {
			// mostramos el loading
			layoutContent.setVisibility(LinearLayout.GONE);
			layoutLoading.setVisibility(LinearLayout.VISIBLE);
			downloadPlaceDetails();
		}
	}

	/**
	 * Funció que refresca el contingut.
	 */
	private void reloadContent() {
		// Goes straight to the download, which does nothing while a details request is still
		// marked as running.
		downloadPlaceDetails();
	}

	/**
	 * Funció que mostra els detalls en funció del paràmetre rebut.
	 * Posa totes les dades a partir de les variables del paràmetre al seu lloc
	 * corresponent.
	 * @param _place Place amb els detalls.
	 */
	public void showPlaceDetails(Place _place) {

		// Runs first and updates mColor, the value getBackgroundColor returns.
		setBackgroundColor(_place.getStrSunrise(), _place.getStrSunset());

		txtPlaceTitle.setText(_place.getStrTitle());
		txtDate.setText(getCurrentDateFormatted());
		txtTempToday.setText(this.getTemperature(_place.getTemp()));

		// Maximum and minimum read as temperature, a dash, then the hour of that extreme. With
		// Celsius chosen, a maximum of 75 becomes 24 plus the degree unit.
		String strTempMax = String.format("%s - %s h", this.getTemperature(_place.getTempMax()), _place.getStrHourTempMax());
		String strTempMin = String.format("%s - %s h", this.getTemperature(_place.getTempMin()), _place.getStrHourTempMin());

		txtTempMax.setText(strTempMax);
		txtTempMin.setText(strTempMin);
		txtSensacio.setText(this.getTemperature(_place.getTempSense()));
		// Pressure is rounded to a whole number before its unit, while rain probability and
		// humidity are printed as received.
		txtPressio.setText(String.format("%s %s", String.valueOf(Math.round(_place.getPressure())), mContext.getString(R.string.pressio_unit)));
		txtPrecipitacio.setText(String.format("%s %s", String.valueOf(_place.getRainProb()), mContext.getString(R.string.percent_unit)));

		txtHumitat.setText(String.format("%s %s", String.valueOf(_place.getHumidity()), mContext.getString(R.string.percent_unit)));
		txtVent.setText(getVelocitat(_place.getWindSpeed()));
		txtUV.setText(getUVValue(_place.getUvIndex()));

		UrlImageViewHelper.setUrlDrawable(imgTempToday, _place.getStrUrlTempImg());

		UrlImageViewHelper.setUrlDrawable(imgHumitat, _place.getStrUrlHumidityImg());
		UrlImageViewHelper.setUrlDrawable(imgVent, _place.getStrUrlWindSpeedImg());
		UrlImageViewHelper.setUrlDrawable(imgUV, _place.getStrUrlUvIndexImg());

		// dia actual
		Calendar c = Calendar.getInstance();

		// layoutparams previsió setmanal
		LinearLayout.LayoutParams paramsDay = new LinearLayout.LayoutParams(
				hrzlScrollWidth / 6,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// creem un layout de previsió setmanal per cada dia de los rebuts
		layoutPrev.removeAllViewsInLayout();
		// The day strip was cleared just above, so repeated calls replace the cells instead of
		// stacking them. The list is copied to an array before the loop.
		NextDay[] nextDays = _place.getArrayNextDays().toArray(new NextDay[_place.getArrayNextDays().size()]);
		LayoutInflater inflaterDay = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (NextDay nextDay : nextDays) {
			View inflaterView = inflaterDay.inflate(R.layout.fragment_next_day_prev, layoutPrev, false);

			// imatge
			ImageView imgPrev = (ImageView) inflaterView.findViewById(R.id.imgPrev);
			// Every day cell shares one LayoutParams object that is a sixth of hrzlScrollWidth
			// wide.
			imgPrev.setLayoutParams(paramsDay);
			UrlImageViewHelper.setUrlDrawable(imgPrev, nextDay.getStrUrlTempImg());

			// txt
			TextView txtPrev = (TextView) inflaterView.findViewById(R.id.txtPrev);
			// The calendar starts at now and advances before each label, so the first cell is
			// tomorrow and the n-th cell is n days ahead.
			c.add(Calendar.DATE, 1);
			txtPrev.setLayoutParams(paramsDay);
			// The space in the pattern becomes a newline, stacking day/month above the weekday
			// name.
			txtPrev.setText(SDateUtils.getDate(c.getTimeInMillis(), "dd/MM E").replace(" ", "\n"));

			// añadimos el layout al principal
			layoutPrev.addView(inflaterView);
		}
		// Shows the next-day arrow when the days at a sixth of the width each would overflow it.
		// For example, width 900 and 7 days: 150*7 = 1050 > 900.
		if (hrzlScrollWidth < (hrzlScrollWidth / 6) * _place.getArrayNextDays().size()) {
			btnNextDay.setVisibility(View.VISIBLE);
		}

		//*************************************************************************************************************
		// downloaded next hours
		//*************************************************************************************************************

		NextHour[] nextHours = _place.getArrayNextHours().toArray(new NextHour[_place.getArrayNextHours().size()]);

		// A task still running for earlier data is cancelled, so only the newest hours get added
		// to the strip.
		if (showDetailsTask != null && !showDetailsTask.isCancelled()) {
			showDetailsTask.cancel(true);
		}

		// The hour rows are inflated in the task and filled on the main thread;
		// isDownloadingDetails stays true until the task's onPostExecute.
		showDetailsTask = new ShowDetailsTask();
		showDetailsTask.execute(nextHours);

		// Only a HomeActivity host is told to update its colours; any other host is left alone.
		if (getActivity() != null && getActivity() instanceof HomeActivity)
			((HomeActivity) getActivity()).updateColors();
	}

	private void setBackgroundColor(String _strSunrise, String _strSunset) {
		// A null or non-numeric string throws here, and the catch leaves mColor and both colours
		// unchanged.
		try {
			// Sunrise and sunset are compared with the current epoch time in seconds, and day
			// means sunrise <= now < sunset. With sunrise 1000, sunset 5000 and now 5000, night is
			// chosen.
			long longSunrise = Long.parseLong(_strSunrise);
			long longSunset = Long.parseLong(_strSunset);
			long currentTime = System.currentTimeMillis() / 1000;

			mColor = ContextCompat.getColor(mContext,(longSunrise <= currentTime && currentTime < longSunset) ? R.color.bg_color_dia : R.color.bg_color_nit);

			// fons principal
			scrollContent.setBackgroundColor(mColor);

			// bgcolor boto txt
			txtButtonScheduleAlert.setTextColor(mColor);
		} catch (Exception ignored) {}
	}

	public int getBackgroundColor() {
		return mColor;
	}

	/**
	 * Descarrega els detalls a través del gestor de dades.
	 */
	private void downloadPlaceDetails() {
		Log.d(Constants.LOG_TAG, "### downloadPlaceDetails " + place.getStrTitle());

		// Only one details request runs at a time. The flag is cleared on error, on a null result,
		// or by ShowDetailsTask once the hour strip is built.
		if (!isDownloadingDetails) {
			if (dataManager == null) {
				dataManager = new DataManagerMeteo(mContext);
			}

			// Refresh gives way to the progress bar until the details request and any
			// notifications request have both finished.
			btnRefresh.setVisibility(View.GONE);
			pbReloading.setVisibility(View.VISIBLE);
			isDownloadingDetails = true;
			dataManager.getPlaceDetails(place.getStrLatitude(), place.getStrLongitude(), place.getStrTitle(), new SDataManagerListener() {

				@Override
				public void onError(Object result) {
					isDownloadingDetails = false;
					// On error the loading view is hidden, but layoutContent keeps whatever
					// visibility it already had.
					layoutLoading.setVisibility(View.GONE);
					pbReloading.setVisibility(View.GONE);
					btnRefresh.setVisibility(View.VISIBLE);
				}

				@Override
				public void onCompletion(Object result) {
					Place placeResult = (Place) result;
					// A null result keeps the current place and ends the download, but the
					// content is still shown and the loading view hidden.
					if (placeResult != null) {
						place = placeResult;
						showPlaceDetails(placeResult);
						// Notifications and the favourite mark apply only to the place flagged as
						// principal.
						if (placeResult.getIsPrincipal()) {
							downloadPlaceNotifications();
							imgPreferit.setVisibility(View.VISIBLE);
						} else {
							imgPreferit.setVisibility(View.GONE);
						}
					} else {
						isDownloadingDetails = false;
						pbReloading.setVisibility(View.GONE);
						btnRefresh.setVisibility(View.VISIBLE);
					}

					layoutContent.setVisibility(LinearLayout.VISIBLE);
					layoutLoading.setVisibility(LinearLayout.GONE);
				}

			});
		}
	}

	/**
	 * Descarrega les notificacions a través del gestor de dades.
	 */
	protected void downloadPlaceNotifications() {
		// Guarded like the details download. Within this class it is called only after a
		// successful details result for a principal place.
		if (!isDownloadingNotifications) {
			if (dataManager == null) {
				dataManager = new DataManagerMeteo(mContext);
			}

			isDownloadingNotifications = true;
			dataManager.getNotifications(place.getStrLatitude(), place.getStrLongitude(), place.getStrTitle(), new SDataManagerListener() {

				@Override
				public void onError(Object result) {
					isDownloadingNotifications = false;
					pbReloading.setVisibility(View.GONE);
					// As in onCompletion, refresh comes back once the details are done too.
					if (!isDownloadingDetails) {
						btnRefresh.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onCompletion(Object result) {
					isDownloadingNotifications = false;

					// The notifications flag was cleared just above, so this only checks whether
					// details are also done. Otherwise ShowDetailsTask's onPostExecute hides the
					// bar later.
					if (!isDownloadingDetails && !isDownloadingNotifications) {
						pbReloading.setVisibility(View.GONE);
						btnRefresh.setVisibility(View.VISIBLE);
					}

					NotificationsListResult listResult = (NotificationsListResult) result;
					// A null result or an empty list hides the whole notifications block.
					if (listResult != null && listResult.getArrayNotificacions().size() > 0) {
						showNotifications(listResult.getArrayNotificacions());
					} else {
						layoutNotificacions.setVisibility(View.GONE);
					}
				}

			});
		}
	}

	/**
	 * Mostra les notificacions rebudes com a paràmetre.
	 * @param _arrayNotificacions List de notificacions que es vol mostrar.
	 */
	protected void showNotifications(List<Notificacio> _arrayNotificacions) {
		// Kept for the arrow logic. A fresh adapter replaces any earlier pages, and the shown
		// index goes back to the first.
		arrayNotificacions = _arrayNotificacions;

		// afegim els fragments al pager
		HelpPagerAdapter adapter = new HelpPagerAdapter(getChildFragmentManager());
		// One description fragment per notification, with pages in list order.
		for (int i = 0; i < _arrayNotificacions.size(); i++) {
			adapter.addFragment(NotificacioDescriptionFragment.newInstance(_arrayNotificacions.get(i)));
		}
		pagerNotificacions.setAdapter(adapter);
		layoutNotificacions.setVisibility(View.VISIBLE);
		intCurrentNotificacio = 0;
		gestionarBotonsNotificacions();
	}

	/**
	 * Mostra o amaga els botons de notificacions segons si aquests s'han de mostrar o no.
	 */
	private void gestionarBotonsNotificacions() {
		// With three notifications, index 0 shows only next, index 2 only previous and index 1
		// both. A single notification shows neither arrow.
		if (arrayNotificacions.size() > 1) {
			if (intCurrentNotificacio == 0) {
				btnNextNotificacio.setVisibility(View.VISIBLE);
				btnPreviousNotificacio.setVisibility(View.INVISIBLE);
			} else if (intCurrentNotificacio == (arrayNotificacions.size() - 1)) {
				btnNextNotificacio.setVisibility(View.INVISIBLE);
				btnPreviousNotificacio.setVisibility(View.VISIBLE);
			} else {
				btnNextNotificacio.setVisibility(View.VISIBLE);
				btnPreviousNotificacio.setVisibility(View.VISIBLE);
			}
		} else {
			btnNextNotificacio.setVisibility(View.INVISIBLE);
			btnPreviousNotificacio.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Retorna la data actual en format String.
	 * @return CharSequence que indica la data actual.
	 */
	public CharSequence getCurrentDateFormatted() {

		// Converts the place's hour offset to milliseconds, then shifts now by the difference from
		// the device offset so the place's local time is formatted. With the device at +1 and the
		// place at -5, the offset is 6 hours and the shown time is 6 hours earlier.
		Integer placeUTC = place.getUtc() * 3600000;

		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		int currentUTC = tz.getOffset(now.getTime());

		int offset = currentUTC - placeUTC;

		return SDateUtils.getDate(Calendar.getInstance().getTimeInMillis() - offset, "E dd MMM HH:mm").toUpperCase();
	}

	/**
	 * Funció que retorna la temperatura en format tipografic segons la unitat
	 * triada a les preferències.
	 * Per exemple 24 graus.
	 * @param _temp Temperatura a formatejar
	 * @return Format de temperatura correctament posat.
	 */
	private String getTemperature(double _temp) {
		String strResult;
		// Input is treated as Fahrenheit. The Celsius option converts with (t - 32) / 1.8 and
		// rounds, so 75 becomes 24; any other setting prints the rounded input.
		if (Preferences.getTemperaturaUnit(mContext).equals(Constants.PREFERENCE_TEMPERATURA_GRAUS_CENTIGRADS)) {
			long TempCentigrads = Math.round((_temp - 32) / 1.8);
			strResult = String.format("%s%s", String.valueOf(TempCentigrads), mContext.getString(R.string.graus_unit));
		} else {
			strResult = String.format("%s%s", String.valueOf(Math.round(_temp)), mContext.getString(R.string.graus_unit));
		}

		return strResult;
	}

	/**
	 * Funció que retorna la velocitat rebuda com paràmetre (en milles hora)
	 * en la unitat triada a les preferències.
	 * @param _windSpeed Velocitat a formatejar.
	 * @return Format de velocitat correctament posat.
	 */
	private String getVelocitat(double _windSpeed) {
		// Input is taken as miles per hour, and 10 gives 16 km or 9 knots. A unit matching none of
		// the three options yields an empty string.
		String strResult = "";
		if (Preferences.getVelocitatUnit(mContext).equals(Constants.PREFERENCE_VELOCITAT_KM)) {
			long velocitatKm = Math.round((_windSpeed * 1.609344));
			strResult = String.format("%s %s", String.valueOf(velocitatKm), mContext.getString(R.string.velocitat_km));
		} else if (Preferences.getVelocitatUnit(mContext).equals(Constants.PREFERENCE_VELOCITAT_MILLES)) {
			strResult = String.format("%s %s", String.valueOf(Math.round(_windSpeed)), mContext.getString(R.string.velocitat_milles));
		} else if (Preferences.getVelocitatUnit(mContext).equals(Constants.PREFERENCE_VELOCITAT_NUSOS)) {
			long velocitatNusos = Math.round((_windSpeed * 0.868976241903323));
			strResult = String.format("%s %s", String.valueOf(velocitatNusos), mContext.getString(R.string.velocitat_knuts));
		}

		return strResult;
	}

	/**
	 * Funció que retorna el string associat a l'index de la UV.
	 * @param _uvIndex index associat a la UV
	 * @return String associat a l'index
	 */
	private String getUVValue(double _uvIndex) {
		String[] uvValues = mContext.getResources().getStringArray(R.array.uv_values_array);

		String strResultat;
		// Indexes at or past the array length map to the last label and negatives to the first.
		// Others are truncated, so 3.7 picks index 3.
		if (_uvIndex >= uvValues.length) {
			strResultat = uvValues[uvValues.length - 1];
		} else if (_uvIndex < 0) {
			strResultat = uvValues[0];
		} else {
			strResultat = uvValues[(int) _uvIndex];
		}

		return strResultat;
	}

	/**
	 * Alterna, amb una animació, entre la temperatura actual amb les dades
	 * complementàries i els detalls del dia amb la previsió setmanal.
	 */
	View.OnClickListener onClickTempToday = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The direction follows layoutTodayTemp. If it is visible, today's temperature and the
			// extra data fade out and today's details and the week fade in; otherwise the reverse.
			if (layoutTodayTemp.getVisibility() == LinearLayout.VISIBLE) {
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_anim);
				fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						// INVISIBLE rather than GONE keeps the faded panels' space in the layout.
						layoutTodayTemp.setVisibility(LinearLayout.INVISIBLE);
						layoutDadesComplementaries.setVisibility(LinearLayout.INVISIBLE);
						Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_anim);
						fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

							public void onAnimationStart(Animation animation) {}

							public void onAnimationRepeat(Animation animation) {}

							public void onAnimationEnd(Animation animation) {
								// Recomputes the day arrows just before the week panels become
								// visible.
								arrowsNextDaysVisibility();
								layoutTodayTempDetails.setVisibility(LinearLayout.VISIBLE);
								layoutWeekTemp.setVisibility(LinearLayout.VISIBLE);
							}

						});
						// One animation object runs on both views, and its single listener makes
						// the swap when it ends.
						layoutTodayTempDetails.startAnimation(fadeInAnimation);
						layoutWeekTemp.startAnimation(fadeInAnimation);

					}
				});
				layoutTodayTemp.startAnimation(fadeOutAnimation);
				layoutDadesComplementaries.startAnimation(fadeOutAnimation);

			} else {
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_anim);
				fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						layoutTodayTempDetails.setVisibility(LinearLayout.INVISIBLE);
						layoutWeekTemp.setVisibility(LinearLayout.INVISIBLE);
						Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_anim);
						fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

							public void onAnimationStart(Animation animation) {}

							public void onAnimationRepeat(Animation animation) {}

							public void onAnimationEnd(Animation animation) {
								// Recomputes the hour arrows just before the current-temperature
								// panels return.
								arrowsNextHoursVisibility();
								layoutTodayTemp.setVisibility(LinearLayout.VISIBLE);
								layoutDadesComplementaries.setVisibility(LinearLayout.VISIBLE);
							}

						});
						layoutTodayTemp.startAnimation(fadeInAnimation);
						layoutDadesComplementaries.startAnimation(fadeInAnimation);

					}
				});
				layoutTodayTempDetails.startAnimation(fadeOutAnimation);
				layoutWeekTemp.startAnimation(fadeOutAnimation);
			}

		}

	};

	/*
	 * funció que s'executa al clickar el botó del logotip.
	 * Obre la pantalla AboutActivity.
	 */
	View.OnClickListener onClickBtnSauleda = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, AboutActivity.class);
			startActivity(intent);
		}

	};

	/*
	 * funció que s'executa al clickar en refresh... cridem a refrescar contingut
	 */
	View.OnClickListener onClickBtnRefresh = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			reloadContent();
		}

	};

	/*
	 * funció que s'executa al clickar en previous
	 */
	View.OnClickListener onClickBtnPreviousDay = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each cell is a sixth of hrzlScrollWidth, matching the cells built in
			// showPlaceDetails.
			int nextDayPrevWidth = (hrzlScrollWidth / 6);

			int currentPosition = scrollNextDaysPrev.getScrollX();
			// Steps back to the start of the earlier cell. With width 150, scroll 300 gives 150
			// and scroll 320 gives 300; scroll 0 gives 0 because integer division truncates -1/150
			// to 0.
			int nextPosition = nextDayPrevWidth * ((currentPosition - 1) / nextDayPrevWidth);

			scrollNextDaysPrev.scrollTo(nextPosition, scrollNextDaysPrev.getScrollY());
			arrowsNextDaysVisibility();
		}

	};

	/*
	 * funció que s'executa al clickar en previous
	 */
	View.OnClickListener onClickBtnPreviousHour = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int nextHourPrevWidth = (hrzlScrollWidth / 6);

			int currentPosition = scrollNextHoursPrev.getScrollX();
			// Same stepping as the day strip: with width 150, scroll 320 goes to 300.
			int nextPosition = nextHourPrevWidth * ((currentPosition - 1) / nextHourPrevWidth);

			scrollNextHoursPrev.scrollTo(nextPosition, scrollNextHoursPrev.getScrollY());
			arrowsNextHoursVisibility();
		}

	};

	/*
	 * funció que s'executa al clickar a shareApp
	 */
	View.OnClickListener onClickShareApp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// compartir app
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The share always carries the text. It also carries the screenshot as a file URI when
			// creating the file succeeds.
			intent.setType("image/jpeg");


			String strToShare = getResources().getString(R.string.fragment_place_details_share_app);
			intent.putExtra(Intent.EXTRA_TEXT, strToShare);

			//cridem a compartir app
			try {
				// The file goes in the external cache, which onDestroy empties. Any exception here
				// is swallowed, and the chooser still opens.
				File outputFile = File.createTempFile("tempMeteoAlarm", ".jpg", (mContext.getExternalCacheDir()));
				// Captures the activity's whole window, not only this fragment.
				screenShot(mContext.getWindow().getDecorView(), outputFile.getAbsolutePath());

				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + outputFile.getAbsolutePath()));
				outputFile.deleteOnExit();
			} catch (Exception ignored){}

			startActivity(Intent.createChooser(intent, "MeteoAlarm"));
		}
	};

	/*
	 * funció que s'executa al clickar a previous notification
	 */
	View.OnClickListener onClickPreviousNotification = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			intCurrentNotificacio--;
			// The pager moves to the updated index with animation, then the arrows are recomputed
			// for that index.
			pagerNotificacions.setCurrentItem(intCurrentNotificacio, true);
			gestionarBotonsNotificacions();
		}

	};

	/*
	 * funció que s'executa al clickar a next notification
	 */
	View.OnClickListener onClickNextNotification = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			intCurrentNotificacio++;
			// The next button is hidden on the last page, which keeps this increment within the
			// list.
			pagerNotificacions.setCurrentItem(intCurrentNotificacio, true);
			gestionarBotonsNotificacions();
		}

	};

	/*
	 * funció que obri el dialeg de programar una alerta
	 */
	View.OnClickListener onClickOpenScheduleAlert = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showProgramarAlertaDialeg();
		}

	};

	/*
	 * funció que s'executa al clickar en next
	 */
	View.OnClickListener onClickBtnNextDay = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int nextDayPrevWidth = (hrzlScrollWidth / 6);

			int currentPosition = scrollNextDaysPrev.getScrollX();
			// Jumps to the start of the next cell: with width 150, scroll 0 goes to 150 and scroll
			// 320 to 450. HorizontalScrollView limits the value to its scroll range.
			int nextPosition = nextDayPrevWidth * ((currentPosition / (nextDayPrevWidth)) + 1);

			scrollNextDaysPrev.scrollTo(nextPosition, scrollNextDaysPrev.getScrollY());
			arrowsNextDaysVisibility();
		}

	};

	/*
	 * funció que s'executa al clickar en next
	 */
	View.OnClickListener onClickBtnNextHour = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int nextHourPrevWidth = (hrzlScrollWidth / 6);

			int currentPosition = scrollNextHoursPrev.getScrollX();
			int nextPosition = nextHourPrevWidth * ((currentPosition / (nextHourPrevWidth)) + 1);

			scrollNextHoursPrev.scrollTo(nextPosition, scrollNextHoursPrev.getScrollY());
			arrowsNextHoursVisibility();
		}

	};

	/**
	 * Funció que s'executa al clickar en info
	 */
	View.OnClickListener onClickBtnInfo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, InfoActivity.class);
			startActivity(intent);
		}

	};

	View.OnTouchListener onTouchScrollNextDaysPrev = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While a finger is down on the strip, vertical scrolling of the outer content is off;
			// up or cancel turns it back on and refreshes the arrows.
			if (MotionEvent.ACTION_UP == event.getActionMasked() || MotionEvent.ACTION_CANCEL == event.getActionMasked()) {
				arrowsNextDaysVisibility();
				scrollContent.setScrollingEnabled(true);
			} else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				scrollContent.setScrollingEnabled(false);
			}

			// Returning false lets the HorizontalScrollView still handle the touch itself.
			return false;
		}

	};

	View.OnTouchListener onTouchScrollNextHoursPrev = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (MotionEvent.ACTION_UP == event.getActionMasked() || MotionEvent.ACTION_CANCEL == event.getActionMasked()) {
				arrowsNextHoursVisibility();
				scrollContent.setScrollingEnabled(true);
			} else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				scrollContent.setScrollingEnabled(false);
			}

			return false;
		}

	};

	/**
	 * Builds the hour strip. doInBackground inflates the rows and posts their filling to the main
	 * looper, then onPostExecute attaches them and starts the image loads.
	 */
	class ShowDetailsTask extends AsyncTask<NextHour[], Void, NextHour[]> {
		/**
		 * Filled by the posted runnables with one entry per hour, in the same order, and read
		 * together by index in onPostExecute.
		 */
		ArrayList<LinearLayout> hoursLayouts = new ArrayList<>();
		ArrayList<ImageView> imgViews = new ArrayList<ImageView>();
		ArrayList<String> urlsImg = new ArrayList<String>();

		private ShowDetailsTask() {}

		@Override
		protected NextHour[] doInBackground(NextHour[]... nextHours) {

			if (!isCancelled()) {
				// Views may only be changed on the main thread, so every row's contents are set
				// through this handler.
				Handler handler = new Handler(Looper.getMainLooper());

				// A one-element array lets the lambdas change the flag; only the first row that
				// runs is labelled as now.
				final boolean[] firstHour = { true };

				// layoutparams de la fila de les properes hores
				final LinearLayout.LayoutParams paramsHour = new LinearLayout.LayoutParams(
						hrzlScrollWidth / 6,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				LayoutInflater inflaterHour = (LayoutInflater) mContext.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

				// execute passes a single array, so nextHours[0] is the full list of hours.
				for (NextHour nextHour : nextHours[0]) {
					if (!isCancelled()) {
						// Inflated against the strip for its layout parameters but not attached;
						// onPostExecute adds it.
						final View inflaterView = inflaterHour.inflate(R.layout.fragment_next_hour_prev, layoutNextHoursPrev, false);


						// les vistes es completen al fil principal
						handler.post(() -> {
							// hora
							TextView txtNextHour = (TextView) inflaterView.findViewById(R.id.txtNextHour);
							long prevHour = getNextHourFormatted(nextHour.getTs());
							if (!firstHour[0]) {
								txtNextHour.setText(SDateUtils.getDate(prevHour, "HH:mm"));
							} else {
								// If reading the string throws, as getResources does when the
								// fragment is detached, the time is shown instead. Either way the
								// flag clears for the later rows.
								try {
									txtNextHour.setText(getResources().getString(R.string.fragment_place_details_now));
									firstHour[0] = false;
								} catch (Exception e) {
									txtNextHour.setText(SDateUtils.getDate(prevHour, "HH:mm"));
									firstHour[0] = false;
								}
							}

							txtNextHour.setLayoutParams(paramsHour);

							// rainProb
							TextView txtNextHourRainProb = (TextView) inflaterView.findViewById(R.id.txtNextHourRainProb);
							// The thin typeface is created from assets again for every row.
							txtNextHourRainProb.setTypeface(Typeface.createFromAsset(mContext.getAssets(), fontThin));
							txtNextHourRainProb.setWidth(hrzlScrollWidth / 6);
							txtNextHourRainProb.setLayoutParams(paramsHour);
							txtNextHourRainProb.setText(String.format("%s %s", String.valueOf(nextHour.getRainProb()), mContext.getString(R.string.percent_unit)));


							// temperatura
							TextView txtNextHourTemp = (TextView) inflaterView.findViewById(R.id.txtNextHourTemp);
							txtNextHourTemp.setWidth(hrzlScrollWidth / 6);
							txtNextHourTemp.setLayoutParams(paramsHour);
							txtNextHourTemp.setText(getTemperature(nextHour.getTemp()));
							//imgView
							ImageView imgNextHourPrev = (ImageView) inflaterView.findViewById(R.id.imgNextHourPrev);
							imgNextHourPrev.setLayoutParams(paramsHour);

							// Images are only recorded here; their URLs are loaded in
							// onPostExecute once the rows are attached.
							imgViews.add(imgNextHourPrev);
							urlsImg.add(nextHour.getStrUrlTempImg());

							hoursLayouts.add((LinearLayout) inflaterView);
						});


					}
				}
			}

			// Returns the input array so onPostExecute can count the hours for the arrow check.
			return nextHours[0];
		}

		/**
		 * Funció que retorna la data rebuda com paràmetre en format long
		 * segons l'UTC del place.
		 * @param _ts Timestamp a formatretjar.
		 * @return long En milisegons formatejats.
		 */
		private long getNextHourFormatted(long _ts) {
			// Same shift as getCurrentDateFormatted, but _ts is in seconds. With ts 3600 and a
			// 6-hour offset, the result is 3600000 - 21600000 ms.
			Integer placeUTC = place.getUtc() * 3600000;

			TimeZone tz = TimeZone.getDefault();
			Date now = new Date();
			int currentUTC = tz.getOffset(now.getTime());

			int offset = currentUTC - placeUTC;

			return (_ts * 1000) - offset;
		}

		@Override
		protected void onPostExecute(NextHour[] nextHours) {
			// A cancelled task leaves the views and flags to the task that replaced it.
			if (!isCancelled() && nextHours != null) {
				// Clearing the flag here, after the hour strip is built, ends the details download
				// begun in downloadPlaceDetails.
				isDownloadingDetails = false;
				layoutNextHoursPrev.removeAllViewsInLayout();

				int l = 0;
				for (final LinearLayout hourLayout:hoursLayouts){

					layoutNextHoursPrev.addView(hourLayout);

					// Each attached row gets the image from the URL at the same index; a null URL
					// leaves that image unset.
					if(imgViews.get(l) != null && imgViews.size() > l && urlsImg.get(l) != null && urlsImg.size() > l) {
						UrlImageViewHelper.setUrlDrawable(imgViews.get(l), urlsImg.get(l));
					}
					l++;
				}

				// Same overflow test as the day strip, using the number of hours.
				if (hrzlScrollWidth < ((hrzlScrollWidth / 6) * nextHours.length)) {
					btnNextHour.setVisibility(View.VISIBLE);
				}

				// Refresh returns only when no notifications request is still running.
				if (!isDownloadingNotifications) {
					pbReloading.setVisibility(View.GONE);
					btnRefresh.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Mostra el diàleg que conté el disseny per programar una alerta.
	 */
	protected void showProgramarAlertaDialeg() {
		final Dialog dialog = new Dialog(mContext);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_schedule_alert);

		Button btnGuardarNotificacio = (Button) dialog.findViewById(R.id.btnGuardarNotificacio);
		Button btnCancelNotificacio = (Button) dialog.findViewById(R.id.btnCancelNotificacio);
		final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.pickerHores);

		String[] strValues = mContext.getResources().getStringArray(R.array.schedule_values_array);

		// Picker values are indexes 0 to n-1 shown with the array's labels, and the saved index is
		// preselected.
		numberPicker.setMaxValue(strValues.length - 1);
		numberPicker.setMinValue(0);
		numberPicker.setDisplayedValues(strValues);
		numberPicker.setValue(Preferences.getAlertSelected(mContext));

		try {
			numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		} catch(Exception ignored) {}

		btnGuardarNotificacio.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				int intValue = numberPicker.getValue();
				// Saves and schedules using the selected index before the dialog closes.
				guardarAlerta(intValue);
				dialog.dismiss();
			}

		});

		btnCancelNotificacio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		dialog.show();
	}

	protected void arrowsNextDaysVisibility() {
		int width;
		// From API 13 on, the size comes from getSize; older versions use getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			mContext.getWindowManager().getDefaultDisplay().getSize(size);
			width = size.x;
		} else {
			width = mContext.getWindowManager().getDefaultDisplay().getWidth();
		}
		// maxScrollX is the row's measured width minus the screen width; zero or less hides the
		// next arrow. getChildAt(0) needs the strip to hold its row layout.
		int maxScrollX = scrollNextDaysPrev.getChildAt(0).getMeasuredWidth() - width;

		// Previous shows whenever the strip is scrolled away from its start.
		if (scrollNextDaysPrev.getScrollX() > 0) {
			btnPreviousDay.setVisibility(View.VISIBLE);
		} else {
			btnPreviousDay.setVisibility(View.GONE);
		}

		if (scrollNextDaysPrev.getScrollX() < maxScrollX) {
			btnNextDay.setVisibility(View.VISIBLE);
		} else {
			btnNextDay.setVisibility(View.GONE);
		}
	}

	protected void arrowsNextHoursVisibility() {
		int width;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			mContext.getWindowManager().getDefaultDisplay().getSize(size);
			width = size.x;
		} else {
			width = mContext.getWindowManager().getDefaultDisplay().getWidth();
		}
		// Same limit rule as the day strip, applied to the hour row.
		int maxScrollX = scrollNextHoursPrev.getChildAt(0).getMeasuredWidth() - width;

		if (scrollNextHoursPrev.getScrollX() > 0) {
			btnPreviousHour.setVisibility(View.VISIBLE);
		} else {
			btnPreviousHour.setVisibility(View.GONE);
		}

		if (scrollNextHoursPrev.getScrollX() < maxScrollX) {
			btnNextHour.setVisibility(View.VISIBLE);
		} else {
			btnNextHour.setVisibility(View.GONE);
		}
	}

	private void screenShot(View view, String strFileName) {
		// Draws the view into a bitmap of its own size, then writes it as PNG to the given path.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		try {
			FileOutputStream fos = new FileOutputStream(strFileName);
			// Any write error is swallowed, leaving the file as it was created.
			if (fos != null) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (Exception ignored) {}
	}

	/**
	 * Funció per guardar la alerta als settings en funció del índex numèric rebut com a paràmetre.
	 * @param _intSelectedOption Índex numèric que conté el temps de la alerta.
	 */
	protected void guardarAlerta(int _intSelectedOption) {
		// The index is saved first, so the next dialog preselects it.
		Preferences.saveAlertSelected(mContext, _intSelectedOption);

		// The alert time is now plus the delay for the chosen option; option 2 puts it one hour
		// ahead.
		long alertTime = System.currentTimeMillis() + getMillisecondsOfAlert(_intSelectedOption);
		boolean resSchedule = false;
		try {
			// Any exception from creating or scheduling the alert is swallowed.
			AlertManager gestorAlertes = new AlertManager(mContext);
			resSchedule = gestorAlertes.addAlertInFuture(alertTime, place.getStrTitle(), true);
		} catch (Exception ignored) {}

	}

	private long getMillisecondsOfAlert(int _intSelectedOption) {
		// Options 0 to 6 give 1 minute, 30 minutes, 1, 3, 5, 12 and 24 hours in milliseconds. Any
		// other index gives 0, so the alert lands at the current time.
		return _intSelectedOption == 0 ? 60000:
				_intSelectedOption == 1 ? 1800000:
					_intSelectedOption == 2 ? 3600000:
						_intSelectedOption == 3 ? 10800000:
							_intSelectedOption == 4 ? 18000000:
								_intSelectedOption == 5 ? 43200000:
									_intSelectedOption == 6 ? 86400000:0;
	}
}
