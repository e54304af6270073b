/*
 * Offers a screen of buttons for starting a game: seven fixed DefPartida presets, one custom
 * button and four favourite slots, and returns the chosen definition as a string in extra "a" with
 * RESULT_OK before finishing. The custom button, or a long press on a favourite, opens a chain of
 * activity-managed dialogs that edit the shared working definition mDPnuevo: seat types first,
 * machine levels only when num_jgr is above zero, then a confirmation dialog. selectPlayersAction
 * decides whether that confirmation returns the definition to the caller or stores it in a
 * favourite slot. Favourites and mDPnuevo are read from default SharedPreferences in onStart and
 * written back in onStop.
 */
package com.obvetix.parchis4a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

/**CLASE DE: SELECCIÓN DE NUEVA PARTIDA: se muestran botones que
 * representan varios juegos posibles para jugar; uno de ellos
 * invoca una serie de Dialogos para
 * definir las características de una nueva partida; más botones
 * pueden permitir definiciones específicas de partidas e invocan estos
 * mismos dialogos con los valores seleccionados por defecto; así
 * se convierten en accesos directos. Se genera un objeto DefPartida
 * que se devuelve en el extra "a".
 * DIALOGOS:
 * 1- Generalidades del Juego (tipo de juego)
 * 2- Participación de Jugadores
 * 3- Participación de Máquina(s)
 * 4- Finalizar y seleccionar.
 * Puede lanzar acciones del menu de aplicación:
 *  Settings, Ayuda, Registro
 * */

public class NuevoJuego extends Activity {
	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; the values are
	 * not consecutive and only their equality matters.
	 */
	public final static int DIALOG_SELECTPLAYERS0_ID = 1;
	public final static int DIALOG_SELECTPLAYERS1_ID = 2;
	public final static int DIALOG_SELECTPLAYERS2_ID = 4;
	public final static int DIALOG_SELECTPLAYERS3_ID = 6;
	public final static int DIALOG_SELECTPLAYERS3_FAV_ID = 7;
	
	/**
	 * Cached in onCreate and used for button icons, dialog titles and button texts.
	 */
	private Resources resG;

	/**
	 * One radio group per seat, indexed like tipo_jugador; set only when dialog 1 is created, so
	 * they are null until that dialog is first shown.
	 */
	private RadioGroup[] mRG_tipo_jugador;
	/**
	 * Per-seat machine level groups from dialog 2, indexed like nivel_maquina.
	 */
	private RadioGroup[] mRG_nivel_maquina;
	/**
	 * Per-seat name entries from dialog 2, bound when that dialog is created.
	 */
	private EditText[] mET_nombre;
	/**
	 * Labels that dialog 2 shows instead of the level group for a seat played by a person.
	 */
	private TextView[] mTV_persona;
	/**
	 * Labels that dialog 2 shows instead of the level group for a seat that does not play.
	 */
	private TextView[] mTV_nojuega;
	
	/**
	 * Working copy filled from mDPactual or a favourite each time dialog 1 is prepared, then
	 * edited by dialogs 1 and 2.
	 */
	private DefPartida mDPnuevo; //Definicion de la partida a seleccionar
	/**
	 * Starting point for dialog 1; holds the default definition unless the launching intent
	 * carries extra "a".
	 */
	private DefPartida mDPactual; //Definicion de la partida de la activity current. (p.ej: reinicio rápido)
	/**
	 * Indexes 0 to 7 hold presets plus the custom button at 4; indexes 8 to 11 hold favourite
	 * slots 0 to 3, so slot = index - 8.
	 */
	private Button[] bAccion = new Button[12];
	
	/**
	 * Fixed presets returned unchanged by buttons 0 to 3 and 5 to 7, which also use them to draw
	 * their icons.
	 */
	private DefPartida mDPpre3r0 = new DefPartida(0,1,1,0,1,0,0,0,0);	
	private DefPartida mDPpre3r1 = new DefPartida(0,1,1,1,0,1,1,1,1);
	private DefPartida mDPpre3r2 = new DefPartida(0,0,1,1,1,2,2,2,2);
	private DefPartida mDPpre3r3 = new DefPartida(0,1,0,1,1,3,3,3,3);
	private DefPartida mDPpre1r2 = new DefPartida(0,2,0,2,1,2,2,2,2);
	private DefPartida mDPpre2h = new DefPartida(0,0,2,0,2,2,2,2,2);
	private DefPartida mDPpre4h = new DefPartida(0,0,0,0,0,2,2,2,2);

	/**
	 * Four favourite slots; a null slot shows the placeholder icon, and a click on it only shows a
	 * toast.
	 */
	private DefPartida[] mDPfav = null;
	/**
	 * -1 means the dialog chain ends by returning a result; 0 to 3 names the favourite slot being
	 * edited. It is set before every showing of dialog 1.
	 */
	private int selectPlayersAction = -1;
	
	/**
	 * Suffix added to the favourite dialog title, indexed by slot number.
	 */
	private static final String[] nameFavButton = {" A", " B", " C", " D"};

	/**
	 * Taken from the promo ImageView, started on window focus and stopped in onStop.
	 */
	private AnimationDrawable promoAnimation;
    private Animation vizqAni;
    private Animation vdchAni;
    //Leyendo la configuracion global.
	private boolean enableGlobalStats = true;
	
	
	/**
	 * Binds views and arrays. setContentView must run before the findViewById calls, and
	 * drawIconsOnButtons needs resG and bAccion already set. Favourite icons wait for onStart,
	 * where the slots are loaded.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mDPfav = new DefPartida[4];
		for (int i=0; i<4; i++){
			mDPfav[i] = null;
		}
		// Default definition; mDPactual is built from it so dialog 1 has a starting point when no
		// extra arrives.
		mDPnuevo = new DefPartida(0,0,1,1,1,2,2,2,2);
		mDPactual = new DefPartida(mDPnuevo);
		//Opcionalmente, tenemos extra con Settings de la "current activity"
		String s = getIntent().getStringExtra("a");
		// When the caller passes its current definition, dialog 1 opens with it preselected.
		if (s != null) mDPactual.set(s);

		mRG_tipo_jugador = new RadioGroup[4];
		mRG_nivel_maquina = new RadioGroup[4];
		
		mET_nombre = new EditText[4];
		mTV_persona = new TextView[4];
		mTV_nojuega = new TextView[4];

		resG = getResources();
		
		// Content must be in place before the button lookups below.
		setContentView(R.layout.nuevo_juego_layout);
		bAccion[0] = (Button) findViewById(R.id.njuego_3r0_button);
		bAccion[1] = (Button) findViewById(R.id.njuego_3r1_button);
		bAccion[2] = (Button) findViewById(R.id.njuego_3r2_button);
		bAccion[3] = (Button) findViewById(R.id.njuego_3r3_button);
		bAccion[4] = (Button) findViewById(R.id.njuego_select_button);
		bAccion[5] = (Button) findViewById(R.id.njuego_1r2_button);
		bAccion[6] = (Button) findViewById(R.id.njuego_2h_button);
		bAccion[7] = (Button) findViewById(R.id.njuego_4h_button);
		bAccion[8] = (Button) findViewById(R.id.njuego_fav1_button);
		bAccion[9] = (Button) findViewById(R.id.njuego_fav2_button);
		bAccion[10] = (Button) findViewById(R.id.njuego_fav3_button);
		bAccion[11] = (Button) findViewById(R.id.njuego_fav4_button);
		drawIconsOnButtons();
		// Only the four favourite buttons get a long press, which edits that slot.
		bAccion[8].setOnLongClickListener(bfavOnLongClick);
		bAccion[9].setOnLongClickListener(bfavOnLongClick);
		bAccion[10].setOnLongClickListener(bfavOnLongClick);
		bAccion[11].setOnLongClickListener(bfavOnLongClick);
		
		ImageView promoImage = (ImageView) findViewById(R.id.njuego_promo);
		// The cast holds only if the layout gives this ImageView an AnimationDrawable; any other
		// drawable throws ClassCastException here.
		promoAnimation = (AnimationDrawable) promoImage.getDrawable();

		vizqAni = AnimationUtils.loadAnimation(this, R.anim.mueveizq);
		vdchAni = AnimationUtils.loadAnimation(this, R.anim.muevedch);

	}
	/**
	 * Runs each time the screen becomes visible, so preference changes made in the settings screen
	 * are picked up on return.
	 */
	protected void onStart(){
		super.onStart();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
	    enableGlobalStats = prefs.getBoolean("EnableGlobalStats",true);
	    // The contains checks leave a slot null when its key was never saved.
	    if (prefs.contains("MDPfavorito")){
			mDPfav[0] = new DefPartida(prefs.getString("MDPfavorito","vA 002121212"));
		}
	    if (prefs.contains("MDPfavorito2")){
			mDPfav[1] = new DefPartida(prefs.getString("MDPfavorito2","vA 002121212"));
		}
	    if (prefs.contains("MDPfavorito3")){
			mDPfav[2] = new DefPartida(prefs.getString("MDPfavorito3","vA 002121212"));
		}
	    if (prefs.contains("MDPfavorito4")){
			mDPfav[3] = new DefPartida(prefs.getString("MDPfavorito4","vA 002121212"));
		}
	    // Replaced from preferences, falling back to the default string when "MDPnuevo" is absent.
	    mDPnuevo = new DefPartida(prefs.getString("MDPnuevo","vA 002121212"));
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Drawn after loading so each slot shows either its definition or the placeholder.
        drawIconsOnFavButtons();
	}
    /**
     * Every button gets an entry animation: even indexes 0, 2 … 10 use vizqAni, odd indexes 1, 3 …
     * 11 use vdchAni.
     */
    protected void onResume() {
        super.onResume();
        for (int i=0; i<12; i+=2){
             bAccion[i].startAnimation(vizqAni);
        }
        for (int i=1; i<12; i+=2){
             bAccion[i].startAnimation(vdchAni);
        }
 	}
	/**
	 * Null slots are skipped, so any value already stored under that key stays as it was. commit
	 * writes synchronously before returning.
	 */
	protected void onStop(){
		super.onStop();
		promoAnimation.stop();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
    	SharedPreferences.Editor editor = prefs.edit();
    	if (mDPfav[0] != null) editor.putString("MDPfavorito",mDPfav[0].toString());
    	if (mDPfav[1] != null) editor.putString("MDPfavorito2",mDPfav[1].toString());
    	if (mDPfav[2] != null) editor.putString("MDPfavorito3",mDPfav[2].toString());
    	if (mDPfav[3] != null) editor.putString("MDPfavorito4",mDPfav[3].toString());
    	editor.putString("MDPnuevo",mDPnuevo.toString());
    	editor.commit();
	}
    /**
     * An AnimationDrawable started before the window is attached does not run, so the promo starts
     * here once focus arrives.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) promoAnimation.start();
    }
    /**
     * Finds the pressed favourite by comparing view identity with bAccion[8..11]; for example
     * bAccion[10] gives slot 2. Returning true consumes the long press, so the normal click does
     * not also fire.
     */
    View.OnLongClickListener bfavOnLongClick = new View.OnLongClickListener(){
    	public boolean onLongClick(View v) {
            int ind = -1;
            // Filtramos por el objeto, no por su índice
        	for (int i = 0; i < 4; i++ ) {
                if (bAccion[i+8] == v) ind = i;
            }
        	if (ind >= 0) {
        		selectPlayersAction = ind; // FAV = ind
        		showDialog(DIALOG_SELECTPLAYERS1_ID);
        	}
        	return true;
        }
	};
	
	/**
	 * Icons for buttons 0 to 7: each preset's bitmap becomes the top compound drawable; button 4
	 * gets a GenerateGQm bitmap instead of a preset.
	 */
	private void drawIconsOnButtons(){
        Bitmap bmpre3r0 = BMPlayerGroup.Generate(resG, mDPpre3r0, true);
 		BitmapDrawable bmdpre3r0 = new BitmapDrawable(resG,bmpre3r0);
		bAccion[0].setCompoundDrawablesWithIntrinsicBounds(null,bmdpre3r0,null,null);
		
		Bitmap bmpre3r1 = BMPlayerGroup.Generate(resG, mDPpre3r1, true);
 		BitmapDrawable bmdpre3r1 = new BitmapDrawable(resG,bmpre3r1);
		bAccion[1].setCompoundDrawablesWithIntrinsicBounds(null,bmdpre3r1,null,null);
		
		Bitmap bmpre3r2 = BMPlayerGroup.Generate(resG, mDPpre3r2, true);
 		BitmapDrawable bmdpre3r2 = new BitmapDrawable(resG,bmpre3r2);
		bAccion[2].setCompoundDrawablesWithIntrinsicBounds(null,bmdpre3r2,null,null);
		
		Bitmap bmpre3r3 = BMPlayerGroup.Generate(resG, mDPpre3r3, true);
 		BitmapDrawable bmdpre3r3 = new BitmapDrawable(resG,bmpre3r3);
		bAccion[3].setCompoundDrawablesWithIntrinsicBounds(null,bmdpre3r3,null,null);
		
		Bitmap bmselect = BMPlayerGroup.GenerateGQm(resG, 1);
 		BitmapDrawable bmdselect = new BitmapDrawable(resG,bmselect);
		bAccion[4].setCompoundDrawablesWithIntrinsicBounds(null,bmdselect,null,null);
		
		Bitmap bmpre1r2 = BMPlayerGroup.Generate(resG, mDPpre1r2, true);
 		BitmapDrawable bmdpre1r2 = new BitmapDrawable(resG,bmpre1r2);
		bAccion[5].setCompoundDrawablesWithIntrinsicBounds(null,bmdpre1r2,null,null);
		
		Bitmap bmpre2h = BMPlayerGroup.Generate(resG, mDPpre2h, true);
 		BitmapDrawable bmdpre2h = new BitmapDrawable(resG,bmpre2h);
		bAccion[6].setCompoundDrawablesWithIntrinsicBounds(null,bmdpre2h,null,null);
		
		Bitmap bmpre4h = BMPlayerGroup.Generate(resG, mDPpre4h, true);
 		BitmapDrawable bmdpre4h = new BitmapDrawable(resG,bmpre4h);
		bAccion[7].setCompoundDrawablesWithIntrinsicBounds(null,bmdpre4h,null,null);
	}
	/**
	 * The placeholder bitmap is built once and shared by every empty slot.
	 */
	private void drawIconsOnFavButtons(){
		Bitmap bmfavq = BMPlayerGroup.GenerateGQm(resG, 2);
 		BitmapDrawable bmdfavq = new BitmapDrawable(resG,bmfavq);
		for (int i = 0; i < 4; i++){
		  if (mDPfav[i] != null) {
			Bitmap bmfav = BMPlayerGroup.Generate(resG, mDPfav[i], true);
	 		BitmapDrawable bmdfav = new BitmapDrawable(resG,bmfav);
			bAccion[i+8].setCompoundDrawablesWithIntrinsicBounds(null,bmdfav,null,null);
		  } else {
			  bAccion[i+8].setCompoundDrawablesWithIntrinsicBounds(null,bmdfavq,null,null);
		  }
		}
	}
	
	/**
	 * Matches the clicked view by identity against bAccion. Preset buttons return their definition
	 * string and finish; the custom button opens dialog 1; a favourite returns its definition if
	 * the slot is filled, otherwise it shows a toast and the screen stays open.
	 */
	public void bSeleccion(View v){
		Intent in = new Intent();
		if (bAccion[0] == v){ //3r0
			in.putExtra("a", mDPpre3r0.toString());
		    setResult(RESULT_OK,in);
		    finish();
		} else if (bAccion[1] == v) { //3r1
			in.putExtra("a", mDPpre3r1.toString());
		    setResult(RESULT_OK,in);
		    finish();
		} else if (bAccion[2] == v) { //3r2
			in.putExtra("a", mDPpre3r2.toString());
		    setResult(RESULT_OK,in);
		    finish();
		} else if (bAccion[3] == v) { //3r3
			in.putExtra("a", mDPpre3r3.toString());
		    setResult(RESULT_OK,in);
		    finish();
		} else if (bAccion[4] == v) { //selvivo
			// Reset so that a previous long press does not make the chain save into a favourite
			// instead of returning a result.
			selectPlayersAction = -1;
		    showDialog(DIALOG_SELECTPLAYERS1_ID);
		} else if (bAccion[5] == v) { //1r2
			in.putExtra("a", mDPpre1r2.toString());
		    setResult(RESULT_OK,in);
		    finish();
		} else if (bAccion[6] == v) { //2h
			in.putExtra("a", mDPpre2h.toString());
		    setResult(RESULT_OK,in);
		    finish();
		} else if (bAccion[7] == v) { //4h
			in.putExtra("a", mDPpre4h.toString());
		    setResult(RESULT_OK,in);
		    finish();
		} else {
            // The same slot lookup as the long press: only bAccion[8..11] can set ind, so a view
            // that matches nothing does nothing.
            int ind = -1;
        	for (int i = 0; i < 4; i++ ) {
                if (bAccion[i+8] == v) ind = i;
            }
        	if (ind >= 0){
        		if (mDPfav[ind] != null){
					in.putExtra("a", mDPfav[ind].toString());
				    setResult(RESULT_OK,in);
				    finish();
				    return;
        		} else {
                     // An empty slot is defined by long pressing the same button.
                     Toast.makeText(getApplicationContext(),R.string.toast_nodefined, Toast.LENGTH_SHORT).show();
        		}	
        	}
		}
	}

    /**
     * Lets a view in the layout open the options menu.
     */
    public void bMenu(View v) {
        openOptionsMenu();
    }
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.nuevo_juego_menu,menu);
        // Menu icons are replaced with platform drawables after inflation.
        menu.findItem(R.id.menu_settings).setIcon(this.getResources().getDrawable(
        		                                           android.R.drawable.ic_menu_preferences));
        menu.findItem(R.id.menu_help).setIcon(this.getResources().getDrawable(
        		                                           android.R.drawable.ic_menu_help));
        menu.findItem(R.id.menu_reg).setIcon(this.getResources().getDrawable(
        		                                           android.R.drawable.ic_menu_info_details));
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        switch (item.getItemId()) {
        case R.id.menu_settings:
            Intent settingsActivity = new Intent(getBaseContext(),
                    Preferences.class);
            startActivity(settingsActivity);
            break;
        case R.id.menu_reg:
        	// With global stats disabled, the registry screen is not opened and a long toast is
        	// shown instead.
        	if (enableGlobalStats) {
        		Intent regActivity = new Intent(getBaseContext(),RegistroAct.class);
        		startActivity(regActivity);
        	} else {
        		Toast.makeText(this, R.string.toast_noglobalstats, Toast.LENGTH_LONG).show();
        	}
        	break;
        case R.id.menu_help:
    		Intent infoActivity = new Intent(getBaseContext(),InfoAct.class);
    		startActivity(infoActivity);
            break;
        default:
        	// Ids not handled here go to the superclass, and its answer is returned.
        	result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Each id is created once by the activity and then reused, so views are bound into the fields
     * here; onPrepareDialog refreshes their state before every showing.
     */
    protected Dialog onCreateDialog(int id){
    	Dialog dialog;
        switch(id) {
    	   // Sets game_type from the pressed button and moves on to dialog 1; the cancel button
    	   // only closes this dialog.
    	   case DIALOG_SELECTPLAYERS0_ID:
                   //Construir y retornar un dialogo tipo AlertDialog.Builder

        	    AlertDialog.Builder builderde = new AlertDialog.Builder(this);
                builderde.setMessage("Elige tipo de juego");
                builderde.setCancelable(true);
                builderde.setPositiveButton("Individual", 
                         new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        	mDPnuevo.game_type = DefPartida.GT_SINGLE;
                        	showDialog(DIALOG_SELECTPLAYERS1_ID);
                        	dialog.cancel();
                        }
                });
                builderde.setNegativeButton(resG.getString(R.string.dlg_cancel), 
                        new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                         //No hacemos nada. 
                             dialog.cancel();
                         }
                });
                builderde.setNeutralButton("Por parejas", 
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int id) {
                        	  mDPnuevo.game_type = DefPartida.GT_PAIRS;
                        	  showDialog(DIALOG_SELECTPLAYERS1_ID);
                        	  dialog.cancel();
                          }
               });
                AlertDialog selectDialog = builderde.create();
                dialog = selectDialog;
                break;
    	   // Seat type dialog; it stays open behind the later dialogs until the chain is confirmed
    	   // or cancelled.
    	   case DIALOG_SELECTPLAYERS1_ID:
    		   dialog = new Dialog(this);
               dialog.setContentView(R.layout.select_players1);
               dialog.setCancelable(true);
               dialog.setCanceledOnTouchOutside(true);
               dialog.setTitle(resG.getString(R.string.select_players_title));

               mRG_tipo_jugador[0] = (RadioGroup) dialog.findViewById(R.id.sp1radioGroup1);
               mRG_tipo_jugador[1] = (RadioGroup) dialog.findViewById(R.id.sp1radioGroup2);
               mRG_tipo_jugador[2] = (RadioGroup) dialog.findViewById(R.id.sp1radioGroup3);
               mRG_tipo_jugador[3] = (RadioGroup) dialog.findViewById(R.id.sp1radioGroup4);
               Button selectpDialogOkButton = (Button)dialog.findViewById(R.id.select_players_ok_button);
               selectpDialogOkButton.setOnClickListener(new View.OnClickListener() {
            	   public void onClick(View v) {
            		   int id;
            		   // radio0 becomes a person, radio1 a machine, and anything else, including
            		   // no selection, means the seat does not play.
            		   for (int j = 0; j < 4; j++){
            		     id = mRG_tipo_jugador[j].getCheckedRadioButtonId();
            		     if (id == R.id.radio0) mDPnuevo.tipo_jugador[j] = DefPartida.PERSONA;
            		     else if (id == R.id.radio1) mDPnuevo.tipo_jugador[j] = DefPartida.MAQUINA;
            		     else mDPnuevo.tipo_jugador[j] = DefPartida.NOJUEGA;
            		   }
            		   // cuentaJg recomputes num_jgr from the new types. When num_jgr is above
            		   // zero, dialog 2 follows; otherwise level selection is skipped and the
            		   // confirmation dialog for the current selectPlayersAction opens.
            		   mDPnuevo.cuentaJg();
            		   if (mDPnuevo.num_jgr > 0) {
                           showDialog(DIALOG_SELECTPLAYERS2_ID);
            		   } else if (selectPlayersAction >= 0 && selectPlayersAction < 4){
            		     showDialog(DIALOG_SELECTPLAYERS3_FAV_ID);
             		   }
                       else {
                           showDialog(DIALOG_SELECTPLAYERS3_ID);
            		   }

            	   }
               });
               Button selectpDialogCancelButton = (Button)dialog.findViewById(R.id.select_players_cancel_button);
               selectpDialogCancelButton.setOnClickListener(new View.OnClickListener() {
                   public void onClick(View v) {
                       // Only this dialog closes; mDPnuevo keeps whatever was already written into
                       // it.
                       dismissDialog(DIALOG_SELECTPLAYERS1_ID);
                   }
               });
               break;
    	   // Machine level dialog, shown only when num_jgr is above zero.
    	   case DIALOG_SELECTPLAYERS2_ID:
    		   dialog = new Dialog(this);
               dialog.setContentView(R.layout.select_players2);
               dialog.setCancelable(true);
               dialog.setCanceledOnTouchOutside(true);
               dialog.setTitle(resG.getString(R.string.select_players2_title));
               
               mRG_nivel_maquina[0] = (RadioGroup) dialog.findViewById(R.id.sp2radioGroup1);
               mRG_nivel_maquina[1] = (RadioGroup) dialog.findViewById(R.id.sp2radioGroup2);
               mRG_nivel_maquina[2] = (RadioGroup) dialog.findViewById(R.id.sp2radioGroup3);
               mRG_nivel_maquina[3] = (RadioGroup) dialog.findViewById(R.id.sp2radioGroup4);
               mET_nombre[0] = (EditText)dialog.findViewById(R.id.sp2entry1);
               mET_nombre[1] = (EditText)dialog.findViewById(R.id.sp2entry2);
               mET_nombre[2] = (EditText)dialog.findViewById(R.id.sp2entry3);
               mET_nombre[3] = (EditText)dialog.findViewById(R.id.sp2entry4);
               mTV_persona[0] = (TextView) dialog.findViewById(R.id.sp2text01);
               mTV_persona[1] = (TextView) dialog.findViewById(R.id.sp2text02);
               mTV_persona[2] = (TextView) dialog.findViewById(R.id.sp2text03);
               mTV_persona[3] = (TextView) dialog.findViewById(R.id.sp2text04);
               mTV_nojuega[0] = (TextView) dialog.findViewById(R.id.sp2text11);
               mTV_nojuega[1] = (TextView) dialog.findViewById(R.id.sp2text12);
               mTV_nojuega[2] = (TextView) dialog.findViewById(R.id.sp2text13);
               mTV_nojuega[3] = (TextView) dialog.findViewById(R.id.sp2text14);

               Button selectp2DialogOkButton = (Button)dialog.findViewById(R.id.select_players2_ok_button);
               selectp2DialogOkButton.setOnClickListener(new View.OnClickListener() {
            	   public void onClick(View v) {
            		   int id; 
            		   for (int j = 0; j < 4; j++){
             		     id = mRG_nivel_maquina[j].getCheckedRadioButtonId();
            		     // Radio ids map to levels 0, 1 and 2, and any other id maps to 3, so
            		     // every seat always gets a level, whatever its type.
            		     if (id == R.id.radio0) mDPnuevo.nivel_maquina[j] = 0;
            		     else if (id == R.id.radio1) mDPnuevo.nivel_maquina[j] = 1;
                         else if (id == R.id.radio2) mDPnuevo.nivel_maquina[j] = 2;
                         else mDPnuevo.nivel_maquina[j] = 3;
            		   }
                       // Slot 0 to 3 leads to the favourite confirmation; -1 leads to the return
                       // confirmation.
                       if (selectPlayersAction >= 0 && selectPlayersAction < 4)
                         showDialog(DIALOG_SELECTPLAYERS3_FAV_ID);
                       else {
                         showDialog(DIALOG_SELECTPLAYERS3_ID);
                       }
            	   }
               });
               Button selectp2DialogCancelButton = (Button)dialog.findViewById(R.id.select_players2_cancel_button);
               selectp2DialogCancelButton.setOnClickListener(new View.OnClickListener() {
                   public void onClick(View v) {
                       dismissDialog(DIALOG_SELECTPLAYERS2_ID);
                   }
               });
               break;
    	   // Final confirmation that returns mDPnuevo to the caller.
    	   case DIALOG_SELECTPLAYERS3_ID:
 		       dialog = new Dialog(this);
   		       dialog.setContentView(R.layout.select_players3);
   		       dialog.setCancelable(true);
   		       dialog.setCanceledOnTouchOutside(true);
               dialog.setTitle(resG.getString(R.string.select_players3_title));
   		       
   		       Button selectp3DialogOkButton = (Button)dialog.findViewById(R.id.select_players3_ok_button);
   		       selectp3DialogOkButton.setOnClickListener(new View.OnClickListener() {
   		    	   public void onClick(View v) {
   		    		   Intent in = new Intent();
   		    		   in.putExtra("a", mDPnuevo.toString());
	                   // Dialog 2 is dismissed only when num_jgr is above zero because only then
	                   // was it shown; dismissDialog throws IllegalArgumentException for an id
	                   // that was never shown.
	                   dismissDialog(DIALOG_SELECTPLAYERS1_ID);
	                   if (mDPnuevo.num_jgr > 0) dismissDialog(DIALOG_SELECTPLAYERS2_ID);
	                   dismissDialog(DIALOG_SELECTPLAYERS3_ID);
	                   setResult(RESULT_OK,in);
	                   finish();
   		    	   }
   		       });
   		       Button selectp3DialogCancelButton = (Button)dialog.findViewById(R.id.select_players3_cancel_button);
   		       selectp3DialogCancelButton.setOnClickListener(new View.OnClickListener() {
   		    	   public void onClick(View v) {
   		    		   // Dialogs 1 and 2 stay open, so the user can change choices and confirm
   		    		   // again.
   		    		   dismissDialog(DIALOG_SELECTPLAYERS3_ID);
	                   //No cerramos los dialogos anteriores: se puede seguir configurando.
   		    	   }
   		       });
   		       
   		       break;
    	   // Confirmation that stores mDPnuevo into the slot in selectPlayersAction without
    	   // leaving the screen.
    	   case DIALOG_SELECTPLAYERS3_FAV_ID:
		       dialog = new Dialog(this);
		       dialog.setContentView(R.layout.select_players3_fav);
		       dialog.setCancelable(true);
		       dialog.setCanceledOnTouchOutside(true);
               dialog.setTitle(resG.getString(R.string.select_players3_fav_title));
		       
		       Button selectp3FavDialogOkButton = (Button)dialog.findViewById(R.id.select_players3_fav_ok_button);
		       selectp3FavDialogOkButton.setOnClickListener(new View.OnClickListener() {
		    	   public void onClick(View v) {
		    		   // The slot object is created on first use, then its values are taken from
		    		   // mDPnuevo through set, so later edits start from a filled slot.
		    		   if (mDPfav[selectPlayersAction] == null)  mDPfav[selectPlayersAction] = new DefPartida();
		    		   mDPfav[selectPlayersAction].set(mDPnuevo);
		    		   dismissDialog(DIALOG_SELECTPLAYERS1_ID);
	                   if (mDPnuevo.num_jgr > 0) dismissDialog(DIALOG_SELECTPLAYERS2_ID);
	                   // Redraws at once so the new favourite's icon appears; the slot reaches
	                   // preferences in onStop.
	                   drawIconsOnFavButtons();
	                   dismissDialog(DIALOG_SELECTPLAYERS3_FAV_ID);
	                   // No cerramos la activity, que sigan más opciones.
		    	   }
		       });
		       Button selectp3FavDialogCancelButton = (Button)dialog.findViewById(R.id.select_players3_fav_cancel_button);
		       selectp3FavDialogCancelButton.setOnClickListener(new View.OnClickListener() {
		    	   public void onClick(View v) {
		    		   // Only the confirmation closes; earlier dialogs stay open for further
		    		   // edits.
		    		   dismissDialog(DIALOG_SELECTPLAYERS3_FAV_ID);
	                   //No cerramos los dialogos anteriores: se puede seguir configurando.
		    	   }
		       });
		   
		   break;
		   // Unknown ids produce no dialog.
		   default: dialog = null;
 	    	break;
     }
     return dialog;
   }
   
   /**
    * Runs before every showing of a dialog and copies the current state of mDPnuevo into its
    * views.
    */
   protected void onPrepareDialog(int id, Dialog dialog) {
    	   switch(id) {
    	   case DIALOG_SELECTPLAYERS1_ID:
    		   // The caller's definition comes first; a filled favourite slot then overrides it.
    		   // Long pressing an empty slot, for example slot 1, therefore starts from mDPactual.
    		   mDPnuevo.set(mDPactual); //La definición en uso es lo primero a editar.
    		   if (selectPlayersAction >=0 && selectPlayersAction < 4 && mDPfav[selectPlayersAction] != null) {
    			   mDPnuevo.set(mDPfav[selectPlayersAction]);
    		   }
        	   // The reverse of the mapping in the OK handler: person selects radio0, machine
        	   // radio1, and any other type radio2.
        	   for (int j = 0; j < 4; j++){	
        		   if (mDPnuevo.tipo_jugador[j] == DefPartida.PERSONA) 
        			   mRG_tipo_jugador[j].check(R.id.radio0);
        		   else if (mDPnuevo.tipo_jugador[j] == DefPartida.MAQUINA)
        			   mRG_tipo_jugador[j].check(R.id.radio1);
        		   else
        			   mRG_tipo_jugador[j].check(R.id.radio2);
        	   }
    		   break;
    	   case DIALOG_SELECTPLAYERS2_ID: 
    		   for (int j = 0; j < 4; j++){
        		   // Levels 0, 1 and 2 select matching radios; any other value selects radio3.
        		   if (mDPnuevo.nivel_maquina[j] == 0) 
        			   mRG_nivel_maquina[j].check(R.id.radio0);
        		   else if (mDPnuevo.nivel_maquina[j] == 1)
        			   mRG_nivel_maquina[j].check(R.id.radio1);
        		   else if (mDPnuevo.nivel_maquina[j] == 2)
        			   mRG_nivel_maquina[j].check(R.id.radio2);
        		   else 
        			   mRG_nivel_maquina[j].check(R.id.radio3);
        	   }
    		   //Mostrar cuál de los dos textview se muestra según sea por defecto un jugador o máquina.
        	   for (int j=0; j<4; j++){
        		   // Each seat shows exactly one of three views: the level group for a machine,
        		   // the person label for a person, or the not-playing label otherwise.
        		   if (mDPnuevo.tipo_jugador[j] == DefPartida.MAQUINA) {
        			  mTV_persona[j].setVisibility(View.GONE);
        			  mTV_nojuega[j].setVisibility(View.GONE);
        			  mRG_nivel_maquina[j].setVisibility(View.VISIBLE);
        		   } else if (mDPnuevo.tipo_jugador[j] == DefPartida.PERSONA) {
         			  mTV_persona[j].setVisibility(View.VISIBLE);
         			  mTV_nojuega[j].setVisibility(View.GONE);
         			  mRG_nivel_maquina[j].setVisibility(View.GONE);
        		   } else {
        			  mTV_persona[j].setVisibility(View.GONE);
           			  mTV_nojuega[j].setVisibility(View.VISIBLE);
           			  mRG_nivel_maquina[j].setVisibility(View.GONE);
          		   }
        	   }
        	   break;
    	   case DIALOG_SELECTPLAYERS3_ID: 
    		   // Preview built from mDPnuevo as edited by the earlier dialogs.
    		   ImageView mIViewsp3 = (ImageView) dialog.findViewById(R.id.bmgroup);
    		   Bitmap bmsp3 = BMPlayerGroup.Generate(resG, mDPnuevo, false);
    		   mIViewsp3.setImageBitmap(bmsp3);
    		   break;
    	   case DIALOG_SELECTPLAYERS3_FAV_ID: 
    		   // The title gets the slot letter, for example " C" for slot 2; the range check
    		   // keeps the nameFavButton index within bounds.
    		   String snfb = getString(R.string.select_players3_fav_title);
    		   if (selectPlayersAction >= 0 && selectPlayersAction < 4) 
    			   snfb += nameFavButton[selectPlayersAction];
    		   dialog.setTitle(snfb);
       		   ImageView mIViewsp3f = (ImageView) dialog.findViewById(R.id.bmgroupfav);
    		   Bitmap bmsp3f = BMPlayerGroup.Generate(resG, mDPnuevo, false);
    		   mIViewsp3f.setImageBitmap(bmsp3f);
    		   break;
    	   }
    	
       }
}
