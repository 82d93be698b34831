/*
 * Shows the side menu of saved places. Its header holds the add-place button and the edit-mode
 * toggle, and its footer links to the settings, info, about and conditions screens. Each resume
 * reloads the places from DataManagerMeteo and rebuilds the PlacesListItemAdapter, carrying over
 * the current edit mode. Item taps and adapter callbacks reach the hosting HomeActivity to move or
 * rebuild its pager. isInEditMode is the single state that the header text, the add button and the
 * adapter's edit mode all follow.
 */
package com.alletia.meteoalarm;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alletia.meteoalarm.adapters.MenuPlaceChangedListener;
import com.alletia.meteoalarm.adapters.PlacesListItemAdapter;
import com.alletia.meteoalarm.datamanager.DataManagerMeteo;
import com.alletia.meteoalarm.model.Place;

import java.util.ArrayList;

public class MenuFragment extends Fragment 
{
	private View view;
	private ListView listMenuOptions;
	
	private ImageButton btnHeaderAddPlace;
	private TextView txtHeaderEdit;	
	
	private ArrayList<Place> arrayLlocs; 	
	private DataManagerMeteo dataManager;  

	/**
	 * True while places can be deleted; gestionarEditMode, disableEditMode and showAddButton keep
	 * the header and the adapter in step with it.
	 */
	private boolean isInEditMode;  
	
	/**
	 * Null until the first onResume; the edit-mode methods dereference it, so they need a list to
	 * have been loaded first.
	 */
	private PlacesListItemAdapter adapterLlistat = null;
		
	/**
	 * Takes no arguments, so no fragment state needs to survive recreation.
	 */
	public static MenuFragment newInstance() 
	{
	    MenuFragment fragment = new MenuFragment();

	    return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		getLlistatLlocs();
	}
	
	//////////////////////////////////////////////////////
	//Init components
	//////////////////////////////////////////////////////
	    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        view = inflater.inflate(R.layout.fragment_menu, container, false);
        
		initControls();

        // A fresh view always starts outside edit mode, matching the freshly inflated header text.
        isInEditMode = false;
        
        return view;
    }
    
    private void initControls()
	{	
		//List menu options
		listMenuOptions = (ListView)view.findViewById(R.id.listMenuOptions);
		// Header and footer are added before any adapter is set in onResume, and both are marked
		// not selectable.
		listMenuOptions.addHeaderView(generateHeaderView(), "header", false);
		listMenuOptions.addFooterView(generateFooterView(), "footer", false);
	}
    
    //////////////////////////////////////////////////////
  	//Header & Footer	
  	//////////////////////////////////////////////////////  				

	private View generateHeaderView()
	{
		RelativeLayout listHeaderView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.view_menu_header, null);

		//Titles
		TextView txtMenuTitle = (TextView) listHeaderView.findViewById(R.id.txtMenuTitle);
		txtHeaderEdit = (TextView) listHeaderView.findViewById(R.id.txtMenuEdit);
		
		//Buttons
		btnHeaderAddPlace = (ImageButton) listHeaderView.findViewById(R.id.btnAddPlace);

		//Fonts
		Typeface tRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FS_Albert.otf");
		
		//Control fonts
		txtMenuTitle.setTypeface(tRegular);
		txtHeaderEdit.setTypeface(tRegular);
				
		//Add place
		btnHeaderAddPlace.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Adding a place reuses the locating screen, which detects the new place or leads
				// to manual entry.
				Intent intent = new Intent(getActivity().getApplicationContext(), LocalitzacioActivity.class);
				startActivity(intent);
			}
		});	
		
		//Enter to Edit/Delete mode
		txtHeaderEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				gestionarEditMode();
			}
		});	
		
		return listHeaderView;
	}
	
	private View generateFooterView()
	{
		RelativeLayout listFooterView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.view_menu_footer, null);

		//Titles
		TextView txtMenuAjustesTitle = (TextView) listFooterView.findViewById(R.id.txtMenuAjustesTitle);

		//Buttons
		RelativeLayout layoutSettings = (RelativeLayout)listFooterView.findViewById(R.id.layoutSettings);
		RelativeLayout layoutInfo = (RelativeLayout)listFooterView.findViewById(R.id.layoutInfo);
		RelativeLayout layoutSauleda = (RelativeLayout)listFooterView.findViewById(R.id.layoutSauleda);
		RelativeLayout layoutPrivacitat = (RelativeLayout)listFooterView.findViewById(R.id.layoutPrivacitat);		
		
		//Titles
		TextView txtSettingsTitle = (TextView) listFooterView.findViewById(R.id.txtSettingsTitle);
		TextView txtInfoTitle = (TextView) listFooterView.findViewById(R.id.txtInfoTitle);
		TextView txtSauledaTitle = (TextView) listFooterView.findViewById(R.id.txtSauledaTitle);
		TextView txtPrivacitatTitle = (TextView) listFooterView.findViewById(R.id.txtPrivacitatTitle);

		//Fonts
		Typeface tRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FS_Albert.otf");
		Typeface tLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FS_Albert_Light.otf");
		
		//Control fonts
		txtMenuAjustesTitle.setTypeface(tRegular);
		txtSettingsTitle.setTypeface(tLight);
		txtInfoTitle.setTypeface(tLight);
		txtSauledaTitle.setTypeface(tLight);
		txtPrivacitatTitle.setTypeface(tLight);

		layoutSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), SettingsActivity.class);
				startActivity(intent);
			}
		});
		
		layoutInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), InfoActivity.class);
				startActivity(intent);
			}
		});
		
		layoutSauleda.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
			}
		});
		
		layoutPrivacitat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), CondicionsActivity.class);
				startActivity(intent);
			}
		});

		return listFooterView;
	}	
	
	protected void gestionarEditMode() 
	{
		// Flips edit mode: the header text switches between edit and done, the add button hides
		// while editing, and the adapter is redrawn in the new mode.
		if(isInEditMode)
		{
			isInEditMode = false;
			txtHeaderEdit.setText(getString(R.string.menu_editar_llocs));
			btnHeaderAddPlace.setVisibility(View.VISIBLE);	
		
			adapterLlistat.setEditMode(false);
			adapterLlistat.notifyDataSetChanged();
		}
		else
		{
			isInEditMode = true;
			txtHeaderEdit.setText(getString(R.string.menu_editar_llocs_hecho));
			btnHeaderAddPlace.setVisibility(View.INVISIBLE);
		
			adapterLlistat.setEditMode(true);
			adapterLlistat.notifyDataSetChanged();
		}
	}	
	
	/**
	 * Unlike gestionarEditMode, this only leaves edit mode and does nothing when already outside
	 * it.
	 */
	protected void disableEditMode() 
	{
		if(isInEditMode)
		{
			isInEditMode = false;
			txtHeaderEdit.setText(getString(R.string.menu_editar_llocs));
			btnHeaderAddPlace.setVisibility(View.VISIBLE);
	
			adapterLlistat.setEditMode(false);
			adapterLlistat.notifyDataSetChanged();
		}
	}			

	public void refreshContent()
	{
		getLlistatLlocs();
	}	
	
	//////////////////////////////////////////////////////
	//Places
	//////////////////////////////////////////////////////
	
	private void getLlistatLlocs() 
	{	
		if(dataManager == null)
		{
			dataManager = new DataManagerMeteo(getActivity());
		}
		
		arrayLlocs = dataManager.getAllPlacesSaved();
		
		// Editing is offered only with two or more places, e.g. a single saved place hides the
		// edit text.
		if(arrayLlocs.size() > 1)
		{
			txtHeaderEdit.setVisibility(View.VISIBLE);
		}
		else
		{
			txtHeaderEdit.setVisibility(View.GONE);
		}	
		
		updateDadesLListat();
	}

	/**
	 * OnItemClickListener for Llocs LlistatMenus
	 */
	AdapterView.OnItemClickListener onItemMenuClicked = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) 
		{
			// Positions are offset by one because the header takes list position 0; if the cast or
			// the pager call throws, the tap is ignored.
			try
			{
				((HomeActivity)getActivity()).movePagerTo(position -1);
			}
			catch(Exception ex)
			{
			}
		}
	};
	
	private void updateDadesLListat() 
	{
		adapterLlistat = new PlacesListItemAdapter(getActivity(), arrayLlocs, new MenuPlaceChangedListener()
		{
			@Override
			public void onPreferitChanged() 
			{
				try
				{
					((HomeActivity)getActivity()).initPager();
				}
				catch(Exception ex)
				{
				}
			}

			@Override
			public void onPlaceDeleted(Place _llocEliminat) 
			{
				// Removing from the same list the adapter was built with keeps the size checks
				// below in step with what is shown.
				arrayLlocs.remove(_llocEliminat);

				try
				{
					((HomeActivity)getActivity()).initPager();
				}
				catch(Exception ex)
				{
					System.out.println(ex.getMessage());
				}
				
				//Canviar de mode d'edicio a normal si no hi ha mes opcions d'eliminar
				if(arrayLlocs.size() <= 1)
				{
					// With one place or none left, the toggle is called and the edit text is
					// hidden, e.g. deleting from 2 places down to 1.
					gestionarEditMode();
					txtHeaderEdit.setVisibility(View.GONE);
				}
				
				//Mostrar boto et ajout
				if(arrayLlocs.size() < 10)
				{
					// The add buttons show below ten places and hide at ten or more, e.g. 9 shows
					// them and 10 hides them.
					showAddButton(true);
					((HomeActivity)getActivity()).btnAddPlace.setVisibility(View.VISIBLE);
				}
				else
				{
					showAddButton(false);
					((HomeActivity)getActivity()).btnAddPlace.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// A rebuilt list keeps the edit mode that the header shows.
		adapterLlistat.setEditMode(isInEditMode);
		listMenuOptions.setAdapter(adapterLlistat);
		listMenuOptions.setOnItemClickListener(onItemMenuClicked);
	}

	
	/**
	 * true makes the button visible only outside edit mode; false always hides it.
	 */
	public void showAddButton(boolean _estat) 
	{
		if(_estat)
		{
			if(!isInEditMode)
			{
				btnHeaderAddPlace.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			btnHeaderAddPlace.setVisibility(View.INVISIBLE);
		}
	}
}
