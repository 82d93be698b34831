/*
 * Second help page. It inflates its layout, renders the HTML content, applies fonts and wires a
 * start button. That button opens LocalitzacioActivity and finishes the host activity, so pressing
 * back does not return to the help pager.
 */
package com.alletia.meteoalarm;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class HelpSlidePage2Fragment extends Fragment {

    private View view;
    private TextView txtContent;
    private ImageButton btnStart;
    private TextView txtButtonStart;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public HelpSlidePage2Fragment() {

    }

    /**
     * setRetainInstance(true) keeps this instance across configuration changes. onCreateView still
     * runs again each time, rebuilding the view and its listeners.
     */
    public static HelpSlidePage2Fragment newInstance(){
        HelpSlidePage2Fragment fragment = new HelpSlidePage2Fragment();
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_help_page_2, container, false);

        // initControls looks up views through the view field, so it must run after the inflation
        // above.
        initControls();

        return view;
    }

    private void initControls() {
        txtContent = (TextView) view.findViewById(R.id.txtContent);
        btnStart = (ImageButton) view.findViewById(R.id.btnStart);
        txtButtonStart = (TextView) view.findViewById(R.id.txtButtonStart);

        txtContent.setText(Html.fromHtml(getString(R.string.help_slide_2_content)));

        // getActivity() is attached while onCreateView runs, so the asset lookup has a context.
        Typeface tNormal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FS_Albert.otf" );
        Typeface tBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FS_Albert_Bold.otf" );
        txtContent.setTypeface(tNormal);
        txtButtonStart.setTypeface(tBold);

        btnStart.setOnClickListener(v-> {
            Intent intent = new Intent(getActivity(), LocalitzacioActivity.class);
            startActivity(intent);
            // Finishing after startActivity removes the help screen from the back stack.
            getActivity().finish();
        });
    }
}
