package com.obvetix.parchis4a;

/**
 * Board occupancy. In every slot, cf holds the piece's color or VACIO, and nf holds its piece
 * number within that color. Only cf marks whether a slot is occupied.
 */
public class Tablero {
	public static final int VACIO  = -1;

	public static final int AMAR = 0;
	public static final int AZUL = 1;
	public static final int ROJO = 2;
	public static final int VERD = 3;

	// tipos de casilla del corredor
	public static final int NORMAL = 0;
	public static final int SEGURO = 1;
	public static final int SALIDA = 2;
	public static final int ENTRADA = 3;
				
	/**
	 * Used as tipo values. ENTRADA (3) equals ENTRADA_AMAR. Each color's pattern repeats every 17
	 * squares: entrance, safe square 7 later, exit 5 after that (4, 11, 16, then 21, ...).
	 */
	public static final int ENTRADA_AMAR = 3;
	public static final int ENTRADA_AZUL = 4;
	public static final int ENTRADA_ROJO = 5;
	public static final int ENTRADA_VERD = 6;

	public static class Casillac {
		int tipo; // normal, seguro, salida, entrada
		int[] cf = new int[2]; // camisa (color) correspondiente (cj) y (nf) 
		int[] nf = new int[2]; // numero de la ficha en la camisa
	}
	public Casillac corredor[] = new Casillac[68];
	
	// Normal, simplificado para las casas
	public static class Casilla4 {
		int[] cf = new int[4]; 
		int[] nf = new int[4]; 
	}
	// casa[4]: una casilla para cada camisa
	// casa[4].cf[4]: hasta 4 fichas puede haber en una casa
	// casa[4].nf[4]: indica el ndf de cada ficha con camisa cj en la casa
	public Casilla4 casa[] = new Casilla4[4];

	// Normal, simplificado para la llegada
	public static class Casilla2 {
		int[] cf = new int[2]; 
		int[] nf = new int[2]; 
	}
	// llegada[4][7]: una columna de 7 casillas para cada camisa
	// llegada[4][7].cf[2]: hasta 2 fichas puede haber en una casilla final
	// llegada[4][7].nf[2]: indica el ndf de cada ficha de camisa cj en la casilla
	public Casilla2 llegada[][] = new Casilla2[4][7];

	// Normal, simplificado para la meta
	// meta[4]: una casilla para cada camisa
	// meta[4].nf[4]: indica el ndf de cada ficha de camisa cj en la meta
	public Casilla4 meta[] = new Casilla4[4];

	/**
	 * nf arrays are left at 0. They are meaningful only where cf is not VACIO.
	 */
	public Tablero() {
		for (int pos = 0; pos < 68; pos++) {
			corredor[pos] = new Casillac();
			corredor[pos].tipo = NORMAL;
            corredor[pos].cf[0] = VACIO;
            corredor[pos].cf[1] = VACIO;
		}
		corredor[4].tipo = ENTRADA_AMAR;
		corredor[11].tipo = SEGURO;
		corredor[16].tipo = SALIDA;
		corredor[21].tipo = ENTRADA_AZUL;
		corredor[28].tipo = SEGURO;
		corredor[33].tipo = SALIDA;
		corredor[38].tipo = ENTRADA_ROJO;
		corredor[45].tipo = SEGURO;
		corredor[50].tipo = SALIDA;
		corredor[55].tipo = ENTRADA_VERD;
		corredor[62].tipo = SEGURO;
		corredor[67].tipo = SALIDA;

		for (int c = 0; c <= 3; c++) {
			casa[c] = new Casilla4();
			for (int i = 0; i < 4; i++)
				casa[c].cf[i] = VACIO;
			meta[c] = new Casilla4();
			for (int i = 0; i < 4; i++)
				meta[c].cf[i] = VACIO;
			for (int npos = 0; npos < 7; npos++) {
				llegada[c][npos] = new Casilla2();
				for (int i = 0; i < 2; i++)
					llegada[c][npos].cf[i] = VACIO;
			}
		}
	}
	
	/**
	 * Clears occupancy only; square types from the constructor are kept.
	 */
	public void vaciaCasillas() {
		for (int c = 0; c <= 3; c++) {
			for (int i = 0; i < 4; i++)
				casa[c].cf[i] = VACIO;
			for (int i = 0; i < 4; i++)
				meta[c].cf[i] = VACIO;
			for (int npos = 0; npos < 7; npos++) {
				for (int i = 0; i < 2; i++)
					llegada[c][npos].cf[i] = VACIO;
			}
		}
		for (int pos = 0; pos < 68; pos++) {
            corredor[pos].cf[0] = VACIO;
            corredor[pos].cf[1] = VACIO;
		}		
	}
	
	/**
	 * Only writes occupied slots, so stale pieces remain unless vaciaCasillas ran first. Seats
	 * with tipo_jugador 2 are skipped. pos and ind from mPP are used directly as array indexes.
	 */
	public void setPosPartida(PosPartida mPP) {
		for (int c = 0; c <= 3; c++) {
			if (mPP.tipo_jugador[c] == DefPartida.NOJUEGA) continue;
			for (int nf = 0; nf < 4; nf++) {
				int pos = mPP.pos_ficha[c][nf].pos;
				int ind = mPP.pos_ficha[c][nf].ind;
				if (mPP.pos_ficha[c][nf].lugar == PosFicha.CASA) {
					casa[c].cf[ind] = c;
					casa[c].nf[ind] = nf; 
				} else if (mPP.pos_ficha[c][nf].lugar == PosFicha.CORREDOR) {
					corredor[pos].cf[ind] = c;
					corredor[pos].nf[ind] = nf;
				} else if (mPP.pos_ficha[c][nf].lugar == PosFicha.LLEGADA) {
					llegada[c][pos].cf[ind] = c;
					llegada[c][pos].nf[ind] = nf;
				} else if (mPP.pos_ficha[c][nf].lugar == PosFicha.META) {
					meta[c].cf[ind] = c;
					meta[c].nf[ind] = nf;
				}
			}
		}
	}
	
	public void vaciaCasillaCasa(PosPartida mPP, int cjugador, int ncasilla) {
		// Compacts the house by shifting later slots down one and decrementing the moved pieces'
		// ind, so mPP stays in step. For example, with ncasilla 1, slots 2 and 3 move to 1 and 2,
		// and slot 3 becomes VACIO.
		for (int i = ncasilla; i < 3; i++) {
			casa[cjugador].cf[i] = casa[cjugador].cf[i+1];
			casa[cjugador].nf[i] = casa[cjugador].nf[i+1];
			if (casa[cjugador].cf[i] != VACIO) {
				mPP.pos_ficha[cjugador][casa[cjugador].nf[i]].ind--;
			}
		}
		casa[cjugador].cf[3] = VACIO;
	}
	
	public void vaciaCasillaCorredor(PosPartida mPP, int npos, int ncasilla) {
		// Removing slot 0 moves slot 1 down and updates that piece's ind. In every case slot 1
		// ends up VACIO.
		if (ncasilla == 0) {
			corredor[npos].cf[0] = corredor[npos].cf[1];
			corredor[npos].nf[0] = corredor[npos].nf[1];
			int cj = corredor[npos].cf[0];
			if (cj != VACIO) {
				mPP.pos_ficha[cj][corredor[npos].nf[0]].ind--;
			}
		}
		corredor[npos].cf[1] = VACIO;
	}

	public void vaciaCasillaLLegada(PosPartida mPP, int cjugador, int npos, int ncasilla) {
		if (ncasilla == 0) {
			llegada[cjugador][npos].cf[0] = llegada[cjugador][npos].cf[1];
			llegada[cjugador][npos].nf[0] = llegada[cjugador][npos].nf[1];
			if (llegada[cjugador][npos].cf[0] != VACIO) {
				mPP.pos_ficha[cjugador][llegada[cjugador][npos].nf[0]].ind--;
			}
		}
		llegada[cjugador][npos].cf[1] = VACIO;
	}
		
	/**
	 * Sends the piece in the given corridor slot to the first free slot of its color's house and
	 * records it in mPP. The corridor slot is left as it is. Assumes the house has a free slot.
	 * Returns false when the slot is empty.
	 */
	public boolean aCasa(PosPartida mPP, int npos, int ncasilla) {
		int cf = corredor[npos].cf[ncasilla];
		int nf = corredor[npos].nf[ncasilla];
		if (cf != VACIO) {
			// la ficha del corredor comida se incorpora a la lista
			// general de fichas en casa de cada color
			// tanto a mPP como a tablero
			mPP.nfcasa[cf]++;
			int ind;
			for (ind = 0; casa[cf].cf[ind] != VACIO; ind++) ;
			casa[cf].cf[ind] = cf;
			casa[cf].nf[ind] = nf;
			mPP.pos_ficha[cf][nf].setPosicion(PosFicha.CASA,0,ind);
			return true;
		}
		return false;
	}
}
