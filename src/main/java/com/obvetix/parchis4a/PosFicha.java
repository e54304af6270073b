package com.obvetix.parchis4a;

/**
 * Clase que define la posicion de una ficha para jugar
 *
 */
public class PosFicha {
    /**
     * lugar takes one of the constants below. pos is read according to lugar, and ind picks the
     * slot inside that cell.
     */
    public int lugar;   // casa, corredor, llegada, meta
    public int pos;     // posicion relativa
    public int ind;     // indice de ficha en la casilla

    public final static int CASA = 0;
    public final static int CORREDOR = 1;
    public final static int LLEGADA = 2;
    public final static int META = 3;
    
    public PosFicha() {
    }
    
    public PosFicha(int nlugar, int npos, int nind) {
        lugar = nlugar;
        pos = npos;
        ind = nind;
    }
    
    public void setPosicion(int nlugar, int npos, int nind) {
        lugar = nlugar;
        pos = npos;
        ind = nind;
    }
    
    /**
     * Copies the values, so the two objects do not share state afterwards.
     */
    public void setPosicion(PosFicha npos) {
        lugar = npos.lugar;
        pos = npos.pos;
        ind = npos.ind;
    }
    
}
