/*
 * Shows a single alarm description received as a Parcelable extra: its icon, title, text,
 * HTML-formatted extra information and recommendations, plus general and maintenance advice taken
 * from string resources. onCreate reads the extra before initControls finds the views and sets
 * their fonts, and showDetails then fills those views, so this order is required: showDetails uses
 * both the views and notificacioDetails. The icon is chosen by getNotifImage from the
 * description's numeric id.
 */
package com.alletia.meteoalarm;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletia.meteoalarm.model.NotificacioDescription;
import com.alletia.meteoalarm.objects.MeteoAlarmActivity;

public class InfoDetailActivity extends MeteoAlarmActivity {
	
	/**
	 * Key under which InfoActivity puts the selected description in the intent extras.
	 */
	public static final String EXTRA_NOTIFICACIO = "MeteoAlarmActivity:notificacio";
	
	private NotificacioDescription notificacioDetails;
	
	private ImageButton btnBack;
	
	private TextView txtTitleNoti, txtDescNoti, txtMoreInfoTitle, txtMoreInfo, txtRecomanacionsTitle, txtRecomanacions
						, txtRecomanacionsGeneralsTitle1, txtRecomanacionsGeneralsTitle2, txtRecomanacionsGeneralsText
						, txtRecomanacionsMantenimentTitle, txtRecomanacionsMantenimentText;
	
	private ImageView imgNotificacio;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);
		
		Bundle b = getIntent().getExtras();
		// Without extras or without this key, notificacioDetails stays null.
		if (b != null && b.containsKey(EXTRA_NOTIFICACIO)) {
			notificacioDetails = b.getParcelable(EXTRA_NOTIFICACIO);
		}
		
		initControls();
		
		showDetails();
	}
	
	private void initControls(){
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(listenerBackButton);
		
		imgNotificacio = (ImageView) findViewById(R.id.imgNotificacio);
		txtTitleNoti = (TextView) findViewById(R.id.txtTitleNoti);
		txtDescNoti = (TextView) findViewById(R.id.txtDescNoti);
		txtMoreInfoTitle = (TextView) findViewById(R.id.txtMoreInfoTitle);
		txtMoreInfo = (TextView) findViewById(R.id.txtMoreInfo);
		txtRecomanacionsTitle = (TextView) findViewById(R.id.txtRecomanacionsTitle);
		txtRecomanacions = (TextView) findViewById(R.id.txtRecomanacions);
		txtRecomanacionsGeneralsTitle1 = (TextView) findViewById(R.id.txtRecomanacionsGeneralsTitle1);
		txtRecomanacionsGeneralsTitle2 = (TextView) findViewById(R.id.txtRecomanacionsGeneralsTitle2);
		txtRecomanacionsGeneralsText = (TextView) findViewById(R.id.txtRecomanacionsGeneralsText);
		txtRecomanacionsMantenimentTitle = (TextView) findViewById(R.id.txtRecomanacionsMantenimentTitle);
		txtRecomanacionsMantenimentText = (TextView) findViewById(R.id.txtRecomanacionsMantenimentText);
		
		// Titles use the bold face and body texts use the normal face, both loaded from assets.
		Typeface tNormal = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert.otf");
		Typeface tBold = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert_Bold.otf");
		
		txtTitleNoti.setTypeface(tBold);
		txtDescNoti.setTypeface(tNormal);
		txtMoreInfoTitle.setTypeface(tBold);
		txtMoreInfo.setTypeface(tNormal);
		txtRecomanacionsTitle.setTypeface(tBold);
		txtRecomanacions.setTypeface(tNormal);
		
		txtRecomanacionsGeneralsTitle1.setTypeface(tBold);
		txtRecomanacionsGeneralsTitle2.setTypeface(tBold);
		txtRecomanacionsGeneralsText.setTypeface(tNormal);
		txtRecomanacionsMantenimentTitle.setTypeface(tBold);
		txtRecomanacionsMantenimentText.setTypeface(tNormal);
	}
	
	private void showDetails(){
		// Ids other than 1 to 8 yield null, and setImageDrawable with null shows no image.
		imgNotificacio.setImageDrawable(getNotifImage(notificacioDetails.getIntId()));
		txtTitleNoti.setText(notificacioDetails.getStrTitle());
		txtDescNoti.setText(notificacioDetails.getStrDesc());
		// Html.fromHtml turns the markup in these texts into styled text, so tags are rendered as
		// formatting, not shown as characters.
		txtMoreInfo.setText(Html.fromHtml(notificacioDetails.getStrMesInfo()));
		txtRecomanacions.setText(Html.fromHtml(notificacioDetails.getStrRecomanacions()));
		
		// The general and maintenance advice comes from string resources, so it is the same for
		// every description.
		txtRecomanacionsGeneralsText.setText(Html.fromHtml(getString(R.string.info_detail_activity_consells_generals_content)));
		txtRecomanacionsMantenimentText.setText(Html.fromHtml(getString(R.string.info_detail_activity_consells_generals_manteniment_content)));
	}
	
	View.OnClickListener listenerBackButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Maps ids 1 to 8 to rain, wind, humidity, hail, thunderstorm, UV, snow and dry icons; for
	 * example, id 4 gives the hail icon. Any other id returns null.
	 */
	private Drawable getNotifImage(int _intId){
		Drawable img = null;
		
		if(_intId == 1) img = getResources().getDrawable(R.drawable.notif_rain);
		else if (_intId == 2) img = getResources().getDrawable(R.drawable.notif_wind);
		else if (_intId == 3) img = getResources().getDrawable(R.drawable.notif_humidity);
		else if (_intId == 4) img = getResources().getDrawable(R.drawable.notif_hail);
		else if (_intId == 5) img = getResources().getDrawable(R.drawable.notif_thunderstorm);
		else if (_intId == 6) img = getResources().getDrawable(R.drawable.notif_uv);
		else if (_intId == 7) img = getResources().getDrawable(R.drawable.notif_snow);
		else if (_intId == 8) img = getResources().getDrawable(R.drawable.notif_dry);
		
		return img;
	}
}
