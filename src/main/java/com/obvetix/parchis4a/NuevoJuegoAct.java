/*
 * An Android screen where the user picks a game setup and hands it back to the caller as the
 * string extra "a". Fixed DefPartida setups appear as buttons with icons drawn by BMPlayerGroup;
 * tapping one returns that setup's string and finishes. Two buttons open SelectPlayersAct for a
 * custom setup, and its result is passed straight through to the caller. Long-pressing one of six
 * favourite slots opens the same screen, and its result is stored in that slot. Favourites and
 * mDPnuevo are read from the default SharedPreferences in onStart and written back in onStop, so
 * they persist between runs.
 */
package com.obvetix.parchis4a;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class NuevoJuegoAct extends Activity {
	
	/**
	 * Request code for the menu screen; onActivityResult has no branch for 10, so whatever the
	 * menu returns is ignored here.
	 */
	private static final int RQ_MENU = 10;

	/**
	 * Request code 0 marks a full player selection, and codes RQ_SETB0..RQ_SETB0+5 (1..6) mark
	 * favourite slots 0..5; onActivityResult relies on these ranges not overlapping.
	 */
	private static final int RQ_ELIGETODO = 0;
	private static final int RQ_SETB0 = 1;
	
	public static final String[] nameFavButton = {" A", " B", " C", " D", " E", " F"};
	
	/**
	 * Set from the "EnableGlobalStats" preference in onStart (default true); bMenu uses it to
	 * decide whether to add the "EnabledGlobalStats" extra.
	 */
	private boolean enableGlobalStats = true;
	
	/**
	 * Reloaded from the "MDPnuevo" preference in onStart and saved back in onStop; nothing else in
	 * this class changes it.
	 */
	private DefPartida mDPnuevo;
	/**
	 * Base setup sent to SelectPlayersAct; bSeleccion overwrites its game_type before each launch.
	 */
	private DefPartida mDPactual; 
	
	/**
	 * Taken from the promo image's drawable; started only when the window gains focus and stopped
	 * in onStop.
	 */
	private AnimationDrawable promoAnimation;
	
	private Resources resG;
	
	private Animation vizqAni, vdchAni;

	/**
	 * Indices 0-3 and 6-13 hold fixed setups, 4 and 5 open player selection, and 14-19 are
	 * favourite slots 0-5; bSeleccion and the long-click listener find a button by comparing
	 * references against these positions.
	 */
	private Button[] bAccion = new Button[20];
	
	/**
	 * Ten rows that slide in on each resume; even and odd indices get opposite animations.
	 */
	private LinearLayout[] mNjll = new LinearLayout[10];
	
	/**
	 * Fixed setups, one per preset button. drawIconsOnButtons draws their icons and bSeleccion
	 * returns their strings; this class never modifies them.
	 */
	private DefPartida mDPpre3r0 = new DefPartida( 0,1,1,0,1, 0,0,0,0 );
	private DefPartida mDPpre3r1 = new DefPartida( 0,1,1,1,0, 1,1,1,1 );
	private DefPartida mDPpre3r2 = new DefPartida( 0,0,1,1,1, 2,2,2,2 );
	private DefPartida mDPpre3r3 = new DefPartida( 0,1,0,1,1, 3,3,3,3 );
	private DefPartida mDPprep2r0 = new DefPartida( 1,0,1,0,1, 0,0,0,0 );
	private DefPartida mDPprep2r1 = new DefPartida( 1,1,0,1,0, 1,1,1,1 );
	private DefPartida mDPprep2r2 = new DefPartida( 1,0,1,0,1, 2,2,2,2 );
	private DefPartida mDPprep2r3 = new DefPartida( 1,1,0,1,0, 3,3,3,3 );
	private DefPartida mDPpre1r2 = new DefPartida( 0,2,0,2,1, 2,2,2,2 );
	private DefPartida mDPpre2h = new DefPartida( 0,0,2,0,2, 2,2,2,2 );
	private DefPartida mDPpre4h = new DefPartida( 0,0,0,0,0, 2,2,2,2 );
	private DefPartida mDPpre2ph = new DefPartida( 1,0,0,0,0, 2,2,2,2 );
	
	/**
	 * Six favourite slots; a null entry is an empty slot, which shows a generic icon and produces
	 * a toast when tapped.
	 */
	private DefPartida[] mDPfav = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // inicializa las partidas favoritas y la partida nueva
	    mDPfav = new DefPartida[6];
		// Every slot starts empty; onStart fills only slots whose preference key exists.
		for (int i=0; i<6; i++) mDPfav[i] = null;
		// Placeholder until onStart replaces it with the stored value.
		mDPnuevo = new DefPartida(0,0,1,1,1, 2,2,2,2);
    	// A separate copy, so calling set or changing game_type on mDPactual leaves mDPnuevo
    	// untouched.
    	mDPactual = new DefPartida(mDPnuevo);
	    
    	// procesa intent
    	String s = this.getIntent().getStringExtra("a");
    	// If the caller sent a setup in extra "a", it is parsed into mDPactual; without it, the
    	// default copy stays.
    	if(s!=null) mDPactual.set(s);
    	
    	resG = getResources();

    	// muestra principal layout
        setContentView(R.layout.nuevo_juego_layout);
        
        // detecta tamano pantalla
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The static iniciada flag makes SetDatos run once per process, with the screen metrics,
        // before the icon generation below.
        if(!BMPlayerGroup.iniciada) BMPlayerGroup.SetDatos(dm);
        
        // resize promocionador si es necesario
        ImageView promobpIw = (ImageView)this.findViewById(R.id.njuego_promobp); // imagen alambre parte inf claro
        ImageView promoblIw = (ImageView)this.findViewById(R.id.njuego_promobl); // imagen alambre parte izq oscuro
        // imagen alambre, parte colorida muestra, bola decoracion
        ImageView promoaIw = (ImageView)this.findViewById(R.id.njuego_promo);
        
        // cambia formato de parte inferior, si el ancho supera 480
        if(promobpIw!=null && dm.widthPixels>480) {
        	// The strip height scales with screen width at 120px per 480px of width; for a
        	// 720px-wide screen, 120*720/480 = 180px. The multiplication happens before the
        	// division, so the integer result does not truncate early.
        	FrameLayout.LayoutParams vfp = new FrameLayout.LayoutParams(
        			FrameLayout.LayoutParams.FILL_PARENT, 120*dm.widthPixels/480, Gravity.FILL);
        	promobpIw.setLayoutParams(vfp);
            // The animated image gets the same params, so it covers exactly the resized strip.
            promoaIw.setLayoutParams(vfp);            	
       }

        // cambia formato de lateral izq, si el alto supera 480
        if(promoblIw!=null && dm.heightPixels>480) {
        	// Same scaling along the other axis: for an 800px-tall screen, the side strip becomes
        	// 120*800/480 = 200px wide.
        	FrameLayout.LayoutParams vfp = new FrameLayout.LayoutParams(
        	  120*dm.heightPixels/480, FrameLayout.LayoutParams.FILL_PARENT, Gravity.FILL);
        	promoblIw.setLayoutParams(vfp);
        	promoaIw.setLayoutParams(vfp);
        }

        // The cast needs the promo image's drawable to be an AnimationDrawable; it is only started
        // later, once the window has focus.
        promoAnimation = (AnimationDrawable)promoaIw.getDrawable();
        
	    // The order of these assignments fixes the index meanings that bSeleccion and the icon
	    // methods depend on.
	    bAccion[0] = (Button)this.findViewById(R.id.njuego_3r0_button);
	    bAccion[1] = (Button)this.findViewById(R.id.njuego_3r1_button);
	    bAccion[2] = (Button)this.findViewById(R.id.njuego_3r2_button);
	    bAccion[3] = (Button)this.findViewById(R.id.njuego_3r3_button);
	    bAccion[4] = (Button)this.findViewById(R.id.njuego_select_button);
	    bAccion[5] = (Button)this.findViewById(R.id.njuego_selectp_button);
	    bAccion[6] = (Button)this.findViewById(R.id.njuego_p2r0_button);
	    bAccion[7] = (Button)this.findViewById(R.id.njuego_p2r1_button);
	    bAccion[8] = (Button)this.findViewById(R.id.njuego_p2r2_button);
	    bAccion[9] = (Button)this.findViewById(R.id.njuego_p2r3_button);
	    bAccion[10] = (Button)this.findViewById(R.id.njuego_1r2_button);
	    bAccion[11] = (Button)this.findViewById(R.id.njuego_2h_button);
	    bAccion[12] = (Button)this.findViewById(R.id.njuego_4h_button);
	    bAccion[13] = (Button)this.findViewById(R.id.njuego_2ph_button);
	    bAccion[14] = (Button)this.findViewById(R.id.njuego_fav1_button);
	    bAccion[15] = (Button)this.findViewById(R.id.njuego_fav2_button);
	    bAccion[16] = (Button)this.findViewById(R.id.njuego_fav3_button);
	    bAccion[17] = (Button)this.findViewById(R.id.njuego_fav4_button);
	    bAccion[18] = (Button)this.findViewById(R.id.njuego_fav5_button);
	    bAccion[19] = (Button)this.findViewById(R.id.njuego_fav6_button);
	    
	    // dibuja iconos en las partidas predefinidas
	    drawIconsOnButtons();

	    // Only the six favourite buttons react to long presses; their plain taps go through
	    // bSeleccion like every other button.
	    bAccion[14].setOnLongClickListener(bfavOnLongClick);
	    bAccion[15].setOnLongClickListener(bfavOnLongClick);
	    bAccion[16].setOnLongClickListener(bfavOnLongClick);
	    bAccion[17].setOnLongClickListener(bfavOnLongClick);
	    bAccion[18].setOnLongClickListener(bfavOnLongClick);
	    bAccion[19].setOnLongClickListener(bfavOnLongClick);
	    
	    
	    // Row containers that onResume animates.
	    mNjll[0] = (LinearLayout)this.findViewById(R.id.njll1);
	    mNjll[1] = (LinearLayout)this.findViewById(R.id.njll2);
	    mNjll[2] = (LinearLayout)this.findViewById(R.id.njll3);
	    mNjll[3] = (LinearLayout)this.findViewById(R.id.njll4);
	    mNjll[4] = (LinearLayout)this.findViewById(R.id.njll5);
	    mNjll[5] = (LinearLayout)this.findViewById(R.id.njll6);
	    mNjll[6] = (LinearLayout)this.findViewById(R.id.njll7);
	    mNjll[7] = (LinearLayout)this.findViewById(R.id.njll8);
	    mNjll[8] = (LinearLayout)this.findViewById(R.id.njll9);
	    mNjll[9] = (LinearLayout)this.findViewById(R.id.njll10);

	    // cargo animaciones
	    vizqAni = AnimationUtils.loadAnimation(this, R.anim.mueveizq);
	    // Both animations are loaded once and reused on every resume.
	    vdchAni = AnimationUtils.loadAnimation(this, R.anim.muevedch);
	}

	@Override
	protected void onStart() { // carga datos iniciales
		// onStart runs each time the screen becomes visible again, so favourites, mDPnuevo and
		// orientation are reread after returning from another screen.
		super.onStart(); // al volver de otra Activity
        // The same preference file that onStop writes to.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        // carga los datos de partidas favoritas si existen
        this.enableGlobalStats = prefs.getBoolean("EnableGlobalStats", true);
        // The contains check leaves a slot null when its key was never saved, so a missing
        // favourite never becomes the fallback string.
        if(prefs.contains("MDPfavorito")) {
        	mDPfav[0] = new DefPartida(prefs.getString("MDPfavorito", "vA 002121212"));
        }
        if(prefs.contains("MDPfavorito2")) {
        	mDPfav[1] = new DefPartida(prefs.getString("MDPfavorito2", "vA 002121212"));
        }
        if(prefs.contains("MDPfavorito3")) {
        	mDPfav[2] = new DefPartida(prefs.getString("MDPfavorito3", "vA 002121212"));
        }
        if(prefs.contains("MDPfavorito4")) {
        	mDPfav[3] = new DefPartida(prefs.getString("MDPfavorito4", "vA 002121212"));
        }
        if(prefs.contains("MDPfavorito5")) {
        	mDPfav[4] = new DefPartida(prefs.getString("MDPfavorito5", "vA 002121212"));
        }
        if(prefs.contains("MDPfavorito6")) {
        	mDPfav[5] = new DefPartida(prefs.getString("MDPfavorito6", "vA 002121212"));
        }
        // Unlike the favourites, this falls back to the default string when the key is absent.
        this.mDPnuevo = new DefPartida(prefs.getString("MDPnuevo", "vA 002121212"));

        final String sOrientation = prefs.getString("Orientation", "3");
        // A non-numeric stored value would make Integer.valueOf throw NumberFormatException.
        final int orientation = Integer.valueOf(sOrientation);
        // 3 leaves rotation free, 2 forces landscape, and any other number (for example 1) forces
        // portrait.
        if(orientation==3) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else if(orientation==2) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // redibuja iconos
        drawIconsOnFavButtons();
	}
	@Override
	protected void onResume() { // animacion de las filas
		super.onResume(); // al volver de otra Activity
        // Rows 0,2,4,6,8 use vizqAni and rows 1,3,5,7,9 use vdchAni; they replay on every resume,
        // including after returning from another screen.
        for(int i=0; i<10; i+=2) mNjll[i].startAnimation(vizqAni);
        for(int i=1; i<10; i+=2) mNjll[i].startAnimation(vdchAni);
	}
	@Override
	protected void onStop() { // guarda datos antes de dejar actividad
		super.onStop(); // al dejar la actividad
		// Stopped here and restarted by onWindowFocusChanged when the window regains focus.
		promoAnimation.stop();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = prefs.edit();
        
        // guarda las partidas favoritas existentes
        if(mDPfav[0]!=null) editor.putString("MDPfavorito", mDPfav[0].toString());
        // Only filled slots are written; the key of an empty slot is neither written nor removed.
        if(mDPfav[1]!=null) editor.putString("MDPfavorito2", mDPfav[1].toString());
        if(mDPfav[2]!=null) editor.putString("MDPfavorito3", mDPfav[2].toString());
        if(mDPfav[3]!=null) editor.putString("MDPfavorito4", mDPfav[3].toString());
        if(mDPfav[4]!=null) editor.putString("MDPfavorito5", mDPfav[4].toString());
        if(mDPfav[5]!=null) editor.putString("MDPfavorito6", mDPfav[5].toString());

	    editor.putString("MDPnuevo", mDPnuevo.toString());
        // commit writes synchronously, so the values are stored before the activity goes on.
        editor.commit();
	}

	@Override	
	public void onWindowFocusChanged(boolean hasFocus) {   	
		super.onWindowFocusChanged(hasFocus);
		// Called on every focus gain, so the animation restarts after dialogs or other screens
		// take focus.
		if(hasFocus) promoAnimation.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { // recibe resultado de Intent, segun el origen de la ejecucion
	    // Cancelled results and results without extra "a" leave the screen unchanged.
	    if (resultCode == RESULT_OK) {
	    	String s = data.getStringExtra("a");
	    	if(s==null) return;
	    	// The selection from SelectPlayersAct goes unchanged to this activity's own caller,
	    	// and the activity finishes.
	    	if(requestCode==RQ_ELIGETODO) {
	    		Intent in = new Intent();
	    		in.putExtra("a", s);
	    		setResult(RESULT_OK, in);
	    		finish();
	    		return;
	    	}
	    	// Maps request codes 1..6 to slots 0..5; for example, request code 3 gives ind 2,
	    	// which onStop saves under "MDPfavorito3".
	    	if(requestCode>=RQ_SETB0 && requestCode<RQ_SETB0+6) { // retorna de long click en favoritas
	    		final int ind = requestCode-RQ_SETB0; // indice a considerar
	    		// An empty slot gets a new DefPartida before the returned string is parsed into
	    		// it.
	    		if(mDPfav[ind]==null) mDPfav[ind] = new DefPartida();
	    		mDPfav[ind].set(s);
	    		// Redraws all six favourite icons so the edited slot shows its new setup at once.
	    		drawIconsOnFavButtons();
	    	}
	    }
	}
	
	/**
	 * Each fixed setup is drawn by BMPlayerGroup.Generate with the flag true, wrapped in a
	 * BitmapDrawable tied to resG, and placed above the button text; indices 0-3 and 6-13 each
	 * pair with one mDPpre field.
	 */
	private void drawIconsOnButtons() { // dibuja iconos en las partidas predefinidas
		
        final Bitmap bmpre3r0 = BMPlayerGroup.Generate(resG, mDPpre3r0, true);
    	final BitmapDrawable bmdpre3r0 = new BitmapDrawable(resG,bmpre3r0);
    	bAccion[0].setCompoundDrawablesWithIntrinsicBounds(null,bmdpre3r0, null, null);

    	final Bitmap bmpre3r1 = BMPlayerGroup.Generate(resG, mDPpre3r1, true);
    	final BitmapDrawable bmdpre3r1 = new BitmapDrawable(resG,bmpre3r1);
    	bAccion[1].setCompoundDrawablesWithIntrinsicBounds(null,bmdpre3r1, null, null);

    	final Bitmap bmpre3r2 = BMPlayerGroup.Generate(resG, mDPpre3r2, true);
    	final BitmapDrawable bmdpre3r2 = new BitmapDrawable(resG,bmpre3r2);
    	bAccion[2].setCompoundDrawablesWithIntrinsicBounds(null,bmdpre3r2, null, null);

    	final Bitmap bmpre3r3 = BMPlayerGroup.Generate(resG, mDPpre3r3, true);
    	final BitmapDrawable bmdpre3r3 = new BitmapDrawable(resG,bmpre3r3);
    	bAccion[3].setCompoundDrawablesWithIntrinsicBounds(null,bmdpre3r3, null, null);

    	// The two selection buttons show icons from GenerateGQm instead of a setup.
    	final Bitmap bmselect = BMPlayerGroup.GenerateGQm(resG,1);
    	final BitmapDrawable bmdselect = new BitmapDrawable(resG,bmselect);
    	bAccion[4].setCompoundDrawablesWithIntrinsicBounds(null,bmdselect, null, null);

    	final Bitmap bmselectp = BMPlayerGroup.GenerateGQm(resG,2);
    	final BitmapDrawable bmdselectp = new BitmapDrawable(resG,bmselectp);
    	bAccion[5].setCompoundDrawablesWithIntrinsicBounds(null,bmdselectp, null, null);

    	
    	final Bitmap bmprep2r0 = BMPlayerGroup.Generate(resG, mDPprep2r0, true);
    	final BitmapDrawable bmdprep2r0 = new BitmapDrawable(resG,bmprep2r0);
    	bAccion[6].setCompoundDrawablesWithIntrinsicBounds(null,bmdprep2r0, null, null);

    	final Bitmap bmprep2r1 = BMPlayerGroup.Generate(resG, mDPprep2r1, true);
    	final BitmapDrawable bmdprep2r1 = new BitmapDrawable(resG,bmprep2r1);
    	bAccion[7].setCompoundDrawablesWithIntrinsicBounds(null,bmdprep2r1, null, null);

    	final Bitmap bmprep2r2 = BMPlayerGroup.Generate(resG, mDPprep2r2, true);
    	final BitmapDrawable bmdprep2r2 = new BitmapDrawable(resG,bmprep2r2);
    	bAccion[8].setCompoundDrawablesWithIntrinsicBounds(null,bmdprep2r2, null, null);
    	
    	final Bitmap bmprep2r3 = BMPlayerGroup.Generate(resG, mDPprep2r3, true);
    	final BitmapDrawable bmdprep2r3 = new BitmapDrawable(resG,bmprep2r3);
    	bAccion[9].setCompoundDrawablesWithIntrinsicBounds(null,bmdprep2r3, null, null);
    	
    	final Bitmap bmpre1r2 = BMPlayerGroup.Generate(resG, mDPpre1r2, true);
    	final BitmapDrawable bmdpre1r2 = new BitmapDrawable(resG,bmpre1r2);
    	bAccion[10].setCompoundDrawablesWithIntrinsicBounds(null,bmdpre1r2, null, null);

    	final Bitmap bmpre2h = BMPlayerGroup.Generate(resG, mDPpre2h, true);
    	final BitmapDrawable bmdpre2h = new BitmapDrawable(resG,bmpre2h);
    	bAccion[11].setCompoundDrawablesWithIntrinsicBounds(null,bmdpre2h, null, null);

    	final Bitmap bmpre4h = BMPlayerGroup.Generate(resG, mDPpre4h, true);
    	final BitmapDrawable bmdpre4h = new BitmapDrawable(resG,bmpre4h);
    	bAccion[12].setCompoundDrawablesWithIntrinsicBounds(null,bmdpre4h, null, null);
    	
    	final Bitmap bmpre2ph = BMPlayerGroup.Generate(resG, mDPpre2ph, true);
    	final BitmapDrawable bmdpre2ph = new BitmapDrawable(resG,bmpre2ph);
    	bAccion[13].setCompoundDrawablesWithIntrinsicBounds(null,bmdpre2ph, null, null);

	}

	/**
	 * The generic icon is generated once per call and shared by every empty slot; filled slots get
	 * an icon drawn from their setup.
	 */
	private void drawIconsOnFavButtons() { // dibuja iconos de las partidas favoritas
    	final Bitmap bmfavq = BMPlayerGroup.GenerateGQm(resG,3);
    	final BitmapDrawable bmdfavq = new BitmapDrawable(resG,bmfavq);
	    for(int i=0; i<6; i++) {
	    	if(mDPfav[i]!=null) {
	        	final Bitmap bmfav = BMPlayerGroup.Generate(resG, mDPfav[i], true);
	        	final BitmapDrawable bmdfav = new BitmapDrawable(resG,bmfav);
	        	bAccion[14+i].setCompoundDrawablesWithIntrinsicBounds(null,bmdfav, null, null);	    		
	    	}
	    	else {
	    		// asigno icono generico para los espacios sin iconos
	        	bAccion[14+i].setCompoundDrawablesWithIntrinsicBounds(null,bmdfavq, null, null);
	    	}
	    }

	}
	
	/**
	 * Finds the tapped button by reference against bAccion. Preset buttons return their setup
	 * string with RESULT_OK and finish, buttons 4 and 5 open player selection, and any other view
	 * is checked against the favourite slots.
	 */
	public void bSeleccion(View v) { // accion en Partidas predefinidas
	    Intent in = new Intent();

	    if(bAccion[0]==v) {
    		in.putExtra("a", mDPpre3r0.toString()); // puedo pasar los datos como quiera, luego reconstruyo en la Activity que lo recibe
    		setResult(RESULT_OK, in);
    		finish();
	    }
	    else if(bAccion[1]==v) {
    		in.putExtra("a", mDPpre3r1.toString());
    		setResult(RESULT_OK, in);
    		finish();
	    }	    
	    else if(bAccion[2]==v) {
    		in.putExtra("a", mDPpre3r2.toString());
    		setResult(RESULT_OK, in);
    		finish();
	    }

	    else if(bAccion[3]==v) {
    		in.putExtra("a", mDPpre3r3.toString());
    		setResult(RESULT_OK, in);
    		finish();
	    }

	    else if(bAccion[4]==v) { // eligiendo todos los jugadores
	    	// This game_type stays on mDPactual, so a later long press on an empty favourite slot
	    	// also sends it.
	    	mDPactual.game_type = DefPartida.GT_SINGLE; // tipo partida
	        Intent spActivity = new Intent(getBaseContext(), SelectPlayersAct.class);
	        spActivity.putExtra("a", mDPactual.toString()); // pasa partida
	        // Extra "b" = 0 matches the RQ_ELIGETODO request code, telling SelectPlayersAct which
	        // kind of request this is.
	        spActivity.putExtra("b", 0); // codigo por el que pregunto
	        startActivityForResult(spActivity, RQ_ELIGETODO);
	    }

	    else if(bAccion[5]==v) { // eligiendo participantes
	    	// Same launch as button 4, but with the pairs game type.
	    	mDPactual.game_type = DefPartida.GT_PAIRS; // tipo partida
	        Intent spActivity = new Intent(getBaseContext(), SelectPlayersAct.class);
	        spActivity.putExtra("a", mDPactual.toString()); // pasa partida
	        spActivity.putExtra("b", 0); // codigo por el que pregunto
	        startActivityForResult(spActivity, RQ_ELIGETODO);
	    }


	    else if(bAccion[6]==v) {
    		in.putExtra("a", mDPprep2r0.toString()); // puedo pasar los datos como quiera, luego reconstruyo en la Activity que lo recibe
    		setResult(RESULT_OK, in);
    		finish();
	    }
	    else if(bAccion[7]==v) {
    		in.putExtra("a", mDPprep2r1.toString());
    		setResult(RESULT_OK, in);
    		finish();
	    }	    
	    else if(bAccion[8]==v) {
    		in.putExtra("a", mDPprep2r2.toString());
    		setResult(RESULT_OK, in);
    		finish();
	    }	    
	    else if(bAccion[9]==v) {
    		in.putExtra("a", mDPprep2r3.toString());
    		setResult(RESULT_OK, in);
    		finish();
	    }	    
	    else if(bAccion[10]==v) {
    		in.putExtra("a", mDPpre1r2.toString()); 
    		setResult(RESULT_OK, in);
    		finish();
	    }	    
	    else if(bAccion[11]==v) {
    		in.putExtra("a", mDPpre2h.toString());
    		setResult(RESULT_OK, in);
    		finish();
	    }	    
	    else if(bAccion[12]==v) {
    		in.putExtra("a", mDPpre4h.toString());
    		setResult(RESULT_OK, in);
    		finish();
	    }	    
	    else if(bAccion[13]==v) {
    		in.putExtra("a", mDPpre2ph.toString());
    		setResult(RESULT_OK, in);
    		finish();
	    }	    
	    else  { // se toca un elemento de la ll favoritos
	    	// ind stays -1 when the view is not a favourite button, and then nothing happens.
	    	int ind = -1; // localiza boton impactado
	   	    for(int i=0; i<6; i++) {
	   	    	if(bAccion[14+i]==v) ind=i;
	    	}
	   	    if(ind>=0) {
	   	    	if(mDPfav[ind]!=null) {
	   	    		in.putExtra("a", mDPfav[ind].toString());
	   	    		setResult(RESULT_OK, in);
	   	    		finish();
	   	    	} else {
	   	    		// An empty slot shows a toast and keeps the screen open; a long press is
	   	    		// needed to define it.
	   	    		Toast.makeText(getApplicationContext(), R.string.toast_nodefined, Toast.LENGTH_SHORT).show();
	   	    	}
	   	    }
	    }	    

	}

	/**
	 * Long press on a favourite slot opens SelectPlayersAct to edit it; onActivityResult stores
	 * the outcome in that slot.
	 */
	View.OnLongClickListener bfavOnLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) { // pulsaciones largas en botones de la barra de iconos
			int ind = -1; // localiza boton impactado
		    for(int i=0; i<6; i++) {
		    	if(bAccion[14+i]==v) ind=i;
			}
		    // A view that is not a favourite button is consumed without any action.
		    if(ind<0 || ind>5) return true;

	        Intent spActivity = new Intent(getBaseContext(), SelectPlayersAct.class);
	        // An empty slot starts from mDPactual, including the game_type last set by button 4 or
	        // 5.
	        if(mDPfav[ind]!=null) spActivity.putExtra("a", mDPfav[ind].toString()); // pasa partida
	        else spActivity.putExtra("a", mDPactual.toString()); // pasa partida
	        spActivity.putExtra("b", ind+1); // codigo por el que pregunto
	        // Request code is RQ_SETB0+ind (1..6), the same value sent as extra "b". Code 0 is
	        // taken by the player selection request.
	        startActivityForResult(spActivity, RQ_SETB0+ind);
		    
		    // Returning true keeps the long press from also firing the normal tap handler.
		    return true; // pulsacion consumida
		}
	};

	/**
	 * v is never read, which is why onKeyUp can pass null; the menu's result comes back with
	 * RQ_MENU, which onActivityResult ignores.
	 */
	public void bMenu(View v) {
	    Intent menuActivity = new Intent(getBaseContext(), MenuAct.class);
	    menuActivity.putExtra("a", "NuevoJuegoAct");
	    if(enableGlobalStats) menuActivity.putExtra("EnabledGlobalStats", "yes");
	    startActivityForResult(menuActivity, RQ_MENU);	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch(keyCode) {
		// The menu key press is consumed with no action; the menu opens only on key release.
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch(keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Releasing the menu key opens the same menu as the on-screen menu button.
			bMenu(null);
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		return ret;
	}
	

}
