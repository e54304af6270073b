package com.obvetix.parchis4a;

/**
 * Clase que define las coordenadas de una ficha para el movimiento grafico 
 *
 */
public class PosGAnim {
    private int x;
    private int y;
    private int stepx;
    private int stepy;
    
    public PosGAnim() {
        x = 0;
        y = 0;
        stepx = 0;
        stepy = 0;
    }
    
    public PosGAnim(int vx, int vy, int vstepx, int vstepy) {
        x = vx;
        y = vy;
        stepx = vstepx;
        stepy = vstepy;
    }
        
    /**
     * Position after incr animation steps; for example x=10, stepx=3 and incr=4 give 22.
     */
    public int getX(int incr) {
        return (x + stepx * incr);
    }
 
    public int getY(int incr) {
        return (y + stepy * incr);
    }    
}
