package com.obvetix.parchis4a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

// Parchis4A - Menu de Acciones posibles al pulsar Tecla Menu
// Se lanza desde Parchis4A y ejecuta una de estas acciones:
// "a" = 1 Recomenzar partida retornando OK
// "a" = 2 Abrir menu Nueva Partida
// "a" = 3 Pausar la partida (salir)
// Boton 4: Abrir actividad Preferencias
// Boton 5: Abrir las estadísticas globales
// Boton 6: Abrir el archivo de Ayuda html
public class MenuAct extends Activity {
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The pbBt* methods are bound by onClick in the layout, so they must stay public, keep these
    // names and take a View.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.menu_layout);
    // Ventajas de programar en el layout (XML):
    // El metodo onClick del boton ya está decidido antes de compilar y
    // no hay que hacerlo en este programa comprobando id's del view recibido.
    LinearLayout lyg1=(LinearLayout) findViewById(R.id.menu_grupo1);
    LinearLayout lyg2=(LinearLayout) findViewById(R.id.menu_grupo2);
    
    // Utilizo la Intent como una manera de conocer si me ha llamado 
    // la pantalla inicial (NuevoJuegoAct) o el Parchis4A (ingame)
    // Si me llama NuevoJuegoAct no se pueden hacer muchas cosas
    // Si me llama game hago todo
    String mode=getIntent().getStringExtra("a");
    // Extra "a" is required, because without it mode is null and equals throws. Any other value
    // leaves both groups as the layout sets them.
    if (mode.equals("Parchis4A")) {
      lyg1.setVisibility(View.VISIBLE);
      lyg2.setVisibility(View.VISIBLE);
    } else if (mode.equals("NuevoJuegoAct")) {
      lyg1.setVisibility(View.GONE);
      lyg2.setVisibility(View.VISIBLE);
    }
    // Only the presence of the extra matters, not its value.
    enableGlobalStats = getIntent().getStringExtra("EnabledGlobalStats") != null;
  }
  
  public void pbBtout(View view) {
    // Cancelar
    setResult(Activity.RESULT_CANCELED);
    finish();
  }
  
  /**
   * pbBt1 to pbBt3 return RESULT_OK with "a" set to "1", "2" or "3" for the caller to act on.
   */
  public void pbBt1(View view) {
    // Recomenzar Partida, retornar "1" si queremos volver a recomenzar
    Intent in= new Intent();
    in.putExtra("a","1");
    setResult(Activity.RESULT_OK,in);
    finish();
  }
  
  public void pbBt2(View view) {
    // Pulsada "Nueva Partida" 
    Intent in= new Intent();
    in.putExtra("a","2");
    setResult(Activity.RESULT_OK,in);
    finish();
  }
  
  public void pbBt3(View view) {
    // Pausar la partida: retornar "3"
    Intent in= new Intent();
    in.putExtra("a","3");
    setResult(Activity.RESULT_OK,in);
    finish();
  }
  
  /**
   * Buttons that open another activity finish with RESULT_CANCELED so the caller takes no game
   * action.
   */
  public void pbBt4(View view) {
    // Abrir preferencias
    Intent settingsActivity = new Intent(getBaseContext(), Preferences.class);
    startActivity(settingsActivity);
    setResult(Activity.RESULT_CANCELED);
    finish();
  }
  
  /**
   * When stats are disabled the toast is shown and the menu stays open.
   */
  public void pbBt5(View view) {
    // Mostrar estadísticas globales, si están habilitadas
    if (enableGlobalStats) {
      Intent regActivity = new Intent(getBaseContext(), RegistroAct.class);
      startActivity(regActivity);
      setResult(Activity.RESULT_CANCELED);
      finish();
    } else
      Toast.makeText(this,R.string.toast_noglobalstats,Toast.LENGTH_LONG).show();
  }
  
  public void pbBt6(View view) {
	  // Abrir el HtmlAct, ayuda
	  Intent htmlActivity = new Intent(getBaseContext(), HtmlAct.class);
	  htmlActivity.putExtra("a","indice.html");
	  startActivity(htmlActivity);
	  setResult(Activity.RESULT_CANCELED);
	  finish();
  }
  
  // La tecla MENU se consume al pulsarla
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // MENU down is consumed so that default handling never sees it. The menu closes on key up.
    switch (keyCode) {
    case KeyEvent.KEYCODE_MENU:
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  // Al soltar la tecla MENU se cierra el menú
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    switch (keyCode) {
    case KeyEvent.KEYCODE_MENU:
      // No result is set, so the caller receives RESULT_CANCELED.
      finish();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }  
  
  boolean enableGlobalStats = false;
}
