/*
 * Holds a full game position on top of the game definition. That covers where each of the 16
 * pieces is, per-color counts of pieces at home and in goal, the turn, finishing places and
 * statistics. It also holds a board, mTbl, that mirrors pos_ficha cell by cell. When positions are
 * replaced as a whole (set, posInicial and the restores in the subclass), the board is cleared and
 * refilled from this object; realizaJugada instead updates board and positions together, one move
 * at a time. Distances to the end are derived from positions and feed acabaPartida, which ranks
 * unfinished players when a quick-end rule stops the game.
 */
package com.obvetix.parchis4a;

/**
 * Clase que define la posicion de una partida para jugar
 *
 */
public class PosPartida extends DefPartida {
    
    /**
     * Indexed [color][piece], 4×4; each entry holds the place, the relative square and the slot
     * index.
     */
    public PosFicha[][] pos_ficha;
    /**
     * Per color, the steps its four pieces still need: 320 at the start, kept current by
     * actualizaDistancias.
     */
    public int[]       distancia;
    
    public boolean[]   jgha_salido  = new boolean[4];    // Jugador ha salido                     
    public int[]       jgha_terminado = new int[4];      // Jugador ha terminado: 0,1,2,3 , 
                                                         //        -1= aun no terminado
    public int   sig_pos_fin;  // 0,1,2,3= siguiente a asignar si termina

    /**
     * Per color, pieces at home (4 at the start) and pieces in goal (4 means the color is done).
     */
    public int[]  nfcasa;
    public int[]  nfmeta;

    /**
     * Color to move, 0 to 3.
     */
    public int  turno;          
    
    /**
     * Consecutive sixes in the current turn; avanzaTurno resets it.
     */
    public int  nseises;
    
    /**
     * Index of the last piece moved; it is -1 after a turn change or a pass.
     */
    public int  nfmovida;
    
    /**
     * Per-color statistics: estDado[color][face-1] counts thrown faces, and the other arrays count
     * throws, passes, captures made, times captured and moves that send a piece home.
     */
    public int[][] estDado;
    public int[] estTotDado;
    public int[] estPasa;
    public int[] estCome;
    public int[] estComida;
    public int[] estACasa;
    
    /**
     * Board occupancy derived from pos_ficha; it is not copied or saved, and whole-position
     * changes rebuild it with vaciaCasillas followed by setPosPartida.
     */
    Tablero mTbl;
    
    public PosPartida() {
        pos_ficha = new PosFicha[4][4];  // [color][Ficha]
        nfcasa  = new int[4];
        nfmeta  = new int[4];
        distancia = new int[4];
        
        estDado = new int[4][6];
        estTotDado = new int[4];
        estPasa = new int[4];
        estCome = new int[4];
        estComida = new int[4];
        estACasa = new int[4];
        
        mTbl = new Tablero();
    }
    
    /**
     * Graba en esta parte auxPP
     */
    public void set(PosPartida auxPP) {
        
        set((DefPartida) auxPP);  // Define parametros de definicion de partida          
        
        // Values are copied element by element into this object's own arrays, with a new PosFicha
        // for each piece, so later changes to auxPP do not reach this position.
        for (int ind = 0; ind <= 3; ind++) {
            jgha_salido[ind] = auxPP.jgha_salido[ind];
            jgha_terminado[ind] = auxPP.jgha_terminado[ind];
            for (int ifi = 0; ifi < 4; ifi++) {            
                pos_ficha[ind][ifi] = new PosFicha();
                pos_ficha[ind][ifi].setPosicion(auxPP.pos_ficha[ind][ifi]);  
            }
            nfcasa[ind] = auxPP.nfcasa[ind];
            nfmeta[ind] = auxPP.nfmeta[ind]; 
            distancia[ind] = auxPP.distancia[ind];
            
            for (int i = 0; i < 6; i++) {
                estDado[ind][i] = auxPP.estDado[ind][i];
            }   
            estTotDado[ind] = auxPP.estTotDado[ind];            
            estPasa[ind] = auxPP.estPasa[ind];
            estCome[ind] = auxPP.estCome[ind];
            estComida[ind] = auxPP.estComida[ind];
            estACasa[ind] = auxPP.estACasa[ind];
        }
        sig_pos_fin = auxPP.sig_pos_fin;
        turno = auxPP.turno;
        nseises = auxPP.nseises;
        nfmovida = auxPP.nfmovida;
         
        // The board is rebuilt for the copied position rather than copied.
        mTbl.vaciaCasillas();
        mTbl.setPosPartida(this);
    }
    
    /**
     * Saca la posicion de las fichas del jg a un array para 
     * facilitar el salvado mediante Bundle
     */
    protected int[] pos_ficha_to_array() {        
        
        // 4 colors × 4 pieces × 3 fields = 48. Each piece stores lugar, pos and ind in turn, in
        // color-major order. Example: color 1, piece 2 starts at (1·4+2)·3 = 18.
        int[] pfa = new int[48];
        
        int k = 0;
        for (int ind = 0; ind <= 3; ind++) {
            for (int ifi = 0; ifi < 4; ifi++) {
                pfa[k++] = pos_ficha[ind][ifi].lugar;
                pfa[k++] = pos_ficha[ind][ifi].pos;
                pfa[k++] = pos_ficha[ind][ifi].ind;
            }
        }
        return pfa;
    }
        
    /**
     * Saca la posicion de las fichas del jg de un array para 
     * facilitar el salvado mediante Bundle
     */
    protected void array_to_pos_ficha(int[] pfa) {             
        
        // Reads in the same order that pos_ficha_to_array writes, so pfa needs at least 48
        // entries; new PosFicha objects are created.
        int k = 0;
        for (int ind = 0; ind <= 3; ind++) {
            for (int ifi = 0; ifi < 4; ifi++) {
                pos_ficha[ind][ifi] = new PosFicha();
                pos_ficha[ind][ifi].lugar = pfa[k++];
                pos_ficha[ind][ifi].pos = pfa[k++];
                pos_ficha[ind][ifi].ind = pfa[k++];
            }            
        }        
    }
   
    /**
     * Inicia el jg dejando todas las fichas en casa
     */
    public void posInicial(DefPartida defP) {
              
        if (defP != null) {
            set(defP);
        }

        for (int ind = 0; ind <= 3; ind++) {
            jgha_salido[ind] = false;
            jgha_terminado[ind] = -1;
            for (int ifi = 0; ifi < 4; ifi++) {
                pos_ficha[ind][ifi] = new PosFicha(PosFicha.CASA, 0, ifi);
            }
            nfcasa[ind] = 4;
            nfmeta[ind] = 0;            
            
            for (int i = 0; i < 6; i++) {
                estDado[ind][i] = 0;
            }
            estTotDado[ind] = 0;
            estPasa[ind] = 0;
            estCome[ind] = 0;
            estComida[ind] = 0;
            estACasa[ind] = 0;
            
            // Four pieces at home at 80 steps each, matching calculaDistancia.
            distancia[ind] = 80 * 4;
        }
        
        sig_pos_fin = 0;  // 0,1,2,3= siguiente a asignar si termina
        
        // Set one color before the starter, because avanzaTurno below steps forward first.
        // Example: quien_sale 2 sets turno to 1, and avanzaTurno then moves it to 2; quien_sale 0
        // goes through 3 to 0. If that color does not play, the next playing color starts.
        turno = (quien_sale != 0 ? quien_sale - 1 : 3);
        
        nseises = 0;            
        
        mTbl.vaciaCasillas();
        mTbl.setPosPartida(this);
        avanzaTurno();
    }

    /**
     * Partida ha comenzado ?
     */
    public boolean haComenzado() {
        // True as soon as any color has a piece out of home.
        for (int ind = 0; ind <= 3; ind++) {
            if (nfcasa[ind] < 4) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Comprueba si ha terminado el juego
     */
    public boolean haTerminado() {
        // Colors that do not play are ignored; any playing color without a place means the game is
        // not finished.
        for (int ind = 0; ind <= 3; ind++) {
            if (tipo_jugador[ind] != NOJUEGA)  {
                if (jgha_terminado[ind] < 0) {
                    return false;
                } 
            }
        }
        return true;
    }
    
    /**
     * Calcula la distancia al final de un color
     */       
    private int calculaDistancia(int color) {
        // A piece at home counts 80, a piece in goal 0, and a piece in the arrival lane 12 minus
        // its square.
        int distancia = 0;
        for (int ifi = 0; ifi < 4; ifi++) {
            if (pos_ficha[color][ifi].lugar != PosFicha.META) {
                if (pos_ficha[color][ifi].lugar == PosFicha.LLEGADA) {
                    distancia += 12 - pos_ficha[color][ifi].pos;
                } else if (pos_ficha[color][ifi].lugar == PosFicha.CORREDOR) {
                    // Corridor squares lie on a loop of 68. A square below Jugada.cent[color] is
                    // moved past 68 so progress keeps rising, and then 17 per color is removed.
                    // Example: color 2 on square 40, when 40 is not below cent[2], gives 40 − 34 =
                    // 6, so 74 steps remain.
                    int pos = pos_ficha[color][ifi].pos;
                    if (pos < Jugada.cent[color]) {
                        pos += 68;
                    }
                    pos -= color * 17;
                    distancia += 80 - pos;
                } else {
                    distancia += 80;
                }
            }
        }
        return distancia;
    } 

    /**
     * Actualizacion de todas las distancia a final
     */   
    public void actualizaDistancias() {
        for (int ind = 0; ind <= 3; ind++) {
            distancia[ind] = calculaDistancia(ind);
        }
    }
    
    /**
     * Incrementa el turno
     */
    private void sumaTurno() {
        // Cycles from 3 back to 0.
        if (turno == 3)
            turno = 0;
        else
            turno++;
    }
   
    /**
     * Avanza el turno
     */
    public boolean avanzaTurno() {
        
        // A new turn starts with no sixes and no moved piece.
        nseises = 0;  
        nfmovida = -1; 

        sumaTurno();
        // Tries four colors starting after the current one. The fourth candidate is the current
        // color itself, so it keeps the turn if it is the only one left. The result is false if no
        // color both plays and is unfinished.
        for (int i = 0; i < 4; i++) {  
            if (tipo_jugador[turno] != NOJUEGA)
                if (jgha_terminado[turno] < 0) {
                    return true;
                }
            sumaTurno();
        }            
        return false; // no sigue ninguno 
    }
    
    /**
     * Comprueba fin por parejas
     */
    public boolean compruebaFinalPorParejas() { 
        boolean resultado = false;
        // In pairs mode, colors 0 and 2 form one pair and colors 1 and 3 the other. Once a place
        // has been assigned, the first finisher's pair takes places 0 and 1 and the other pair
        // takes 2 and 3, overwriting any places already set.
        if (game_type == GT_PAIRS && sig_pos_fin >= 1) {
            if (jgha_terminado[0] == 0 || jgha_terminado[2] == 0) {
                jgha_terminado[0] = 0;
                jgha_terminado[2] = 1;
                jgha_terminado[1] = 2;
                jgha_terminado[3] = 3;
            } else {
                jgha_terminado[1] = 0;
                jgha_terminado[3] = 1;
                jgha_terminado[0] = 2;
                jgha_terminado[2] = 3;              
            }         
            resultado = true;
        }
        return resultado;
    }
    
    /**
     * Comprueba fin "rapido"
     * 
     */
    public boolean compruebaFinalRapido() {
        // Returns true when one of the quick-end rules ends or settles the game.
        boolean resultado = true;
        
        // Ultra-quick end: once anyone has finished, all the rest are ranked by distance.
        if (fin_ultrarapido && sig_pos_fin > 0) {
            acabaPartida();
        } else if (fin_rapido && num_jg > 1 && num_jg == (sig_pos_fin+1)) {
                 jgha_terminado[turno] = sig_pos_fin++;
        } else if (finrobot_rapido && num_jgr > 0) {
            // Robot quick end: once every human player has finished, the remaining colors are
            // ranked by distance; otherwise the game goes on.
            int njght = 0;
            for (int ind = 0; ind <= 3; ind++)   {
                if (jgha_terminado[ind] >= 0 && tipo_jugador[ind] == PERSONA) {
                    njght++;
                }              
            }
            if (num_jgh > 0 && njght == num_jgh) {
                acabaPartida();
            }  else {
                resultado = false;
            }
        } else {
            resultado = false;
        }              
        return resultado;
    }
    
    /**
     * Acaba la partida
     */
    private void acabaPartida() {
        int njgt = 0;    //  #termiados
        int[] ljgst = new int[4]; // Ljugadores sin terminar
        int njgst = 0;   //  #sin terminar
        
        // Collects the playing colors that have no place yet.
        for (int ind = 0; ind <= 3; ind++) {
            if (jgha_terminado[ind] >= 0) {
                njgt++; 
            } else if (tipo_jugador[ind] != NOJUEGA)  {
                ljgst[njgst++] = ind;
            }
        }
        
        if (njgst == 1) {
            jgha_terminado[ljgst[0]] = sig_pos_fin++;
        } else if (njgst > 1) {
            // Places are handed out by smallest distance: each round, the nearest unfinished color
            // gets the next place and is marked 2000 so it is not picked again, and ties go to the
            // lower color. Example: colors 1 (distance 50) and 3 (distance 30) with sig_pos_fin 1
            // give color 3 place 1 and color 1 place 2.
            int[] dist = new int[4];
            for (int i = 0; i < njgst; i++) {
                dist[i] = distancia[ljgst[i]]; 
            }
            for (int i = 0; i < njgst; i++) {
                int minimo = 1000;
                int pos_minimo = 0;
                for (int j = 0; j < njgst; j++) {
                    if (dist[j] < minimo) {
                        minimo = dist[j];
                        pos_minimo = j;
                    }
                }
                dist[pos_minimo] = 2000;
                jgha_terminado[ljgst[pos_minimo]] = sig_pos_fin++;
            }
        }
    }
    
    /**
     * Realiza la jugada definida
     * @return Siguiente dado: 20 si come, 10 si llega a meta, -1 si el jugador termina, 0 en otro caso
     */
    public int realizaJugada(Jugada jg) {
          
        int resultado = 0;
        
        // Recorded even for a send-home move.
        nfmovida = jg.nficha;
        // Send-home move: the piece leaves its corridor cell and takes the home slot given by
        // destino.ind, and the result stays 0.
        if (jg.acasa) {
            estACasa[jg.cjugador]++;
            if (jg.origen.lugar == PosFicha.CORREDOR && jg.destino.lugar == PosFicha.CASA) {
                mTbl.vaciaCasillaCorredor(this, jg.origen.pos, jg.origen.ind); 
                nfcasa[jg.cjugador]++;
                pos_ficha[jg.cjugador][jg.nficha].setPosicion(jg.destino);
                mTbl.casa[jg.cjugador].cf[jg.destino.ind] = jg.cjugador;
                mTbl.casa[jg.cjugador].nf[jg.destino.ind] = jg.nficha;
            }
        } else {
            
            // Counters change before the destination is checked, so nfmeta already includes this
            // piece below.
            if (jg.entra) {
                nfcasa[jg.cjugador]--;          
            }
            
            if (jg.meta) {
                nfmeta[jg.cjugador]++;
            }        
            
            // One move can capture up to two pieces; each capture counts once for the mover and
            // once for the captured color.
            if (jg.come) {
                estCome[jg.cjugador]++;
                estComida[jg.cjugdcom]++;
            }
            
            if (jg.come2) {
                estCome[jg.cjugador]++;
                estComida[jg.cjugdcom2]++;
            }
            
            // The origin cell is emptied before the destination is filled.
            if (jg.origen.lugar == PosFicha.CASA) {
                mTbl.vaciaCasillaCasa(this, jg.cjugador, jg.origen.ind); 
            } else if (jg.origen.lugar == PosFicha.CORREDOR) {
                mTbl.vaciaCasillaCorredor(this, jg.origen.pos, jg.origen.ind); 
            } else  {  // LLEGADA
                mTbl.vaciaCasillaLLegada(this, jg.cjugador, jg.origen.pos, jg.origen.ind);      
            }
 
            pos_ficha[jg.cjugador][jg.nficha].setPosicion(jg.destino);
            boolean ficha_comida = false;
            boolean en_meta = false;
            boolean jfin = false;
            if (jg.destino.lugar == PosFicha.CORREDOR) {
                // aCasa's result is taken as a capture on the destination cell, which makes the
                // result 20; the slot is then filled with the moving color and piece number.
                ficha_comida = mTbl.aCasa(this, jg.destino.pos, jg.destino.ind);
                mTbl.corredor[jg.destino.pos].cf[jg.destino.ind] = jg.cjugador;
                mTbl.corredor[jg.destino.pos].nf[jg.destino.ind] = jg.nficha;
                
            } else if (jg.destino.lugar == PosFicha.LLEGADA) {
                mTbl.llegada[jg.cjugador][jg.destino.pos].cf[jg.destino.ind] = jg.cjugador;
                mTbl.llegada[jg.cjugador][jg.destino.pos].nf[jg.destino.ind] = jg.nficha;
                
            } else    /* destino.lugar == PosFicha.META */ {                    
                mTbl.meta[jg.cjugador].cf[jg.destino.ind] = jg.cjugador;
                mTbl.meta[jg.cjugador].nf[jg.destino.ind] = jg.nficha;
                // Example: the third piece into goal makes nfmeta 3, which gives a bonus of 10;
                // the fourth makes it 4, and the color takes the next finishing place instead.
                if (nfmeta[jg.cjugador] < 4) {
                    en_meta = true;
                } else {
                    jfin = true;
                    jgha_terminado[jg.cjugador] = sig_pos_fin++;
                }
            }
            
            // A second piece leaves home in the same move. Its home slot is origen2.ind - 1, and a
            // capture at its destination does not count toward the result.
            if (jg.entra2) {
                nfcasa[jg.cjugador]--;
                int indx = jg.origen2.ind - 1;
                mTbl.vaciaCasillaCasa(this, jg.cjugador, indx); 
                pos_ficha[jg.cjugador][jg.nficha2].setPosicion(jg.destino2);
                mTbl.aCasa(this, jg.destino2.pos, jg.destino2.ind);
                mTbl.corredor[jg.destino2.pos].cf[jg.destino2.ind] = jg.cjugador;
                mTbl.corredor[jg.destino2.pos].nf[jg.destino2.ind] = jg.nficha2;
                
                jgha_salido[jg.cjugador] = true;                
            }    
            // A capture takes precedence over reaching goal, and reaching goal takes precedence
            // over finishing.
            if (ficha_comida) {
                resultado = 20;
            } else if (en_meta) {
                resultado = 10;
            } else if (jfin) {
                resultado = -1;
            }
        }
        return resultado;
    }
    
    /**
     * Imprime estadisticas de jugadores
     */
    public String impEstadisticas() {
        // One line per color: counts of faces 1 to 6, then passes, captures made, times captured
        // and send-home moves.
        String s = "";
        for (int c = 0; c <= 3; c++) {
            for (int ind = 0; ind < 6; ind++) {
                s += (ind+1) + ":" + estDado[c][ind] + " ";
            }
            s += "P:" + estPasa[c] + " ";
            s += "C:" + estCome[c] + " ";
            s += "Cmd:" + estComida[c] + " ";
            s += "AC:" + estACasa[c] + "\n";
        }
        return s;
    }    
}
