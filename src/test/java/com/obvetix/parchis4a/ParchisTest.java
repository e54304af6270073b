/*
 * Exercises Parchis4A, the game screen, under Robolectric: starting the game the New Game screen
 * returns, persons and machines taking turns, the end of a game and its record, replay, play
 * again, pause, the menu, saving on back, and the board's drawing options. empieza answers the
 * screen's New Game request with a DefPartida string through vuelve, and the game is then read
 * through reflection on the activity's fields. Time moves only in corre, which runs main-looper
 * tasks one by one and draws the window after each. Loops stop at a fixed count so a stuck game
 * fails instead of hanging, and muestra checks drawing options by recording the bitmaps the board
 * draws.
 */
package com.obvetix.parchis4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The game screen's jobs and the board's options, through Parchis4A as the program joins it. */
@RunWith(RobolectricTestRunner.class)
public class ParchisTest {
  /**
   * Set by empieza or by a test's own launch, and replaced after a recreate or a new launch.
   */
  private ActivityController<Parchis4A> ctl;
  private Parchis4A act;

  static SharedPreferences prefs() {
    // The application's default preferences, the store the settings screen writes and the game
    // reads.
    return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  }

  /** Launches Parchis4A and hands back the game that the New Game screen returns. */
  private void empieza(DefPartida dp) {
    ctl = Robolectric.buildActivity(Parchis4A.class).setup();
    act = ctl.get();
    // With no saved game, launch starts NuevoJuegoAct for a result; this fails if anything else
    // was started.
    ShadowActivity.IntentForResult nuevo = shadowOf(act).getNextStartedActivityForResult();
    assertEquals(NuevoJuegoAct.class.getName(), nuevo.intent.getComponent().getClassName());
    // The returned game travels as DefPartida's string in extra "a".
    vuelve(nuevo.intent, Activity.RESULT_OK, new Intent().putExtra("a", dp.toString()));
  }

  /** The host's part when a screen opened for a result closes. */
  private void vuelve(Intent pedido, int resultado, Intent datos) {
    // The host follows the order it sees on a device: paused and stopped while the child ran, then
    // the result, then restart and resume.
    ctl.pause().stop();
    shadowOf(act).receiveResult(pedido, resultado, datos);
    ctl.restart().resume();
  }

  private Partida pt() {
    // Read fresh on every call, because recreate and a new game put a different Partida there.
    return ReflectionHelpers.getField(act, "mPt");
  }

  private HistPartida hp() {
    return ReflectionHelpers.getField(act, "mHP");
  }

  /** A dialog's button runs its listener through the main looper. */
  static void boton(int cual) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(cual).performClick();
    // The looper is idled so that anything the listener posted has run before the test checks.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void pulsa(int id) {
    act.findViewById(id).performClick();
  }

  private String tirador() {
    // The throw button's label shows the game's state, such as waiting for the dice or the end.
    return ((Button) act.findViewById(R.id.btirador)).getText().toString();
  }

  /** Runs the main looper, drawing the window after each step as the screen does, until idle or n steps. */
  private void corre(int n) {
    View decor = act.getWindow().getDecorView();
    // The bitmap takes the window's laid-out size; a zero size would make createBitmap throw.
    Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // A zero next-task time means nothing is queued, so the loop ends early once the looper is
    // idle.
    for (int i = 0; i < n && !looper.getNextScheduledTaskTime().equals(Duration.ZERO); i++) {
      looper.runOneTask();
      // Drawing after each task lets whatever advances while drawn keep moving, as it does on
      // screen.
      Jugar.refresca(decor, canvas);
    }
  }

  /** Puts seat c with three pieces in its goal and the last one square before it. */
  static void casiEnMeta(Partida pt, int c) {
    for (int nf = 0; nf < 3; nf++)
      pt.pos_ficha[c][nf].setPosicion(PosFicha.META, 0, nf);
    pt.pos_ficha[c][3].setPosicion(PosFicha.LLEGADA, 6, 0);
    pt.nfcasa[c] = 0;
    pt.nfmeta[c] = 3;
    pt.jgha_salido[c] = true;
    // The board's cells are emptied and rebuilt from the positions, since otherwise it keeps the
    // old occupancy. The same pair follows every position change in these tests.
    pt.mTbl.vaciaCasillas();
    pt.mTbl.setPosPartida(pt);
  }

  /** A game of two machines a step from its end. */
  private void casiTermina() {
    // Seats 0 and 2 play as machines.
    empieza(new DefPartida(0, 1, 2, 1, 2, 0, 0, 0, 0));
    casiEnMeta(pt(), 0);
    casiEnMeta(pt(), 2);
  }

  /** Two persons, and yes to the manual dice of the new game. */
  private void dosPersonasConDadoManual() {
    // With YThrowDice on, the new game asks about manual dice, and the positive button accepts.
    prefs().edit().putBoolean("YThrowDice", true).commit();
    empieza(new DefPartida(0, 0, 2, 0, 2, 2, 2, 2, 2));
    boton(DialogInterface.BUTTON_POSITIVE);
  }

  /** Two machines a step from the end, played to the end of the game. */
  private void terminaPartida() {
    casiTermina();
    // Up to 200 rounds of 1000 tasks, then 5000 more so the end's own tasks run out.
    for (int i = 0; i < 200 && pt().accion != Partida.ACC_ENDGAME; i++)
      corre(1000);
    corre(5000);
    assertEquals(Partida.ACC_ENDGAME, pt().accion);
  }

  /** A setting changed as the settings screen stores it, and the game screen brought back. */
  private void ajusta(String clave, Object valor) {
    ctl.pause().stop();
    // Written with commit, so the value is stored before resume reads it.
    if (valor instanceof String)
      prefs().edit().putString(clave, (String) valor).commit();
    else
      prefs().edit().putBoolean(clave, (Boolean) valor).commit();
    ctl.restart().resume();
  }

  /** Whether the board, drawn now, shows the image of a drawable. */
  private boolean muestra(int res) {
    final List<Bitmap> bms = new ArrayList<>();
    View v = act.findViewById(R.id.parchis);
    // The canvas overrides the three drawBitmap forms to record each bitmap instead of drawing it.
    v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
        bms.add(b);
      }

      @Override
      public void drawBitmap(Bitmap b, Rect src, RectF dst, Paint p) {
        bms.add(b);
      }

      @Override
      public void drawBitmap(Bitmap b, float x, float y, Paint p) {
        bms.add(b);
      }
    });
    // True when the drawable's bitmap is among those drawn in this pass. Each call draws afresh,
    // so a changed setting shows at once.
    return bms.contains(((BitmapDrawable) act.getResources().getDrawable(res)).getBitmap());
  }

  private void toca(ParchisView pv, float x, float y) {
    // Only a down event is sent, with no matching up.
    pv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
  }

  @Test
  public void launchOpensNewGameAndStartsTheChosenGame() {
    ctl = Robolectric.buildActivity(Parchis4A.class).setup();
    act = ctl.get();
    Intent nuevo = shadowOf(act).getNextStartedActivityForResult().intent;
    NuevoJuegoAct nj = Robolectric.buildActivity(NuevoJuegoAct.class, nuevo).setup().get();
    // With the 2h preset, seats 0 and 2 are type 0 and seat 1 is type 2, and the first turn waits
    // for the dice.
    nj.findViewById(R.id.njuego_2h_button).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(nj).getResultCode());
    vuelve(nuevo, Activity.RESULT_OK, shadowOf(nj).getResultIntent());
    assertEquals(0, pt().tipo_jugador[0]);
    assertEquals(2, pt().tipo_jugador[1]);
    assertEquals(0, pt().tipo_jugador[2]);
    assertEquals(Partida.ACC_WAITDICE, pt().accion);
    assertEquals(act.getString(R.string.acc_tira2), tirador());
  }

  @Test
  public void personThrowsMovesCyclesAndPasses() {
    dosPersonasConDadoManual();
    // Seats 0 and 2 play, so the turn moves from t to 2 - t.
    int t = pt().turno;
    // A manual 5 leaves the game waiting for the move, and the throw button reads acc_sales2.
    pulsa(R.id.bdado5);
    corre(100);
    assertEquals(Partida.ACC_WAITJG, pt().accion);
    assertEquals(act.getString(R.string.acc_sales2), tirador());
    // Confirming takes a piece out of home: piece 2 is on the corridor and piece 3 sits at
    // cent[t].
    pulsa(R.id.btirador);
    corre(500);
    assertEquals(PosFicha.CORREDOR, pt().pos_ficha[t][2].lugar);
    assertEquals(Jugada.cent[t], pt().pos_ficha[t][3].pos);
    // The other person has all at home: a 3 is a pass
    assertEquals(2 - t, pt().turno);
    // The other seat has everything home, so a 3 can only pass, and the turn returns to t.
    pulsa(R.id.bdado3);
    corre(100);
    assertEquals(act.getString(R.string.acc_pasas), tirador());
    pulsa(R.id.btirador);
    corre(100);
    assertEquals(t, pt().turno);
    // Two pieces out and a 3: two moves, the auxiliary button cycles them
    pulsa(R.id.bdado3);
    corre(100);
    // With two pieces out a 3 gives two moves, and the auxiliary button appears.
    assertEquals(2, pt().gjg.njugadas);
    assertEquals(View.VISIBLE, act.findViewById(R.id.bauxiliar).getVisibility());
    int elegida = pt().njgelegida;
    // The auxiliary button flips the chosen move between 0 and 1.
    pulsa(R.id.bauxiliar);
    assertEquals(1 - elegida, pt().njgelegida);
    int nf = pt().gjg.jg[pt().njgelegida].nficha;
    pulsa(R.id.btirador);
    corre(500);
    // The chosen piece advances from cent[t] by the 3 thrown, and the auxiliary button hides
    // again.
    assertEquals(Jugada.cent[t] + 3, pt().pos_ficha[t][nf].pos);
    assertEquals(View.GONE, act.findViewById(R.id.bauxiliar).getVisibility());
  }

  @Test
  public void machinesThrowAndMoveByThemselves() {
    empieza(new DefPartida(0, 1, 1, 1, 1, 0, 1, 2, 3));
    Partida pt = pt();
    int t = pt.turno;
    // Seat t's four pieces go on the corridor at cent[t], cent[t] + 2, + 4 and + 6.
    for (int nf = 0; nf < 4; nf++)
      pt.pos_ficha[t][nf].setPosicion(PosFicha.CORREDOR, Jugada.cent[t] + 2 * nf, 0);
    pt.nfcasa[t] = 0;
    pt.jgha_salido[t] = true;
    pt.mTbl.vaciaCasillas();
    pt.mTbl.setPosPartida(pt);
    assertEquals(act.getString(R.string.acc_tiro), tirador());
    // Up to 100 rounds, until the first move is recorded in the history.
    for (int i = 0; i < 100 && hp().size() == 0; i++)
      corre(10);
    HistPartida.RegHist rh = hp().getJg(0);
    assertEquals(t, rh.color);
    assertTrue(rh.nf >= 0);
    assertEquals(PosFicha.CORREDOR, pt.pos_ficha[t][rh.nf].lugar);
    // The recorded piece has left its starting square.
    assertTrue(pt.pos_ficha[t][rh.nf].pos != Jugada.cent[t] + 2 * rh.nf);
  }

  @Test
  public void endOfGameSetsPlacesMarchesAndRecordsOnce() {
    // The register is static and may already hold games, so the count is taken first.
    int antes = Parchis4A.mRegistro == null ? 0 : Parchis4A.mRegistro.getTotal();
    terminaPartida();
    // One machine finished in place 0 and the other in place 1, so the two places sum to 1.
    assertEquals(1, pt().jgha_terminado[0] + pt().jgha_terminado[2]);
    MarchaPodium marcha = ReflectionHelpers.getField(act, "mMarchaPodium");
    assertTrue(marcha.fin);
    // Exactly one game is recorded and the register file is written.
    assertEquals(antes + 1, Parchis4A.mRegistro.getTotal());
    assertTrue(new File(act.getFilesDir(), Parchis4A.SAVEREG_FILENAME).exists());
    assertEquals(act.getString(R.string.acc_fin), tirador());
    // Recreating the screen after the end and running on must not record the game a second time.
    ctl.recreate();
    act = ctl.get();
    corre(5000);
    assertEquals(antes + 1, Parchis4A.mRegistro.getTotal());
  }

  @Test
  public void replayRunsPausesAndBackJumpsToItsEnd() {
    // AutointvItem is stored as 0 before the game, which four machines then play to its end.
    prefs().edit().putInt("AutointvItem", 0).commit();
    empieza(new DefPartida(0, 1, 2, 1, 2, 3, 3, 3, 3));
    for (int i = 0; i < 1000 && pt().accion != Partida.ACC_ENDGAME; i++)
      corre(1000);
    corre(5000);
    // The final place of every piece, kept to compare after the replay.
    int[][] fin = new int[4][4];
    for (int c = 0; c < 4; c++)
      for (int nf = 0; nf < 4; nf++)
        fin[c][nf] = pt().pos_ficha[c][nf].lugar;
    // After the end the throw button starts the replay and then toggles pause and play, its label
    // naming the next action.
    pulsa(R.id.btirador);
    assertTrue(act.enMoviola());
    assertEquals(act.getString(R.string.acc_mvlpause), tirador());
    corre(50);
    pulsa(R.id.btirador);
    assertEquals(act.getString(R.string.acc_mvlplay), tirador());
    // Back leaves the replay and restores the end state, with every piece where it finished.
    act.onBackPressed();
    assertFalse(act.enMoviola());
    assertEquals(Partida.ACC_ENDGAME, pt().accion);
    for (int c = 0; c < 4; c++)
      for (int nf = 0; nf < 4; nf++)
        assertEquals(fin[c][nf], pt().pos_ficha[c][nf].lugar);
  }

  @Test
  public void playAgainOffersTheSameGameOrTheNewGameScreen() {
    terminaPartida();
    pulsa(R.id.bnewgame);
    // The play-again dialog offers two items.
    AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(2, dlg.getListView().getAdapter().getCount());
    // Item 0 restarts the same game: seat 0 has its four pieces home and seat 1 keeps its type.
    shadowOf(dlg).clickOnItem(0);
    assertEquals(Partida.ACC_WAITDICE, pt().accion);
    assertEquals(4, pt().nfcasa[0]);
    assertEquals(2, pt().tipo_jugador[1]);
    terminaPartida();
    pulsa(R.id.bnewgame);
    // Item 1 opens the New Game screen for a result instead.
    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
    assertEquals(NuevoJuegoAct.class.getName(),
        shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());
  }

  @Test
  public void playAgainDuringTheReplaysRollLetsAPersonThrow() {
    terminaPartida();
    pulsa(R.id.btirador);
    // Waits until the replay's dice is rolling.
    for (int i = 0; i < 100 && !(Boolean) ReflectionHelpers.getField(act, "dadoCurrando"); i++)
      corre(1);
    assertTrue((Boolean) ReflectionHelpers.getField(act, "dadoCurrando"));
    // Choosing a new game in the middle of the roll still lets the new game's person throw: the
    // label moves from acc_tira2 to acc_espera.
    pulsa(R.id.bnewgame);
    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
    vuelve(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().putExtra("a", new DefPartida(0, 0, 2, 0, 2, 2, 2, 2, 2).toString()));
    assertEquals(act.getString(R.string.acc_tira2), tirador());
    pulsa(R.id.btirador);
    assertEquals(act.getString(R.string.acc_espera), tirador());
  }

  @Test
  public void pauseStopsTheMachinesAndTheThrowButtonRefuses() {
    // Seat 0 begins and is not a person, so the throw button only toasts.
    empieza(new DefPartida(0, 1, 0, 2, 2, 1, 1, 1, 1));
    assertEquals(0, pt().turno);
    pulsa(R.id.btirador);
    assertEquals(act.getString(R.string.toast_waitturn), ShadowToast.getTextOfLatestToast());
    // Pause shows the overlay, and 2000 tasks leave the game unchanged; the throw button then
    // toasts that the game is paused.
    pulsa(R.id.bpausa);
    assertEquals(View.VISIBLE, act.findViewById(R.id.parchis_onpause).getVisibility());
    corre(2000);
    assertEquals(Partida.ACC_WAITDICE, pt().accion);
    assertEquals(0, pt().turno);
    pulsa(R.id.btirador);
    assertEquals(act.getString(R.string.toast_onpause), ShadowToast.getTextOfLatestToast());
    // Unpausing hides the overlay and play goes on until the turn reaches seat 1.
    pulsa(R.id.bpausa);
    assertEquals(View.INVISIBLE, act.findViewById(R.id.parchis_onpause).getVisibility());
    corre(2000);
    assertEquals(1, pt().turno);
  }

  @Test
  public void manualDiceNoTurnsTheSettingOff() {
    prefs().edit().putBoolean("YThrowDice", true).commit();
    empieza(new DefPartida(0, 0, 2, 0, 2, 2, 2, 2, 2));
    // Answering no also stores YThrowDice as off and hides the manual dice.
    boton(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(prefs().getBoolean("YThrowDice", true));
    assertFalse(pt().dado_manual);
    assertEquals(View.GONE, act.findViewById(R.id.dado_manual).getVisibility());
  }

  @Test
  public void menuOpensFromTheThrowButtonAndItsChoicesAct() {
    empieza(new DefPartida(0, 0, 1, 1, 1, 1, 1, 1, 1));
    // A long press on the throw button opens the menu screen, which from the game shows both
    // groups.
    act.findViewById(R.id.btirador).performLongClick();
    ShadowActivity.IntentForResult menu = shadowOf(act).getNextStartedActivityForResult();
    MenuAct ma = Robolectric.buildActivity(MenuAct.class, menu.intent).setup().get();
    assertEquals(View.VISIBLE, ma.findViewById(R.id.menu_grupo1).getVisibility());
    assertEquals(View.VISIBLE, ma.findViewById(R.id.menu_grupo2).getVisibility());
    // button2 comes back as a result that opens the statistics dialog, whose tv0lj1 reads "0" at
    // the start.
    ma.findViewById(R.id.button2).performClick();
    vuelve(menu.intent, shadowOf(ma).getResultCode(), shadowOf(ma).getResultIntent());
    Dialog stats = ShadowDialog.getLatestDialog();
    assertTrue(stats.isShowing());
    assertEquals("0", ((TextView) stats.findViewById(R.id.tv0lj1)).getText().toString());
    stats.dismiss();
    // The speed dialog, from choice 3, sets the speed
    act.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    menu = shadowOf(act).getNextStartedActivityForResult();
    vuelve(menu.intent, Activity.RESULT_OK, new Intent().putExtra("a", "3"));
    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
    assertEquals(10, (int) ReflectionHelpers.getField(act, "autointv"));
    // Choice 1 opens the New Game screen
    vuelve(menu.intent, Activity.RESULT_OK, new Intent().putExtra("a", "1"));
    assertEquals(NuevoJuegoAct.class.getName(),
        shadowOf(act).getNextStartedActivityForResult().intent.getComponent().getClassName());
  }

  @Test
  public void menuScreenRoutesEachButton() {
    // Without EnabledGlobalStats the register button only toasts and the menu stays open.
    Intent in = new Intent(RuntimeEnvironment.getApplication(), MenuAct.class).putExtra("a", "Parchis4A");
    MenuAct ma = Robolectric.buildActivity(MenuAct.class, in).setup().get();
    ma.findViewById(R.id.button5).performClick();
    assertEquals(ma.getString(R.string.toast_noglobalstats), ShadowToast.getTextOfLatestToast());
    assertFalse(ma.isFinishing());
    Class<?>[] abre = {Preferences.class, RegistroAct.class, HtmlAct.class};
    int[] boton = {R.id.button4, R.id.button5, R.id.button6};
    for (int i = 0; i < 3; i++) {
      // With "yes", buttons 4 to 6 start settings, register and help, and the menu finishes with
      // RESULT_CANCELED.
      ma = Robolectric.buildActivity(MenuAct.class, new Intent(in).putExtra("EnabledGlobalStats", "yes")).setup().get();
      ma.findViewById(boton[i]).performClick();
      Intent next = shadowOf(ma).getNextStartedActivity();
      assertEquals(abre[i].getName(), next.getComponent().getClassName());
      assertEquals(Activity.RESULT_CANCELED, shadowOf(ma).getResultCode());
      assertTrue(ma.isFinishing());
    }
    // Opened from the New Game screen, the menu hides its first group, and the menu key closes it
    // without starting anything.
    ma = Robolectric.buildActivity(MenuAct.class, new Intent(in).putExtra("a", "NuevoJuegoAct")).setup().get();
    assertEquals(View.GONE, ma.findViewById(R.id.menu_grupo1).getVisibility());
    ma.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    assertTrue(ma.isFinishing());
    assertNull(shadowOf(ma).getNextStartedActivity());
  }

  @Test
  public void backSavesTheGameAndTheNextLaunchResumesItOnce() {
    empieza(new DefPartida(0, 0, 2, 0, 2, 2, 2, 2, 2));
    // Seat 0's piece 0 goes to square 10 with three left home, a state that must survive.
    pt().pos_ficha[0][0].setPosicion(PosFicha.CORREDOR, 10, 0);
    pt().nfcasa[0] = 3;
    pt().mTbl.vaciaCasillas();
    pt().mTbl.setPosPartida(pt());
    // Rotation keeps the game
    ctl.recreate();
    act = ctl.get();
    assertEquals(10, pt().pos_ficha[0][0].pos);
    act.onBackPressed();
    // No to the quit question keeps the screen; yes finishes it and writes the save file.
    boton(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(act.isFinishing());
    act.onBackPressed();
    boton(DialogInterface.BUTTON_POSITIVE);
    assertTrue(act.isFinishing());
    File save = new File(act.getFilesDir(), Parchis4A.SAVE_FILENAME);
    assertTrue(save.exists());
    ctl.pause().stop().destroy();

    // The next launch loads the save instead of asking for a new game and deletes the file, so a
    // save is resumed only once.
    ctl = Robolectric.buildActivity(Parchis4A.class).setup();
    act = ctl.get();
    assertNull(shadowOf(act).getNextStartedActivityForResult());
    assertEquals(10, pt().pos_ficha[0][0].pos);
    assertFalse(save.exists());
  }

  @Test
  public void titlesShowTheDistanceImageThatOpensTheStatistics() {
    prefs().edit().putBoolean("ShowTitle", true).commit();
    empieza(new DefPartida(0, 0, 1, 1, 1, 1, 1, 1, 1));
    // With ShowTitle on, the distance image is shown, and a click on it opens the statistics
    // dialog.
    View distancia = act.findViewById(R.id.bmdistancia);
    assertEquals(View.VISIBLE, distancia.getVisibility());
    assertEquals(act.getString(R.string.acc_tira), tirador());
    distancia.performClick();
    Dialog stats = ShadowDialog.getLatestDialog();
    assertNotNull(stats.findViewById(R.id.bmgroup));
    assertTrue(stats.isShowing());
  }

  @Test
  public void boardImageSettingPicksTheBoard() {
    empieza(new DefPartida(0, 0, 1, 1, 1, 1, 1, 1, 1));
    // BoardImage defaults to "1", which draws tablero1; "3" switches to tablero3 alone.
    assertTrue(muestra(R.drawable.tablero1));
    ajusta("BoardImage", "3");
    assertTrue(muestra(R.drawable.tablero3));
    assertFalse(muestra(R.drawable.tablero1));
  }

  @Test
  public void playerFiguresShowByTheirHomesWithTheRobotsBelt() {
    empieza(new DefPartida(0, 0, 1, 2, 2, 1, 3, 1, 1));
    // Figures are drawn by their homes, the machine with its belt image android_c3, and
    // android_rojo is not drawn for this set-up; ShowPlPawns off removes them.
    assertTrue(muestra(R.drawable.persona_amarilla));
    assertTrue(muestra(R.drawable.android_azul));
    assertTrue(muestra(R.drawable.android_c3));
    assertFalse(muestra(R.drawable.android_rojo));
    ajusta("ShowPlPawns", false);
    assertFalse(muestra(R.drawable.persona_amarilla));
    assertFalse(muestra(R.drawable.android_azul));
  }

  @Test
  public void blockadesMarkBridgesWhenSet() {
    empieza(new DefPartida(0, 0, 1, 0, 1, 1, 1, 1, 1));
    Partida pt = pt();
    // Two pieces of seat 0 share square 6, and pieces of seats 2 and 1 share square 40.
    pt.pos_ficha[0][0].setPosicion(PosFicha.CORREDOR, 6, 0);
    pt.pos_ficha[0][1].setPosicion(PosFicha.CORREDOR, 6, 1);
    pt.pos_ficha[2][0].setPosicion(PosFicha.CORREDOR, 40, 0);
    pt.pos_ficha[1][0].setPosicion(PosFicha.CORREDOR, 40, 1);
    pt.mTbl.vaciaCasillas();
    pt.mTbl.setPosPartida(pt);
    // No bridge is marked until ShowBlockades is on.
    assertFalse(muestra(R.drawable.barrerav4));
    ajusta("ShowBlockades", true);
    // A bridge of one colour on yellow's arm; two colours on red's arm are none
    assertTrue(muestra(R.drawable.barrerav4));
    // Moving one piece to square 7 breaks the bridge, and neither bridge image is drawn.
    pt.pos_ficha[0][1].setPosicion(PosFicha.CORREDOR, 7, 0);
    pt.mTbl.vaciaCasillas();
    pt.mTbl.setPosPartida(pt);
    assertFalse(muestra(R.drawable.barrerav4));
    assertFalse(muestra(R.drawable.barrerah4));
  }

  @Test
  public void podiumMarchShowsTheFinishersOrTheBoardJumps() {
    casiTermina();
    ParchisView pv = (ParchisView) act.findViewById(R.id.parchis);
    // Runs task by task until the board enters its podium march.
    for (int i = 0; i < 100000 && !pv.modoMarchaPodium; i++)
      corre(1);
    assertTrue(muestra(R.drawable.podium7));
    MarchaPodium marcha = ReflectionHelpers.getField(act, "mMarchaPodium");
    // Winner images indexed by the first finisher's colour; only seats 0 and 2 play here.
    int[] ganador = {R.drawable.androidt_amarillo, 0, R.drawable.androidt_rojo};
    assertTrue(muestra(ganador[marcha.color[0]]));
    // When the march ends, the board leaves podium mode and the podium is no longer drawn.
    corre(5000);
    assertTrue(marcha.fin);
    assertFalse(pv.modoMarchaPodium);
    assertFalse(muestra(R.drawable.podium7));

    // With ShowMunecos off, the next game's end has no march, and the board view runs an animation
    // instead.
    ajusta("ShowMunecos", false);
    // The old screen is destroyed before casiTermina launches a new one, which reads the setting.
    ctl.pause().stop().destroy();
    casiTermina();
    for (int i = 0; i < 100000 && pt().accion != Partida.ACC_ENDGAME; i++)
      corre(1);
    corre(5);
    assertNull(ReflectionHelpers.getField(act, "mMarchaPodium"));
    assertNotNull(act.findViewById(R.id.parchis).getAnimation());
  }

  @Test
  public void fingerMoveMakesTheTouchedMoveAndRefusesTheRest() {
    dosPersonasConDadoManual();
    int t = pt().turno;
    ParchisView pv = (ParchisView) act.findViewById(R.id.parchis);
    pulsa(R.id.bdado5);
    corre(200);
    assertEquals(Partida.ACC_WAITJG, pt().accion);
    // Screen positions of the offered moves, read from the board view.
    int[] x = ReflectionHelpers.getField(pv, "jgPosX");
    int[] y = ReflectionHelpers.getField(pv, "jgPosY");
    // The setting is off
    toca(pv, x[0], y[0]);
    assertEquals(Partida.ACC_WAITJG, pt().accion);
    ajusta("FingerMove", true);
    corre(10);
    // A touch away from the pieces
    toca(pv, 1, 1);
    assertEquals(Partida.ACC_WAITJG, pt().accion);
    assertFalse(Carrera.dedazo_waiting);
    // A seat of the machine
    pt().tipo_jugador[pt().turno] = 1;
    toca(pv, x[0], y[0]);
    assertFalse(Carrera.dedazo_waiting);
    pt().tipo_jugador[pt().turno] = 0;
    // A person's touch starts that move's race with its dedazo flag set.
    toca(pv, x[0], y[0]);
    Carrera cr = ReflectionHelpers.getField(act, "mCarrera");
    assertTrue(cr.dedazo);
    // While its race runs, another touch does nothing
    toca(pv, x[0], y[0]);
    assertFalse(Carrera.dedazo_waiting);
    corre(500);
    assertEquals(PosFicha.CORREDOR, pt().pos_ficha[t][2].lugar);
  }

  @Test
  public void soundOrientationAndScreenSettingsApply() {
    empieza(new DefPartida(0, 0, 2, 0, 2, 2, 2, 2, 2));
    // The static SoundPool that plays the game's sounds.
    SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
    pulsa(R.id.btirador);
    // With sound off, a throw plays no dado4.
    assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.dado4));
    corre(100);
    // Each setting goes through a stop and resume, as it would from the settings screen.
    ajusta("SoundState", true);
    ajusta("Orientation", "2");
    ajusta("KeepScreenOn", true);
    // Plays on until the game waits for the dice again, at most 20 rounds.
    for (int i = 0; i < 20 && pt().accion != Partida.ACC_WAITDICE; i++) {
      pulsa(R.id.btirador);
      corre(500);
    }
    pulsa(R.id.btirador);
    // With sound on, the throw plays dado4, and the orientation and keep-screen-on settings reach
    // the activity and the board view.
    assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.dado4));
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
    assertTrue(act.findViewById(R.id.parchis).getKeepScreenOn());
  }
}
