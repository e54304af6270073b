/*
 * Runs a four-player board game as one screen, driven by the step held in mPt.accion. beginAccion
 * sets up the buttons for the current step and, on robot turns, schedules a tick on mAutoHandler;
 * that tick or a tap on the main button calls endAccion, which applies the step, advances mPt and
 * calls beginAccion again. Dice rolls, pawn blinking, race and podium animations are sequences of
 * such ticks, and the nesting counter enPausa holds them back while dialogs, other activities or
 * the user pause the game. Each played step is recorded in mHP, so a finished game can be replayed
 * through the parallel *Mvl methods. The game is kept across recreation in the instance Bundle and
 * across exit in a private save file, and finished games feed the static mRegistro, which has its
 * own file.
 */
package com.obvetix.parchis4a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class Parchis4A extends Activity {
  /**
   * Written to preferences as "UltVerExe" in onStop each time the activity stops.
   */
  public static final int EXE_VERSION = 33;

  /**
   * Request codes that onActivityResult uses to tell the new-game screen's result apart from the
   * menu's.
   */
  private static final int RQ_NEWGAME = 0;
  private static final int RQ_MENU = 1;

  /**
   * onSaveInstanceState nests the whole game Bundle under this key, and restoreState reads it back
   * from the same key.
   */
  private static final String ICICLE_KEY = "parchis4a-state-A";

  /**
   * Written by saveGame when leaving from the exit dialog, and deleted by loadSavedGame once it
   * has been read.
   */
  public static final String SAVE_FILENAME = "parchis4a_save.bin";
  /**
   * Stored as the first object of the save file; loadSavedGame deletes a file whose first object
   * differs, so changing the record layout requires changing this string.
   */
  public static final String SAVE_VERSION = "parchis4a_save_A";

  /**
   * Holds mRegistro; unlike the game save it is never deleted, and loadRegistro ignores it when
   * its version string differs.
   */
  public static final String SAVEREG_FILENAME = "parchis4a_savereg.bin";
  public static final String SAVEREG_VERSION = "parchis4a_savereg_1";

  // ID de cada Dialog
  public static final int DIALOG_EXIT_ID = 1;
  /**
   * Ids passed to showDialog, built in onCreateDialog, with the statistics one also filled in
   * onPrepareDialog.
   */
  public static final int DIALOG_GAMESPEED_ID = 2;
  public static final int DIALOG_STATS_ID = 3;
  public static final int DIALOG_MANUALDICE_ID = 4;
  public static final int DIALOG_PLAYITAGAIN_ID = 6;

  /**
   * Indexed by mPt.turno in coloreaBotones to tint the buttons, so it needs one entry for each
   * turn value 0 to 3.
   */
  public static final int[] colorj =
    { 0xffffff55, 0xff5555ff, 0xffff5555, 0xff00aa00 };
  public static final int[] colorj2 =
    { 0xffadaa39, 0xff0000ad, 0xffad0000, 0xff007500 };
  public static final int[] colorct =
    { 0xffffffff, 0xffffff00, 0xffffa500, 0xff00d900 };

  /**
   * Static, so it outlives activity recreation; onCreate builds and loads it only while it is
   * still null.
   */
  public static Registro mRegistro = null;  // Registros partidas

  // Variables de control
  private DefPartida mDPactual = null;  // Valores iniciales de la prox partida
  /**
   * Built by setNewGame, restoreState or loadSavedGame; the view, the title bitmaps and every step
   * method read this same object.
   */
  private Partida mPt;  // Partida actual
  /**
   * Appended by addJgToHP on each played step and read back by the replay methods; it is replaced
   * only by setNewGame, restoreState and loadSavedGame.
   */
  private HistPartida mHP;  // HistPartida de la partida actual

  /**
   * When false, finished games are not recorded in mRegistro and the menu is not told that global
   * statistics exist.
   */
  private boolean enableGlobalStats = true;
  /**
   * Delay unit for every tick: a robot's dice wait is autointv*100 ms, a pass autointv*200, each
   * blink autointv*18, each race step autointv*12 and each podium step autointv*12; for example 10
   * gives a 1000 ms dice wait and a 2000 ms pass.
   */
  private int autointv = 10;
  /**
   * Index into R.array.dlg_gamespeed_value from which autointv is taken; saved as "AutointvItem"
   * in onStop.
   */
  private int autointvItem = 0;
  private boolean modoInstantaneo = false;  // Modo Instantaneo siempre false
  /**
   * When true, beginAccion and endAccion hand over to beginAccionMvl and endAccionMvl, which take
   * dice and moves from mHP instead of from players.
   */
  private boolean moviola = false;
  /**
   * doBlinkPawn advances it from 1 to 8 and then back to 0, one tick per toggle of the pawn
   * marker.
   */
  private int blinkPawn = 0;  // 0=normal   !=0 blinking jugada seleccionada

  /**
   * Set when a move is chosen; doEnCarrera then creates the race animation and runs it over later
   * ticks before the move is applied.
   */
  private boolean enCarrera = false;
  private boolean enMarchaPodium = false;
  /**
   * Pause nesting count: each iniciaPausa adds one and each terminaPausa takes one off, and ticks
   * act only while it is zero.
   */
  private int enPausa = 0;
  private boolean enPausaManual = false;  // true cuando en pausa por iniciativa del usuario
  private boolean enPausaHandle = false;  // Para indicar que no ejecutó endAccion() xq estaba en pausa
  private boolean enPausaDado = false;  // Necesario parar la animación del dado
  /**
   * Makes the first onResume skip terminaPausa, since no onPause has raised the count yet.
   */
  private boolean arrancando = true;
  private boolean pendNuevoJuego = false;  // Para indicar la lanzada de New Game Activity
  /**
   * Guards the end-of-game podium and recording so they run once per game; restored finished games
   * and replays set it beforehand.
   */
  private boolean alreadyWGS = false;

  /**
   * True between the two WAITDICE ticks while the dice animation runs; bTirador ignores taps
   * meanwhile.
   */
  private boolean dadoCurrando = false;
  private AnimationDrawable dadoAnimation;

  // Parametros SP:
  private int playerOrder = 0;
  private boolean yThrowDice = false;
  private boolean fastEnd = true;
  private boolean ultraFastEnd = false;
  private boolean fastRobotEnd = false;
  private boolean autoRepetir = false;
  private boolean soundState = false;
  private boolean keepScreenOn = false;
  private boolean showTitle = true;

  private BMTitulo mBMTitulo;  // Paneles títulos

  // Resources:
  private Resources resG;

  // Widgets:
  private ParchisView mParchisView;
  private ImageView mIVTituloA;
  private ImageView mIVTituloA2;
  private ImageView mIVTituloC;
  private ImageView mIVDistancia;
  private Button mTirador;
  private Button mAuxiliar;
  private Button mBPausa;
  private TextView mTVOnPause;
  private Button mBNewGame;
  private ImageView mImgMoviola;
  private RelativeLayout mDadoManual;

  private MarchaPodium mMarchaPodium;
  private Carrera mCarrera;

  // Pulsación larga en el tirador: abre el menú
  View.OnLongClickListener bTirOnLongClick = new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        pbMenu(v);
        return true;
      }
  };

  /**
   * Created while the activity object is built, so its messages are handled on the thread that
   * builds the activity.
   */
  private AutoHandler mAutoHandler = new AutoHandler();

  // Ids de los TextView del diálogo de estadísticas
  int[][] ridEstDado = {{R.id.tv0d1, R.id.tv0d2, R.id.tv0d3, R.id.tv0d4, R.id.tv0d5, R.id.tv0d6},
                        {R.id.tv1d1, R.id.tv1d2, R.id.tv1d3, R.id.tv1d4, R.id.tv1d5, R.id.tv1d6},
                        {R.id.tv2d1, R.id.tv2d2, R.id.tv2d3, R.id.tv2d4, R.id.tv2d5, R.id.tv2d6},
                        {R.id.tv3d1, R.id.tv3d2, R.id.tv3d3, R.id.tv3d4, R.id.tv3d5, R.id.tv3d6}};
  /**
   * Per-player ids for the statistics columns, filled in the same order as ridEstDado.
   */
  int[] ridEstPasa = {R.id.tv0lj1, R.id.tv1lj1, R.id.tv2lj1, R.id.tv3lj1};
  int[] ridEstCome = {R.id.tv0lj2, R.id.tv1lj2, R.id.tv2lj2, R.id.tv3lj2};
  int[] ridEstComida = {R.id.tv0lj3, R.id.tv1lj3, R.id.tv2lj3, R.id.tv3lj3};
  int[] ridEstACasa = {R.id.tv0lj4, R.id.tv1lj4, R.id.tv2lj4, R.id.tv3lj4};
  int[] ridEstPOS = {R.id.tv0lj5, R.id.tv1lj5, R.id.tv2lj5, R.id.tv3lj5};

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Restoring state below calls restartGame or setNewGame, which use the widgets, preferences
    // and sounds, so those are all set up first.
    super.onCreate(savedInstanceState);

    resG = getResources();

    setContentView(R.layout.main);

    // Default definition for the next game, overwritten by restored state or by the result of the
    // new-game screen.
    if (mDPactual == null)
      mDPactual = new DefPartida(0, 0, 1, 1, 1, 2, 2, 2, 2);

    // Get the widgets reference from XML layout
    mParchisView = (ParchisView)findViewById(R.id.parchis);
    // The view gets a reference back to this activity.
    mParchisView.mParchis4A = this;
    mTirador = (Button)findViewById(R.id.btirador);
    mTirador.setOnLongClickListener(bTirOnLongClick);
    mAuxiliar = (Button)findViewById(R.id.bauxiliar);
    mBPausa = (Button)findViewById(R.id.bpausa);
    mBNewGame = (Button)findViewById(R.id.bnewgame);
    mTVOnPause = (TextView)findViewById(R.id.parchis_onpause);
    mImgMoviola = (ImageView)findViewById(R.id.img_moviola);
    mDadoManual = (RelativeLayout)findViewById(R.id.dado_manual);
    mIVTituloA = (ImageView)findViewById(R.id.bmtituloa);
    mIVTituloA2 = (ImageView)findViewById(R.id.bmtituloa2);
    mIVDistancia = (ImageView)findViewById(R.id.bmdistancia);
    mIVTituloC = (ImageView)findViewById(R.id.bmtituloc);

    // Bitmaps de títulos y grupos de jugadores según la pantalla
    DisplayMetrics metrics = new DisplayMetrics();
    // The title and player-group bitmaps are sized from the real display metrics.
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    mBMTitulo = new BMTitulo(resG, metrics);
    BMPlayerGroup.SetDatos(metrics);

    // Asignamos los títulos y bms a los widgets
    if (mIVTituloA != null)
      mIVTituloA.setImageBitmap(mBMTitulo.bmA);
    if (mIVTituloA2 != null)
      mIVTituloA2.setImageBitmap(mBMTitulo.bmA2);
    mIVDistancia.setImageBitmap(mBMTitulo.bmB);
    if (mIVTituloC != null)
      mIVTituloC.setImageBitmap(mBMTitulo.bmC);

    // Clase con Registro para Estadísticas
    if (mRegistro == null) {
      mRegistro = new Registro();
      loadRegistro();
    }

    // Preparamos los Sounds
    SoundManager.initSounds(this);
    SoundManager.loadSounds();
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Default values para los Settings
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    getPreferences();

    // Recuperar estado anterior
    if (!restoreState(savedInstanceState))
      if (!loadSavedGame()) {
        setNewGame();
        startNewGameActivity();
      }
  }


  /**
   * Called from onCreate and again from each onStart, so settings changed in other activities take
   * effect on return.
   */
  public void getPreferences() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

    // Datos a actualizar
    String boardImage = prefs.getString("BoardImage", "1");
    mParchisView.setBoardImage(boardImage);
    mParchisView.showMunecos = prefs.getBoolean("ShowMunecos", true);
    mParchisView.showPlPawns = prefs.getBoolean("ShowPlPawns", true);
    mParchisView.showBarreras = prefs.getBoolean("ShowBlockades", false);
    mParchisView.moverConDedo = prefs.getBoolean("FingerMove", false);
    String sPlayerOrder = prefs.getString("PlayerOrder", "0");
    // List preferences store numbers as strings, so they are parsed here.
    playerOrder = Integer.valueOf(sPlayerOrder);
    yThrowDice = prefs.getBoolean("YThrowDice", false);
    fastEnd = prefs.getBoolean("FastEnd", true);
    ultraFastEnd = prefs.getBoolean("UltraFastEnd", false);
    fastRobotEnd = prefs.getBoolean("FastRobotEnd", false);
    // The stored index must lie within R.array.dlg_gamespeed_value, since autointv is read from
    // that array at this index.
    autointvItem = prefs.getInt("AutointvItem", 1);
    autointv = resG.getIntArray(R.array.dlg_gamespeed_value)[autointvItem];
    enableGlobalStats = prefs.getBoolean("EnableGlobalStats", true);
    // autoRepetir is reset on every call, so the screen stays on only through the "KeepScreenOn"
    // preference.
    autoRepetir = false;
    keepScreenOn = prefs.getBoolean("KeepScreenOn", false);
    mParchisView.setKeepScreenOn(keepScreenOn || autoRepetir);
    soundState = prefs.getBoolean("SoundState", false);
    SoundManager.setSoundState(soundState);
    // With the game's own sounds on, the buttons' system click sound is turned off so a tap does
    // not play two sounds.
    if (soundState) {
      mTirador.setSoundEffectsEnabled(false);
      mAuxiliar.setSoundEffectsEnabled(false);
    } else {
      mTirador.setSoundEffectsEnabled(true);
      mAuxiliar.setSoundEffectsEnabled(true);
    }
    boolean showTitlePref = prefs.getBoolean("ShowTitle", false);
    // Landscape always shows the titles, whatever the "ShowTitle" preference says.
    showTitle = showTitlePref || resG.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    if (showTitle) {
      if (mIVTituloA != null)
        mIVTituloA.setVisibility(View.VISIBLE);
      if (mIVTituloA2 != null)
        mIVTituloA2.setVisibility(View.VISIBLE);
      if (mIVTituloC != null)
        mIVTituloC.setVisibility(View.VISIBLE);
      mIVDistancia.setVisibility(View.VISIBLE);
    } else {
      if (mIVTituloA != null)
        mIVTituloA.setVisibility(View.GONE);
      if (mIVTituloA2 != null)
        mIVTituloA2.setVisibility(View.GONE);
      if (mIVTituloC != null)
        mIVTituloC.setVisibility(View.GONE);
      mIVDistancia.setVisibility(View.GONE);
    }
    // "3" leaves orientation free, "2" forces landscape and any other value forces portrait.
    String sOrientation = prefs.getString("Orientation", "3");
    int orientation = Integer.valueOf(sOrientation);
    if (orientation == 3)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    else if (orientation == 2)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    else
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The result is applied to mDPactual here, but the game only starts in onResume through
    // pendNuevoJuego, since this method runs before the activity resumes; a cancelled screen
    // leaves the current game alone.
    if (requestCode == RQ_NEWGAME) {
      if (resultCode == Activity.RESULT_OK) {
        String extra = data.getStringExtra("a");
        if (extra != null) {
          mDPactual.set(extra);
          pendNuevoJuego = true;
        }
      }

    } else if (requestCode == RQ_MENU) {
      // The menu returns "1" for the new-game screen, "2" for statistics and "3" for speed; the
      // last two pause first, and their dialogs' dismiss listeners call terminaPausa to balance
      // it.
      if (resultCode == Activity.RESULT_OK) {
        String extra = data.getStringExtra("a");
        if (extra.equals("1")) {
          startNewGameActivity();
        } else {
          if (extra.equals("2")) {
            iniciaPausa();
            showDialog(DIALOG_STATS_ID);
          } else if (extra.equals("3")) {
            iniciaPausa();
            showDialog(DIALOG_GAMESPEED_ID);
          }
        }
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    getPreferences();
    if (mRegistro.cambiosPendientes)
      saveRegistro();
    if (showTitle) {
      mBMTitulo.draw(mPt);
      if (mIVTituloA != null)
        mIVTituloA.invalidate();
      if (mIVTituloA2 != null)
        mIVTituloA2.invalidate();
      mIVDistancia.invalidate();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Balances the iniciaPausa from onPause; on the first resume there was no onPause, so a pause
    // that restartGame set stays in place.
    if (!arrancando)
      terminaPausa();
    arrancando = false;
    // pendNuevoJuego is set in onActivityResult, which runs before this method.
    if (pendNuevoJuego)
      presetNewGame();
    pendNuevoJuego = false;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Counts as one pause level, so pending ticks wait until onResume.
    iniciaPausa();
  }

  @Override
  protected void onStop() {
    super.onStop();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    SharedPreferences.Editor editor = prefs.edit();
    // Keeps the speed chosen in the speed dialog for the next start.
    editor.putInt("AutointvItem", autointvItem);
    editor.putInt("UltVerExe", EXE_VERSION);
    editor.commit();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the sounds that onCreate loaded.
    SoundManager.cleanup();
  }

  /**
   * Only the first nesting level stops a running dice animation; enPausaDado marks it so the last
   * terminaPausa can start it again.
   */
  public void iniciaPausa() {
    enPausa++;
    if (enPausa == 1 && dadoCurrando) {
      dadoAnimation.stop();
      enPausaDado = true;
    }
  }

  /**
   * The zero check keeps extra calls from driving the count below zero, for example after
   * setNewGame has already reset it.
   */
  public void terminaPausa() {
    if (enPausa != 0) {
      enPausa--;
      if (enPausaDado && enPausa == 0) {
        dadoAnimation.start();
        enPausaDado = false;
      }
      // When a tick arrived during the pause, handleMessage only set enPausaHandle, so one is
      // scheduled 10 ms later to continue the game.
      if (enPausaHandle && enPausa == 0) {
        mAutoHandler.sleep(10);
        enPausaHandle = false;
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Partida fills the Bundle first, and the activity's own values go under "n0" keys, which
    // restoreState must read with the same names and types.
    Bundle estado = mPt.saveState();
    estado.putIntArray("n0defpa", mDPactual.toArray());
    estado.putBoolean("n0epm", enPausaManual);
    estado.putInt("n0vdm", vdadoManual);
    estado.putBoolean("n0mvl", moviola);
    estado.putIntArray("n0hpa", mHP.toArray());
    outState.putBundle(ICICLE_KEY, estado);
  }

  /**
   * The write order must match the read order in loadSavedGame: version, definition, manual pause
   * flag, keypad value, replay flag, history, then the Partida state; on a write error the game is
   * simply not saved.
   */
  public void saveGame() {
    try {
      // Mode 0 is private mode, replacing any earlier save.
      FileOutputStream fout = openFileOutput(SAVE_FILENAME, 0);
      ObjectOutputStream oout = new ObjectOutputStream(fout);
      oout.writeObject(SAVE_VERSION);
      oout.writeObject(mDPactual.toArray());
      oout.writeBoolean(enPausaManual);
      oout.writeInt(vdadoManual);
      oout.writeBoolean(moviola);
      oout.writeObject(mHP.toArray());
      mPt.saveState(oout);
      oout.close();
    } catch (FileNotFoundException fnfe) {
    } catch (IOException ioe) {
    }
  }

  /**
   * Returns false when there is no Bundle or it lacks ICICLE_KEY, so onCreate falls back to the
   * save file.
   */
  public boolean restoreState(Bundle savedInstanceState) {
    boolean restored = false;

    // Restaurar estado anterior
    if (savedInstanceState != null) {
      Bundle map = savedInstanceState.getBundle(ICICLE_KEY);
      if (map != null) {
        // Preparar la ejecución
        blinkPawn = 0;
        enCarrera = false;
        enMarchaPodium = false;
        mAutoHandler.removeMessages(0);
        // Recuperar los valores salvados
        mDPactual.set(map.getIntArray("n0defpa"));
        enPausaManual = map.getBoolean("n0epm");
        vdadoManual = map.getInt("n0vdm");
        moviola = map.getBoolean("n0mvl");
        mHP = new HistPartida(map.getIntArray("n0hpa"));
        mPt = new Partida();
        mPt.restoreState(map);
        restartGame();
        // restore complete
        restored = true;
      }
    }
    return restored;
  }

  /**
   * Returns true only after every field has been read; the file is deleted after a successful load
   * or a version mismatch, so it is restored only once, but it stays when an exception ends the
   * read.
   */
  public boolean loadSavedGame() {
    try {
      FileInputStream fin = openFileInput(SAVE_FILENAME);
      ObjectInputStream oin = new ObjectInputStream(fin);
      if (!((String)oin.readObject()).equals(SAVE_VERSION)) {
        oin.close();
        deleteFile(SAVE_FILENAME);
        return false;
      }
      blinkPawn = 0;
      enCarrera = false;
      enMarchaPodium = false;
      mAutoHandler.removeMessages(0);
      mDPactual.set((int[]) oin.readObject());
      enPausaManual = oin.readBoolean();
      vdadoManual = oin.readInt();
      moviola = oin.readBoolean();
      mHP = new HistPartida((int[]) oin.readObject());
      mPt = new Partida();
      mPt.restoreState(oin);
      oin.close();
      deleteFile(SAVE_FILENAME);
      // A restored replay or robot turn starts paused, so play only moves on once the user presses
      // play.
      if (moviola || mPt.tipo_jugador[mPt.turno] == DefPartida.MAQUINA)
        enPausaManual = true;
      restartGame();
      return true;
    } catch (FileNotFoundException fnfe) {
    } catch (StreamCorruptedException sce) {
    } catch (IOException ioe) {
    } catch (ClassNotFoundException cnfe) {
    }
    return false;
  }

  public void restartGame() {
    // gjg is not saved, so jg[] has to be filled before the view or the blink reads the moves of a
    // restored ACC_WAITJG.
    if (mPt.accion == Partida.ACC_WAITJG)
      mPt.gjg.genera(mPt, mPt.turno, mPt.vdado);  // Necesario para generar las jugadas
    // The move-cycling button is hidden and appears again only when beginAccion finds more than
    // one move for a person.
    mAuxiliar.setVisibility(View.GONE);
    mParchisView.setPartida(mPt);
    mParchisView.invalidate();
    coloreaBotones();
    // For a replay the main button works as play/pause; enPausa is set straight to 1 rather than
    // through iniciaPausa because no dice animation is running yet.
    if (moviola) {  // Se restaura una Moviola
      alreadyWGS = true;
      mBPausa.setVisibility(View.GONE);
      mBNewGame.setVisibility(View.VISIBLE);
      mImgMoviola.setVisibility(View.VISIBLE);
      if (enPausaManual) {
        mTirador.setText(R.string.acc_mvlplay);
        enPausa = 1;
      } else {
        mTirador.setText(R.string.acc_mvlpause);
      }
      beginAccionMvl();

    } else {  // Recuperar el estado de una partida
      // A game restored after it ended must not run the podium again or be recorded a second time.
      if (mPt.accion == Partida.ACC_ENDGAME)
        alreadyWGS = true;
      mBNewGame.setVisibility(View.GONE);
      if (enPausaManual) {
        mTVOnPause.setVisibility(View.VISIBLE);
        mBPausa.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.play3, 0);
        // The tick that beginAccion schedules is held here, and handleMessage marks it so
        // terminaPausa can resend it when the user resumes.
        enPausa = 1;
      }
      beginAccion();
    }
  }

  /**
   * cambiosPendientes is cleared only after a successful write, so onStart tries again otherwise.
   */
  public void saveRegistro() {
    try {
      FileOutputStream fout = openFileOutput(SAVEREG_FILENAME, 0);
      ObjectOutputStream oout = new ObjectOutputStream(fout);
      oout.writeObject(SAVEREG_VERSION);
      mRegistro.save(oout);
      oout.close();
      mRegistro.cambiosPendientes = false;
    } catch (FileNotFoundException fnfe) {
    } catch (IOException ioe) {
    }
  }

  /**
   * A version mismatch leaves mRegistro empty without deleting the file.
   */
  public boolean loadRegistro() {
    boolean loaded = false;
    try {
      FileInputStream fin = openFileInput(SAVEREG_FILENAME);
      ObjectInputStream oin = new ObjectInputStream(fin);
      if (((String)oin.readObject()).equals(SAVEREG_VERSION)) {
        mRegistro.load(oin);
        loaded = true;
      }
      oin.close();
    } catch (FileNotFoundException fnfe) {
    } catch (StreamCorruptedException sce) {
    } catch (IOException ioe) {
    } catch (ClassNotFoundException cnfe) {
    }
    return loaded;
  }

  /**
   * With manual dice on, the player is asked first, and both answers of that dialog end in
   * setNewGame.
   */
  public void presetNewGame() {
    if (yThrowDice)
      showDialog(DIALOG_MANUALDICE_ID);
    else
      setNewGame();
  }

  /**
   * Drops the old game and its history, so the previous game can no longer be replayed; the pause
   * count goes to zero, discarding any open pause levels.
   */
  public void setNewGame() {
    alreadyWGS = false;
    blinkPawn = 0;
    enCarrera = false;
    enMarchaPodium = false;
    dadoCurrando = false;
    mAutoHandler.removeMessages(0);
    vdadoManual = 0;
    mDadoManual.setVisibility(View.GONE);
    moviola = false;
    mPt = new Partida();
    mHP = new HistPartida();
    // Parámetros de los Settings para la nueva partida
    mDPactual.quien_sale = playerOrder;
    mDPactual.fin_rapido = fastEnd;
    mDPactual.fin_ultrarapido = ultraFastEnd;
    mDPactual.finrobot_rapido = fastRobotEnd;
    mDPactual.dado_manual = yThrowDice;
    // Generar los valores iniciales de Pt
    mPt.iniciaPartida(mDPactual);
    // Y refrescar los widgets drawables con los valores iniciales
    mAuxiliar.setVisibility(View.GONE);
    mBNewGame.setVisibility(View.GONE);
    mBPausa.setVisibility(View.GONE);
    mBPausa.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.pause3, 0);
    mTVOnPause.setVisibility(View.INVISIBLE);
    mImgMoviola.setVisibility(View.INVISIBLE);
    enPausa = 0;
    enPausaManual = false;
    enPausaDado = false;
    enPausaHandle = false;
    mParchisView.setPartida(mPt);
    mParchisView.invalidate();
    if (showTitle) {
      mBMTitulo.draw(mPt);
      mIVDistancia.invalidate();
    }
    beginAccion();
  }

  /**
   * Replays the finished game: mPt is reset with iniciaPartida(null) and mHP is rewound, and
   * alreadyWGS is set so the end of the replay records nothing.
   */
  public void setNewGameMvl() {
    alreadyWGS = true;
    blinkPawn = 0;
    enCarrera = false;
    enMarchaPodium = false;
    mAutoHandler.removeMessages(0);
    vdadoManual = 0;
    mDadoManual.setVisibility(View.GONE);
    moviola = true;
    mHP.resetMoviola();  // Comenzar desde el principio
    mPt.iniciaPartida(null);
    enPausa = 0;
    enPausaManual = false;
    enPausaDado = false;
    enPausaHandle = false;
    mParchisView.setPartida(mPt);
    mParchisView.invalidate();
    if (showTitle) {
      mBMTitulo.draw(mPt);
      mIVDistancia.invalidate();
    }
    mTirador.setText(R.string.acc_mvlpause);
    mImgMoviola.setVisibility(View.VISIBLE);
    // The replay marker is animated in, and beginAccionMvl clears it again when the replay reaches
    // the end.
    Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.zoompod);
    mImgMoviola.startAnimation(mAnimation);
    beginAccionMvl();
  }

  /**
   * Sets up the current step; robot steps schedule their own tick, while human steps wait for
   * bTirador, bAuxiliar or the dice keypad, each of which leads to endAccion.
   */
  public void beginAccion() {
    int dtime;
    Resources res = getBaseContext().getResources();
    if (moviola) {
      beginAccionMvl();
    } else {

      // The pause button is shown only on robot turns, and bPausa also checks that it is visible.
      if (mPt.tipo_jugador[mPt.turno] == DefPartida.PERSONA)
        mBPausa.setVisibility(View.GONE);
      else
        mBPausa.setVisibility(View.VISIBLE);

      if (mPt.accion == Partida.ACC_WAITDICE) {  // Lanzar el dado
        pintaVdado(0);
        coloreaBotones();
        // With manual dice the keypad is shown, and pbDadoManual schedules the tick that rolls.
        if (mPt.dado_manual) {
          mTirador.setText("dame dado\ngive me dice");
          mDadoManual.setVisibility(View.VISIBLE);
        } else {
          if (mPt.tipo_jugador[mPt.turno] == DefPartida.PERSONA) {
            mTirador.setText(res.getString(showTitle ? R.string.acc_tira : R.string.acc_tira2));
          } else {
            mTirador.setText(res.getString(R.string.acc_tiro));
            // For example, with autointv 10 a robot waits 1000 ms before rolling.
            dtime = modoInstantaneo ? 20 : autointv * 100;
            mAutoHandler.sleep(dtime);
          }
        }
        mParchisView.invalidate();

      } else if (mPt.accion == Partida.ACC_WAITPASSACK) {  // Pasar turno
        pintaVdado(mPt.vdado);
        if (mPt.tipo_jugador[mPt.turno] == DefPartida.PERSONA) {
          mTirador.setText(res.getString(R.string.acc_pasas));
        } else {
          mTirador.setText(res.getString(R.string.acc_paso));
          dtime = modoInstantaneo ? 20 : autointv * 200;
          mAutoHandler.sleep(dtime);
        }
        SoundManager.playSound(SoundManager.IDS_PASA, 1.0f);

      } else if (mPt.accion == Partida.ACC_WAITJG) {  // Mover ficha
        pintaVdado(mPt.vdado);
        if (mPt.tipo_jugador[mPt.turno] == DefPartida.PERSONA) {
          // For a person the view is told to compute pawn positions and show the marker; the label
          // comes from the first generated move.
          mParchisView.mustCalcPawnJgPos = true;
          mParchisView.showPawnCruz = true;
          if (mPt.gjg.jg[0].acasa)
            mTirador.setText(res.getString(R.string.acc_acasa));
          else if (mPt.gjg.jg[0].entra)
            if (mPt.gjg.jg[0].entra2)
              mTirador.setText(res.getString(R.string.acc_sales2));
            else
              mTirador.setText(res.getString(R.string.acc_sales));
          else
            if (mPt.gjg.njugadas > 1) {
              // With more than one possible move, the auxiliary button lets the player cycle
              // njgelegida.
              mAuxiliar.setVisibility(View.VISIBLE);
              mTirador.setText(res.getString(R.string.acc_mueve2));
            } else
              mTirador.setText(res.getString(R.string.acc_mueve));
          // A null mCarrera makes doEnCarrera build the race on the first tick after the player
          // confirms.
          enCarrera = true;
          mCarrera = null;

        } else {  // Es otro jugador: Van a hacer un blinking de su Pawn!!
          // The robot picks its move first, so the blinking and the race that follow show the move
          // it chose.
          mPt.eligeJugadaMaquina();
          if (mPt.gjg.jg[0].acasa)
            mTirador.setText(res.getString(R.string.acc_acasam));
          else if (mPt.gjg.jg[0].entra)
            if (mPt.gjg.jg[0].entra2)
              mTirador.setText(res.getString(R.string.acc_salgo2));
            else
              mTirador.setText(res.getString(R.string.acc_salgo));
          else
            mTirador.setText(res.getString(R.string.acc_muevo));
          blinkPawn = 1;
          mParchisView.showPawnCruz = true;
          mAutoHandler.sleep(autointv * 18);
          enCarrera = true;
          mCarrera = null;
        }
        mParchisView.invalidate();

      } else if (mPt.accion == Partida.ACC_ENDGAME) {  // Fin de partida
        // Every pass through here greys the main button and shows the new-game button, but the
        // podium or jump and the recording run only while alreadyWGS is still false.
        mBPausa.setVisibility(View.GONE);
        pintaVdado(-1);
        mTirador.getBackground().setColorFilter(0xff777777, PorterDuff.Mode.SRC_ATOP);
        mTirador.setText(res.getString(R.string.acc_fin));
        mBNewGame.setVisibility(View.VISIBLE);
        if (!alreadyWGS) {
          if (mParchisView.showMunecos) {
            mAutoHandler.sleep(autointv * 12);
            enMarchaPodium = true;
            mMarchaPodium = null;
          } else {
            Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.salto);
            mParchisView.startAnimation(mAnimation);
          }
          // Guardar la partida terminada en mRegistro
          if (enableGlobalStats && mRegistro.registra(mPt))
            saveRegistro();
        }
        alreadyWGS = true;
        if (autoRepetir)
          setNewGame();
      }
    }
  }

  /**
   * Performs the current step; an animation helper that returns true has scheduled another tick,
   * and the step is finished on a later call.
   */
  public void endAccion() {

    Resources res = getBaseContext().getResources();

    if (moviola) {
      endAccionMvl();

    } else if (mPt.accion == Partida.ACC_WAITDICE) {
      // A roll takes two ticks: the first starts the dice animation and its sound and schedules
      // the second, and the second stops the animation and applies the value.
      if (!modoInstantaneo) {
        if (!dadoCurrando) {
          mTirador.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mueve_dado, 0, 0, 0);
          Drawable[] bdraw = mTirador.getCompoundDrawables();
          dadoAnimation = (AnimationDrawable) bdraw[0];
          dadoAnimation.start();
          // Dependiendo de la velocidad se toca un sonido
          int duracion = mPt.dado_manual? 1: autointv;
          switch (duracion) {
          case 1:
            SoundManager.playSound(SoundManager.IDS_DICE1, 1.0f);
            break;
          case 4:
            SoundManager.playSound(SoundManager.IDS_DICE4, 1.0f);
            break;
          case 7:
            SoundManager.playSound(SoundManager.IDS_DICE7, 1.0f);
            break;
          case 10:
            SoundManager.playSound(SoundManager.IDS_DICE10, 1.0f);
            break;
          }
          mTirador.setText(res.getString(R.string.acc_espera));
          dadoCurrando = true;
          mAutoHandler.sleep(mPt.dado_manual? 100: autointv * 100);
          return;
        } else {
          dadoAnimation.stop();
          dadoCurrando = false;
        }
      }
      // vdadoManual is passed in every case; setNewGame zeroes it and only pbDadoManual sets it to
      // a face value.
      mPt.setDice(vdadoManual);
      mPt.nextStep();
      beginAccion();

    } else if (mPt.accion == Partida.ACC_WAITPASSACK) {
      // The pass is recorded before nextStep, because addJgToHP reads accion and turno, which
      // nextStep changes.
      addJgToHP();  // Guarda la jugada en el historial
      mPt.nextStep();
      beginAccion();

    } else if (mPt.accion == Partida.ACC_WAITJG) {
      // The blink runs out first and then the race; the move is applied only once both helpers
      // return false.
      if (doBlinkPawn() || doEnCarrera())
        return;
      mAuxiliar.setVisibility(View.GONE);
      addJgToHP();  // Guarda la jugada en el historial
      mPt.nextStep();
      mParchisView.invalidate();
      // The titles are redrawn after each applied move, since their bitmaps depend on the game
      // state.
      if (showTitle) {
        mBMTitulo.draw(mPt);
        mIVDistancia.invalidate();
      }
      beginAccion();

    } else if (mPt.accion == Partida.ACC_ENDGAME) {
      // At the end of the game, ticks only drive the podium march.
      if (doEnMarchaPodium())
        return;
    }
  }

  /**
   * Replay version of beginAccion: every step schedules its own tick, since the user only watches,
   * pauses or skips.
   */
  public void beginAccionMvl() {
    if (mPt.accion == Partida.ACC_WAITDICE) {
      pintaVdado(0);
      coloreaBotones();
      int dtime = modoInstantaneo ? 20 : autointv * 100;
      mAutoHandler.sleep(dtime);
      mParchisView.invalidate();

    } else if (mPt.accion == Partida.ACC_WAITPASSACK) {
      pintaVdado(mPt.vdado);
      int dtime = modoInstantaneo ? 20 : autointv * 200;
      mAutoHandler.sleep(dtime);
      SoundManager.playSound(SoundManager.IDS_PASA, 1.0f);

    } else if (mPt.accion == Partida.ACC_WAITJG) {
      pintaVdado(mPt.vdado);
      // The recorded move is found among the generated ones by piece number and by the flag stored
      // as hpc 1 or 0; for example nf 2 with hpc 1 picks the first move of piece 2 whose hptep is
      // true, and index 0 is kept when there is one move or none matches.
      HistPartida.RegHist mRH = mHP.getJgMvl();
      mPt.njgelegida = 0;
      if (mPt.gjg.njugadas > 1)
        for (int j = 0; j < mPt.gjg.njugadas; j++) {
          boolean hptep = mRH.hpc == 1;
          if (mRH.nf == mPt.gjg.jg[j].nficha && hptep == mPt.gjg.jg[j].hptep) {
            mPt.njgelegida = j;
            break;
          }
        }
      blinkPawn = 1;
      mParchisView.showPawnCruz = true;
      mAutoHandler.sleep(autointv * 18);
      enCarrera = true;
      mCarrera = null;
      mParchisView.invalidate();

    } else if (mPt.accion == Partida.ACC_ENDGAME) {
      pintaVdado(-1);
      mTirador.getBackground().setColorFilter(0xff777777, PorterDuff.Mode.SRC_ATOP);
      mTirador.setText(R.string.acc_fin);
      Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.salto);
      mImgMoviola.startAnimation(mAnimation);
      mImgMoviola.setVisibility(View.INVISIBLE);
      // Clearing moviola here lets a later tap in the finished game start another replay through
      // setNewGameMvl.
      moviola = false;
    }
  }

  /**
   * Replay version of endAccion: one history record serves both the dice step and the following
   * pass or move, so only the latter steps call avanzaMoviola.
   */
  public void endAccionMvl() {

    if (mPt.accion == Partida.ACC_WAITDICE) {
      if (!modoInstantaneo) {
        if (!dadoCurrando) {
          mTirador.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mueve_dado, 0, 0, 0);
          Drawable[] bdraw = mTirador.getCompoundDrawables();
          dadoAnimation = (AnimationDrawable) bdraw[0];
          dadoAnimation.start();
          // Dependiendo de la velocidad se toca un sonido
          int duracion = mPt.dado_manual? 1: autointv;
          switch (duracion) {
          case 1:
            SoundManager.playSound(SoundManager.IDS_DICE1, 1.0f);
            break;
          case 4:
            SoundManager.playSound(SoundManager.IDS_DICE4, 1.0f);
            break;
          case 7:
            SoundManager.playSound(SoundManager.IDS_DICE7, 1.0f);
            break;
          case 10:
            SoundManager.playSound(SoundManager.IDS_DICE10, 1.0f);
            break;
          }
          dadoCurrando = true;
          mAutoHandler.sleep(mPt.dado_manual? 100: autointv * 100);
          return;
        } else {
          dadoAnimation.stop();
          dadoCurrando = false;
        }
      }
      HistPartida.RegHist mRH = mHP.getJgMvl();
      // A recorded 7 is applied as a 6, the same face pintaVdado shows for 7.
      mPt.setDice(mRH.vdado == 7? 6: mRH.vdado);
      mPt.nextStep();
      beginAccionMvl();

    } else if (mPt.accion == Partida.ACC_WAITPASSACK) {
      mPt.nextStep();
      mHP.avanzaMoviola();
      beginAccionMvl();

    } else if (mPt.accion == Partida.ACC_WAITJG) {
      if (doBlinkPawn() || doEnCarrera())
        return;
      mPt.nextStep();
      mHP.avanzaMoviola();
      mParchisView.invalidate();
      if (showTitle) {
        mBMTitulo.draw(mPt);
        mIVDistancia.invalidate();
      }
      beginAccionMvl();

    } else if (mPt.accion == Partida.ACC_ENDGAME) {
      if (doEnMarchaPodium())
        return;
    }
  }

  /**
   * Plays the rest of the replay at once without animation or ticks; it clears only one pause
   * level and loops until mPt reaches ACC_ENDGAME.
   */
  public void gotoEndMvl() {
    if (enPausa > 0)
      terminaPausa();
    blinkPawn = 0;
    enCarrera = false;
    mParchisView.modoCarrera = false;
    enMarchaPodium = false;
    // A pending tick could otherwise call endAccionMvl once the game has already reached the end.
    mAutoHandler.removeMessages(0);
    while (true) {
      if (mPt.accion == Partida.ACC_WAITDICE) {
        HistPartida.RegHist mRH = mHP.getJgMvl();
        mPt.setDice(mRH.vdado == 7? 6: mRH.vdado);
        mPt.nextStep();

      } else if (mPt.accion == Partida.ACC_WAITPASSACK) {
        mPt.nextStep();
        mHP.avanzaMoviola();

      } else if (mPt.accion == Partida.ACC_WAITJG) {
        HistPartida.RegHist mRH = mHP.getJgMvl();
        mPt.njgelegida = 0;
        if (mPt.gjg.njugadas > 1)
          for (int j = 0; j < mPt.gjg.njugadas; j++) {
            boolean hptep = mRH.hpc == 1;
            if (mRH.nf == mPt.gjg.jg[j].nficha && hptep == mPt.gjg.jg[j].hptep) {
              mPt.njgelegida = j;
              break;
            }
          }
        mPt.nextStep();
        mHP.avanzaMoviola();

      } else if (mPt.accion == Partida.ACC_ENDGAME) {
        pintaVdado(-1);
        mTirador.getBackground().setColorFilter(0xff777777, PorterDuff.Mode.SRC_ATOP);
        mTirador.setText(R.string.acc_fin);
        Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.salto);
        mImgMoviola.startAnimation(mAnimation);
        mImgMoviola.setVisibility(View.INVISIBLE);
        moviola = false;
        mParchisView.invalidate();
        if (showTitle) {
          mBMTitulo.draw(mPt);
          mIVDistancia.invalidate();
        }
        return;
      }
    }
  }

  /**
   * Lets other classes, such as the view, check whether a replay is running.
   */
  public boolean enMoviola() {
    return moviola;
  }

  /**
   * Picks the dice face for the main button: -1 gives the replay icon, 0 and unknown values the
   * blank face, 7 the six, and 10 and 20 their own images.
   */
  private void pintaVdado(int vdado) {
    int res;
    switch(vdado) {
    case -1:
      res = R.drawable.dadomvl;
      break;
    case 0:
      res = R.drawable.dadox;
      break;
    case 1:
      res = R.drawable.dado1;
      break;
    case 2:
      res = R.drawable.dado2;
      break;
    case 3:
      res = R.drawable.dado3;
      break;
    case 4:
      res = R.drawable.dado4;
      break;
    case 5:
      res = R.drawable.dado5;
      break;
    case 6:
      res = R.drawable.dado6;
      break;
    case 10:
      res = R.drawable.dado10;
      break;
    case 7:
      res = R.drawable.dado6;
      break;
    case 20:
      res = R.drawable.dado20;
      break;
    default:
      res = R.drawable.dadox;
    }
    mTirador.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
  }

  /**
   * Tints the three buttons with the colour of the player whose turn it is.
   */
  private void coloreaBotones() {
    mTirador.getBackground().setColorFilter(colorj[mPt.turno], PorterDuff.Mode.SRC_ATOP);
    mAuxiliar.getBackground().setColorFilter(colorj[mPt.turno], PorterDuff.Mode.SRC_ATOP);
    mAuxiliar.invalidate();
    mBPausa.getBackground().setColorFilter(colorj[mPt.turno], PorterDuff.Mode.SRC_ATOP);
    mBPausa.invalidate();
  }

  /**
   * Trace from blinkPawn 1: each tick toggles the marker and adds one, and at 8 the toggle resets
   * it to 0 and still returns true; that gives eight toggles, so the marker ends as it began, and
   * the next call returns false.
   */
  public boolean doBlinkPawn() {
    if (blinkPawn == 0)
      return false;
    if (modoInstantaneo)
      blinkPawn = 0;
    else {
      mParchisView.showPawnCruz = !mParchisView.showPawnCruz;
      mParchisView.invalidate();
      if (blinkPawn > 7)
        blinkPawn = 0;
      else
        blinkPawn++;
      mAutoHandler.sleep(autointv * 18);
      return true;
    }
    return false;
  }

  /**
   * Returns true while the race needs more ticks, and false once it has finished or was never
   * started, so endAccion can apply the move.
   */
  public boolean doEnCarrera() {
    int intv = 12;  // Intervalo de avance de la carrera
    if (enCarrera) {
      if (modoInstantaneo)
        enCarrera = false;
      else {
        // The race is built once per move from the chosen move, and the view is switched to race
        // mode to draw it.
        if (mCarrera == null) {
          mCarrera = new Carrera(mPt.gjg.jg[mPt.njgelegida], mParchisView);
          if (mCarrera == null) {
            enCarrera = false;
            return false;
          }
          mParchisView.modoCarrera = true;
          mParchisView.setCarrera(mCarrera);
        }
        // Sonidos según lo que ocurre en la carrera
        if (mCarrera.entra && mCarrera.cuentaespecial1 == 5 && mCarrera.cuentaespecial2 == 0)
          SoundManager.playSound(SoundManager.IDS_ENTRA, 1.0f);
        if (mCarrera.cuentaespecial2 == 1) {
          if (mCarrera.acasa)
            SoundManager.playSound(SoundManager.IDS_ACASA, 1.0f);
          if (mCarrera.come)
            SoundManager.playSound(SoundManager.IDS_COME, 1.0f);
          if (mCarrera.tmeta)
            if (mPt.sig_pos_fin == 0)
              SoundManager.playSound(SoundManager.IDS_TMETA1, 1.0f);
            else
              SoundManager.playSound(SoundManager.IDS_TMETA2, 1.0f);
        }
        // Step sounds fade by 0.02 per step; for example step 10 plays at 0.8 volume.
        if (!mCarrera.sinpasos)
          SoundManager.playSound(SoundManager.IDS_MOVE, 1.0f - (0.02f * mCarrera.sigpaso));
        if (mCarrera.sigpaso >= mCarrera.npasos) {
          if (!mCarrera.tmeta && mCarrera.meta)
              SoundManager.playSound(SoundManager.IDS_META, 1.0f);
          // After the last step the race keeps ticking every autointv*10 ms with step sounds off
          // until its special counters reach 5 and 12.
          if ((!mCarrera.especial1 || mCarrera.cuentaespecial1 >= 5)
            && (!mCarrera.especial2 || mCarrera.cuentaespecial2 >= 12)) {
            enCarrera = false;
            mParchisView.modoCarrera = false;
            return false;
          } else {
            intv = 10;
            mCarrera.sinpasos = true;
          }
        }
        mParchisView.invalidate();
        mAutoHandler.sleep(autointv * intv);
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true on every tick while the podium is active, so endAccion stops there; the first
   * tick builds the march, and a march with no players ends without any animation.
   */
  public boolean doEnMarchaPodium() {
    if (enMarchaPodium) {
      if (mMarchaPodium == null) {
        mMarchaPodium = new MarchaPodium(mPt);
        if (mMarchaPodium == null || mMarchaPodium.njg == 0) {
          enMarchaPodium = false;
          mMarchaPodium = null;
          return true;
        } else
          SoundManager.playSound(SoundManager.IDS_PODIUM1, 1.0f);
      } else
        mMarchaPodium.avanza();
      // Once the march has ended, the view leaves podium mode, and a zoom animation and closing
      // sound finish it.
      if (mMarchaPodium.fin) {
        enMarchaPodium = false;
        mParchisView.modoMarchaPodium = false;
        mParchisView.invalidate();
        Animation mAnimation;
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.zoompod);
        mParchisView.startAnimation(mAnimation);
        SoundManager.playSound(SoundManager.IDS_PODIUM2, 1.0f);
        return true;
      } else {
        mParchisView.modoMarchaPodium = true;
        mParchisView.setMarchaPodium(mMarchaPodium);
        mParchisView.invalidate();
        mAutoHandler.sleep(autointv * 12);
        return true;
      }
    }
    return false;
  }

  /**
   * A pass is stored with piece -1 and flag 0, and a move with its player, dice, piece and hptep
   * as 1 or 0, which beginAccionMvl decodes again.
   */
  private void addJgToHP() {
    if (mPt.accion == Partida.ACC_WAITPASSACK)
      mHP.addJg(mPt.turno, mPt.vdado, -1, 0);
    else if (mPt.accion == Partida.ACC_WAITJG) {
      Jugada jg = mPt.gjg.jg[mPt.njgelegida];
      mHP.addJg(jg.cjugador, jg.vdado, jg.nficha, (!jg.hptep)? 0: 1);
    }
  }

  /** Métodos para manejar los botones de la interfaz de usuario. */
  public void bTirador(View view) {
    Resources res = getBaseContext().getResources();
    CharSequence message;
    if (moviola) {
      if (enPausa > 0) {
        terminaPausa();
        mTirador.setText(R.string.acc_mvlpause);
        enPausaManual = false;
      } else {
        iniciaPausa();
        mTirador.setText(R.string.acc_mvlplay);
        enPausaManual = true;
      }
      return;
    }
    if (enPausa > 0) {
      message = res.getString(R.string.toast_onpause);
      Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

    } else if (mPt.accion == Partida.ACC_ENDGAME) {
      if (!enMarchaPodium)
        setNewGameMvl();

    } else if (!mPt.dado_manual || mPt.accion != Partida.ACC_WAITDICE) {
      if (mPt.tipo_jugador[mPt.turno] != DefPartida.PERSONA) {
        // With at least one human player the toast asks to wait for the turn, otherwise it shows
        // toast_stopauto.
        if (mPt.num_jgh > 0)
          message = res.getString(R.string.toast_waitturn);
        else
          message = res.getString(R.string.toast_stopauto);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
      } else {
        // Taps during a roll are ignored, since the second dice tick is already scheduled.
        if (!dadoCurrando)
          endAccion();
      }
    }
  }

  public void bAuxiliar(View view) {
    if (enPausa <= 0) {
      // Cycles through the generated moves, for example 0, 1, 2, 0 with three moves; the view
      // redraws the chosen one.
      mPt.njgelegida++;
      if (mPt.njgelegida >= mPt.gjg.njugadas)
        mPt.njgelegida = 0;
      mParchisView.invalidate();
      SoundManager.playSound(SoundManager.IDS_SELECT, 1.0f);
    }
  }

  public void bPausa(View view) {
    // Works only on robot turns, when the button is shown, and not while the dice keypad is open.
    if (mBPausa.getVisibility() == View.VISIBLE && mDadoManual.getVisibility() != View.VISIBLE) {
      if (enPausa > 0) {  // Re-play
        terminaPausa();
        enPausaManual = false;
        mBPausa.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.pause3, 0);
        mTVOnPause.setVisibility(View.INVISIBLE);
      } else {  // Pausa
        iniciaPausa();
        enPausaManual = true;
        mBPausa.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.play3, 0);
        mTVOnPause.setVisibility(View.VISIBLE);
      }
    }
  }

  public void bNewGame(View view) {
    // Works only while the button is shown, at the end of a game or during a replay.
    if (mBNewGame.getVisibility() == View.VISIBLE)
      showDialog(DIALOG_PLAYITAGAIN_ID);  // Varias alternativas desde este botón
  }

  /**
   * Last face chosen on the keypad; it is saved and restored with the game.
   */
  private int vdadoManual = 0;

  /**
   * A face button sets 1 to 6, hides the keypad and schedules a 10 ms tick, which starts the short
   * manual roll; any other id sets 0 and leaves the keypad open.
   */
  public void pbDadoManual(View view) {
    switch (view.getId()) {
    case R.id.bdado1:
      vdadoManual = 1;
      break;
    case R.id.bdado2:
      vdadoManual = 2;
      break;
    case R.id.bdado3:
      vdadoManual = 3;
      break;
    case R.id.bdado4:
      vdadoManual = 4;
      break;
    case R.id.bdado5:
      vdadoManual = 5;
      break;
    case R.id.bdado6:
      vdadoManual = 6;
      break;
    default:
      vdadoManual = 0;
      return;
    }
    mDadoManual.setVisibility(View.GONE);
    mAutoHandler.sleep(10);
  }

  /**
   * Identifies this activity to the menu in extra "a"; the choice comes back through
   * onActivityResult with RQ_MENU.
   */
  public void pbMenu(View view) {
    Intent menuActivity = new Intent(getBaseContext(), MenuAct.class);
    menuActivity.putExtra("a", "Parchis4A");
    if (enableGlobalStats)
      menuActivity.putExtra("EnabledGlobalStats", "yes");
    startActivityForResult(menuActivity, RQ_MENU);
  }

  public void pbStats(View view) {
    // The statistics dialog's dismiss listener calls terminaPausa to balance this pause.
    iniciaPausa();
    showDialog(DIALOG_STATS_ID);
  }

  public void startNewGameActivity() {
    Intent nuevoJuegoActivity = new Intent(getBaseContext(), NuevoJuegoAct.class);
    // Sends the current definition as a string, and the edited one returns through
    // onActivityResult.
    nuevoJuegoActivity.putExtra("a", mDPactual.toString());
    nuevoJuegoActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivityForResult(nuevoJuegoActivity, RQ_NEWGAME);
  }

  /** Diálogos */
  @Override
  protected Dialog onCreateDialog(int id) {
    // Builds each dialog once, on its first showDialog; the statistics values are refreshed in
    // onPrepareDialog before each showing.
    Dialog dialog;
    AlertDialog.Builder builder;
    switch(id) {

    // Cannot be cancelled, so the user must pick one: yes saves an unfinished game and exits,
    // cancel undoes the pause from onBackPressed, and no exits without saving.
    case DIALOG_EXIT_ID:
      builder = new AlertDialog.Builder(this);
      builder.setMessage(resG.getString(R.string.dlg_exit_title));
      builder.setCancelable(false);
      builder.setPositiveButton(resG.getString(R.string.dlg_yes), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          if (!mPt.haTerminado())
            saveGame();
          finish();
        }
      });
      builder.setNegativeButton(resG.getString(R.string.dlg_cancel), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          terminaPausa();
          dialog.cancel();
        }
      });
      builder.setNeutralButton(resG.getString(R.string.dlg_no), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          finish();
        }
      });
      dialog = builder.create();
      break;

    case DIALOG_GAMESPEED_ID:
      builder = new AlertDialog.Builder(this);
      builder.setTitle(resG.getString(R.string.dlg_gamespeed_title));
      // A choice changes the speed right away and is saved in onStop; both paths call cancel,
      // which dismisses, so terminaPausa runs once for each showing.
      builder.setSingleChoiceItems(R.array.dlg_gamespeed_item, autointvItem, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
          autointvItem = item;
          autointv = resG.getIntArray(R.array.dlg_gamespeed_value)[item];
          String prefix = resG.getString(R.string.toast_gamespeed);
          String itemName = resG.getStringArray(R.array.dlg_gamespeed_item)[item];
          Toast.makeText(getApplicationContext(), prefix+" "+itemName, Toast.LENGTH_SHORT).show();
          dialog.cancel();
        }
      });
      builder.setPositiveButton(resG.getString(R.string.dlg_cancel), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
      dialog = builder.create();
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
          terminaPausa();
        }
      });
      break;

    case DIALOG_STATS_ID:
      LayoutInflater inflaterst = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      View layoutst = inflaterst.inflate(R.layout.stats_layout, (ViewGroup) findViewById(R.id.stats_layout_root));
      builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.stats_title);
      builder.setView(layoutst);
      builder.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
      dialog = builder.create();
      // onPrepareDialog looks up the layout's views, so they must exist before it runs: a host
      // may prepare a managed dialog before showing (creating) it.
      dialog.create();
      dialog.setCancelable(true);
      dialog.setCanceledOnTouchOutside (true);
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
          terminaPausa();
        }
      });
      break;

    case DIALOG_MANUALDICE_ID:
      builder = new AlertDialog.Builder(this);
      builder.setMessage(resG.getString(R.string.dlg_manualdice_title));
      builder.setCancelable(false);
      builder.setPositiveButton(resG.getString(R.string.dlg_yes_md), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          setNewGame();
          dialog.cancel();
        }
      });
      // Turns manual dice off and saves that setting, so the question does not come back for later
      // games.
      builder.setNegativeButton(resG.getString(R.string.dlg_no_md), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          // Para que no pase más veces: se desactiva el Setting
          yThrowDice = false;
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("YThrowDice", yThrowDice);
          editor.commit();
          setNewGame();
          dialog.cancel();
        }
      });
      dialog = builder.create();
      break;

    case DIALOG_PLAYITAGAIN_ID:
      builder = new AlertDialog.Builder(this);
      builder.setTitle(resG.getString(R.string.dlg_playitagain_title));
      builder.setItems(R.array.dlg_playitagain_item, new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int which) {
         // Item 0 plays again with the same settings and item 1 opens the new-game screen.
         if (which == 0)
           presetNewGame();
         if (which == 1)
            startNewGameActivity();
        }
      });
      builder.setCancelable(true);
      dialog = builder.create();
      break;

    default:
      dialog = null;
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    TextView mTViewDado;
    TextView mTViewPasa;
    TextView mTViewCome;
    TextView mTViewComida;
    TextView mTViewACasa;
    TextView mTViewPOS;

    switch(id) {

    case DIALOG_STATS_ID:
      ImageView mIViewst = (ImageView)dialog.findViewById(R.id.bmgroup);
      Bitmap bmst = BMPlayerGroup.GeneratePP(resG, mPt, false);
      mIViewst.setImageBitmap(bmst);
      for (int c = 0; c <= 3; c++) {
        boolean mostrar = (mPt.tipo_jugador[c] != DefPartida.NOJUEGA);
        for (int ind = 0; ind < 6; ind++) {
          mTViewDado = (TextView) dialog.findViewById(ridEstDado[c][ind]);
          // Each face is shown as a rounded percentage of that player's rolls; for example 7 of 40
          // gives 17.5 + 0.5, truncated to 18%.
          mTViewDado.setText(mostrar? String.valueOf((int)((mPt.estDado[c][ind] * 100.0) / mPt.estTotDado[c]+0.5))+"%": "-");
        }
        mTViewPasa = (TextView) dialog.findViewById(ridEstPasa[c]);
        mTViewPasa.setText(mostrar? String.valueOf(mPt.estPasa[c]): "-");
        mTViewCome = (TextView) dialog.findViewById(ridEstCome[c]);
        mTViewCome.setText(mostrar? String.valueOf(mPt.estCome[c]): "-");
        mTViewComida = (TextView) dialog.findViewById(ridEstComida[c]);
        mTViewComida.setText(mostrar? String.valueOf(mPt.estComida[c]): "-");
        mTViewACasa = (TextView) dialog.findViewById(ridEstACasa[c]);
        mTViewACasa.setText(mostrar? String.valueOf(mPt.estACasa[c]): "-");
        mTViewPOS = (TextView) dialog.findViewById(ridEstPOS[c]);
        // Players still in the game show their progress as (320 - distancia) * 100 / 320, so
        // distancia 80 gives 75%; finished players show their place, so jgha_terminado 0 shows 1º.
        mTViewPOS.setText(!mostrar? "-":
          (mPt.jgha_terminado[c] < 0?
          (320 - mPt.distancia[c]) * 100 / 320+"%":
          (mPt.jgha_terminado[c] + 1)+"\u00ba"));
        }
      break;

    }
  }

  // Tecla física de Atrás
  @Override
  public void onBackPressed() {
    // In a replay, Back skips to the end; during a game it pauses and asks, and otherwise it
    // closes the activity.
    if (moviola)
      gotoEndMvl();
    else if (mPt.haComenzado() && !mPt.haTerminado()) {
      iniciaPausa();
      showDialog(DIALOG_EXIT_ID);
    } else
      finish();
  }

  /** Tecla física de Menú */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      // Ignorar estas teclas
      case KeyEvent.KEYCODE_MENU:
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_MENU:
        pbMenu(null);
        return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  // Para Thread Automatizador
  class AutoHandler extends Handler {
    /**
     * A tick that arrives while paused is only noted in enPausaHandle, so terminaPausa can send it
     * again.
     */
    @Override
    public void handleMessage(Message msg) {
      if (enPausa > 0)
        enPausaHandle = true;
      else
        endAccion();
    }

    /**
     * Any pending tick is removed first, so at most one is pending at a time.
     */
    public void sleep(long delayMillis) {
      removeMessages(0);
      sendMessageDelayed(obtainMessage(0), delayMillis);
    }
  }
}
