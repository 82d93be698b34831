/*
 * Lists the alarm descriptions kept by the application object and opens the detail screen for the
 * one tapped. showLlistat reads the list once in onCreate and keeps it in arrayItems, so the
 * adapter and the click handler index the same list. A tap packs the chosen item as a Parcelable
 * under InfoDetailActivity.EXTRA_NOTIFICACIO and starts InfoDetailActivity.
 */
package com.alletia.meteoalarm;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alletia.meteoalarm.adapters.InfoNotifListAdapter;
import com.alletia.meteoalarm.model.NotificacioDescription;
import com.alletia.meteoalarm.objects.MeteoAlarmActivity;
import com.alletia.meteoalarm.objects.MeteoAlarmApplication;

import java.util.ArrayList;

public class InfoActivity extends MeteoAlarmActivity {
	
	private TextView txtTitle;
	private ImageButton btnBack;
	private ListView listAvisos;
	
	private InfoNotifListAdapter adapterLlistat;
	
	private ArrayList<NotificacioDescription> arrayItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		
		initControls();
		
		showLlistat();
		
	}
	
	private void initControls() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(listenerBackButton);
		
		listAvisos = (ListView) findViewById(R.id.listviewAvisos);
		
		// The title font is loaded from the app's assets.
		Typeface tNormal = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert.otf");
		
		txtTitle.setTypeface(tNormal);
	}
	
	private void showLlistat(){
		MeteoAlarmApplication app = ((MeteoAlarmApplication)getApplicationContext());
		// The same list backs both the adapter and the click listener, so a row position is also
		// an index into arrayItems.
		arrayItems = app.getListNotificacionsDescriptions();
		
		adapterLlistat = new InfoNotifListAdapter(this, arrayItems);
		
		listAvisos.setAdapter(adapterLlistat);
		
		listAvisos.setOnItemClickListener(onItemLlistatClicked);
	}
	
	View.OnClickListener listenerBackButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	AdapterView.OnItemClickListener onItemLlistatClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the first item of arrayItems, because the adapter shows that list.
			NotificacioDescription notificacioSelected = arrayItems.get(position);
			Intent intent = new Intent(getApplicationContext(), InfoDetailActivity.class);
			Bundle b = new Bundle();
			b.putParcelable(InfoDetailActivity.EXTRA_NOTIFICACIO, notificacioSelected);
			// The extra is read back in InfoDetailActivity.onCreate under the same key.
			intent.putExtras(b);
			startActivity(intent);
		}
	};
}
