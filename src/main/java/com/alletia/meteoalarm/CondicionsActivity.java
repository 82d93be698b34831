/*
 * Shows a static conditions screen of three sections, privacy, responsibility and technology, each
 * a bold title over a light body under a normal-weight header. onCreate sets the layout first and
 * only then runs initControls, because the view lookups search the layout that is already set.
 * Only the privacy body has its text set in code, from an HTML string resource. The other bodies
 * keep the text from the layout. The back button closes the screen.
 */
package com.alletia.meteoalarm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alletia.meteoalarm.objects.MeteoAlarmActivity;

public class CondicionsActivity extends MeteoAlarmActivity {

    private TextView txtTitle;
    private ImageButton btnBack;
    private TextView txtPrivacitatTitol;
    private TextView txtPrivacitatContent;
    private TextView txtResponsabilitatTitol;
    private TextView txtResponsabilitatContent;
    private TextView txtTecnologiaTitol;
    private TextView txtTecnologiaContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initControls, or findViewById finds no views and the later setText
        // and setTypeface calls fail.
        setContentView(R.layout.activity_condicions);

        initControls();
    }

    private void initControls() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        txtPrivacitatTitol = (TextView) findViewById(R.id.txtPrivacitatTitol);
        txtPrivacitatContent = (TextView) findViewById(R.id.txtPrivacitatContent);
        txtResponsabilitatTitol = (TextView) findViewById(R.id.txtResponsabilitatTitol);
        txtResponsabilitatContent = (TextView) findViewById(R.id.txtResponsabilitatContent);
        txtTecnologiaTitol = (TextView) findViewById(R.id.txtTecnologiaTitol);
        txtTecnologiaContent = (TextView) findViewById(R.id.txtTecnologiaContent);

        // Html.fromHtml turns the markup in the string resource into styled text. Plain setText
        // would show the tags as literal characters.
        txtPrivacitatContent.setText(Html.fromHtml(getString(R.string.condicions_text_privacitat)));

        // The three weights are used this way: normal for the header, bold for the section titles
        // and light for the bodies.
        Typeface tNormal = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert.otf");
        Typeface tLight = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert_Light.otf");
        Typeface tBold = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert_Bold.otf");
        txtTitle.setTypeface(tNormal);
        txtPrivacitatTitol.setTypeface(tBold);
        txtPrivacitatContent.setTypeface(tLight);
        txtResponsabilitatTitol.setTypeface(tBold);
        txtResponsabilitatContent.setTypeface(tLight);
        txtTecnologiaTitol.setTypeface(tBold);
        txtTecnologiaContent.setTypeface(tLight);

        // No result is set, so finishing simply returns to the previous screen.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
