package com.obvetix.parchis4a;

/**
 * Gestiona el movimiento de los jugadores hacia sus puestos
 * en el podio
 */
public class MarchaPodium {
	/**
	 * Last step per place. Place k starts at paso k, so place 0 needs 19 calls and place 3 needs
	 * 25.
	 */
	public static final int[] pasos_max={19,15,24,28};
	// Color de cada puesto
	public int[] color= new int[4];
	public int[] tipo= new int[4];
	public int[] lugar= new int[4];
	public int[] paso= new int[4];
	public boolean fin=false;
	public int njg=0;
	public static final int MARCHANDO=0;
	public static final int FINAL=1;

	private int bicho_marchando;
	
	public MarchaPodium(final PosPartida mPP) {
		// Constructor, debemos asignar los puestos a cada jugador
		int c,k;
		for (c=0;c<=3;c++) {
			// En esta posición va el color "c"
			k=mPP.jgha_terminado[c];
			if (k>=0 && k<=3) {
				color[k]=c;
				tipo[k]=mPP.tipo_jugador[c];
				lugar[k]=MARCHANDO;
				paso[k]=k;			// paso inicial según el puesto
				njg++;
			}
		}
		// The highest place marches first, down to place 0. Assumes places 0 to njg-1 are the
		// filled ones.
		bicho_marchando=njg-1;
		if (njg==0) fin=true;
	}
	
	/**
	 * One step per call for the current marcher only. Once fin is set, further calls change
	 * nothing.
	 */
	public boolean avanza() {
		// Avanza un bicho, si es el ultimo, fin=true
		if (!fin) {
			paso[bicho_marchando]++;
			if (paso[bicho_marchando]>=pasos_max[bicho_marchando]) {
				lugar[bicho_marchando]=FINAL;
				bicho_marchando--;
			}
			if (bicho_marchando<0) fin=true;
		}
		return fin;
	}
}
