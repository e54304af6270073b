/*
 * Draws the board, the pieces of a Partida, the move being animated and the players' figures, and
 * turns a tap on a piece into that piece's move. All geometry goes through celda, which maps a
 * PosFicha to fractional cells on the 19x19 grid, and px/py, which map cells to pixels with cell,
 * ox and oy from onSizeChanged. onDraw paints in layers: board, finish marks, resting pieces,
 * bridges, the race, then figures. Drawing the race also advances it one frame. When
 * mustCalcPawnJgPos is set, a draw caches where the legal moves' pieces stand, and onTouchEvent
 * hit-tests taps against that cache.
 */
package com.obvetix.parchis4a;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vista del tablero: dibuja el tablero, las fichas de la Partida y la
 * Carrera de la jugada en curso.
 *
 * The board is a grid of 19x19 cells: four arms of 3x8 cells around a 3x3 centre, the homes in the
 * corners. Every place is worked out for yellow's arm (the bottom one) and turned a quarter
 * anticlockwise once per colour, so blue's arm is the right one, red's the top one, green's the left.
 */
public class ParchisView extends View {
    /**
     * Owning activity; onTouchEvent calls it to check the replay and to play the chosen move, so
     * it must be set before finger moves are enabled.
     */
    public Parchis4A mParchis4A;

    // Settings, given by Parchis4A.getPreferences
    public boolean showMunecos = true;
    public boolean showPlPawns = true;
    public boolean showBarreras = false;
    public boolean moverConDedo = false;

    /**
     * Cleared by onDraw once jgPosX and jgPosY are filled.
     */
    public boolean mustCalcPawnJgPos = false;  // calcular en el siguiente dibujo donde estan las fichas de las jugadas
    public boolean showPawnCruz = false;       // la ficha de la jugada elegida se dibuja con su cruz
    /**
     * While set, onDraw takes the moving pieces from mCarrera and animates them, and onTouchEvent
     * ignores taps.
     */
    public boolean modoCarrera = false;
    /**
     * Only together with showMunecos does this switch dibujaMunecos to the podium march from
     * mMarchaPodium.
     */
    public boolean modoMarchaPodium = false;

    private int boardImage = R.drawable.tablero1;
    private Partida mPt;
    private Carrera mCarrera;
    private MarchaPodium mMarchaPodium;

    // Centre of the piece of each legal move, in pixels, worked out when mustCalcPawnJgPos is set
    private int[] jgPosX = new int[8];
    /**
     * Index i matches gjg.jg[i], so at most eight moves can be cached.
     */
    private int[] jgPosY = new int[8];

    /**
     * Indexed by colour: 0 yellow, 1 blue, 2 red, 3 green, the order gira turns in.
     */
    private static final int[] dibuFicha =
        {R.drawable.ficha_amarilla, R.drawable.ficha_azul, R.drawable.ficha_roja, R.drawable.ficha_verde};
    private static final int[] dibuFichaCruz =
        {R.drawable.ficha_amarilla_cruz, R.drawable.ficha_azul_cruz, R.drawable.ficha_roja_cruz, R.drawable.ficha_verde_cruz};
    private static final int[] dibuTablero =
        {R.drawable.tablero1, R.drawable.tablero2b, R.drawable.tablero3, R.drawable.tablero4};
    // Place marks, one per finishing place, in the board's corners
    private static final float[][] ORDEN = {{0, 0}, {18, 0}, {18, 18}, {0, 18}};
    // Where each place stands on the podium, in the centre of the board
    private static final float[][] PODIO = {{9, 7.6f}, {7.2f, 8.1f}, {10.8f, 8.1f}, {12.6f, 8.6f}};

    private float cell;     // lado de una casilla en pixels
    private int ox, oy;     // esquina del tablero en la vista

    public ParchisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The board is square: it takes the shorter side and is centred on the longer one. For a
        // 1080x1920 view, lado is 1080, cell 56.84, ox 0 and oy 420.
        int lado = Math.min(w, h);
        cell = lado / 19f;
        ox = (w - lado) / 2;
        oy = (h - lado) / 2;
    }

    /** BoardImage "1" to "4". */
    public void setBoardImage(String board) {
        // Only "1" to "4" work; any other text throws, either when parsed or when indexing
        // dibuTablero. It takes effect on the next draw.
        boardImage = dibuTablero[Integer.valueOf(board) - 1];
    }

    public void setPartida(Partida pt) {
        mPt = pt;
    }

    public void setCarrera(Carrera carrera) {
        mCarrera = carrera;
    }

    public void setMarchaPodium(MarchaPodium marcha) {
        mMarchaPodium = marcha;
    }

    /** Yellow's cell coordinates turned a quarter anticlockwise k times about the centre cell. */
    private static float[] gira(float x, float y, int k) {
        // k & 3 brings any k, such as 4 from the last corridor run, into 0..3, since four turns
        // give the point back. Each turn maps (x, y) to (y, 18 - x): (9, 18) goes to (18, 9), then
        // (9, 0), then (0, 9).
        for (int i = 0; i < (k & 3); i++) {
            float t = x;
            x = y;
            y = 18 - t;
        }
        return new float[] {x, y};
    }

    /** Cell coordinates of a place; color is the owner of homes, home stretches and goals. */
    private static float[] celda(PosFicha p, int color) {
        float d = (p.ind == 0) ? -0.22f : 0.22f;  // the two slots of a square
        switch (p.lugar) {
        case PosFicha.CASA:
            // The four home slots form a 2x2 block in yellow's corner: ind 0 at (13.5, 13.5), 1 at
            // (15.5, 13.5), 2 at (13.5, 15.5), 3 at (15.5, 15.5), then turned to the owner's
            // corner.
            return gira(13.5f + 2 * (p.ind % 2), 13.5f + 2 * (p.ind / 2), color);
        case PosFicha.CORREDOR:
            // Corridor squares 0..67 split into four runs of 17, each laid out as on yellow's arm
            // and turned k times; color plays no part here. r = -1 marks the square that closes a
            // run: pos 16 gives r = -1, k = 1 and lands on (18, 9).
            int r = (p.pos + 1) % 17 - 1;
            int k = (p.pos + 1) / 17;
            if (r < 0)
                return gira(9 + d, 18, k);
            // r 0..7 climb column 10 from row 18 to row 11; yellow's exit, pos 4, is at (10, 14).
            if (r < 8)
                return gira(10 + d, 18 - r, k);
            // r 8..15 run along row 10 from column 11 to 18: pos 12 is at (14, 10).
            return gira(11 + r - 8, 10 + d, k);
        case PosFicha.LLEGADA:
            // Stretch pos 0 is row 17 of the middle column, one row closer to the centre per step.
            return gira(9 + d, 17 - p.pos, color);
        default:  // META
            // The goal slots lie side by side just inside the centre, x going from 8.25 to 9.75 as
            // ind goes 0..3.
            return gira(8.25f + 0.5f * p.ind, 10.1f, color);
        }
    }

    private int px(float[] c) {
        // Half a cell is added to reach the cell's middle, then truncated: with cell 56.84 and ox
        // 0, x = 10 gives 596.
        return ox + (int) ((c[0] + 0.5f) * cell);
    }

    private int py(float[] c) {
        return oy + (int) ((c[1] + 0.5f) * cell);
    }

    /** Start point and per-step increment, in pixels, of nsteps steps between two points in cells. */
    private PosGAnim anima(float[] a, float[] b, int nsteps) {
        // The difference is divided as integers, so the step is truncated and nsteps steps may end
        // up to nsteps - 1 pixels short of b; nsteps must not be zero.
        return new PosGAnim(px(a), py(a), (px(b) - px(a)) / nsteps, (py(b) - py(a)) / nsteps);
    }

    /** Between two places. */
    public PosGAnim newPosGAnim(PosFicha desde, PosFicha hasta, int color, int nsteps) {
        return anima(celda(desde, color), celda(hasta, color), nsteps);
    }

    /** From the colour's goal to the mark of the place it finishes in. */
    public PosGAnim newPosGAnimOrden(int color, int nsteps) {
        // Starts from slot 3 of the colour's goal; ORDEN is indexed by the place, not turned by
        // colour, so the mark goes to that place's corner whatever the colour.
        return anima(celda(new PosFicha(PosFicha.META, 0, 3), color), ORDEN[mPt.sig_pos_fin], nsteps);
    }

    private void dibuja(Canvas canvas, int res, int x, int y) {
        // Pieces are drawn 0.7 of a cell wide and centred: with cell 56.84, s is 19.
        int s = (int) (cell * 0.35f);
        Drawable d = getResources().getDrawable(res);
        d.setBounds(x - s, y - s, x + s, y + s);
        d.draw(canvas);
    }

    private void dibujaFicha(Canvas canvas, int res, PosFicha p, int color) {
        float[] c = celda(p, color);
        dibuja(canvas, res, px(c), py(c));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Resources res = getResources();
        int lado = (int) (cell * 19);
        Drawable tablero = res.getDrawable(boardImage);
        tablero.setBounds(ox, oy, ox + lado, oy + lado);
        tablero.draw(canvas);
        // Without a Partida only the empty board is drawn.
        if (mPt == null)
            return;

        // Outside race mode, cr stays null, which turns off every race skip below and
        // dibujaCarrera.
        Carrera cr = modoCarrera ? mCarrera : null;
        Jugada jgel = (mPt.accion == Partida.ACC_WAITJG && mPt.njgelegida >= 0) ? mPt.gjg.jg[mPt.njgelegida] : null;

        // Place marks of the players that have finished
        for (int c = 0; c <= 3; c++)
            if (mPt.tipo_jugador[c] != DefPartida.NOJUEGA && mPt.jgha_terminado[c] >= 0)
                dibuja(canvas, dibuFicha[c], px(ORDEN[mPt.jgha_terminado[c]]), py(ORDEN[mPt.jgha_terminado[c]]));

        // Every piece where the Partida has it, but those the race draws
        boolean captura = cr != null && cr.come && cr.sigpaso >= cr.npasos
            && (!cr.especial1 || cr.cuentaespecial1 >= Carrera.NPESPECIAL1);
        // captura holds once the mover has done its steps and any entry animation; from then on
        // dibujaCarrera draws the eaten pieces, so they are left out here.
        for (int c = 0; c <= 3; c++) {
            if (mPt.tipo_jugador[c] == DefPartida.NOJUEGA)
                continue;
            for (int nf = 0; nf < 4; nf++) {
                // The moving piece, and the second one for entra2, are drawn only by
                // dibujaCarrera.
                if (cr != null && c == cr.cjugador && (nf == cr.nficha || (cr.entra2 && nf == cr.nficha2)))
                    continue;
                if (captura && ((c == cr.cjugdcom && nf == cr.nfichcom) || (cr.come2 && c == cr.cjugdcom2 && nf == cr.nfichcom2)))
                    continue;
                boolean cruz = showPawnCruz && cr == null && jgel != null && c == jgel.cjugador
                    && (nf == jgel.nficha || (jgel.entra2 && nf == jgel.nficha2));
                dibujaFicha(canvas, cruz ? dibuFichaCruz[c] : dibuFicha[c], mPt.pos_ficha[c][nf], c);
            }
        }

        // Filled during a draw because pixels need cell, ox and oy from layout; each move's piece
        // is taken where it stands before any race moves it.
        if (mustCalcPawnJgPos) {
            for (int i = 0; i < mPt.gjg.njugadas; i++) {
                Jugada jg = mPt.gjg.jg[i];
                float[] c = celda(mPt.pos_ficha[jg.cjugador][jg.nficha], jg.cjugador);
                jgPosX[i] = px(c);
                jgPosY[i] = py(c);
            }
            mustCalcPawnJgPos = false;
        }

        // Layer order: bridges over the pieces, the race over those, figures on top.
        if (showBarreras)
            dibujaBarreras(canvas);
        if (cr != null)
            dibujaCarrera(canvas, cr);
        if (showPlPawns || (showMunecos && modoMarchaPodium))
            dibujaMunecos(canvas);
    }

    /** A bridge (two pieces of one colour, or of partners in pairs) shows the blockade of its arm. */
    private void dibujaBarreras(Canvas canvas) {
        // A bridge needs slot 1 filled and both slots of one colour, or of partners in pairs.
        for (int p = 0; p < 68; p++) {
            int cf0 = mPt.mTbl.corredor[p].cf[0];
            int cf1 = mPt.mTbl.corredor[p].cf[1];
            if (cf1 == Tablero.VACIO || (cf0 != cf1 && !(mPt.game_type == DefPartida.GT_PAIRS && DefPartida.sonPareja(cf0, cf1))))
                continue;
            // Same split as celda: p = 12 gives r = 11 and brazo 1, blue's arm; p = 66 gives r =
            // 15 and brazo 4, yellow's arm again.
            int r = (p + 1) % 17 - 1;
            int brazo = (p + 1) / 17 + (r < 8 ? 0 : 1);  // yellow's arm, blue's, red's or green's
            Drawable d = getResources().getDrawable(brazo % 2 == 0 ? R.drawable.barrerav4 : R.drawable.barrerah4);
            // The square's centre, between its two slots
            float[] c0 = celda(new PosFicha(PosFicha.CORREDOR, p, 0), 0);
            float[] c1 = celda(new PosFicha(PosFicha.CORREDOR, p, 1), 0);
            float[] c = {(c0[0] + c1[0]) / 2, (c0[1] + c1[1]) / 2};
            int x = px(c);
            int y = py(c);
            // Scales the image so its longer side spans one cell, keeping its shape: 40x20 with
            // cell 56 gives k 0.7, w 28, h 14, bounds 56x28.
            float k = cell / Math.max(d.getIntrinsicWidth(), d.getIntrinsicHeight()) / 2;
            int w = (int) (d.getIntrinsicWidth() * k);
            int h = (int) (d.getIntrinsicHeight() * k);
            d.setBounds(x - w, y - h, x + w, y + h);
            d.draw(canvas);
        }
    }

    /** Draws a player's figure as BMPlayerGroup does, centred on a point given in cells. */
    private void dibujaMuneco(Canvas canvas, float[] c, int color, int tipo, boolean winer) {
        // Shifting by half of wnormal centres the figure on the point; save and restore keep the
        // shift from reaching later drawing.
        int w = BMPlayerGroup.wnormal;
        canvas.save();
        canvas.translate(px(c) - w / 2, py(c) - w / 2);
        BMPlayerGroup.DrawMuneco(getResources(), canvas, 0, color, tipo, mPt.nivel_maquina[color], winer);
        canvas.restore();
    }

    /** Each player's figure by its home; during the podium march, the podium and its finishers. */
    private void dibujaMunecos(Canvas canvas) {
        MarchaPodium mp = (showMunecos && modoMarchaPodium) ? mMarchaPodium : null;
        boolean[] marcha = new boolean[4];
        if (mp != null) {
            Drawable podio = getResources().getDrawable(mPt.game_type == DefPartida.GT_PAIRS ? R.drawable.podiumpar : R.drawable.podium7);
            // Podium bounds in cells, not turned by colour: columns 5.5 to 13.5, rows 8.6 to 10.6.
            podio.setBounds(ox + (int) (5.5f * cell), oy + (int) (8.6f * cell), ox + (int) (13.5f * cell), oy + (int) (10.6f * cell));
            podio.draw(canvas);
            // Marching players are flagged so their home figure is not also drawn.
            for (int k = 0; k < mp.njg; k++)
                marcha[mp.color[k]] = true;
        }
        for (int c = 0; c <= 3; c++)
            if (showPlPawns && !marcha[c] && mPt.tipo_jugador[c] != DefPartida.NOJUEGA)
                dibujaMuneco(canvas, gira(17.2f, 17.2f, c), c, mPt.tipo_jugador[c], false);
        if (mp == null)
            return;
        for (int k = 0; k < mp.njg; k++) {
            // From its home to its place, one point of the path for each step
            float[] casa = gira(17.2f, 17.2f, mp.color[k]);
            // f runs from 0 at home to 1 on the podium, and FINAL pins it to 1. PODIO is indexed
            // by march order k, not by colour.
            float f = (mp.lugar[k] == MarchaPodium.FINAL) ? 1 : (float) mp.paso[k] / MarchaPodium.pasos_max[k];
            // Straight line: yellow from (17.2, 17.2) towards PODIO[0] = (9, 7.6) at f = 0.5
            // stands at (13.1, 12.4).
            float[] c = {casa[0] + (PODIO[k][0] - casa[0]) * f, casa[1] + (PODIO[k][1] - casa[1]) * f};
            // The first to march is drawn as winner, and in pairs the second as well.
            dibujaMuneco(canvas, c, mp.color[k], mp.tipo[k], k == 0 || (mPt.game_type == DefPartida.GT_PAIRS && k == 1));
        }
    }

    /** Finger move: touching a piece that a legal move of a person moves makes that move. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps count only on touch-down, while a person on turn must choose a move, outside a race
        // and the replay.
        if (!moverConDedo || mPt == null || event.getAction() != MotionEvent.ACTION_DOWN
            || mPt.accion != Partida.ACC_WAITJG || mPt.tipo_jugador[mPt.turno] != DefPartida.PERSONA
            || modoCarrera || mParchis4A.enMoviola())
            return false;
        for (int i = 0; i < mPt.gjg.njugadas; i++) {
            // A hit is a square one cell wide around the cached centre; moves are tried in order,
            // so when two moves share a piece the first is taken.
            if (Math.abs(event.getX() - jgPosX[i]) < cell / 2 && Math.abs(event.getY() - jgPosY[i]) < cell / 2) {
                mPt.njgelegida = i;
                Carrera.dedazo_waiting = true;
                mParchis4A.bTirador(this);
                return true;
            }
        }
        // A tap on no move's piece is left unhandled.
        return false;
    }

    /** Draws the race at its current step, then moves it one step on. */
    private void dibujaCarrera(Canvas canvas, Carrera cr) {
        // njgelegida must point at the move being raced; its destinations are read below.
        Jugada jg = mPt.gjg.jg[mPt.njgelegida];
        int c = cr.cjugador;
        int ficha = dibuFicha[c];
        // Each call draws one frame and moves the race on, so every redraw advances it. The phases
        // follow in order: steps along cr.paso, the entry animation, especial2, then the resting
        // picture.
        if (cr.sigpaso < cr.npasos) {
            dibujaFicha(canvas, ficha, cr.paso[cr.sigpaso], c);
            cr.sigpaso++;
        } else if (cr.especial1 && cr.cuentaespecial1 < Carrera.NPESPECIAL1) {
            // Both entering pieces follow their own paths, pa11 and pa12, at the same frame.
            dibuja(canvas, ficha, cr.pa11.getX(cr.cuentaespecial1), cr.pa11.getY(cr.cuentaespecial1));
            if (cr.entra2)
                dibuja(canvas, ficha, cr.pa12.getX(cr.cuentaespecial1), cr.pa12.getY(cr.cuentaespecial1));
            cr.cuentaespecial1++;
        } else if (cr.especial2 && cr.cuentaespecial2 < Carrera.NPESPECIAL2) {
            int n = cr.cuentaespecial2;
            // For a piece sent home or into the goal only the mover moves, along pa21.
            if (cr.acasa || cr.smeta || cr.tmeta) {
                int i = cr.smeta ? 1 : n;  // smeta's animation has one step: its end, the goal
                dibuja(canvas, ficha, cr.pa21.getX(i), cr.pa21.getY(i));
            } else {
                // Otherwise the mover rests on its destination while the eaten piece, and a second
                // one for come2, slide along pa21 and pa22.
                dibujaDestino(canvas, cr, jg);
                dibuja(canvas, dibuFicha[cr.cjugdcom], cr.pa21.getX(n), cr.pa21.getY(n));
                if (cr.come2)
                    dibuja(canvas, dibuFicha[cr.cjugdcom2], cr.pa22.getX(n), cr.pa22.getY(n));
            }
            cr.cuentaespecial2++;
        } else {
            // With every animation done, this picture is held: movers on their destinations, eaten
            // pieces at destfcom and destfcom2.
            dibujaDestino(canvas, cr, jg);
            if (cr.come) {
                dibujaFicha(canvas, dibuFicha[cr.cjugdcom], jg.destfcom, cr.cjugdcom);
                if (cr.come2)
                    dibujaFicha(canvas, dibuFicha[cr.cjugdcom2], jg.destfcom2, cr.cjugdcom2);
            }
        }
    }

    private void dibujaDestino(Canvas canvas, Carrera cr, Jugada jg) {
        dibujaFicha(canvas, dibuFicha[cr.cjugador], jg.destino, cr.cjugador);
        if (cr.entra2)
            dibujaFicha(canvas, dibuFicha[cr.cjugador], jg.destino2, cr.cjugador);
    }
}
