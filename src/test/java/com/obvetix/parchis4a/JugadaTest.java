/*
 * Plain JUnit tests of the move rules. Each test builds a game with partida, places pieces with
 * coloca, and asks Jugada.genera for one piece's move or GrupoJugadas.genera for all of a colour's
 * legal moves. It then checks flags, destinations and the board after realizaJugada. DatosTest
 * shares these builders. Corridor squares run 0 to 67, and yellow comes out on 4.
 */
package com.obvetix.parchis4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jugada's move rules, GrupoJugadas' filters and the machine's analysis, on positions built by hand. */
public class JugadaTest {
  static final int CASA = PosFicha.CASA, COR = PosFicha.CORREDOR, META = PosFicha.META;

  /** A new game of the given type and seat types (levels 1), seat 0 or the next one on turn. */
  static Partida partida(int gt, int t0, int t1, int t2, int t3) {
    Partida p = new Partida();
    // Every seat gets machine level 1.
    p.iniciaPartida(new DefPartida(gt, t0, t1, t2, t3, 1, 1, 1, 1));
    return p;
  }

  /**
   * Entries for coloca, as {color, piece, lugar, pos}; goal pieces take pos 0.
   */
  static int[] cor(int c, int f, int pos) { return new int[] {c, f, COR, pos}; }
  static int[] lle(int c, int f, int pos) { return new int[] {c, f, PosFicha.LLEGADA, pos}; }
  static int[] meta(int c, int f) { return new int[] {c, f, META, 0}; }

  /**
   * Puts each {color, piece, lugar, pos} there, in the order given (the first on a square takes
   * slot 0); every other piece goes home. Counts, board and distances are rebuilt as restoreState
   * does it.
   */
  static void coloca(PosPartida p, int[]... fs) {
    for (int c = 0; c < 4; c++)
      for (int f = 0; f < 4; f++) p.pos_ficha[c][f] = new PosFicha(CASA, 0, 0);
    for (int i = 0; i < fs.length; i++) {
      // ind counts earlier entries on the same place: on the corridor any colour shares a square,
      // elsewhere only the same colour. cor(1, 0, 4), cor(1, 1, 4) take slots 0 and 1.
      int ind = 0;
      for (int j = 0; j < i; j++)
        if (fs[j][2] == fs[i][2] && fs[j][3] == fs[i][3] && (fs[i][2] == COR || fs[j][0] == fs[i][0]))
          ind++;
      p.pos_ficha[fs[i][0]][fs[i][1]] = new PosFicha(fs[i][2], fs[i][3], ind);
    }
    for (int c = 0; c < 4; c++) {
      p.nfcasa[c] = 0;
      p.nfmeta[c] = 0;
      for (int f = 0; f < 4; f++) {
        // Home pieces are renumbered in piece order: with pieces 2 and 3 out, pieces 0 and 1 take
        // home slots 0 and 1.
        if (p.pos_ficha[c][f].lugar == CASA) p.pos_ficha[c][f].ind = p.nfcasa[c]++;
        if (p.pos_ficha[c][f].lugar == META) p.nfmeta[c]++;
      }
      // A colour has come out once any of its pieces is off home.
      p.jgha_salido[c] = p.nfcasa[c] < 4;
    }
    p.mTbl.vaciaCasillas();
    p.mTbl.setPosPartida(p);
    p.actualizaDistancias();
  }

  /** Piece f of color c moved by dado (comerpar set unless told), or null when illegal. */
  static Jugada mueve(PosPartida p, int c, int f, int dado, boolean comerpar) {
    Jugada j = new Jugada();
    // genera fills j and returns false for an illegal move.
    return j.genera(p, c, f, dado, comerpar) ? j : null;
  }

  static Jugada mueve(PosPartida p, int c, int f, int dado) { return mueve(p, c, f, dado, true); }

  @Test
  public void soloSeSaleConCincoYElPrimeroSacaDos() {
    Partida p = partida(0, 0, 0, 0, 0);
    GrupoJugadas g = new GrupoJugadas();
    // With no piece out, no value but 5 moves anything, not even 7, 10 or 20.
    for (int d : new int[] {1, 2, 3, 4, 6, 7, 10, 20}) assertEquals(0, g.genera(p, 0, d));
    assertEquals(1, g.genera(p, 0, 5));
    Jugada j = g.jg[0];
    assertTrue(j.entra && j.entra2);
    // The first 5 brings pieces 2 and 3 out together onto square 4, leaving two at home; nothing
    // is eaten, so the result is 0.
    assertEquals(0, p.realizaJugada(j));
    assertTrue(p.jgha_salido[0]);
    assertEquals(2, p.nfcasa[0]);
    Tablero.Casillac s = p.mTbl.corredor[4];
    assertEquals("0:2 0:3", s.cf[0] + ":" + s.nf[0] + " " + s.cf[1] + ":" + s.nf[1]);
    assertEquals(-1, p.mTbl.casa[0].cf[2]);
    // Own bridge on the exit: no piece can come out, the 5 moves the bridge instead.
    assertNull(mueve(p, 0, 0, 5));
    // Pieces 0 and 1 cannot come out, so the two moves are pieces 2 and 3 walking five.
    assertEquals(2, g.genera(p, 0, 5));
    assertFalse(g.jg[0].entra || g.jg[1].entra);
  }

  @Test
  public void cincoObligaASacarFicha() {
    Partida p = partida(0, 0, 0, 0, 0);
    coloca(p, cor(0, 2, 4), cor(0, 3, 9));
    GrupoJugadas g = new GrupoJugadas();
    // A 5 with a piece at home allows only the entry; piece 2 holds slot 0 of the exit, so the
    // newcomer takes slot 1.
    assertEquals(1, g.genera(p, 0, 5));
    assertTrue(g.jg[0].entra);
    assertEquals(1, g.jg[0].nficha); // the home piece in the highest slot
    assertEquals(1, g.jg[0].destino.ind);
  }

  @Test
  public void primerCincoComeLoQueHayEnLaSalida() {
    Partida p = partida(0, 0, 0, 0, 0);
    coloca(p, cor(1, 0, 4), cor(1, 1, 4));
    GrupoJugadas g = new GrupoJugadas();
    assertEquals(1, g.genera(p, 0, 5));
    Jugada j = g.jg[0];
    // Both entering pieces eat both blue ones, which go to blue's home slots 2 and 3 behind its
    // two at home; the capture returns 20.
    assertTrue(j.entra2 && j.come && j.come2);
    assertEquals(2, j.destfcom.ind);
    assertEquals(3, j.destfcom2.ind);
    assertEquals(20, p.realizaJugada(j));
    assertEquals(4, p.nfcasa[1]);
    assertEquals(CASA, p.pos_ficha[1][1].lugar);
    assertEquals(2, p.estComida[1]);
    assertEquals(0, p.mTbl.corredor[4].cf[0]);
    assertEquals(0, p.mTbl.corredor[4].cf[1]);
  }

  @Test
  public void entrarComeSoloConLaSalidaLlena() {
    Partida p = partida(0, 0, 0, 0, 0);
    coloca(p, cor(0, 3, 30), cor(1, 0, 4));
    // One stranger on the exit: the newcomer takes slot 1 and eats nothing.
    Jugada j = mueve(p, 0, 0, 5);
    assertFalse(j.come);
    assertEquals(1, j.destino.ind);
    coloca(p, cor(0, 3, 30), cor(1, 0, 4), cor(3, 0, 4));
    // With the exit full of strangers, the one in slot 1, green, is eaten.
    j = mueve(p, 0, 0, 5);
    assertTrue(j.come);
    assertEquals(3, j.cjugdcom);
    coloca(p, cor(0, 3, 30), cor(1, 0, 4), cor(0, 2, 4));
    // With an own piece in slot 1, blue in slot 0 is eaten and the newcomer takes its slot.
    j = mueve(p, 0, 0, 5);
    assertEquals(1, j.cjugdcom);
    assertEquals(0, j.destino.ind);
    // In pairs the opponent in slot 0 is eaten rather than the partner in slot 1.
    p = partida(1, 0, 0, 0, 0);
    coloca(p, cor(0, 3, 30), cor(1, 0, 4), cor(2, 0, 4));
    j = mueve(p, 0, 0, 5);
    assertEquals(1, j.cjugdcom);
    assertFalse(j.comep);
  }

  @Test
  public void comerEnCasillaNormal() {
    Partida p = partida(0, 0, 0, 0, 0);
    coloca(p, cor(0, 0, 5), cor(1, 0, 8), cor(1, 1, 30));
    // 5 + 3 lands on 8, where blue stands alone; blue goes home as slot 2, behind its two already
    // there, and yellow keeps slot 0.
    Jugada j = mueve(p, 0, 0, 3);
    assertTrue(j.come);
    assertEquals(1, j.cjugdcom);
    assertEquals(0, j.destino.ind);
    assertEquals(2, j.destfcom.ind);
    assertEquals(20, p.realizaJugada(j));
    assertEquals(CASA, p.pos_ficha[1][0].lugar);
    assertEquals(2, p.pos_ficha[1][0].ind);
    assertEquals(3, p.nfcasa[1]);
    assertEquals(1, p.estCome[0]);
    assertEquals(0, p.mTbl.corredor[8].cf[0]);
    assertEquals(-1, p.mTbl.corredor[8].cf[1]);
    // On an own piece it makes a bridge.
    coloca(p, cor(0, 0, 5), cor(0, 1, 8));
    // Two own pieces on one square make a bridge, the newcomer in slot 1.
    j = mueve(p, 0, 0, 3);
    assertTrue(j.hpte && !j.come);
    assertEquals(1, j.destino.ind);
  }

  @Test
  public void enSeguroNoSeCome() {
    Partida p = partida(0, 0, 0, 0, 0);
    for (int s : new int[] {11, 16, 21}) { // safe, exit and another colour's entrance
      // The mover starts three back and lands on s: it shares the square in slot 1 while blue
      // stays in slot 0.
      coloca(p, cor(0, 0, s - 3), cor(1, 0, s));
      Jugada j = mueve(p, 0, 0, 3);
      assertFalse(j.come);
      assertEquals(0, p.realizaJugada(j));
      assertEquals(COR, p.pos_ficha[1][0].lugar);
      assertEquals(0, p.mTbl.corredor[s].cf[1]);
    }
  }

  @Test
  public void casillaLlenaNoSeOcupaYPuenteNoSePasa() {
    Partida p = partida(0, 0, 0, 0, 0);
    coloca(p, cor(0, 0, 7), cor(1, 0, 10), cor(3, 0, 10));
    // 7 + 3 = 10 holds two strangers: full, so no move.
    assertNull(mueve(p, 0, 0, 3));
    assertEquals(11, mueve(p, 0, 0, 4).destino.pos); // two colours: not a bridge
    coloca(p, cor(0, 0, 7), cor(1, 0, 10), cor(1, 1, 10));
    // A blue bridge on 10 blocks 7 + 4, while 7 + 2 stops short of it.
    assertNull(mueve(p, 0, 0, 4));
    assertNotNull(mueve(p, 0, 0, 2));
  }

  @Test
  public void corredorLlegadaYMeta() {
    Partida p = partida(0, 0, 0, 0, 0);
    coloca(p, cor(1, 0, 66), cor(0, 0, 66));
    assertEquals(2, mueve(p, 1, 0, 4).destino.pos); // 67 wraps to 0
    // Yellow's corridor goes on from 66 to 67, then into the stretch: 6 reaches stretch square 4,
    // 9 lands on the goal after square 6, and 10 would overshoot.
    Jugada j = mueve(p, 0, 0, 6);
    assertTrue(j.sale);
    assertEquals(PosFicha.LLEGADA, j.destino.lugar);
    assertEquals(4, j.destino.pos);
    assertTrue(mueve(p, 0, 0, 9).meta);
    assertNull(mueve(p, 0, 0, 10));
    coloca(p, lle(0, 0, 5));
    // Stretch 5 + 2 is the goal exactly; 3 is one too many.
    assertEquals(META, mueve(p, 0, 0, 2).destino.lugar);
    assertNull(mueve(p, 0, 0, 3));
    // Two pieces on a home-stretch square can be neither passed nor joined.
    coloca(p, lle(0, 0, 1), lle(0, 1, 3), lle(0, 2, 3));
    // 1 + 4 would pass the pair on 3 and 1 + 2 would join it; 1 + 1 is free.
    assertNull(mueve(p, 0, 0, 4));
    assertNull(mueve(p, 0, 0, 2));
    assertNotNull(mueve(p, 0, 0, 1));
  }

  @Test
  public void parejasNoSeComeAlCompaneroSinQuerer() {
    Partida s = partida(0, 0, 0, 0, 0), p = partida(1, 0, 0, 0, 0);
    GrupoJugadas g = new GrupoJugadas();
    coloca(s, cor(0, 0, 5), cor(2, 0, 8));
    // Individually red is just an opponent and is eaten.
    assertEquals(1, g.genera(s, 0, 3));
    assertTrue(g.jg[0].come);
    coloca(p, cor(0, 0, 5), cor(2, 0, 8));
    // In pairs red is the partner: without comerpar the move builds a partners' bridge in slot 1.
    Jugada j = mueve(p, 0, 0, 3, false);
    assertTrue(j.hptep && !j.come);
    assertEquals(1, j.destino.ind);
    j = mueve(p, 0, 0, 3, true);
    assertTrue(j.come && j.comep);
    // GrupoJugadas offers both choices, exactly one of them eating.
    assertEquals(2, g.genera(p, 0, 3));
    assertTrue(g.jg[0].come != g.jg[1].come);
    // Partners together are a bridge.
    coloca(p, cor(0, 0, 7), cor(1, 0, 10), cor(3, 0, 10));
    assertNull(mueve(p, 0, 0, 4));
  }

  @Test
  public void conSeisHayQueAbrirPuente() {
    Partida s = partida(0, 0, 0, 0, 0), p = partida(1, 0, 0, 0, 0);
    GrupoJugadas g = new GrupoJugadas();
    coloca(s, cor(0, 0, 10), cor(0, 1, 10), cor(0, 2, 20));
    // With a 4 each of the three pieces moves; with a 6 only the two bridge pieces may, rpte
    // marking the opening.
    assertEquals(3, g.genera(s, 0, 4));
    assertEquals(2, g.genera(s, 0, 6));
    assertTrue(g.jg[0].rpte && g.jg[1].rpte);
    // A piece with its partner is a bridge in pairs only.
    coloca(s, cor(0, 0, 10), cor(2, 0, 10), cor(0, 2, 20));
    // Individually yellow and red on 10 are no bridge, so a 6 lets pieces 0 and 2 move.
    assertEquals(2, g.genera(s, 0, 6));
    coloca(p, cor(0, 0, 10), cor(2, 0, 10), cor(0, 2, 20));
    // In pairs they are a bridge, so the 6 must open it, and only yellow's piece 0 can.
    assertEquals(1, g.genera(p, 0, 6));
    assertEquals(0, g.jg[0].nficha);
  }

  @Test
  public void analisisDeNivelTresMiraLaCuartaFichaYElCuartoColor() {
    for (int gt = 0; gt < 2; gt++) {
      Partida p = partida(gt, 0, 0, 0, 0);
      // Piece 3 reaches the opponent on 13 only with a six and then a two.
      coloca(p, cor(0, 3, 5), cor(1, 0, 13), lle(3, 0, 5));
      AnlGlobal a = new AnlGlobal();
      if (gt == 0) a.anlN3Single(p); else a.anlN3Pairs(p);
      // 5 + 8 = 13, so piece 3 reaches blue only with 6 then 2: it counts in yellow's nfi6com, and
      // blue's piece 0 in nfi6pel.
      assertEquals(1, a.nfi6com[0][3]);
      assertEquals(1, a.nfi6pel[1][0]);
    }
    // Seat 3 leads: the machine on seat 0 measures its lag from it.
    Partida p = partida(1, 0, 0, 0, 0);
    coloca(p, cor(0, 3, 5), cor(1, 0, 13), lle(3, 0, 5));
    p.nivel_maquina[0] = 3;
    GrupoJugadas g = new GrupoJugadas();
    assertEquals(1, g.genera(p, 0, 3));
    g.completaInfoAnl(p);
    assertEquals(p.distancia[0] - p.distancia[3], g.jg[0].difdpri);
  }
}
