/*
 * Tracks one game as a small state machine on top of `PosPartida`. `accion` moves from rolling
 * (`ACC_TIRADADO`) to the rolled die (`ACC_PARADADO`), then to a move (`ACC_MUEVE`) or a pass
 * (`ACC_PASA`), and back to rolling. `iniciaAccion` carries out the current step, and
 * `terminaAccion` then picks the next one. The state can be saved to a `Bundle` or an object
 * stream. After either restore, distances and the board `mTbl` are rebuilt from the loaded fields.
 */
package com.obvetix.parchis4a;

import android.os.Bundle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

public class EstadoPartida extends PosPartida {
	
	public static final int ACC_TIRADADO=0;	// TIRADADO->PARADADO
	public static final int ACC_PARADADO=1;	// PARADADO->MUEVE,PASA
	public static final int ACC_MUEVE=3;		// MUEVE->TIRADADO, o MUEVE otra vez con 10 o 20
	public static final int ACC_PASA=7;		// PASA->TIRADADO	
	public static final int ACC_PARTIDATERMINADA=8;

	
	public GrupoJugadas gjg=new GrupoJugadas();
	public int accion;
	public int vdado;
	public int sigvdado;
	public int njgelegida;
	public int[] ultf_selec=new int[4];

	/**
	 * Bundle keys here must match those read in `restoreState(Bundle)`; per-player statistics
	 * arrays are stored one key each.
	 */
	public Bundle saveState() {
		Bundle map = new Bundle();		
		map.putIntArray("defp", toArray());
		map.putBooleanArray("hs",jgha_salido);
		map.putIntArray("ht",jgha_terminado);
		map.putInt("spfi",sig_pos_fin);
		map.putIntArray("pf",pos_ficha_to_array());
		map.putIntArray("nfcs", nfcasa);
		map.putIntArray("nfmt", nfmeta);
		map.putIntArray("ulfs",ultf_selec);
		map.putInt("tur", turno);
		map.putInt("n6", nseises);
		map.putInt("nfmv",nfmovida);
		map.putInt("acc", accion);
		map.putInt("vd",vdado);
		map.putInt("njge", njgelegida);
		map.putInt("sigv", sigvdado);
		
		map.putIntArray("estd1", estDado[0]);
		map.putIntArray("estd2", estDado[1]);
		map.putIntArray("estd3", estDado[2]);
		map.putIntArray("estd4", estDado[3]);		
		map.putIntArray("esttd", estTotDado);
		map.putIntArray("estp",estPasa);
		map.putIntArray("estc",estCome);
		map.putIntArray("estm",estComida);
		map.putIntArray("estac",estACasa);
		
	
		return map;
	}

	/**
	 * The base definition is restored first. Distances and board cells are not stored, so they are
	 * recomputed once all fields are loaded.
	 */
	public void restoreState(Bundle icicle) {
		set(icicle.getIntArray("defp"));
		
		jgha_salido=icicle.getBooleanArray("hs");
		jgha_terminado=icicle.getIntArray("ht");
		sig_pos_fin=icicle.getInt("spfi"); 
		array_to_pos_ficha(icicle.getIntArray("pf"));
		nfcasa=icicle.getIntArray("nfcs");
		nfmeta=icicle.getIntArray("nfmt");
		ultf_selec=icicle.getIntArray("ulfs");
		turno=icicle.getInt("tur");		
		nseises=icicle.getInt("n6");		
		nfmovida=icicle.getInt("nfmv");
		accion=icicle.getInt("acc");
		vdado=icicle.getInt("vd");
		njgelegida=icicle.getInt("njge");
		sigvdado=icicle.getInt("sigv");
		
		estDado[0]=icicle.getIntArray("estd1");
		estDado[1]=icicle.getIntArray("estd2");
		estDado[2]=icicle.getIntArray("estd3");
		estDado[3]=icicle.getIntArray("estd4");		
		estTotDado=icicle.getIntArray("esttd");
		estPasa=icicle.getIntArray("estp");
		estCome=icicle.getIntArray("estc");
		estComida=icicle.getIntArray("estm");
		estACasa=icicle.getIntArray("estac");		
		
		actualizaDistancias();
		mTbl.vaciaCasillas();
		mTbl.setPosPartida(this);		
	}	
	
	
	/**
	 * Reading relies only on position, so the write order here must mirror
	 * `restoreState(ObjectInputStream)` exactly; adding a field means changing both.
	 */
	public void saveState(ObjectOutputStream oout) throws IOException {
		oout.writeObject(toArray());
		oout.writeObject(jgha_salido);
		oout.writeObject(jgha_terminado);
		oout.writeInt(sig_pos_fin);
		oout.writeObject(pos_ficha_to_array());
		oout.writeObject(nfcasa);
		oout.writeObject(nfmeta);
		oout.writeObject(ultf_selec);
		oout.writeInt(turno);
		oout.writeInt(nseises);
		oout.writeInt(nfmovida);
		oout.writeInt(accion);
		oout.writeInt(vdado);
		oout.writeInt(njgelegida);
		oout.writeInt(sigvdado);
		oout.writeObject(estDado[0]);
		oout.writeObject(estDado[1]);
		oout.writeObject(estDado[2]);
		oout.writeObject(estDado[3]);
		oout.writeObject(estTotDado);
		oout.writeObject(estPasa);
		oout.writeObject(estCome);
		oout.writeObject(estComida);
		oout.writeObject(estACasa);
	}
	
	
	public void restoreState(ObjectInputStream oin) throws IOException, ClassNotFoundException {
		set((int[])oin.readObject());		
		jgha_salido=(boolean[])oin.readObject();
		jgha_terminado=(int[])oin.readObject();
		sig_pos_fin=oin.readInt();
		array_to_pos_ficha((int[])oin.readObject());


		nfcasa=(int[])oin.readObject();
		nfmeta=(int[])oin.readObject();
		ultf_selec=(int[])oin.readObject();
		turno=oin.readInt();
		nseises=oin.readInt();
		nfmovida=oin.readInt();
		accion=oin.readInt();
		vdado=oin.readInt();
		njgelegida=oin.readInt();
		sigvdado=oin.readInt();
		
		estDado[0]=(int[])oin.readObject();
		estDado[1]=(int[])oin.readObject();
		estDado[2]=(int[])oin.readObject();
		estDado[3]=(int[])oin.readObject();
		
		estTotDado=(int[])oin.readObject();
		estPasa=(int[])oin.readObject();
		estCome=(int[])oin.readObject();
		estComida=(int[])oin.readObject();
		estACasa=(int[])oin.readObject();
		
		actualizaDistancias();
		mTbl.vaciaCasillas();
		mTbl.setPosPartida(this);
	}
	
	/**
	 * One generator shared by all instances, used only when no manual die value is given.
	 */
	private static final Random RNG=new Random();
	
	public void iniciaPartida(DefPartida defP)
	{
		posInicial(defP);			
		
		accion=ACC_TIRADADO;
		sigvdado=0;
		// `njgelegida` -1 means no move chosen; `ultf_selec` -1 means no remembered piece for that
		// colour.
		njgelegida=-1;
		
		for (int c=0; c<=3; c++)
			ultf_selec[c]=-1;
		
		// A position that is already finished skips straight to the end state.
		if (haTerminado())
			accion=ACC_PARTIDATERMINADA;
	}
	
	public void avanzaTurnoP()
	{
		// When `avanzaTurno` reports false the game ends; otherwise a `sigvdado` of -1 triggers
		// `compruebaFinalRapido`, which can also end it.
		if (!avanzaTurno())
		{
			accion=ACC_PARTIDATERMINADA;
		} else {
			if (sigvdado==-1) 
				if (compruebaFinalRapido())
					accion=ACC_PARTIDATERMINADA;					
		}
	}
	
	
	public void iniciaAccion(int vdadoManual)
	{
		if (accion==ACC_PARADADO) {			
			
			// A positive manual value replaces the random roll, which ranges from 1 to 6.
			if (vdadoManual>0)
				vdado=vdadoManual;
			else 
				vdado=RNG.nextInt(6)+1;
			
			// Counts consecutive sixes for the current player and resets on any other value;
			// `terminaAccion` reads it to decide whether the turn passes.
			nseises=(vdado==6)?(nseises+1):0;
			
			// Statistics are taken before the 6-to-7 substitution below, so the index stays within
			// 0..5.
			estDado[turno][vdado-1]++;
			estTotDado[turno]++;
			
			// When `nfcasa` for the player is zero, a six is moved as 7.
			if (vdado==6 && nfcasa[turno]==0) vdado=7;
			
		} else if (accion==ACC_MUEVE) {
			// The result of the move is kept in `sigvdado`; `terminaAccion` checks it for 10 or
			// 20, which trigger a follow-up move, and for -1.
			sigvdado=realizaJugada(gjg.jg[njgelegida]);
			actualizaDistancias();
			// The piece is remembered only when there was a real choice, so that
			// `jugadaPorDefecto` can preselect it next time.
			if (gjg.njugadas>1)
				ultf_selec[gjg.jg[njgelegida].cjugador]=gjg.jg[njgelegida].nficha;
			njgelegida=-1;			
		} else if (accion==ACC_PASA) {
			estPasa[turno]++;
			sigvdado=0;
		}
	}
	
	/**
	 * Returns index 0 unless the colour's last chosen piece is among the moves: with `ultf_selec`
	 * 2 and `jg`[3].`nficha` 2, it returns 3.
	 */
	private int jugadaPorDefecto(int nj)
	{
		int jeleg=0;
		
		if (nj>=2)
		{
			int color=gjg.jg[0].cjugador;
			
			if (ultf_selec[color]>=0)
				for (int i=0; i<nj; i++)
					if (gjg.jg[i].nficha==ultf_selec[color])
					{
						jeleg=i;
						break;
					}
		}		
			
		return jeleg;
		
	}
	
	public void terminaAccion()
	{
		if (accion==ACC_TIRADADO)
			accion=ACC_PARADADO;
		else
			if (accion==ACC_PARADADO)
			{
				// Generates the legal moves for the rolled value; zero moves turns the step into a
				// pass.
				int n=gjg.genera(this,turno,vdado);
				
				if (n>0) {
					njgelegida=jugadaPorDefecto(n);					
					// A machine player replaces the default choice with its scored best.
					if (tipo_jugador[turno]==MAQUINA) eligeJugadaMaquina();
					accion=ACC_MUEVE;
				} else {
					njgelegida=-1;
					accion=ACC_PASA;
				}
			}
			else
				if (accion==ACC_PASA)
				{
					accion=ACC_TIRADADO;			
																		// Se avanza el turno si sigvdado es -1,
					if (sigvdado==-1 || nseises==0 || nseises>2)		// no ha salido un seis o se han sacado
						avanzaTurnoP();									// tres seises seguidos
				}
				else if (accion==ACC_MUEVE)
					{
					
						// A result of 10 or 20 becomes a new move value with no roll, and moves
						// are generated for it just as for a die.
						if (sigvdado==10 || sigvdado==20)
						{
							vdado=sigvdado;
							int n=gjg.genera(this,turno,vdado);
							
							if (n>0) {
								njgelegida=jugadaPorDefecto(n);
								if (tipo_jugador[turno]==MAQUINA) eligeJugadaMaquina();
								accion=ACC_MUEVE;
							} else {
								njgelegida=-1;
								accion=ACC_PASA;
							}
						} else {
							accion=ACC_TIRADADO;
													// Se avanza el turno si sigvdado es -1,
							if (sigvdado==-1 || nseises==0 || nseises>2)		// no ha salido un seis o se han sacado
								avanzaTurnoP();									// tres seises seguidos
						}
					}
	}

	
	/**
	 * Keeps the default move when there are fewer than two options. Otherwise it scores each move
	 * for the player's level and game type and keeps the first highest, since ties do not replace
	 * it because of the strict comparison.
	 */
	public void eligeJugadaMaquina()
	{
		int valor=-32000;
		
		if (gjg.njugadas>=2)
		{
			gjg.completaInfoAnl(this);
			for (int i=0; i<gjg.njugadas; i++)
			{
				int v=gjg.jg[i].calculaPeso(nivel_maquina[turno],game_type);
				if (v>valor) {
					valor=v;
					njgelegida=i;
				}
			}
		}	
	}
	
}
