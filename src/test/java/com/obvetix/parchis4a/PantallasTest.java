/*
 * Exercises the screens around the game through the real activities under Robolectric: the New
 * Game screen's presets, favourites and menu, the player-selection wizard, the settings, the
 * register list, the help and info pages, and the older dialog-based New Game screen. Robolectric
 * never launches a screen opened for a result. Each test therefore takes the started intent with
 * abierta, opens the child itself, reads its result with resultado and hands it back to the host
 * with vuelve. View ids are resolved by name through R.id, which lets tests build names such as
 * "njuego_fav" + n. The wizard's position is checked by which of its five step panels is visible.
 */
package com.obvetix.parchis4a;

import static com.obvetix.parchis4a.JugadaTest.partida;
import static com.obvetix.parchis4a.ParchisTest.boton;
import static com.obvetix.parchis4a.ParchisTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The screens around the game (jobs 13 to 19), through the real activities. */
@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

  /**
   * Runs the activity through create, start and resume, and returns the controller so the test can
   * later pause, stop, restart or recreate it.
   */
  static <T extends Activity> ActivityController<T> abre(Class<T> c, Intent in) {
    return Robolectric.buildActivity(c, in).setup();
  }

  /**
   * For screens whose lifecycle the test does not drive afterwards; the empty intent carries no
   * extra "a".
   */
  static <T extends Activity> T abre(Class<T> c) {
    return abre(c, new Intent()).get();
  }

  /**
   * Robolectric records the start without launching anything. Each call takes the next recorded
   * start, so two calls in a row see two successive starts, and a call with none pending gives
   * null.
   */
  static ShadowActivity.IntentForResult abierta(Activity a) {
    return shadowOf(a).getNextStartedActivityForResult();
  }

  static String resultado(Activity a) {
    // Any code other than RESULT_OK fails here, before the game string is read from extra "a".
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    return shadowOf(a).getResultIntent().getStringExtra("a");
  }

  /** The host's part when the screen opened for a result closes. */
  static void vuelve(ActivityController<?> ctl, Intent pedido, Activity hija) {
    // The host follows the order it sees on a device: paused and stopped while the child ran, then
    // the result, then restart and resume, where screens reread their state.
    ctl.pause().stop();
    shadowOf(ctl.get()).receiveResult(pedido, shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
    ctl.restart().resume();
  }

  static int id(String nombre) {
    // An unknown name throws from the reflection lookup, so a renamed view fails loudly instead of
    // clicking nothing.
    return ReflectionHelpers.getStaticField(R.id.class, nombre);
  }

  static void pulsa(Activity a, String... ids) {
    // Clicks run in the order given, each one's handlers finishing before the next; a missing id
    // gives a null view and throws.
    for (String id : ids) a.findViewById(id(id)).performClick();
  }

  static void marca(Activity a, String grupo, String boton) {
    ((RadioGroup) a.findViewById(id(grupo))).check(id(boton));
  }

  /** Presses the buttons, then checks the wizard's step on screen. */
  static void va(Activity a, String paso, String... ids) {
    // The names of every visible step are joined, so exactly one must be visible: "sp3" alone
    // passes, while two visible panels would read, for example, "sp1ssp3" and fail.
    pulsa(a, ids);
    String s = "";
    for (String p : new String[] {"sp0", "sp1s", "sp1c", "sp2s", "sp3"})
      if (a.findViewById(id(p)).getVisibility() == View.VISIBLE) s += p;
    assertEquals(paso, s);
  }

  /** The wizard as the New Game screen's individual selection opens it, from game dp. */
  static SelectPlayersAct asistente(String dp) {
    // The select button's intent carries the game in extra "a"; the wizard is then opened with
    // that same intent.
    NuevoJuegoAct nj = abre(NuevoJuegoAct.class, new Intent().putExtra("a", dp)).get();
    pulsa(nj, "njuego_select_button");
    return abre(SelectPlayersAct.class, abierta(nj).intent).get();
  }

  static String texto(Object o, int id) {
    // Accepts an Activity, searched from its decor view, or a detached View such as a list row
    // built by an adapter.
    View v = o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  /** The New Game screens' preset buttons and the games that they return. */
  static final String[] PRESETS = {"3r0", "3r1", "3r2", "3r3", "p2r0", "p2r1", "p2r2", "p2r3", "1r2", "2h", "4h", "2ph"};
  /**
   * Paired by index with PRESETS, twelve each: PRESETS[9] is "2h" and must return JUEGOS[9], "vA
   * 002220222".
   */
  static final String[] JUEGOS = {"vA 010100010", "vA 011111101", "vA 002121212", "vA 013031313", "vA 100100010",
      "vA 111011101", "vA 102120212", "vA 113031303", "vA 022022212", "vA 002220222", "vA 002020202", "vA 102020202"};

  @Test
  public void newGamePresetsSelectionAndMenu() {
    NuevoJuegoAct nj = abre(NuevoJuegoAct.class);
    // Each click replaces the screen's result, so every preset is read right after its own click.
    for (int i = 0; i < 12; i++) {
      pulsa(nj, "njuego_" + PRESETS[i] + "_button");
      assertEquals(PRESETS[i], JUEGOS[i], resultado(nj));
    }
    assertTrue(nj.isFinishing());

    // A controller is kept this time so vuelve can deliver the wizard's result to this screen.
    ActivityController<NuevoJuegoAct> ctl = abre(NuevoJuegoAct.class, new Intent());
    pulsa(nj = ctl.get(), "njuego_selectp_button");
    ShadowActivity.IntentForResult sel = abierta(nj);
    SelectPlayersAct sp = abre(SelectPlayersAct.class, sel.intent).get();
    va(sp, "sp1c", "sp0_bnext");
    pulsa(sp, "sp1c_bnext", "sp2s_bnext", "sp3_bnext");
    assertEquals('1', resultado(sp).charAt(3));
    vuelve(ctl, sel.intent, sp);
    // The host passes the wizard's game on unchanged as its own result and finishes.
    assertEquals(resultado(sp), resultado(nj));
    assertTrue(nj.isFinishing());

    nj = abre(NuevoJuegoAct.class);
    pulsa(nj, "njuego_select_button");
    // The select button passes a game whose fourth character is '0', where the selectp path above
    // returned '1'.
    assertEquals('0', abierta(nj).intent.getStringExtra("a").charAt(3));
    ((ViewGroup) nj.findViewById(R.id.njuego_root)).getChildAt(2).performClick();
    nj.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    for (int i = 0; i < 2; i++) {
      Intent menu = abierta(nj).intent;
      // The flag reads "yes" because EnableGlobalStats defaults to true.
      assertEquals("yes", menu.getStringExtra("EnabledGlobalStats"));
      MenuAct ma = abre(MenuAct.class, menu).get();
      // Opened from New Game, the menu hides its first group and shows only the second.
      assertEquals(View.GONE, ma.findViewById(R.id.menu_grupo1).getVisibility());
      assertEquals(View.VISIBLE, ma.findViewById(R.id.menu_grupo2).getVisibility());
    }
  }

  @Test
  public void favouriteIsSetByTheWizardAndReturned() {
    ActivityController<NuevoJuegoAct> ctl = abre(NuevoJuegoAct.class, new Intent());
    NuevoJuegoAct nj = ctl.get();
    Button fa = nj.findViewById(R.id.njuego_fav1_button), fc = nj.findViewById(R.id.njuego_fav3_button);
    // An empty slot only toasts; the screen stays open.
    fc.performClick();
    assertEquals(nj.getString(R.string.toast_nodefined), ShadowToast.getTextOfLatestToast());
    assertFalse(nj.isFinishing());
    // Index 1 of getCompoundDrawables is the top drawable, and both empty slots share the same
    // one.
    assertSame(fa.getCompoundDrawables()[1], fc.getCompoundDrawables()[1]);
    fc.performLongClick();
    ShadowActivity.IntentForResult sel = abierta(nj);
    // The request code is the slot number, 3 for the third slot.
    assertEquals(3, sel.requestCode);
    SelectPlayersAct sp = abre(SelectPlayersAct.class, sel.intent).get();
    // In favourite mode the last step names the slot by letter, C for slot 3, and its button reads
    // set-favourite.
    assertEquals(sp.getString(R.string.select_players3_fav_title) + " C", texto(sp, R.id.sp3_title));
    assertEquals(sp.getString(R.string.dlg_setfav), texto(sp, R.id.sp3_bnext));
    marca(sp, "sp0_rg", "sp0_rg1");
    pulsa(sp, "sp0_bnext");
    // With seats 2 to 4 each on their first choice, the next press skips sp2s and lands on sp3.
    for (int j = 2; j <= 4; j++) marca(sp, "sp1c_rg" + j, "sp1c_rg" + j + "0");
    va(sp, "sp3", "sp1c_bnext");
    pulsa(sp, "sp3_bnext");
    assertEquals("vA 102020202", resultado(sp));
    vuelve(ctl, sel.intent, sp);
    // Once the result is stored, slot 3 draws a different top image from empty slot 1, and the
    // screen stays open.
    assertNotSame(fa.getCompoundDrawables()[1], fc.getCompoundDrawables()[1]);
    assertFalse(nj.isFinishing());
    fc.performClick();
    // A plain click on the slot now returns the stored game.
    assertEquals("vA 102020202", resultado(nj));
  }

  @Test
  public void wizardWalksItsStepsAndReturnsTheGame() {
    SelectPlayersAct sp = asistente("vA 000112213");
    // Opened by the select button, the last step's button reads start, not set-favourite.
    assertEquals(sp.getString(R.string.dlg_start), texto(sp, R.id.sp3_bnext));
    va(sp, "sp1s", "sp0_bnext");
    // The incoming game preselects the third option in seat 3's group.
    assertEquals(R.id.sp1s_rg32, ((RadioGroup) sp.findViewById(R.id.sp1s_rg3)).getCheckedRadioButtonId());
    marca(sp, "sp1s_rg4", "sp1s_rg40");
    va(sp, "sp2s", "sp1s_bnext");
    // With these choices sp2s shows only the views in vis and hides those in nov.
    int[] vis = {R.id.sp2s_t10, R.id.sp2s_rg2, R.id.sp2s_t31, R.id.sp2s_t40};
    int[] nov = {R.id.sp2s_rg1, R.id.sp2s_t21, R.id.sp2s_rg3, R.id.sp2s_rg4};
    for (int i = 0; i < 4; i++) {
      assertEquals(View.VISIBLE, sp.findViewById(vis[i]).getVisibility());
      assertEquals(View.GONE, sp.findViewById(nov[i]).getVisibility());
    }
    marca(sp, "sp2s_rg2", "sp2s_rg20");
    va(sp, "sp3", "sp2s_bnext");
    assertEquals(sp.getString(R.string.select_players3_title), texto(sp, R.id.sp3_title));
    pulsa(sp, "sp3_bnext");
    // The two choices change the game: "vA 000112213" comes back as "vA 000102203".
    assertEquals("vA 000102203", resultado(sp));
    assertTrue(sp.isFinishing());

    sp = asistente("vA 000112213");
    // Cancel on the first step finishes with RESULT_CANCELED and no game.
    pulsa(sp, "sp0_bcancel");
    assertTrue(sp.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(sp).getResultCode());
  }

  @Test
  public void settingsHoldTheCodesDefaultsAndApplyOnReturn() {
    // Every stored key with its default. The map must equal the whole preference store, so a key
    // added to the settings needs an entry here.
    Map<String, Object> def = new HashMap<>();
    for (String k : new String[] {"ShowMunecos", "ShowPlPawns", "FastEnd", "EnableGlobalStats"}) def.put(k, true);
    for (String k : new String[] {"ShowBlockades", "ShowTitle", "YThrowDice", "UltraFastEnd", "FastRobotEnd",
        "SoundState", "KeepScreenOn", "FingerMove"}) def.put(k, false);
    def.put("BoardImage", "1");
    def.put("PlayerOrder", "0");
    def.put("Orientation", "3");
    Preferences pa = abre(Preferences.class);
    for (Map.Entry<String, Object> e : def.entrySet()) {
      Preference p = pa.findPreference(e.getKey());
      // Boolean defaults belong to check boxes, string ones to list preferences.
      Object v = e.getValue() instanceof Boolean ? ((CheckBoxPreference) p).isChecked() : ((ListPreference) p).getValue();
      assertEquals(e.getKey(), e.getValue(), v);
    }
    // With readAgain true every default is written, and getAll must then equal def exactly, with
    // no extra key.
    PreferenceManager.setDefaultValues(RuntimeEnvironment.getApplication(), R.xml.preferences, true);
    assertEquals(def, prefs().getAll());

    ActivityController<?>[] ctls = {abre(Parchis4A.class, new Intent()), abre(NuevoJuegoAct.class, new Intent()),
        abre(HtmlAct.class, new Intent().putExtra("a", "indice.html")), abre(RegistroAct.class, new Intent())};
    // All four screens are stopped while the settings change, as they would be behind the settings
    // screen.
    for (ActivityController<?> c : ctls) c.pause().stop();
    ((ListPreference) pa.findPreference("Orientation")).setValue("2");
    ((CheckBoxPreference) pa.findPreference("EnableGlobalStats")).setChecked(false);
    ((CheckBoxPreference) pa.findPreference("FastEnd")).setChecked(false);
    // Each screen rereads the settings on resume: Orientation "2" becomes landscape on all four.
    for (ActivityController<?> c : ctls) {
      c.restart().resume();
      assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());
    }
    // FastEnd off reaches Parchis4A's fastEnd field.
    assertFalse((Boolean) ReflectionHelpers.getField(ctls[0].get(), "fastEnd"));
    NuevoJuegoAct nj = (NuevoJuegoAct) ctls[1].get();
    nj.bMenu(null);
    // With global stats off, the menu intent carries no EnabledGlobalStats extra at all.
    assertNull(abierta(nj).intent.getStringExtra("EnabledGlobalStats"));
  }

  /** A register with three set-ups: single (2 games), pairs, single with a seat out. */
  static Registro registro() {
    // Game a is registered twice with different finishing orders and both land in one row. Four
    // games therefore give three rows, the first reading "2 games".
    Registro r = new Registro();
    Partida a = partida(0, 0, 1, 1, 1), b = partida(1, 0, 1, 0, 1), c = partida(0, 0, 2, 1, 1);
    a.jgha_terminado = new int[] {0, 1, 2, 3};
    r.registra(a);
    a.jgha_terminado = new int[] {1, 0, 2, 3};
    r.registra(a);
    b.jgha_terminado = new int[] {0, 2, 1, 3};
    r.registra(b);
    // Seat 1 holds -1, the seat out of play.
    c.jgha_terminado = new int[] {2, -1, 0, 1};
    r.registra(c);
    return r;
  }

  static void idle() {
    // Runs the tasks posted to the main looper, such as list layout and dialog listeners.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A long press on row i opens the context menu; choice k is taken (up, down, delete). */
  static void menu(ListView lv, int i, int k) {
    // The list must be laid out before getChildAt returns rows, and the chosen item's effects are
    // posted, hence idle on both sides.
    idle();
    assertTrue(lv.showContextMenuForChild(lv.getChildAt(i)));
    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(k);
    idle();
  }

  @Test
  public void registerExpandsMovesDeletesAndIsSaved() {
    // Both screens read the static Parchis4A.mRegistro, so it is set before either opens.
    Registro r = Parchis4A.mRegistro = registro();
    ActivityController<Parchis4A> pc = abre(Parchis4A.class, new Intent());
    // Parchis4A stays stopped behind the register and is resumed at the end to check the save.
    pc.pause().stop();
    ActivityController<RegistroAct> rc = abre(RegistroAct.class, new Intent());
    RegistroAct ra = rc.get();
    ListView lv = ra.getListView();
    // The header counts games, four, not rows, three.
    assertEquals(ra.getString(R.string.reg_activity) + ", 4 games", texto(ra, R.id.regact_header_text));
    assertEquals("2 games", texto(lv.getAdapter().getView(0, null, lv), R.id.regp_np_text));
    idle();
    lv.performItemClick(lv.getChildAt(0), 0, 0);
    View f = lv.getAdapter().getView(0, null, lv);
    assertEquals(View.VISIBLE, f.findViewById(R.id.regp_exp_ll).getVisibility());
    // Row 0 holds two games, and its first count reads 1 of 2, shown as "1 (50%)".
    assertEquals("1 (50%)", texto(f, R.id.regp_l11));
    pulsa(ra, "bopenall");
    f = lv.getAdapter().getView(1, null, lv);
    assertEquals(View.GONE, f.findViewById(R.id.regp_exp_ll).getVisibility());
    // The pairs row writes to its _par text: 1 of its single game, 100%.
    assertEquals("1 (100%)", texto(f, R.id.regp_l11_par));
    f = lv.getAdapter().getView(2, null, lv);
    // The row with a seat out hides its second line and leaves regp_l34 empty.
    assertEquals(View.GONE, f.findViewById(R.id.regp_r2).getVisibility());
    assertEquals("", texto(f, R.id.regp_l34));
    pulsa(ra, "bcloseall");
    // Close-all clears the expandir flag on every row.
    for (int i = 0; i < 3; i++) assertFalse(r.getRp(i).expandir);

    RegPartida par = r.getRp(1);
    // Choice 0 moves row 1 up to 0 and marks the register as changed.
    menu(lv, 1, 0);
    assertSame(par, r.getRp(0));
    assertTrue(r.cambiosPendientes);
    menu(lv, 0, 1);
    // Down brings the pairs row back to index 1; delete then asks, and the negative button keeps
    // all three rows.
    menu(lv, 0, 2);
    boton(DialogInterface.BUTTON_NEGATIVE);
    assertEquals(3, r.size());
    assertSame(par, r.getRp(1));
    // The row chosen is still the one deleted when the screen turns under the question.
    RegPartida primera = r.getRp(0);
    menu(lv, 1, 2);
    ShadowDialog.getLatestDialog().dismiss();
    ra = rc.recreate().get();
    // The platform shows a managed dialog again on the new screen; Robolectric does not.
    ra.showDialog(RegistroAct.DIALOG_REG_DELETE_ID);
    boton(DialogInterface.BUTTON_POSITIVE);
    assertSame(primera, r.getRp(0));
    assertEquals(2, r.size());
    // Removing the pairs row and its one game leaves 4 - 1 = 3 games.
    assertEquals(ra.getString(R.string.reg_activity) + ", 3 games", texto(ra, R.id.regact_header_text));
    // Resuming Parchis4A saves the pending register changes, clears the flag and writes the
    // register file.
    pc.restart().resume();
    assertFalse(r.cambiosPendientes);
    assertTrue(new File(pc.get().getFilesDir(), Parchis4A.SAVEREG_FILENAME).exists());
  }

  @Test
  public void helpOpensTheIndexWalksBackAndInfoOpensEachPage() throws Exception {
    // Opened from New Game, button6 starts HtmlAct on the help index.
    MenuAct ma = abre(MenuAct.class, new Intent().putExtra("a", "NuevoJuegoAct")).get();
    pulsa(ma, "button6");
    HtmlAct h = abre(HtmlAct.class, shadowOf(ma).getNextStartedActivity()).get();
    WebView wv = h.findViewById(R.id.html_layout_root);
    String dir = h.getString(R.string.html_help_prefix);
    assertEquals("file:///android_asset/" + dir + "indice.html", shadowOf(wv).getLastLoadedUrl());
    // The "\\A" delimiter makes next() read the whole asset in one piece.
    String indice = new Scanner(h.getAssets().open(dir + "indice.html")).useDelimiter("\\A").next();
    shadowOf(wv).setCanGoBack(true);
    // Back steps back in the page history while it can, and only finishes once there is none.
    h.onBackPressed();
    assertEquals(1, shadowOf(wv).getGoBackInvocations());
    assertFalse(h.isFinishing());
    shadowOf(wv).setCanGoBack(false);
    h.onBackPressed();
    assertTrue(h.isFinishing());

    InfoAct ia = abre(InfoAct.class);
    // The info buttons are the children of the content view's first child: five pages, then one
    // that closes the screen.
    ViewGroup botones = (ViewGroup) ((ViewGroup) ia.findViewById(android.R.id.content)).getChildAt(0);
    String[] paginas = {"reglas.html", "parejas.html", "parchis4a.html", "news.html", "about.html"};
    for (int i = 0; i < 5; i++) {
      botones.getChildAt(i).performClick();
      wv = abre(HtmlAct.class, shadowOf(ia).getNextStartedActivity()).get().findViewById(R.id.html_layout_root);
      assertEquals("file:///android_asset/" + dir + paginas[i], shadowOf(wv).getLastLoadedUrl());
      // Each page must also be linked from the index and stay under 5000 bytes.
      assertTrue(paginas[i], indice.contains("href=\"" + paginas[i] + "\""));
      assertTrue(h.getAssets().open(dir + paginas[i]).available() < 5000);
    }
    botones.getChildAt(5).performClick();
    assertTrue(ia.isFinishing());
  }

  static String fav(int i) {
    // Gives each slot a distinct game. For i = 0, 0 % 4 = 0 and 0 / 2 = 0 give "vA 000102020"; for
    // i = 5, 1 and 2 give "vA 001122020".
    return "vA 00" + i % 4 + "1" + i / 2 + "2020";
  }

  @Test
  public void favouriteSlotsKeepTheirOwnKeys() {
    // A stored new-game value that must survive the favourites being written.
    prefs().edit().putString("MDPnuevo", "vA 111111111").commit();
    ActivityController<NuevoJuegoAct> ctl = abre(NuevoJuegoAct.class, new Intent());
    for (int i = 0; i < 6; i++) {
      ctl.get().findViewById(id("njuego_fav" + (i + 1) + "_button")).performLongClick();
      Intent pedido = abierta(ctl.get()).intent;
      // Extra "b" carries the slot number, 1 to 6.
      assertEquals(i + 1, pedido.getIntExtra("b", 0));
      // The result goes straight to the resumed screen, without the stop and restart that vuelve
      // does.
      shadowOf(ctl.get()).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("a", fav(i)));
    }
    ctl.pause().stop();
    // Slot 1's key is "MDPfavorito" with no number and slots 2 to 6 append theirs, while
    // "MDPnuevo" is left alone.
    assertEquals("vA 111111111", prefs().getString("MDPnuevo", null));
    for (int i = 0; i < 6; i++) assertEquals(fav(i), prefs().getString("MDPfavorito" + (i > 0 ? i + 1 : ""), null));
    // A fresh screen reads the six stored games back on plain clicks.
    NuevoJuegoAct nj = abre(NuevoJuegoAct.class);
    for (int i = 0; i < 6; i++) {
      pulsa(nj, "njuego_fav" + (i + 1) + "_button");
      assertEquals(fav(i), resultado(nj));
    }
  }

  @Test
  public void wizardRoutesBackAndForthByGameTypeAndMachines() {
    SelectPlayersAct sp = asistente("vA 000202020");
    // With this game's default choices, sp1s leads straight to sp3, and back from sp3 returns to
    // sp1s.
    va(sp, "sp3", "sp0_bnext", "sp1s_bnext");
    va(sp, "sp1s", "sp3_bprev");
    // Changing seat 1's choice makes the route pass through sp2s; each back press retraces one
    // step.
    marca(sp, "sp1s_rg1", "sp1s_rg11");
    va(sp, "sp2s", "sp1s_bnext", "sp2s_bnext", "sp3_bprev");
    va(sp, "sp1s", "sp2s_bprev");
    va(sp, "sp0", "sp1s_bprev");
    marca(sp, "sp0_rg", "sp0_rg1");
    // On the sp1c path the default choices also pass through sp2s, and back returns to sp1c.
    va(sp, "sp1c", "sp0_bnext", "sp1c_bnext", "sp2s_bprev");
    for (int j = 2; j <= 4; j++) marca(sp, "sp1c_rg" + j, "sp1c_rg" + j + "0");
    // With seats 2 to 4 on their first choice, sp1c skips to sp3, and back from sp3 still returns
    // to sp1c.
    va(sp, "sp1c", "sp1c_bnext", "sp3_bprev");
    va(sp, "sp0", "sp1c_bprev");
  }

  @Test
  public void registerUpDownStopAtTheEndsAndDeleteTakesItsGames() {
    Registro r = registro();
    RegPartida[] rp = {r.getRp(0), r.getRp(1), r.getRp(2)};
    // Up at the first row and down at the last change nothing.
    r.up(0);
    r.down(2);
    for (int i = 0; i < 3; i++) assertSame(rp[i], r.getRp(i));
    // Swaps rows 0 and 1, so the two-game row sits at index 1 and delete(1) removes it, leaving 4
    // - 2 = 2 games.
    r.down(0);
    r.delete(1);
    assertEquals(2, r.getTotal());
    assertSame(rp[1], r.getRp(0));
  }

  /** NuevoJuego, started as Parchis4A starts NuevoJuegoAct: the current game in extra "a". */
  static ActivityController<NuevoJuego> antiguo() {
    // Parchis4A starts the New Game screen at launch; that intent, extras included, is pointed at
    // NuevoJuego instead.
    Intent in = abierta(abre(Parchis4A.class)).intent;
    return abre(NuevoJuego.class, in.setClass(RuntimeEnvironment.getApplication(), NuevoJuego.class));
  }

  /** In the dialog on top, seat j of group g takes button k (none when g is null), then b is pressed. */
  static Dialog dialogo(String g, int j, String k, String b) {
    // The dialog must be showing; the radio group's id name is g followed by the seat number.
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    if (g != null) ((RadioGroup) d.findViewById(id(g + j))).check(id(k));
    d.findViewById(id(b)).performClick();
    return d;
  }

  /** The options menu that the window shows, or null. */
  static Menu menuAbierto(Activity a) {
    // Reads the window's options-panel state by reflection and gives its menu only when the panel
    // is open.
    Object st = ReflectionHelpers.callInstanceMethod(a.getWindow(), "getPanelState",
        ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, true));
    return (Boolean) ReflectionHelpers.getField(st, "isOpen") ? (Menu) ReflectionHelpers.getField(st, "menu") : null;
  }

  @Test
  public void olderNewGameScreenReturnsPresetsDialogsFavouritesAndMenu() {
    NuevoJuego nj = antiguo().get();
    // The older screen returns the same games as NuevoJuegoAct for the presets it has.
    for (int i : new int[] {0, 1, 2, 3, 8, 9, 10}) {
      pulsa(nj, "njuego_" + PRESETS[i] + "_button");
      assertEquals(PRESETS[i], JUEGOS[i], resultado(nj));
    }

    nj = antiguo().get();
    // Selection runs through three dialogs in turn: players, levels, then the view.
    pulsa(nj, "njuego_select_button");
    Dialog jugadores = dialogo("sp1radioGroup", 2, "radio0", "select_players_ok_button");
    Dialog niveles = dialogo("sp2radioGroup", 3, "radio3", "select_players2_ok_button");
    // With these choices the levels dialog shows sp2text02 and hides the group for seat 2.
    assertEquals(View.VISIBLE, niveles.findViewById(R.id.sp2text02).getVisibility());
    assertEquals(View.GONE, niveles.findViewById(R.id.sp2radioGroup2).getVisibility());
    // Cancel on the last dialog returns to levels, whose cancel returns to players, and the screen
    // stays open.
    Dialog vista = dialogo(null, 0, null, "select_players3_cancel_button");
    assertNotNull(((ImageView) vista.findViewById(R.id.bmgroup)).getDrawable());
    niveles.findViewById(R.id.select_players2_cancel_button).performClick();
    assertFalse(niveles.isShowing());
    assertTrue(jugadores.isShowing());
    assertFalse(nj.isFinishing());
    // Pressing ok on each dialog in turn goes through to the end and returns the game.
    jugadores.findViewById(R.id.select_players_ok_button).performClick();
    dialogo(null, 0, null, "select_players2_ok_button");
    dialogo(null, 0, null, "select_players3_ok_button");
    assertEquals("vA 002021312", resultado(nj));
    assertTrue(nj.isFinishing());

    ActivityController<NuevoJuego> ctl = antiguo();
    Button fb = (nj = ctl.get()).findViewById(R.id.njuego_fav2_button);
    pulsa(nj, "njuego_fav4_button");
    assertEquals(nj.getString(R.string.toast_nodefined), ShadowToast.getTextOfLatestToast());
    Drawable vacio = fb.getCompoundDrawables()[1];
    fb.performLongClick();
    // A long press opens the players dialog for slot 2, and each of its four groups is set to
    // radio0.
    for (int j = 1; j <= 4; j++) ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(id("sp1radioGroup" + j))).check(R.id.radio0);
    dialogo(null, 0, null, "select_players_ok_button");
    // The favourite's last dialog names slot 2 by its letter, B.
    assertEquals(nj.getString(R.string.select_players3_fav_title) + " B", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    dialogo(null, 0, null, "select_players3_fav_ok_button");
    assertNotSame(vacio, fb.getCompoundDrawables()[1]);
    assertFalse(nj.isFinishing());
    // After this screen stops, a new one returns the stored favourite on a plain click.
    ctl.pause().stop();
    pulsa(nj = antiguo().get(), "njuego_fav2_button");
    assertEquals("vA 002020202", resultado(nj));

    nj = antiguo().get();
    ((ViewGroup) nj.findViewById(R.id.njuego_root)).getChildAt(2).performClick();
    Menu m = menuAbierto(nj);
    int[] items = {R.id.menu_settings, R.id.menu_reg, R.id.menu_help};
    Class<?>[] abre = {Preferences.class, RegistroAct.class, InfoAct.class};
    for (int i = 0; i < 3; i++) {
      assertTrue(m.performIdentifierAction(items[i], 0));
      assertEquals(abre[i].getName(), shadowOf(nj).getNextStartedActivity().getComponent().getClassName());
    }
    // With global stats off, the menu key, sent as down and up through the window, still opens the
    // menu, but the register item only toasts.
    prefs().edit().putBoolean("EnableGlobalStats", false).commit();
    nj = antiguo().get();
    for (int a : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
      nj.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(a, KeyEvent.KEYCODE_MENU));
    menuAbierto(nj).performIdentifierAction(R.id.menu_reg, 0);
    assertEquals(nj.getString(R.string.toast_noglobalstats), ShadowToast.getTextOfLatestToast());
  }
}
