/*
 * Shows the first help slide as a retained fragment whose text view holds the slide's HTML content
 * in a font loaded from the app's assets.
 */
package com.alletia.meteoalarm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HelpSlidePage1Fragment extends Fragment {

    private View view;
    private TextView txtContent;

    public HelpSlidePage1Fragment() {

    }

    public static HelpSlidePage1Fragment newInstance(){
        HelpSlidePage1Fragment fragment = new HelpSlidePage1Fragment();
        // Retaining keeps this same instance when the activity is recreated, so the fragment is
        // not built again on a configuration change.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_help_page_1, container, false);

        txtContent = (TextView) view.findViewById(R.id.txtContent);
        // Html.fromHtml turns the markup in the string resource into styled text; setText on the
        // raw string would show the tags.
        txtContent.setText(Html.fromHtml(getString(R.string.help_slide_1_content)));
        // The font is read from assets each time the view is created; getActivity is attached
        // while onCreateView runs.
        txtContent.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/FS_Albert.otf"));

        return view;
    }
}
