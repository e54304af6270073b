/*
 * Shows an HTML page from the app's assets in a WebView. The page name comes from the intent extra
 * "a" and is appended to a prefix read from string resources. Each time the screen becomes
 * visible, the orientation preference is applied. Back first steps through the viewer's own page
 * history.
 */
package com.obvetix.parchis4a;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

/*
 * Muestra articulo html de los assets en un WebView
 */
public class HtmlAct extends Activity {
	WebView mwv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent iw=getIntent();
		// If the extra is absent, string concatenation turns the null into the text "null" at the
		// end of the URL.
		String a=iw.getStringExtra("a");

		setContentView(R.layout.html_layout);

		mwv=(WebView) findViewById(R.id.html_layout_root);        
		String url_prefix = getBaseContext().getResources().getString(R.string.html_help_prefix);
		mwv.loadUrl("file:///android_asset/"+url_prefix+a);
		mwv.getSettings().setDefaultFontSize(getResources().getInteger(R.integer.wtext_size));
	}

	@Override
	protected void onStart() {
		super.onStart();
		/* Aplicamos la orientacion indicada en las preferencias */
		SharedPreferences miPref =PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String sTmp = miPref.getString("Orientation", "3");	/* 1-portrait, 2-landscape, 3-auto */
		// A non-numeric preference makes Integer.valueOf throw NumberFormatException, and any
		// number other than 3 or 2 falls through to portrait.
		int nOrientation = Integer.valueOf(sTmp);
		if(nOrientation == 3){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if(nOrientation == 2){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/* Vuelve atras en el historial del visor si puede */
	@Override
	public void onBackPressed() {
		if(mwv.canGoBack()) {
			mwv.goBack();
		} else {
			super.onBackPressed();		
		}
	}
	
}
