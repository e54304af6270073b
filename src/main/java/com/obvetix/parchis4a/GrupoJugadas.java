package com.obvetix.parchis4a;

public class GrupoJugadas {
	/**
	 * Up to 4 pieces with at most two variants each, so 8 entries are enough.
	 */
	public Jugada jg[]=new Jugada[8];
	public int njugadas=0;
	
	/*
	 * Constructor
	 */
	GrupoJugadas() {
		/* Valores por defecto suficientes */
	}
	
	/**
	 * Returns the count. Only jg[0..njugadas-1] are valid, and later slots may hold moves from an
	 * earlier call.
	 */
	public  int genera(PosPartida mPP,int ncjugador,int nvdado){

	
		njugadas=0;
		// With three sixes the only move is sending the last moved piece home, and only when it is
		// at lugar 1. Otherwise there is no move.
		if(mPP.nseises==3){		/* tres seises seguidos */

			if(mPP.nfmovida>=0 && mPP.pos_ficha[ncjugador][mPP.nfmovida].lugar==PosFicha.CORREDOR){
			jg[0]=new Jugada();
			if(jg[0].genACasa(mPP, ncjugador, mPP.nfmovida, nvdado))
				njugadas=1;
			}

			return(njugadas);

		}
		// A 5 before this player has left allows only the exit move.
		if(nvdado==5 && !mPP.jgha_salido[ncjugador]){
			/* debe salir con 5 si es posible */
	
			jg[0]=new Jugada();
			if(jg[0].genPrimer5(mPP, ncjugador))
				njugadas=1;
		
			return(njugadas);

		}
		for(int i=0;i<4;i++){
			// A slot whose genera fails is simply overwritten on the next piece.
			jg[njugadas]=new Jugada();
			if(jg[njugadas].genera(mPP,ncjugador,i,nvdado,true)){
				njugadas++;
				// In pairs, a capturing move that is not an entra move also gets a variant
				// generated with the last argument false.
				if(mPP.game_type==DefPartida.GT_PAIRS &&  jg[njugadas-1].comep && !jg[njugadas-1].entra){
					/* caso especial, si puede comer pero no llegando a casa
					 * debe haber opcion de llegar andando tambien 
					 */
					jg[njugadas]=new Jugada();
					if(jg[njugadas].genera(mPP, ncjugador, i, nvdado, false)) njugadas++;
				}
			}
		}
	
		/*
		 * Si ha sacado 5 y puede sacar ficha de casa, solo se deja la jugada
		 * de mayor posicion en casa.
		 */
		if(nvdado==5){
			// Keeps only the entra move with the highest origen.ind. On a tie the first one found
			// wins.
			int posind=-1,saleCasa=-1;
			for(int i=0;i<njugadas;i++){
				if(jg[i].entra && jg[i].origen.ind>posind){
					saleCasa=i;
					posind=jg[i].origen.ind;
				}
			}
			if(saleCasa>=0){
				if(saleCasa>0) jg[0]=jg[saleCasa];
				njugadas=1;
			}

		}
	
		/*
		 * Si es 6 o 7, y alguna jugada es repetir, solo esas
		 */
		if(nvdado==6||nvdado==7){
			boolean rpte=false;
			for(int i=0;!rpte&&i<njugadas;i++){
				if(jg[i].rpte) rpte=true;
			}
			// Compacts in place keeping order. njc never passes i, so no entry is overwritten
			// before it is read.
			if(rpte){
				int njc=0;
				for(int i=0;i<njugadas;i++){
					if(jg[i].rpte){
						jg[njc++]=jg[i];
					}
				}
				njugadas=njc;
			}
		}

		return(njugadas);
	}
	
	/* 
	 * Completa la informacion de analisis de las jugadas segun el nivel
	 * de la maquina que tiene el turno.
	 */
	public void completaInfoAnl(PosPartida mPP) {
		// The level comes from the player on turn. Levels 0 and 1 add no analysis.
		int nivel=mPP.nivel_maquina[mPP.turno];
		switch(nivel) {
		case 2: /* Nivel 2  tiene una version especializada para parejas y otra para individual */
			if(mPP.game_type==DefPartida.GT_PAIRS)
				completaInfoAnlN2Pairs(mPP);
			else
				completaInfoAnlN2Single(mPP);
			break;
		case 3: /* Nivel 3 tiene una version especializada para parejas y otra para individual */
			if(mPP.game_type==DefPartida.GT_PAIRS)
				completaInfoAnlN3Pairs(mPP);
			else
				completaInfoAnlN3Single(mPP);			
			break;
		default:
			break;
		}		
	}
	/* 
	 * Version especializada nivel 2 (para individual) 
	 */
	private void completaInfoAnlN2Single(PosPartida mPP) {
		PosPartida pp2= new PosPartida();
		AnlGlobal anlini=new AnlGlobal();
		AnlGlobal anlfin=new AnlGlobal();
		int cj,nf;

		/* hago global con la posicion inicial */
		anlini.anlN2Single(mPP);
		for(int i=0;i<njugadas;i++){
			cj=jg[i].cjugador;
			nf=jg[i].nficha;

			jg[i].nficom=anlini.nficom[cj][nf];
			jg[i].nfipel=anlini.nfipel[cj][nf];

			/* Tras hacer la jugada hago otro anlisis global */
			pp2.set(mPP);
			pp2.realizaJugada(jg[i]);
			anlfin.anlN2Single(pp2);

			/* Tomo los valores para la ficha movida con la nueva posicion */
			jg[i].nffcom=anlfin.nficom[cj][nf];
			jg[i].nffpel=anlfin.nfipel[cj][nf];

			jg[i].ncfin=0;
			if(jg[i].destino.lugar==PosFicha.CORREDOR){
				int n=jg[i].destino.pos;
				// Unwraps the circuit and offsets by 17 per color. Example: cj=1 at pos 5, if 5 is
				// below cent[1], n=72 and ncfin=55.
				if(n<Jugada.cent[cj]) n+=67;
				jg[i].ncfin=n-cj*17;
			}
		}
	}
	
	
	/* 
	 * Version especializada nivel 2 (para equipos) 
	 */
	private void completaInfoAnlN2Pairs(PosPartida mPP) {
		PosPartida pp2= new PosPartida();
		AnlGlobal anlini=new AnlGlobal();
		AnlGlobal anlfin=new AnlGlobal();
		int cj,nf;

		/* hago global con la posicion inicial */
		anlini.anlN2Pairs(mPP);
		for(int i=0;i<njugadas;i++){
			cj=jg[i].cjugador;
			nf=jg[i].nficha;
			
			jg[i].nficom=anlini.nficom[cj][nf];
			jg[i].nfipel=anlini.nfipel[cj][nf];
			
			/* Tras hacer la jugada hago otro anlisis global */
			pp2.set(mPP);
			pp2.realizaJugada(jg[i]);
			anlfin.anlN2Pairs(pp2);
			
			/* Tomo los valores para la ficha movida con la nueva posicion */
			jg[i].nffcom=anlfin.nficom[cj][nf];
			jg[i].nffpel=anlfin.nfipel[cj][nf];
			
			jg[i].ncfin=0;
			if(jg[i].destino.lugar==PosFicha.CORREDOR){
				int n=jg[i].destino.pos;
				if(n<Jugada.cent[cj]) n+=67;
				jg[i].ncfin=n-cj*17;
			}
		}

	}

	/* 
	 * Version especializada nivel 3 (para individual) 
	 */
	private void completaInfoAnlN3Single(PosPartida mPP) {
		PosPartida pp2= new PosPartida();
		AnlGlobal anlini=new AnlGlobal();
		AnlGlobal anlfin=new AnlGlobal();
		GrupoJugadas jpo2= new GrupoJugadas();
		int cj,nf,njgliza;
		
		/* hago global con la posicion inicial */
		anlini.anlN3Single(mPP);
		njgliza=mPP.num_jg-mPP.sig_pos_fin;
		for(int i=0;i<njugadas;i++){
			cj=jg[i].cjugador;
			nf=jg[i].nficha;

			jg[i].njgliza=njgliza;
			jg[i].nficom=anlini.nficom[cj][nf];
			jg[i].nfipel=anlini.nfipel[cj][nf];
			jg[i].nfi6com=anlini.nfi6com[cj][nf];
			jg[i].nfi6pel=anlini.nfi6pel[cj][nf];

			/* Tras hacer la jugada hago otro anlisis global */
			pp2.set(mPP);
			pp2.realizaJugada(jg[i]);
			
			anlfin.anlN3Single(pp2);

			/* Tomo los valores para la ficha movida con la nueva posicion */
			jg[i].nffcom=anlfin.nficom[cj][nf];
			jg[i].nffpel=anlfin.nfipel[cj][nf];
			jg[i].nff6com=anlfin.nfi6com[cj][nf];
			jg[i].nff6pel=anlfin.nfi6pel[cj][nf];

			jg[i].ncfin=0;
			// segun6 is only ever set here, never cleared.
			if(mPP.nseises==2) jg[i].segun6=true;
			if(jg[i].destino.lugar==PosFicha.CORREDOR){
				int n=jg[i].destino.pos;
				if(n<Jugada.cent[cj]) n+=67;
				jg[i].ncfin=n-cj*17;
			}

			// After reaching meta, npc is set when a follow-up move of 10 has no option.
			if(jg[i].meta){
				jpo2.genera(pp2, cj, 10);
				if(jpo2.njugadas==0) jg[i].npc=true;

			}
		}
	}

	/* 
	 * Version especializada nivel 3 (para equipos) 
	 */
	private void completaInfoAnlN3Pairs(PosPartida mPP) {
		PosPartida pp2= new PosPartida();
		AnlGlobal anlini=new AnlGlobal();
		AnlGlobal anlfin=new AnlGlobal();
		GrupoJugadas jpo2= new GrupoJugadas();
		int cj,nf,njgliza;
		
		/* hago global con la posicion inicial */
		anlini.anlN3Pairs(mPP);
		njgliza=mPP.num_jg-mPP.sig_pos_fin;
		for(int i=0;i<njugadas;i++){
			cj=jg[i].cjugador;
			nf=jg[i].nficha;

			jg[i].njgliza=njgliza;
			jg[i].nficom=anlini.nficom[cj][nf];
			jg[i].nfipel=anlini.nfipel[cj][nf];
			jg[i].nfi6com=anlini.nfi6com[cj][nf];
			jg[i].nfi6pel=anlini.nfi6pel[cj][nf];

			/* Tras hacer la jugada hago otro anlisis global */
			pp2.set(mPP);
			pp2.realizaJugada(jg[i]);
			
			anlfin.anlN3Pairs(pp2);

			/* Tomo los valores para la ficha movida con la nueva posicion */
			jg[i].nffcom=anlfin.nficom[cj][nf];
			jg[i].nffpel=anlfin.nfipel[cj][nf];
			jg[i].nff6com=anlfin.nfi6com[cj][nf];
			jg[i].nff6pel=anlfin.nfi6pel[cj][nf];

			jg[i].ncfin=0;
			if(mPP.nseises==2) jg[i].segun6=true;
			if(jg[i].destino.lugar==PosFicha.CORREDOR){
				int n=jg[i].destino.pos;
				if(n<Jugada.cent[cj]) n+=67;
				jg[i].ncfin=n-cj*17;
			}

			// Same check after a capture, with a move of 20.
			if(jg[i].come){
				jpo2.genera(pp2, cj, 20);
				if(jpo2.njugadas==0) jg[i].npc=true;
			}
			if(jg[i].meta){
				jpo2.genera(pp2, cj, 10);
				if(jpo2.njugadas==0) jg[i].npc=true;

			}

			/*
			 * Distancias respecto del primero y respecto del compa
			 */
			jg[i].difdpri=0;

			for(int k=0;k<=3;k++){
				int dif=mPP.distancia[cj]-mPP.distancia[k];
				if(dif>jg[i].difdpri) jg[i].difdpri=dif;
			}
			// Partner color: 0 with 2, 1 with 3, as in sonPareja.
			int cpareja=cj>1?cj-2:cj+2;
			jg[i].difdpar=mPP.distancia[cpareja]-mPP.distancia[cj];
		}
	}

}
