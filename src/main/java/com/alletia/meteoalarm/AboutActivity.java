/*
 * Builds the about screen through data binding, applies asset fonts to the title, the link buttons
 * and the footer, and wires each button to an action. The menu button closes the screen, while the
 * five numbered buttons and the web link each pass a pair of string resources, a title and an
 * address, to openWeb. openWeb resolves both and opens WebviewActivity with them as extras, so
 * every link on this screen goes through that one viewer.
 */
package com.alletia.meteoalarm;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;

import com.alletia.meteoalarm.databinding.ActivityAboutBinding;
import com.alletia.meteoalarm.objects.MeteoAlarmFragmentActivity;

public class AboutActivity extends MeteoAlarmFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityAboutBinding mBinding = DataBindingUtil.setContentView(this, R.layout.activity_about);

        // Finishing returns to whichever screen started this one.
        mBinding.btnMenu.setOnClickListener(v-> finish());

        // Each call reads its font file from the app assets when the screen is created.
        Typeface tNormal = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert.otf");
        Typeface tBold = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert_Bold.otf");
        Typeface tPlayfairBold = Typeface.createFromAsset(getAssets(), "fonts/PlayfairDisplay_Bold.ttf");
        Typeface tItalic = Typeface.createFromAsset(getAssets(), "fonts/PlayfairDisplay_Italic.ttf");
        mBinding.textviewTitle.setTypeface(tNormal);
        mBinding.btn1.setTypeface(tPlayfairBold);
        mBinding.btn2.setTypeface(tPlayfairBold);
        mBinding.btn3.setTypeface(tPlayfairBold);
        mBinding.btn4.setTypeface(tPlayfairBold);
        mBinding.btn5.setTypeface(tPlayfairBold);
        mBinding.visita.setTypeface(tItalic);
        mBinding.sauledaWeb.setTypeface(tBold);

        mBinding.sauledaWeb.setOnClickListener(v-> openWeb(R.string.about_sauleda_title, R.string.about_sauleda_web));

        mBinding.btn1.setOnClickListener(v-> openWeb(R.string.about_button_1, R.string.about_web_1));
        mBinding.btn2.setOnClickListener(v-> openWeb(R.string.about_button_2, R.string.about_web_2));

        mBinding.btn3.setOnClickListener(v-> openWeb(R.string.about_button_3, R.string.about_web_3));

        mBinding.btn4.setOnClickListener(v-> openWeb(R.string.about_button_4, R.string.about_web_4));

        mBinding.btn5.setOnClickListener(v-> openWeb(R.string.about_button_5, R.string.about_web_5));
    }

    /**
     * Both ids are resolved with getString when the button is clicked, so the text follows the
     * current locale. The bundle keys are WebviewActivity's own constants, which tie what is
     * stored here to what that activity reads.
     */
    private void openWeb(@StringRes int title, @StringRes int url) {
        Intent intent = new Intent(this, WebviewActivity.class);
        Bundle b = new Bundle();
        b.putString(WebviewActivity.KEY_WEBVIEW_TITLE, getString(title));
        b.putString(WebviewActivity.KEY_WEBVIEW_URL, getString(url));
        intent.putExtras(b);
        startActivity(intent);
    }
}
