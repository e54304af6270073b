/*
 * Shows an info screen where five handlers each open HtmlAct with a different HTML file name,
 * passed under the extra key "a", and a sixth closes the screen.
 */
package com.obvetix.parchis4a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class InfoAct extends Activity {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_layout);
	}
	
	/**
	 * The View argument is not used; each handler ignores which view was clicked.
	 */
	public void pbBt1(View v) {
		Intent i = new Intent(getBaseContext(), HtmlAct.class);
		i.putExtra("a", "reglas.html");
		startActivity(i);
	}
	
	public void pbBt2(View v) {
		Intent i = new Intent(getBaseContext(), HtmlAct.class);
		i.putExtra("a", "parejas.html");
		startActivity(i);
	}

	public void pbBt3(View v) {
		Intent i = new Intent(getBaseContext(), HtmlAct.class);
		i.putExtra("a", "parchis4a.html");
		startActivity(i);
	}

	public void pbBt4(View v) {
		Intent i = new Intent(getBaseContext(), HtmlAct.class);
		i.putExtra("a", "news.html");
		startActivity(i);
	}

	public void pbBt5(View v) {
		Intent i = new Intent(getBaseContext(), HtmlAct.class);
		i.putExtra("a", "about.html");
		startActivity(i);
	}
	
	public void pbBt6(View v) {
		// Ends this activity, so the back stack returns to the screen that started it.
		finish();
	}
	
}
