package com.obvetix.parchis4a;

import android.util.Log;

import java.util.Random;

/**
 * Clase donde se guarda una posible jugada y se calcula su "peso".
 */
public class Jugada {
	private static final String TAG = "Parchis4A";
	private static final Random RNG = new Random();

	/**
	 * Per-color corridor squares: cent is where a piece lands when it leaves home, csal is the
	 * last corridor square before it turns into its own home stretch.
	 */
	public static final int[] cent={4,21,38,55};
	public static final int[] csal={67,16,33,50};

	// Datos necesarios para saber que una jugada es buena o no
	public int cjugador;
	public int nficha;
	public int vdado;
	public PosFicha origen = new PosFicha();
	public PosFicha destino = new PosFicha();
	public PosFicha origen2 = new PosFicha();
	public PosFicha destino2 = new PosFicha();

	// Tipos de jugada, imprescindibles para el peso
	public boolean entra,entra2;
	public boolean sale;
	public boolean meta;
	public boolean acasa;
	public boolean come,comep;
	public boolean come2;
	public boolean hpte,hptep;
	public boolean rpte;
	public boolean dseg,aseg;	// yo salgo de un seguro / yo entro en un seguro
	public boolean hpcor;		// Hay ficha en la casilla destino de la llegada
	public boolean cor01;		// Avanza desde las casillas 0 o 1 de la llegada
	public boolean rpte5;
	public boolean npc;
	public boolean segun6;

	public int nficom;
	public int nfipel;
	public int nffcom;
	public int nffpel;
	public int ncfin;

	public int nfi6com,nfi6pel;
	public int nff6com,nff6pel;

	public int nficha2;		// segunda ficha, cuando entran dos a la vez
	public int cjugdcom;		// color de la ficha que comemos
	public int cjugdcom2;
	public int nfichcom;		// ficha comida
	public int nfichcom2;		// ficha comida (2ª que puede haber)
	public PosFicha destfcom = new PosFicha();		// posición de destino de la ficha comida
	public PosFicha destfcom2 = new PosFicha();		// (2ª que puede haber)

	public int njgliza;
	public int difdpri,difdpar;


	public Jugada() {
		// Iniciar todo a FALSE por si acaso
		clear();
	}

	public void clear() {
		cjugdcom=-1;
		cjugdcom2=-1;
		nfichcom=0;
		nfichcom2=0;
		entra=false;entra2=false;
		sale=false;
		meta=false;
		acasa=false;
		come=false;comep=false;
		come2=false;
		hpte=false; hptep=false;
		rpte=false;
		dseg=false;aseg=false;
		hpcor=false;
		cor01=false;
		rpte5=false;
		npc=false;
		segun6=false;
		nficom=0;nfipel=0;
		nffcom=0;nffpel=0;
		ncfin=0;
		nfi6com=0;nfi6pel=0;nff6com=0;nff6pel=0;
		njgliza=0;
		difdpri=0;difdpar=0;
	}

	/**
	 * Fills this move and returns false when it is not legal. Flags are only ever set to true
	 * here, so clear() must run before an object is reused. vdado keeps the full die while nvdado
	 * may shrink.
	 */
	public boolean genera(final PosPartida mPP, int ncjugador, int nnficha, int nvdado, boolean comerpar) {
		// Generar correctamente las variables de jugada a partir de los datos
		// Los parametros nos indican que ficha mover, de este jugador, donde y cuanto
		// El paràmetro comerpar nos permite indicar que comeré a mi pareja si lo necesito
		// para salir del paso.
		cjugador = ncjugador;
		nficha = nnficha;
		vdado = nvdado;
		origen.setPosicion(mPP.pos_ficha[cjugador][nficha]);
		final Tablero tbl = mPP.mTbl; // alias

		if (origen.lugar == PosFicha.META)
			// There is no valid move
			// The piece is already at the goal
			return false;

		if (origen.lugar == PosFicha.CASA) {
			// There is no valid move except entering with a 5.
			// The piece is in the home
			if (vdado !=5)
				return false;

			entra = true;
			// Each square has two slots, cf[0] and cf[1], and -1 marks an empty slot.
			final Tablero.Casillac cac = tbl.corredor[cent[cjugador]];
			// Si en la salida hay dos fichas de mi color no se puede entrar
			if (cac.cf[0]==cjugador && cac.cf[1]==cjugador)
				return false;	// no se puede entrar

			destino.lugar=PosFicha.CORREDOR;
			destino.pos=cent[cjugador];
			destino.ind=0;
			// ¿que hay en el destino?
			if (cac.cf[0]==Tablero.VACIO)
				// No hay nada, no pasa nada
				return true;
			if (cac.cf[1]==Tablero.VACIO) {
				// Hay una ficha, ocupo el segundo hueco
				destino.ind=1;
				return true;
			}
			come = true;
			// Elegir la ficha que no es mia
			int ind;
			// Both slots are full but not both mine, so one can be eaten: slot 1 unless it is
			// mine. In pairs mode an opponent in slot 0 is preferred over a partner in slot 1.
			if (cac.cf[1]!=cjugador)
				ind=1;
			else
				ind=0;
			// Si la segunda es de mi pareja y la primera no,
			// como la primera
			if (ind == 1 && mPP.game_type == DefPartida.GT_PAIRS && cac.cf[0]!=cjugador && DefPartida.sonPareja(cac.cf[1],cjugador) && !DefPartida.sonPareja(cac.cf[0],cjugador))
				ind=0;

			cjugdcom = cac.cf[ind];
			nfichcom = cac.nf[ind];
			// The eaten piece goes to the first free slot of its own color's home.
			destfcom.setPosicion(PosFicha.CASA, 0, buscaIndCasa(mPP, cjugdcom));
			destino.ind = ind;

			if (mPP.game_type == DefPartida.GT_PAIRS && DefPartida.sonPareja(cac.cf[ind],cjugador))
				comep = true;
			return true;
		}
		// Origin is the route
		if (origen.lugar == PosFicha.CORREDOR) {
			if (tbl.corredor[origen.pos].cf[0] == tbl.corredor[origen.pos].cf[1]) {
				// Rompo un puente
				rpte = true;
				if (origen.pos == cent[cjugador] && mPP.nfcasa[cjugador]>0)
					rpte5 = true;
			}
			if (mPP.game_type == DefPartida.GT_PAIRS && DefPartida.sonPareja(tbl.corredor[origen.pos].cf[0],tbl.corredor[origen.pos].cf[1]))
				rpte = true;
			// ¿Parto de un seguro?
			int tipo;
			tipo = tbl.corredor[origen.pos].tipo;
			if (tipo==Tablero.SEGURO || tipo==Tablero.SALIDA)
				dseg=true;
			// Squares of tipo 1 and 2 are always safe. A color square (tipo 3 and up, color
			// tipo-3) only counts as safe under these conditions.
			if (tipo>=3 && ((tipo-3)==cjugador || mPP.tipo_jugador[tipo-3]==DefPartida.NOJUEGA || mPP.nfcasa[tipo-3]==0 || mPP.nfcasa[tipo-3]<4 && tbl.corredor[origen.pos].cf[1]==Tablero.VACIO))
				dseg=true;
			// Vamos con el destino
			destino.lugar=PosFicha.CORREDOR;
			destino.pos=origen.pos;
			boolean en_llegada = false;
			// Steps one square at a time so that every square passed is checked. A full square
			// cannot be the landing square. A bridge (same color, or partners in pairs mode)
			// cannot be passed. A full square with two unrelated colors can be passed.
			for (int ist=0; ist<nvdado; ist++) {
				if (destino.pos != csal[cjugador]) {
					destino.pos++;
					// The corridor wraps from 67 back to 0, so it has 68 squares.
					if (destino.pos > 67)
						destino.pos = 0;
					// ¿Casilla llena?
					if (tbl.corredor[destino.pos].cf[1]!=Tablero.VACIO) {
						// No puedo acabar en ella
						if (ist == nvdado-1)
							return false;
						// Un puente no se puede pasar
						if (tbl.corredor[destino.pos].cf[0]==tbl.corredor[destino.pos].cf[1])
							return false;
						if (mPP.game_type == DefPartida.GT_PAIRS && DefPartida.sonPareja(tbl.corredor[destino.pos].cf[0],tbl.corredor[destino.pos].cf[1]))
							return false;
					}
				} else {
					// Estas en tu salida, hala a la llegada
					sale = true;
					destino.lugar=PosFicha.LLEGADA;
					destino.pos=-1;
					// Steps left after reaching csal carry into the home stretch from -1, so the
					// first of them lands on 0. Example: die 5 with csal reached at ist=2 leaves 3
					// steps, ending at -1+3=2.
					nvdado-=ist;
					en_llegada = true;
					break;
				}
			}

			// Every path in this block returns, so only home-stretch moves reach the code below.
			if (!en_llegada) {
				// Miramos si acabo en un seguro
				tipo = tbl.corredor[destino.pos].tipo;
				if (tipo==Tablero.SEGURO || tipo==Tablero.SALIDA)
					aseg=true;
				if (tipo>=3 && ((tipo-3)==cjugador || mPP.tipo_jugador[tipo-3]==DefPartida.NOJUEGA || mPP.nfcasa[tipo-3]==0 || mPP.nfcasa[tipo-3]<4 && tbl.corredor[destino.pos].cf[0]==Tablero.VACIO))
					aseg=true;

				if (tbl.corredor[destino.pos].cf[0] == Tablero.VACIO) {
					// No hay nada, no pasa nada
					// La primera ficha es la que cuenta
					destino.ind=0;
					return true;
				}
				// Slot 1 is free here, because a full landing square was already rejected in the
				// loop.
				if (tbl.corredor[destino.pos].cf[0] == cjugador) {
					// Ficha mia: formo puente
					destino.ind=1;
					hpte = true;
					return true;
				}
				if (tbl.corredor[destino.pos].tipo != Tablero.NORMAL) {
					// Casilla segura: no se come
					destino.ind=1;
					if (mPP.game_type == DefPartida.GT_PAIRS) {
						if (DefPartida.sonPareja(tbl.corredor[destino.pos].cf[0], cjugador)) {
							hpte = true;
							hptep = true;
						}
					}
					return true;
				}
				// Hay una, me la como
				if (mPP.game_type == DefPartida.GT_PAIRS) {
					if (DefPartida.sonPareja(tbl.corredor[destino.pos].cf[0],cjugador)) {
						// Es de mi pareja: solo la como si comerpar
						if (!comerpar) {
							destino.ind = 1;
							hpte = true;
							hptep = true;
							return true;
						}
						comep = true;
					}
				}
				// A partner is only eaten when comerpar is set. My piece takes slot 0 from the
				// eaten one.
				destino.ind=0;
				come=true;
				cjugdcom = tbl.corredor[destino.pos].cf[0];
				nfichcom=tbl.corredor[destino.pos].nf[0];
				destfcom.setPosicion(PosFicha.CASA, 0, buscaIndCasa(mPP, cjugdcom));
				return true;
			}
		}
		// Origin is the home stretch
		if (origen.lugar == PosFicha.LLEGADA) {
			// Home-stretch positions run 0 to 6. Reaching exactly 7 is the goal, and overshooting
			// it makes the move illegal.
			destino.lugar=PosFicha.LLEGADA;
			destino.pos=origen.pos;
		}

		// No puedo pasarme de la meta
		if (destino.pos+nvdado > 7)
			return false;

		// Miro si hay alguna en medio de tu pasillo, que interferiria
		for (int ist=1; ist<nvdado; ist++) {
			// Only squares strictly between start and landing are checked here. The landing square
			// is checked after the goal test.
			if (tbl.llegada[cjugador][destino.pos+ist].cf[1]!=Tablero.VACIO) {
				return false;
			}
		}

		if (destino.pos+nvdado==7) {
			// Meta !
			meta = true;
			destino.lugar=PosFicha.META;
			// Assumes the goal has a free slot, because the search below has no upper bound.
			int i=0;
			// Buscar espacio en la META
			while (tbl.meta[cjugador].cf[i]!=Tablero.VACIO) i++;
			destino.ind=i;
			return true;
		}

		destino.pos+=nvdado;
		// ¿Mi ficha destino hay bloqueo?
		if (tbl.llegada[cjugador][destino.pos].cf[1]!=Tablero.VACIO) {
			return false;
		}
		if (origen.lugar == PosFicha.LLEGADA && origen.pos<2 && destino.pos>1) {
			// Paso de las casillas 0-1 a una más adelantada
			cor01 = true;
		}
		destino.ind=0;
		// One piece is already there, so take slot 1.
		if (tbl.llegada[cjugador][destino.pos].cf[0]!=Tablero.VACIO) {
			destino.ind=1;
			hpcor = true;
		}
		return true;
	}

	/**
	 * Calcula qué hueco está libre en la casa de determinado color
	 *
	 * @return el hueco de la casa que esta vacio
	 */
	private int buscaIndCasa(final PosPartida mPP, final int color) {
		// Precondition: the color's home has a free slot, otherwise the loop runs past the array.
		int index = 0;
		while (mPP.mTbl.casa[color].cf[index]!=Tablero.VACIO) index++;
		return index;
	}

	/**
	 * Sends one of my corridor pieces to my own home. Any other place gives false.
	 */
	public boolean genACasa(final PosPartida mPP, int ncjugador, int nnficha, int nvdado) {
		cjugador = ncjugador;
		nficha = nnficha;
		vdado = nvdado;
		origen.setPosicion(mPP.pos_ficha[cjugador][nficha]);
		// Solo generar la jugada si la pieza esta en el corredor
		if (origen.lugar == PosFicha.CORREDOR) {
			acasa = true;
			destino.setPosicion(PosFicha.CASA, 0, buscaIndCasa(mPP, cjugador));
			return true;
		}
		return false;
	}

	// Sacar dos fichas de casa con el primer 5
	public boolean genPrimer5(final PosPartida mPP, int ncjugador) {
		// Always pieces 2 and 3 with a 5, and both must be at home.
		cjugador = ncjugador;
		nficha = 2;	nficha2 = 3;
		vdado = 5;
		origen.setPosicion(mPP.pos_ficha[cjugador][nficha]);
		origen2.setPosicion(mPP.pos_ficha[cjugador][nficha2]);
		final Tablero tbl = mPP.mTbl; // alias

		if (origen.lugar!=PosFicha.CASA || origen2.lugar!=PosFicha.CASA)
			return false; // Solo si ambas están en casa

		entra = true; entra2 = true;

		final Tablero.Casillac cac = tbl.corredor[cent[cjugador]];
		// Asignar destinos
		destino.lugar=PosFicha.CORREDOR;destino.pos=cent[cjugador]; destino.ind=0;
		// Both entering pieces fill both slots of the entry square.
		destino2.lugar=PosFicha.CORREDOR;destino2.pos=cent[cjugador]; destino2.ind=1;

		if (cac.cf[0]==Tablero.VACIO)
			// No hay nadie, llenemos los dos huecos
			return true;

		// Esta la primera ocupada, me como una, tal vez dos
		come = true;
		// Whatever is in slot 0 is eaten.
		cjugdcom = cac.cf[0];
		nfichcom=cac.nf[0];
		destfcom.setPosicion(PosFicha.CASA, 0, buscaIndCasa(mPP, cjugdcom));
		if (cac.cf[1]==Tablero.VACIO)
			return true;

		// Hay dos contrarios
		come2 = true;
		cjugdcom2 = cac.cf[1];
		nfichcom2=cac.nf[1];
		destfcom2.setPosicion(PosFicha.CASA, 0, buscaIndCasa(mPP, cjugdcom2));
		// Both free-slot searches see the home before either capture is applied, so two eaten
		// pieces of one color would get the same slot. Example: free slot 1 yields slots 1 and 2.
		if (cjugdcom == cjugdcom2)
			destfcom2.ind++;
		return true;
	}



	// Calcular el peso según el nivel de juego.
	public int calculaPeso(int nivel, int game_type) {
		// Levels 0 and 1 are weighed here. Level 2 uses the N2 formulas and any other value the N3
		// ones. game_type 1 picks the pairs variant.
		int peso = 0;

		// Adds 0 to 9.
		if (nivel == 0) {
			// Random weight
			peso +=RNG.nextInt(10);
		}
		else if (nivel == 1) {
			peso +=RNG.nextInt(30);
			if (sale)
				peso += 100;	// se me motiva para salir

			if (meta)
				peso += 200;

			if (come)
				peso += 500;
			// A partner capture also sets come, so the net is 500-510 = -10.
			if (comep) // comer a mi pareja, hay que tenerlo muy muy en cuenta.
				peso -= 510;

			if (dseg) // Salir de un seguro es relativamente malo para mi
				peso -= 20;

			if (aseg) // Entrar en un seguro es siempre bueno para mi
				peso += 20;
			// Going from one safe square to another nets -20+20+30 = +30.
			if (dseg && aseg)
				// pasar de un seguro a otro compensa la penalización
				peso += 30;
		}
		else if (nivel == 2) {
			if (game_type == DefPartida.GT_PAIRS)
				peso = calculaPesoN2Pairs();
			else
				peso = calculaPesoN2Single();
		}
		else {
			if (game_type == DefPartida.GT_PAIRS)
				peso = calculaPesoN3Pairs();
			else
				peso = calculaPesoN3Single();
		}
		return peso;
	}

	/**
	 * Devuelve el peso asociado al nivel de juego 2
	 * para partidas en juego individual.
	 *
	 * @return el peso asociado a esta jugada
	 */
	private int calculaPesoN2Single() {
		// Unlike level 1, a partner capture earns nothing instead of a penalty.
		int peso = 0;

		peso +=RNG.nextInt(10);
		if (sale) peso += 100;
		if (meta) peso += 200;
		if (come && !comep) peso += 500;
		if (hpte) peso += 15;

		if (dseg) peso -= 20;
		if (aseg) peso += 20;
		if (dseg && aseg) peso += 30;

		// Counters are filled outside this class. Each unit of nffcom-nficom is worth 55 and each
		// unit of nfipel-nffpel 50.
		peso += (nffcom-nficom)*55;
		peso += (nfipel-nffpel)*50;

		// Integer division: ncfin 14 adds 2.
		peso += ncfin/5;

		return peso;
	}

	/**
	 * Devuelve el peso asociado al nivel de juego más dificil
	 * para partidas en juego individual.
	 *
	 * @return el peso asociado a esta jugada
	 */
	private int calculaPesoN3Single() {
		// No random term, so equal moves get equal weight.
		int peso = 0;

		if (sale) peso += 100;
		// With npc set, reaching the goal is worth only 10.
		if (meta) peso += (npc)?10:200;
		if (come && !comep) peso += 500;
		if (hpte) peso += 15;

		if (dseg) peso -= 20;
		if (aseg) peso += 20;
		// The safe-to-safe bonus needs njgliza above 2.
		if (dseg && aseg && njgliza>2) peso += 30;
		if (cor01 && !hpcor) peso += 15;	// Poner a salvo
		if (hpcor) peso -= 10;		// Acabar junto a otra ficha en la llegada
		if (rpte5) peso += 10;		// Romper el puente de la salida con fichas en casa

		peso += (nffcom-nficom)*55;
		peso += (nfipel-nffpel)*50;

		peso += (nff6com-nfi6com)*5;
		peso += (nfi6pel-nff6pel)*4;

		peso += ncfin/5;

		return peso;
	}

	/**
	 * Devuelve el peso asociado al nivel de juego 2
	 * para partidas en juego por parejas.
	 *
	 * @return el peso asociado a esta jugada
	 */
	private int calculaPesoN2Pairs() {
		// Same formula as calculaPesoN2Single.
		int peso = 0;

		peso +=RNG.nextInt(10);
		if (sale) peso += 100;
		if (meta) peso += 200;
		if (come && !comep) peso += 500;
		if (hpte) peso += 15;

		if (dseg) peso -= 20;
		if (aseg) peso += 20;
		if (dseg && aseg) peso += 30;

		peso += (nffcom-nficom)*55;
		peso += (nfipel-nffpel)*50;

		peso += ncfin/5;

		return peso;
	}

	/**
	 * Devuelve el peso asociado al nivel de juego más dificil
	 * para partidas en juego por parejas.
	 *
	 * @return el peso asociado a esta jugada
	 */
	private int calculaPesoN3Pairs() {
		int peso = 0;

		if (sale) peso += 100;
		if (meta) peso += (npc)?10:200;
		if (come && !comep) peso += 500;
		// Adds 100 for a partner capture only without npc and with both difdpri and difdpar above
		// 50. come && !comep keeps the 500 away.
		if (comep && !npc && difdpri>50 && difdpar>50) peso += 100;
		if (hpte) peso += 15;

		if (dseg) peso -= 20;
		if (aseg) peso += 20;
		if (dseg && aseg && njgliza>2) peso += 30;
		if (cor01 && !hpcor) peso += 15;	// Poner a salvo
		if (hpcor) peso -= 10;		// Acabar junto a otra ficha en la llegada
		if (rpte5) peso += 10;		// Romper el puente de la salida con fichas en casa

		peso += (nffcom-nficom)*55;
		peso += (nfipel-nffpel)*50;

		peso += (nff6com-nfi6com)*5;
		peso += (nfi6pel-nff6pel)*4;

		peso += ncfin/5;
		return peso;
	}

	public void impLog() {
		// Debug line: player, piece, eaten color, eaten piece and die, then origin and destination
		// as lugar pos ind, then entra, come and acasa.
		String s = cjugador + " " + nficha + " " + cjugdcom + " " + nfichcom + " " + vdado;
		s += " * " + origen.lugar + " " + origen.pos + " " + origen.ind;
		s += " * " + destino.lugar + " " + destino.pos + " " + destino.ind;
		s += " + " + entra + " " + come + " " + acasa;
		Log.d(TAG, s);
	}
}
