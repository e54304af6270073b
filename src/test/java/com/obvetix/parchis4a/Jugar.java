/*
 * Runs one whole game on Robolectric as an end-to-end run, printing the throw button's text each
 * time it changes, saving the last frame and printing the final places. The main and New Game
 * activities are driven through their controllers, and the result passes between them through the
 * shadow activity. The loop draws the window, then runs one scheduled task or, when none is left,
 * presses the throw button or stops on the end text.
 */
package com.obvetix.parchis4a;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays one game of Parchis4A under Robolectric, which stands in for the device. It does
 * the host's part only: launches Parchis4A as the launcher would, builds the New Game screen from the
 * intent Parchis4A opened, presses the preset button given as -Dpreset (default njuego_3r1_button, a
 * person against three machines) and hands the result back; then runs the main looper, drawing the
 * window after each step, and presses the throw button whenever the game waits for a person.
 * Run: mvn -q test -Dtest=Jugar [-Dpreset=njuego_2h_button]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Jugar {

  /** The screen's refresh: draws the window, at the frame's time, when something in it changed. */
  static void refresca(View decor, Canvas canvas) {
    // Only a dirty window is drawn, as on a real frame, with the attach info's drawing time set to
    // the looper's clock first.
    if (decor.isDirty()) {
      ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
      decor.draw(canvas);
    }
  }

  @Test
  public void jugar() throws Exception {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    ActivityController<Parchis4A> ctl = Robolectric.buildActivity(Parchis4A.class, launcher).setup();
    Parchis4A act = ctl.get();
    ShadowActivity sa = shadowOf(act);

    // On start-up Parchis4A asked for the New Game screen with a result; that request's intent
    // builds it.
    ShadowActivity.IntentForResult nuevo = sa.getNextStartedActivityForResult();
    // Paused and stopped while the other screen is in front, as on a device.
    ctl.pause().stop();
    ActivityController<NuevoJuegoAct> njc = Robolectric.buildActivity(NuevoJuegoAct.class, nuevo.intent).setup();
    NuevoJuegoAct nj = njc.get();
    String preset = System.getProperty("preset", "njuego_3r1_button");
    // The preset must name a view id in the package; an unknown name gives id 0 and no view to
    // click.
    nj.findViewById(nj.getResources().getIdentifier(preset, "id", nj.getPackageName())).performClick();
    njc.pause().stop().destroy();
    // The New Game result goes back through the shadow, and then Parchis4A returns to the front.
    sa.receiveResult(nuevo.intent, shadowOf(nj).getResultCode(), shadowOf(nj).getResultIntent());
    ctl.restart().resume();

    Button tirador = (Button) act.findViewById(R.id.btirador);
    View decor = act.getWindow().getDecorView();
    // The bitmap takes the window's laid-out size, so it is made after resume.
    Bitmap pantalla = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(pantalla);
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    String fin = act.getString(R.string.acc_fin);
    String texto = "";
    while (true) {
      refresca(decor, canvas);
      String t = tirador.getText().toString();
      // Printed only when the text changes.
      if (!t.equals(texto))
        System.out.println(texto = t);
      if (looper.getNextScheduledTaskTime().equals(Duration.ZERO)) {
        // Nothing is scheduled: the game is over, or it waits for a person
        if (t.equals(fin))
          break;
        // The game waits on the person, and this press stands in for theirs.
        tirador.performClick();
      } else
        looper.runOneTask();
    }

    // After the loop the bitmap holds the final frame.
    File png = new File("target/parchis4a.png");
    FileOutputStream out = new FileOutputStream(png);
    pantalla.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();

    // Opens the stats dialog, and each colour's place line is read from it.
    act.pbStats(null);
    Dialog stats = ShadowDialog.getLatestDialog();
    int[] puesto = {R.id.tv0lj5, R.id.tv1lj5, R.id.tv2lj5, R.id.tv3lj5};
    String[] color = {"yellow", "blue", "red", "green"};
    for (int c = 0; c <= 3; c++)
      System.out.println(color[c] + ": " + ((TextView) stats.findViewById(puesto[c])).getText());
    System.out.println("last frame: " + png.getAbsolutePath());
  }
}
