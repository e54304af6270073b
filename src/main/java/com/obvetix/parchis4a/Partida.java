/*
 * Drives a four-color parchís game as a state machine over the position it inherits. accion says
 * whether the game is waiting for a throw, for a pass to be acknowledged, or for a move choice, or
 * whether it has ended. A caller sets the die with setDice and then calls nextStep, which fills
 * gjg with the possible moves. The caller may then pick a move with setJg or eligeJugadaMaquina
 * and call nextStep again to play it. A capture or a piece reaching goal chains a bonus move of 20
 * or 10 in the same state. The turn passes on unless a six allows another throw. The state can be
 * saved to and restored from a Bundle or an object stream.
 */
package com.obvetix.parchis4a;

import android.os.Bundle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

public class Partida extends PosPartida {
    /**
     * Per color, the piece index chosen the last time that color had more than one move, or -1
     * until then; it is used to preselect the same piece again.
     */
    public int[]   ultf_selec  = new int[4];
    
    /**
     * Moves generated for the current die value; njugadas counts the valid entries of jg.
     */
    public GrupoJugadas gjg  = new GrupoJugadas();  

    /**
     * Num.aleatorios
     */
    private static final Random RNG = new Random();

    /**
     * Values of accion; nextStep switches on them and does nothing in ACC_ENDGAME.
     */
    public static final int ACC_WAITDICE = 0;
    public static final int ACC_WAITPASSACK = 1;
    public static final int ACC_WAITJG = 2;
    public static final int ACC_ENDGAME = 3;
    
    public int accion;
    /**
     * Value the moves are generated for: 1 to 6, 7 for a six with no pieces at home, or 10 or 20
     * for a bonus move.
     */
    public int vdado;
    /**
     * Index into gjg.jg of the move nextStep will play, or -1 when there is none.
     */
    public int njgelegida;
    /**
     * Result of the last realizaJugada (20, 10, -1 or 0), reset to 0 on each throw; -1 means the
     * mover has just finished.
     */
    public int sigvdado;
    
    /**
     * Guarda el estado completo de la partida
     */
    public Bundle saveState() {
        // Each saved field goes under its own key, so restoreState(Bundle) must read the same
        // keys; distancia and the board are not stored and are rebuilt on restore.
        Bundle map = new Bundle();
        map.putIntArray("defp", toArray());            
        map.putBooleanArray("hs", jgha_salido);
        map.putIntArray("ht", jgha_terminado);
        map.putInt("spfi", sig_pos_fin);
        map.putIntArray("pf", pos_ficha_to_array());
        map.putIntArray("nfcs", nfcasa);
        map.putIntArray("nfmt", nfmeta);
        map.putIntArray("ulfs", ultf_selec);
        map.putInt("tur", turno);
        map.putInt("n6", nseises);
        map.putInt("nfmv", nfmovida);
        map.putInt("acc", accion);
        map.putInt("vd", vdado);
        map.putInt("njge", njgelegida);
        map.putInt("sigv", sigvdado);
        map.putIntArray("estd1", estDado[0]);
        map.putIntArray("estd2", estDado[1]);
        map.putIntArray("estd3", estDado[2]);
        map.putIntArray("estd4", estDado[3]);
        map.putIntArray("esttd", estTotDado);
        map.putIntArray("estp", estPasa);
        map.putIntArray("estc", estCome);
        map.putIntArray("estm", estComida);
        map.putIntArray("estac", estACasa);
        return map;
    }

    /**
     * Restaura el estado completo de la partida
     */
    public void restoreState(final Bundle icicle) {
        set(icicle.getIntArray("defp"));
        jgha_salido = icicle.getBooleanArray("hs");
        jgha_terminado = icicle.getIntArray("ht");
        sig_pos_fin = icicle.getInt("spfi");
        array_to_pos_ficha(icicle.getIntArray("pf"));
        nfcasa = icicle.getIntArray("nfcs");
        nfmeta = icicle.getIntArray("nfmt");
        ultf_selec = icicle.getIntArray("ulfs");
        turno = icicle.getInt("tur");
        nseises = icicle.getInt("n6");
        nfmovida = icicle.getInt("nfmv");
        accion = icicle.getInt("acc");
        vdado = icicle.getInt("vd");
        njgelegida = icicle.getInt("njge");
        sigvdado = icicle.getInt("sigv");
        estDado[0] = icicle.getIntArray("estd1");
        estDado[1] = icicle.getIntArray("estd2");
        estDado[2] = icicle.getIntArray("estd3");
        estDado[3] = icicle.getIntArray("estd4");        
        estTotDado = icicle.getIntArray("esttd");
        estPasa = icicle.getIntArray("estp");
        estCome = icicle.getIntArray("estc");
        estComida = icicle.getIntArray("estm");
        estACasa = icicle.getIntArray("estac");
        
        // Distances are not saved, so they are recomputed from the restored piece positions before
        // anything, such as acabaPartida, ranks by them.
        actualizaDistancias();
         
        // Board occupancy is derived state: it is cleared and refilled from pos_ficha so it
        // matches the restored position.
        mTbl.vaciaCasillas();
        mTbl.setPosPartida(this);            
    }

    /**
     * Guarda el estado completo de la partida
     */
    public void saveState(final ObjectOutputStream oout) throws IOException  {
        // Writes are positional: restoreState(ObjectInputStream) must read the same items in
        // exactly this order, with readInt for each writeInt, or the casts fail or values land in
        // the wrong fields.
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

    /**
     * Restaura el estado completo de la partida
     */
    public void restoreState(final ObjectInputStream oin)  throws IOException, ClassNotFoundException {
        set((int[]) oin.readObject());
        jgha_salido = (boolean[]) oin.readObject();
        jgha_terminado = (int[]) oin.readObject();
        sig_pos_fin = oin.readInt();
        array_to_pos_ficha((int[]) oin.readObject());
        nfcasa = (int[]) oin.readObject();
        nfmeta = (int[]) oin.readObject();
        ultf_selec = (int[]) oin.readObject();
        turno = oin.readInt();
        nseises = oin.readInt();
        nfmovida = oin.readInt();
        accion = oin.readInt();        
        vdado = oin.readInt();
        njgelegida = oin.readInt();
        sigvdado = oin.readInt();
        estDado[0] = (int[]) oin.readObject();
        estDado[1] = (int[]) oin.readObject();
        estDado[2] = (int[]) oin.readObject();
        estDado[3] = (int[]) oin.readObject();        
        estTotDado = (int[]) oin.readObject();
        estPasa = (int[]) oin.readObject();
        estCome = (int[]) oin.readObject();
        estComida = (int[]) oin.readObject();
        estACasa = (int[]) oin.readObject();

        // As with the Bundle restore, distances and board are rebuilt from the restored positions.
        actualizaDistancias();
        
        mTbl.vaciaCasillas();
        mTbl.setPosPartida(this);            
    }
    
    /**
     * Inicia una partida eliminando todo rastro de la anterior
     */
    public void iniciaPartida(DefPartida defP) {
        
        // posInicial already moves turno to the starting color.
        posInicial(defP);
        accion = ACC_WAITDICE;
        sigvdado = 0;
        njgelegida = -1;
        // -1 means no piece is preselected yet for that color.
        for (int ind = 0; ind <= 3; ind++) {
            ultf_selec[ind] = -1;
        }
        // haTerminado is true when no color is left to play, for example when every color is
        // NOJUEGA, so the game starts already ended.
        if (haTerminado()) {
            accion = ACC_ENDGAME;
        }
    }
 
    /**
     * Avanza el turno y comprueba fin de partida
     */
    private void avanzaTurnoP() {
        
        // avanzaTurno returns false when no playing, unfinished color remains.
        if (avanzaTurno() == false) {
            accion = ACC_ENDGAME;
            return;
        }
        
        // The end-of-game rules below are checked only right after a player has finished, that is
        // when sigvdado is -1.
        if (sigvdado != -1)   // Todavia no se ha acabado el turno
            return;
        
        if (compruebaFinalPorParejas()) {
            accion = ACC_ENDGAME;
            return;
        }
        
        if (compruebaFinalRapido()) {
            accion = ACC_ENDGAME;
            return;
        }
    }
    
    /**
     * Jugada por defecto
     */    
    private int jugadaPorDefecto() {
        // Defaults to the first move. With two or more moves, it prefers the move of the piece
        // this color chose last time. Example: ultf_selec[color] = 2 and jg[3].nficha = 2 give 3.
        // With one move the result is 0.
        int jeleg = 0;
        int nj = gjg.njugadas;
        if (nj >= 2) {
            int color = gjg.jg[0].cjugador;                    
            if (ultf_selec[color] >= 0) {
                for (int i = 0; i < nj; i++) {
                    if (gjg.jg[i].nficha == ultf_selec[color]) {
                        jeleg = i;
                        break;
                    }
                }                            
            }
        }        
        return jeleg;
    }

    /**
     * Define el valor del dado
     *     vdado: 1..6=valor del dado, 7=seis sin fichas en casa
     */
    public void setDice(int vdadoManual) {

        // A positive manual value is used as given; otherwise a uniform random value from 1 to 6
        // is drawn.
        if (vdadoManual > 0) {
            vdado = vdadoManual;
        } else {
            vdado = RNG.nextInt(6) + 1;
        }
        
        // Counts consecutive sixes in the turn, and any other value resets it; nextStep reads it
        // to allow another throw after a first or second six.
        nseises = (vdado == 6 ? nseises + 1 : 0);
 
        // Statistics record the face as thrown, before a six becomes 7; a manual value above 6 is
        // not counted.
        if (vdado <= 6) {
            estDado[turno][vdado - 1]++;
            estTotDado[turno]++;
        }
 
        // Example: a six with nfcasa[turno] == 0 becomes 7, which is the value genera receives.
        if (vdado == 6 && nfcasa[turno] == 0) {
            vdado = 7;  
        }   
    }
    
    /**
     * Define el jg a realizar (solo se utiliza si hay mas de una)
     */
    public void setJg(int nJg) {
        // Must be a valid index into gjg.jg while accion is ACC_WAITJG, because nextStep plays
        // gjg.jg[njgelegida] without a check.
        njgelegida = nJg;
    }
    
    /**
     * Ejecuta el siguiente paso y actualiza accion
     * Solo debe llamarse una vez se ha puesto el dado y/o jugada
     */
    public void nextStep() {
                
        switch(accion) {
        // Acknowledged pass: no piece was moved.
        case ACC_WAITPASSACK:  
            nfmovida = -1;
            estPasa[turno]++;
            accion = ACC_WAITDICE;
            // The same player throws again after a first or second six. The turn passes when there
            // was no six (nseises 0), after a third six, or when the player has just finished.
            // Example: nseises 1 with sigvdado 20 keeps turno.
            if (sigvdado == -1 || nseises == 0 || nseises > 2) {
                avanzaTurnoP();
            }
            break;
            
        case ACC_WAITDICE:     // despues de tirar generar posibles j.g.
            // A throw clears the last move's value (a bonus, or -1 from a player who finished), so
            // a pass after it reads only this turn's value.
            sigvdado = 0;
            // genera returns the number of moves; when there are moves, a default one is
            // preselected so the caller can play it directly.
            if  ((gjg.genera(this, turno, vdado)) > 0) {
                 njgelegida = jugadaPorDefecto();
                 accion = ACC_WAITJG;
                 
            } else {  // No hay jg, hay que pasar
                njgelegida = -1;
                accion = ACC_WAITPASSACK;
            }   
            break;
            
        case ACC_WAITJG:     // se ha establecido la jg, la hacemos            
            // The returned value decides whether a bonus move follows.
            sigvdado = realizaJugada(gjg.jg[njgelegida]);
            
            actualizaDistancias(); 
            // The piece is remembered only when there was a real choice.
            if (gjg.njugadas > 1) {
                ultf_selec[gjg.jg[njgelegida].cjugador] = gjg.jg[njgelegida].nficha;
            }
            
            njgelegida = -1;
            // The bonus replaces vdado, so moves of 20 or 10 squares are generated for the same
            // player without a new throw; this repeats as long as captures or arrivals keep
            // happening.
            if (sigvdado == 10 || sigvdado == 20) {   //ficha en meta o comida
                vdado = sigvdado; 
                if  ((gjg.genera(this, turno, vdado)) > 0) {
                    njgelegida = jugadaPorDefecto();                    
                    accion = ACC_WAITJG;                             // Se sigue en ese mismo estado
                } else {  // No hay jg, hay que pasar
                    njgelegida = -1;
                    accion = ACC_WAITPASSACK;
                }   
             
            } else {               
                accion = ACC_WAITDICE;
                // Same throw-again rule as after a pass.
                if (sigvdado == -1 || nseises == 0 || nseises > 2) {
                    avanzaTurnoP();
                }
            }
            break;
        }
    }
    
    /**
     * Completa informacion y elige la jugada que se considera mas conveniente 
     * de todas las posible
     */
    public void eligeJugadaMaquina() {
        // Starting below any weight makes the first move's weight count; the strict > keeps the
        // earliest move on ties.
        int valor = -32000;
        
        // With fewer than two moves, the selection stays as jugadaPorDefecto set it.
        if (gjg.njugadas >= 2) {
            
            // Analysis data is completed once for all moves before any weight is computed.
            gjg.completaInfoAnl(this);
        
            for (int i=0; i<gjg.njugadas; i++) {
                
                // The weight depends on this color's machine level and on the game type.
                int v = gjg.jg[i].calculaPeso(nivel_maquina[turno], game_type);
                
                if (v > valor) {
                    valor = v;
                    njgelegida = i;           
                }
            }
        }
    }
}
