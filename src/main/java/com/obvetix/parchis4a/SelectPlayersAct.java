/*
 * A setup wizard for the seats of a new game: five stacked layouts act as steps, and each button
 * handler hides one step and shows the next. Step 0 picks the game type. Step 1 picks each seat's
 * player kind, on one of two layouts depending on that choice. Step 2 picks levels for robot
 * seats, and step 3 shows a preview bitmap and returns the result. The working definition mDPnuevo
 * and the robot count nrobots carry state between the steps. checkDefPartida fills the radios from
 * the incoming definition, and setSp3Info reads them back whenever step 1 or 2 is left.
 */
package com.obvetix.parchis4a;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

public class SelectPlayersAct extends Activity {
	private LinearLayout sp0L;
	private LinearLayout sp1sL;
	private LinearLayout sp1cL;
	private LinearLayout sp2sL;
	private LinearLayout sp3L;

	private RadioGroup sp0RG;
	private RadioGroup[] sp1sRG = new RadioGroup[4];
	private RadioGroup[] sp1cRG = new RadioGroup[4];
	private RadioGroup[] sp2sRG = new RadioGroup[4];
	/**
	 * Step-2 labels shown in place of a seat's level group: hp for a person seat, dp for a seat
	 * that does not play.
	 */
	private TextView[] sp2sTVhp = new TextView[4];
	private TextView[] sp2sTVdp = new TextView[4];
	/**
	 * One row per seat and one radio id per option; column order is the option order that
	 * checkDefPartida and setSp3Info both rely on (person, machine, not playing).
	 */
	private int[][] idsp1sRG = {
			{ R.id.sp1s_rg10, R.id.sp1s_rg11, R.id.sp1s_rg12 },
			{ R.id.sp1s_rg20, R.id.sp1s_rg21, R.id.sp1s_rg22 },
			{ R.id.sp1s_rg30, R.id.sp1s_rg31, R.id.sp1s_rg32 },
			{ R.id.sp1s_rg40, R.id.sp1s_rg41, R.id.sp1s_rg42 } };
	private int[][] idsp1cRG = {
			{ R.id.sp1c_rg10, R.id.sp1c_rg11 },
			{ R.id.sp1c_rg20, R.id.sp1c_rg21 },
			{ R.id.sp1c_rg30, R.id.sp1c_rg31 },
			{ R.id.sp1c_rg40, R.id.sp1c_rg41 }};
	private int[][] idsp2sRG = {
			{ R.id.sp2s_rg10, R.id.sp2s_rg11, R.id.sp2s_rg12, R.id.sp2s_rg13 },
			{ R.id.sp2s_rg20, R.id.sp2s_rg21, R.id.sp2s_rg22, R.id.sp2s_rg23 },
			{ R.id.sp2s_rg30, R.id.sp2s_rg31, R.id.sp2s_rg32, R.id.sp2s_rg33 },
			{ R.id.sp2s_rg40, R.id.sp2s_rg41, R.id.sp2s_rg42, R.id.sp2s_rg43 } };

	private ImageView sp3IV;
	private TextView sp3TV;
	private Button sp3Btnext;
	private DefPartida mDPnuevo;
	/**
	 * Set on leaving step 1; used by sp3Bprev to decide whether going back lands on step 2 or step
	 * 1.
	 */
	private int nrobots;
	private Resources resG;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Default definition, replaced below when the caller passes a serialized one under the
		// same key "a" that sp3Bnext writes back.
		mDPnuevo = new DefPartida(0, 0, 1, 1, 1, 2, 2, 2, 2);

		Intent myIntent = getIntent();

		String defString = myIntent.getStringExtra("a");
		if (defString != null) {
			mDPnuevo.set(defString);
		}

		resG = getResources();

		setContentView(R.layout.select_players_layout);

		sp0L = (LinearLayout) findViewById(R.id.sp0);
		sp1sL = (LinearLayout) findViewById(R.id.sp1s);
		sp1cL = (LinearLayout) findViewById(R.id.sp1c);
		sp2sL = (LinearLayout) findViewById(R.id.sp2s);
		sp3L = (LinearLayout) findViewById(R.id.sp3);

		sp0RG = (RadioGroup) findViewById(R.id.sp0_rg);

		sp1sRG[0] = (RadioGroup) findViewById(R.id.sp1s_rg1);
		sp1sRG[1] = (RadioGroup) findViewById(R.id.sp1s_rg2);
		sp1sRG[2] = (RadioGroup) findViewById(R.id.sp1s_rg3);
		sp1sRG[3] = (RadioGroup) findViewById(R.id.sp1s_rg4);

		sp1cRG[0] = (RadioGroup) findViewById(R.id.sp1c_rg1);
		sp1cRG[1] = (RadioGroup) findViewById(R.id.sp1c_rg2);
		sp1cRG[2] = (RadioGroup) findViewById(R.id.sp1c_rg3);
		sp1cRG[3] = (RadioGroup) findViewById(R.id.sp1c_rg4);
		
		sp2sRG[0] = (RadioGroup) findViewById(R.id.sp2s_rg1);
		sp2sRG[1] = (RadioGroup) findViewById(R.id.sp2s_rg2);
		sp2sRG[2] = (RadioGroup) findViewById(R.id.sp2s_rg3);
		sp2sRG[3] = (RadioGroup) findViewById(R.id.sp2s_rg4);
		sp2sTVhp[0] = (TextView) findViewById(R.id.sp2s_t10);
		sp2sTVhp[1] = (TextView) findViewById(R.id.sp2s_t20);
		sp2sTVhp[2] = (TextView) findViewById(R.id.sp2s_t30);
		sp2sTVhp[3] = (TextView) findViewById(R.id.sp2s_t40);
		sp2sTVdp[0] = (TextView) findViewById(R.id.sp2s_t11);
		sp2sTVdp[1] = (TextView) findViewById(R.id.sp2s_t21);
		sp2sTVdp[2] = (TextView) findViewById(R.id.sp2s_t31);
		sp2sTVdp[3] = (TextView) findViewById(R.id.sp2s_t41);

		sp3IV = (ImageView) findViewById(R.id.sp3_bm);
		sp3TV = (TextView) findViewById(R.id.sp3_title);
		sp3Btnext = (Button) findViewById(R.id.sp3_bnext);

		// Titulos del ultimo paso si se elige un boton favorito
		setSp3Titles(myIntent.getIntExtra("b", 0));

		// Must run after all radio groups are looked up, since it checks buttons in every step.
		checkDefPartida();
	}

	public void sp0Bcancel(View v) {
		finish();
	}

	public void sp0Bnext(View v) {
		sp0L.setVisibility(View.GONE);
		// sp0_rg0 is the single-player option, as checkDefPartida maps GT_SINGLE to it.
		if (sp0RG.getCheckedRadioButtonId() == R.id.sp0_rg0)
			sp1sL.setVisibility(View.VISIBLE);
		else
			sp1cL.setVisibility(View.VISIBLE);
	}
	
	public void sp1sBprev(View v) {
		sp1sL.setVisibility(View.GONE);
		sp0L.setVisibility(View.VISIBLE);
	}
	
	public void sp1sBnext(View v) {
		// Recounted from scratch on each pass so going back and changing choices cannot leave a
		// stale count. Example: person, machine, none, machine gives 2, so step 2 opens showing
		// level groups only for seats 1 and 3.
		nrobots = 0;
		for (int j = 0; j < 4; j++) {
			if (sp1sRG[j].getCheckedRadioButtonId() == idsp1sRG[j][0]) {
				sp2sTVhp[j].setVisibility(View.VISIBLE);
				sp2sTVdp[j].setVisibility(View.GONE);
				sp2sRG[j].setVisibility(View.GONE);
			} else if (sp1sRG[j].getCheckedRadioButtonId() == idsp1sRG[j][1]) {
				sp2sTVhp[j].setVisibility(View.GONE);
				sp2sTVdp[j].setVisibility(View.GONE);
				sp2sRG[j].setVisibility(View.VISIBLE);
				nrobots++;
			} else {
				sp2sTVhp[j].setVisibility(View.GONE);
				sp2sTVdp[j].setVisibility(View.VISIBLE);
				sp2sRG[j].setVisibility(View.GONE);
			}
		}
		// Called before switching layouts so the step-3 preview is current even when step 2 is
		// skipped because there are no robots.
		setSp3Info();
		sp1sL.setVisibility(View.GONE);
		if (nrobots > 0) {
			sp2sL.setVisibility(View.VISIBLE);
		} else { //  == 0
			sp3L.setVisibility(View.VISIBLE);
		}
	}
	public void sp1cBprev(View v) {
		sp1cL.setVisibility(View.GONE);
		sp0L.setVisibility(View.VISIBLE);
	}

	public void sp1cBnext(View v) {
		nrobots = 0;
		for (int j = 0; j < 4; j++) {
			// In pairs mode every seat plays, so any choice other than person is a machine and the
			// not-playing label stays hidden.
			if (sp1cRG[j].getCheckedRadioButtonId() == idsp1cRG[j][0]) {
				sp2sTVhp[j].setVisibility(View.VISIBLE);
				sp2sTVdp[j].setVisibility(View.GONE);
				sp2sRG[j].setVisibility(View.GONE);
			} else  {
				sp2sTVhp[j].setVisibility(View.GONE);
				sp2sTVdp[j].setVisibility(View.GONE);
				sp2sRG[j].setVisibility(View.VISIBLE);
				nrobots++;
			}
		}
		setSp3Info();
		sp1cL.setVisibility(View.GONE);
		if (nrobots > 0) {
			sp2sL.setVisibility(View.VISIBLE);
		} else { //  == 0
			sp3L.setVisibility(View.VISIBLE);
		}
	}
	
	public void sp2sBprev(View v) {
		sp2sL.setVisibility(View.GONE);
		if (sp0RG.getCheckedRadioButtonId() == R.id.sp0_rg0)
			sp1sL.setVisibility(View.VISIBLE);
		else
			sp1cL.setVisibility(View.VISIBLE);
	}
	
	public void sp2sBnext(View v) {
		// Called again so the levels chosen in step 2 reach mDPnuevo and the preview.
		setSp3Info();
		sp2sL.setVisibility(View.GONE);
		sp3L.setVisibility(View.VISIBLE);
	}
	
	public void sp3Bprev(View v) {
		sp3L.setVisibility(View.GONE);
		if (nrobots > 0) {
			sp2sL.setVisibility(View.VISIBLE);
		} else { //  == 0
			if (sp0RG.getCheckedRadioButtonId() == R.id.sp0_rg0)
				sp1sL.setVisibility(View.VISIBLE);
			else
				sp1cL.setVisibility(View.VISIBLE);
		}
	}
	
	public void sp3Bnext(View v) { 
		Intent intent = new Intent();
		// Returns the edited definition in the same string form that onCreate parses.
		intent.putExtra("a", mDPnuevo.toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Both step-1 layouts are filled from the same tipo_jugador, so switching type in step 0 keeps
	 * seats consistent. Any kind other than PERSONA or MAQUINA selects not playing in singles and
	 * machine in pairs. Any level outside 0 to 2 selects the fourth level button.
	 */
	private void checkDefPartida() {
        if (mDPnuevo.game_type == DefPartida.GT_SINGLE) sp0RG.check(R.id.sp0_rg0);
        else sp0RG.check(R.id.sp0_rg1);

        
		for (int j = 0; j < 4; j++) {
    		if (mDPnuevo.tipo_jugador[j] == DefPartida.PERSONA) {
    			sp1sRG[j].check(idsp1sRG[j][0]);
    		} else if (mDPnuevo.tipo_jugador[j] == DefPartida.MAQUINA) {
    			sp1sRG[j].check(idsp1sRG[j][1]);
    		} else  {
    			sp1sRG[j].check(idsp1sRG[j][2]);
    		}
		}
		
		for (int j = 0; j < 4; j++) {
			if (mDPnuevo.tipo_jugador[j] == DefPartida.PERSONA)
				sp1cRG[j].check(idsp1cRG[j][0]);
			else 
				sp1cRG[j].check(idsp1cRG[j][1]);
		}
		
		for (int j = 0; j < 4; j++) {
    		if (mDPnuevo.nivel_maquina[j] == 0) {
    			sp2sRG[j].check(idsp2sRG[j][0]);
    		} else if (mDPnuevo.nivel_maquina[j] == 1) {
    			sp2sRG[j].check(idsp2sRG[j][1]);
    		} else if (mDPnuevo.nivel_maquina[j] == 2) {
    			sp2sRG[j].check(idsp2sRG[j][2]);
    		} else  {
    			sp2sRG[j].check(idsp2sRG[j][3]);
    		}
		}
	}
	
	/**
	 * Reads only the step-1 layout that matches step 0. An unchecked group matches none of the ids
	 * and falls into the last branch. Levels are written for all four seats, including seats whose
	 * level group is hidden. cuentaJg then runs on the finished definition, and the preview bitmap
	 * is generated from it.
	 */
	private void setSp3Info() {
		if (sp0RG.getCheckedRadioButtonId() == R.id.sp0_rg0) {
			mDPnuevo.game_type = DefPartida.GT_SINGLE;
			for (int j = 0; j < 4; j++) {
				if (sp1sRG[j].getCheckedRadioButtonId() == idsp1sRG[j][0]) {
					mDPnuevo.tipo_jugador[j] = DefPartida.PERSONA;
				} else if (sp1sRG[j].getCheckedRadioButtonId() == idsp1sRG[j][1]) {
					mDPnuevo.tipo_jugador[j] = DefPartida.MAQUINA;
				} else {
					mDPnuevo.tipo_jugador[j] = DefPartida.NOJUEGA;
				}
			}
		} else {
			mDPnuevo.game_type = DefPartida.GT_PAIRS;
			for (int j = 0; j < 4; j++) {
				if (sp1cRG[j].getCheckedRadioButtonId() == idsp1cRG[j][0])
					mDPnuevo.tipo_jugador[j] = DefPartida.PERSONA;
				else
					mDPnuevo.tipo_jugador[j] = DefPartida.MAQUINA;
			}
		}
			
		for (int j = 0; j < 4; j++) {
			if (sp2sRG[j].getCheckedRadioButtonId() == idsp2sRG[j][0]) {
				mDPnuevo.nivel_maquina[j] = 0;
			} else if (sp2sRG[j].getCheckedRadioButtonId() == idsp2sRG[j][1]) {
				mDPnuevo.nivel_maquina[j] = 1;
			} else if (sp2sRG[j].getCheckedRadioButtonId() == idsp2sRG[j][2]) {
				mDPnuevo.nivel_maquina[j] = 2;
			} else {
				mDPnuevo.nivel_maquina[j] = 3;
			}
		}
		
		mDPnuevo.cuentaJg();
		Bitmap bmsp3 = BMPlayerGroup.Generate(resG, mDPnuevo, false);	
		sp3IV.setImageBitmap(bmsp3);
	}

	private void setSp3Titles(int ind) {
		// Only 1 to 6 select a favourite-button name, at index ind-1 (3 gives nameFavButton[2]);
		// the default 0 leaves the layout's titles.
		if (ind>0 && ind<7) {
			String snfb = getString(R.string.select_players3_fav_title);
			snfb += NuevoJuegoAct.nameFavButton[ind-1];
			sp3TV.setText(snfb);
		    sp3Btnext.setText(R.string.dlg_setfav);		
		}
	}
}
