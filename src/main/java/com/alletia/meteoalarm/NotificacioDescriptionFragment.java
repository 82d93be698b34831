/*
 * Displays one notification's title and description, found by ID in the application-wide
 * description list, and opens InfoDetailActivity with that description when tapped. The
 * notification arrives through newInstance and is kept across recreation as a Parcelable in the
 * saved state.
 */
package com.alletia.meteoalarm;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alletia.meteoalarm.model.Notificacio;
import com.alletia.meteoalarm.model.NotificacioDescription;
import com.alletia.meteoalarm.objects.MeteoAlarmApplication;

import java.util.ArrayList;

public class NotificacioDescriptionFragment extends Fragment 
{
	/**
	 * Bundle key under which the notification is saved and restored.
	 */
	public static final String KEY_NOTIFICACIO = "NotificacioDescriptionFragment:notificacio";
	private View view;
	private TextView txtDescription;
	private TextView txtTitle;
	private RelativeLayout layoutContent;

	private Notificacio notif;
	private NotificacioDescription notiDetails;

	public static NotificacioDescriptionFragment newInstance(Notificacio _noti) 
	{
		NotificacioDescriptionFragment fragment = new NotificacioDescriptionFragment();

		// Set directly on the new instance; plain fields are lost on recreation, so
		// onSaveInstanceState carries it over.
		fragment.notif = _noti;

		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);

		outState.putParcelable(KEY_NOTIFICACIO, notif);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_NOTIFICACIO)) 
		{
			notif = savedInstanceState.getParcelable(KEY_NOTIFICACIO);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Restored here as well as in onCreate, so the view is built from the saved notification
		// too.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_NOTIFICACIO)) 
		{
			notif = savedInstanceState.getParcelable(KEY_NOTIFICACIO);
		}

		view = inflater.inflate(R.layout.fragment_notificacio_description, container, false);

		initControls();

		return view;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
	}

	private void initControls() 
	{
		txtDescription = (TextView) view.findViewById(R.id.txtDescription);
		txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		layoutContent = (RelativeLayout) view.findViewById(R.id.layoutContent);

		//Bottones
		layoutContent.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				openNotiDetails();
			}
		});

		// Get a reference to the MeteoAlarmApplication object       
		MeteoAlarmApplication app = (MeteoAlarmApplication) getActivity().getApplicationContext();

		ArrayList<NotificacioDescription> arrayDesc = app.getListNotificacionsDescriptions();

		// Linear search by ID; setting i to the size ends the loop after the first match. With no
		// match, notiDetails stays null and the texts keep their layout values.
		for (int i=0; i<arrayDesc.size(); i++) 
		{
			if (arrayDesc.get(i).getIntId() == notif.getIntNotiID()) 
			{
				notiDetails = arrayDesc.get(i);

				// The title is a fixed string resource, a space, and the description's own title.
				txtTitle.setText(getResources().getString(R.string.notificacio_description_in_24_hours) + " " + notiDetails.getStrTitle());
				txtDescription.setText(notiDetails.getStrDesc());

				i = arrayDesc.size();
			} 
		}

		//Fonts
		Typeface tBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FS_Albert_Bold.otf");
		Typeface tLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FS_Albert_Light.otf");

		//Control fonts
		txtDescription.setTypeface(tLight);
		txtTitle.setTypeface(tBold);

	}

	private void openNotiDetails() 
	{
		Intent intent = new Intent(getActivity().getApplicationContext(), InfoDetailActivity.class);

		Bundle b = new Bundle();

		// Passes the matched description, not the notification itself, to the detail screen.
		b.putParcelable(InfoDetailActivity.EXTRA_NOTIFICACIO, notiDetails);

		intent.putExtras(b);

		startActivity(intent);    
	}
}
