package com.obvetix.parchis4a;

public class RegPartida{
  public DefPartida dp;  // Parametros de la partida que registra
  public int numpartidas;
  public int[][] est; // estadisticas 4 x 4
  public boolean expandir; // flag para expandir en Layout Registro

  public RegPartida(){
  dp=new DefPartida();
  numpartidas=0;
  est=new int[4][4];
  expandir=false;
  }
  
  /**
   * Counts one more game for this setup. est[c][j] counts the games where jgha_terminado[c] was j;
   * a negative value adds nothing for that player.
   */
  public void acumula(PosPartida p0)
  {
    numpartidas++;
    for(int c=0;c<4;c++)
    {
      int j=p0.jgha_terminado[c];
      if (j>=0) est[c][j]++;
    }
  } 
  
  public void set(PosPartida p0)
  {
    dp.set(p0);
    // The count restarts at 0 so that acumula brings it to 1.
    numpartidas=0;
    acumula(p0);
  }
    
  /**
   * Layout: 0-3 tipo_jugador, 4-7 nivel_maquina, 8 game_type, 9-10 always 0, 11 numpartidas, 12-27
   * est row by row (est[2][1] goes to 12+2*4+1 = 21). set(int[]) reads this same layout.
   */
  int[] toArray() {
  	int[] a = new int[28]; //4 (tipo_j) + 4(nivel_j) + 1(tipo_partida) + 1(Puntuacion parejas) + 1(Puntuacion restante) + 1 numpartidas + 16 datos est;
  	for (int j= 0; j < 4; j++) {
  		a[j] = dp.tipo_jugador[j];
  		a[j + 4] = dp.nivel_maquina[j];
  	}
  	a[8] = dp.game_type;
  	a[10] = 0;// La puntuacion de parejas y restante esta vacia
  	a[9] = 0;
  	a[11] = numpartidas; 
  	int ind = 12;
  	for (int j= 0; j < 4; j++) {
  		for (int i = 0; i < 4; i++) {
  			a[ind++] = est[j][i];
  		}
  	}
  	return a;
  }
  
  /**
   * Reverses toArray. Slots 9 and 10 are ignored, and expandir is not stored, so it stays false.
   */
  public void set (int[] a) {
  	dp.set(a[8], a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7]);
  	
  	numpartidas = a[11];
  	int ind = 12;
  	for (int j= 0; j < 4; j++) {
  		for (int i = 0; i < 4; i++) {
  			est[j][i] = a[ind++];
  		}
  	}
  }

  // devuelve expr estimada para mostrar el ranking
  public String ranking(int j, int r)
  {
    String s="";
    // Places at or beyond num_jg give "". The percentage is integer and truncated: 3 of 7 games
    // gives "3 (42%)". numpartidas must be above 0 here.
    if (r<dp.num_jg) s=String.format("%d (%d%%)",est[j][r],est[j][r]*100/numpartidas);
    return s;
  }
  
}
