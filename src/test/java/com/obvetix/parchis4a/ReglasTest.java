/*
 * Drives Partida through its turn machine and checks turn order, the bonuses for a six, a capture
 * and a goal, the three-sixes penalty and the end-of-game rankings. Boards are set with the
 * JugadaTest helpers. Every step follows the same order: setDice, then nextStep, then either setJg
 * and nextStep when a move is offered, or a second nextStep to acknowledge a pass. jgha_terminado
 * holds one rank per seat, -1 while the seat is unranked, and the end tests compare it whole.
 */
package com.obvetix.parchis4a;

import static com.obvetix.parchis4a.JugadaTest.coloca;
import static com.obvetix.parchis4a.JugadaTest.cor;
import static com.obvetix.parchis4a.JugadaTest.lle;
import static com.obvetix.parchis4a.JugadaTest.meta;
import static com.obvetix.parchis4a.JugadaTest.partida;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import org.junit.Test;

/** Partida's turn machine and the end rules. */
public class ReglasTest {
  static final int DICE = Partida.ACC_WAITDICE, JG = Partida.ACC_WAITJG, FIN = Partida.ACC_ENDGAME;

  /** Throws dado and plays the move of piece f. */
  static void juega(Partida p, int dado, int f) {
    p.setDice(dado);
    p.nextStep();
    assertEquals(JG, p.accion);
    // Picks the first offered move of piece f; setJg takes the move's index in gjg.jg, not the
    // piece number.
    for (int i = 0; i < p.gjg.njugadas; i++)
      if (p.gjg.jg[i].nficha == f) {
        p.setJg(i);
        p.nextStep();
        return;
      }
    fail("piece " + f + " has no move of " + dado);
  }

  /** Throws dado with no move, and acknowledges the pass. */
  static void pasa(Partida p, int dado) {
    p.setDice(dado);
    p.nextStep();
    assertEquals(Partida.ACC_WAITPASSACK, p.accion);
    p.nextStep();
  }

  /**
   * Seat c, on turn, brings its fourth piece to the goal with a six (a 7: none at home), which
   * still ends its turn; the other pieces are as given.
   */
  static void terminaAhora(Partida p, int c, int[]... otras) {
    int n = otras.length;
    // copyOf pads the four new slots with null; the loop and the next line fill them with three
    // pieces of c in the goal and piece 3 at llegada 0.
    int[][] fs = Arrays.copyOf(otras, n + 4);
    for (int f = 0; f < 3; f++) fs[n + f] = meta(c, f);
    fs[n + 3] = lle(c, 3, 0);
    coloca(p, fs);
    p.turno = c;
    juega(p, 6, 3);
    // A -1 shows that bringing in the last piece leaves no ten to count, unlike llegarAMetaDaDiez.
    assertEquals(-1, p.sigvdado);
  }

  @Test
  public void elTurnoPasaSaltandoAsientosVacios() {
    Partida p = partida(0, 0, 2, 1, 2);
    assertEquals(0, p.turno);
    assertEquals(DICE, p.accion);
    // The 3 gives seat 0 no move, and the turn goes to seat 2, so seats 1 and 3, both given 2, are
    // skipped.
    pasa(p, 3);
    assertEquals(DICE, p.accion);
    assertEquals(2, p.turno);
    assertEquals(1, p.estPasa[0]);
    pasa(p, 4);
    assertEquals(0, p.turno);
    DefPartida d = new DefPartida(0, 0, 2, 1, 2, 1, 1, 1, 1);
    d.quien_sale = 1;
    // quien_sale names seat 1, which is skipped, so the game starts at the next seat, 2.
    p.iniciaPartida(d);
    assertEquals(2, p.turno);
  }

  @Test
  public void unSeisDaOtraTiradaHastaTres() {
    Partida p = partida(0, 0, 0, 0, 0);
    coloca(p, cor(0, 0, 5));
    juega(p, 6, 0);
    // The 6 moved the piece from 5 to 11 and kept the turn; the 2 that follows ends it.
    assertEquals(DICE, p.accion);
    assertEquals(0, p.turno);
    assertEquals(11, p.pos_ficha[0][0].pos);
    juega(p, 2, 0);
    assertEquals(1, p.turno);
    // Seat 1 has no piece out, so each 6 is a pass that keeps the turn, until the third passes it
    // on.
    pasa(p, 6);
    pasa(p, 6);
    assertEquals(1, p.turno);
    pasa(p, 6);
    assertEquals(2, p.turno);
  }

  @Test
  public void unSeisSinJugadaTrasTerminarOtroNoPasaElTurno() {
    Partida p = partida(0, 0, 0, 0, 0);
    terminaAhora(p, 0);
    assertEquals(1, p.turno);
    // The six seat 0 finished with does not count against seat 1, whose 6 with no move still keeps
    // the turn.
    pasa(p, 6);
    assertEquals(1, p.turno);
  }

  @Test
  public void unSeisValeSieteSinFichasEnCasa() {
    Partida p = partida(0, 0, 0, 0, 0);
    coloca(p, cor(0, 0, 5), cor(0, 1, 6), cor(0, 2, 7), cor(0, 3, 8));
    p.setDice(6);
    assertEquals(7, p.vdado);
    // The 6 is recorded in slot 5 even though it is played as 7, and the piece goes 5 + 7 = 12.
    assertEquals(1, p.estDado[0][5]);
    p.nextStep();
    assertEquals(12, p.gjg.jg[0].destino.pos);
    // With piece 3 back at home, the 6 stays 6.
    coloca(p, cor(0, 0, 5), cor(0, 1, 6), cor(0, 2, 7));
    p.setDice(6);
    assertEquals(6, p.vdado);
  }

  @Test
  public void comerDaVeinteParaContar() {
    Partida p = partida(0, 0, 0, 0, 0);
    coloca(p, cor(0, 0, 5), cor(1, 0, 8));
    juega(p, 3, 0);
    // The capture at 8 sends seat 1's piece home, so nfcasa[1] is 4, and leaves 20 to count in the
    // same turn: 8 + 20 = 28.
    assertEquals(20, p.sigvdado);
    assertEquals(20, p.vdado);
    assertEquals(JG, p.accion);
    assertEquals(4, p.nfcasa[1]);
    assertEquals(28, p.gjg.jg[p.njgelegida].destino.pos);
    // nextStep without setJg plays the move at njgelegida; the 3 was not a six, so the turn then
    // passes to seat 1.
    p.nextStep();
    assertEquals(28, p.pos_ficha[0][0].pos);
    assertEquals(DICE, p.accion);
    assertEquals(1, p.turno);
  }

  @Test
  public void llegarAMetaDaDiez() {
    Partida p = partida(0, 0, 0, 0, 0);
    coloca(p, lle(0, 0, 5), cor(0, 1, 10));
    juega(p, 2, 0);
    // Reaching the goal with the 2 gives a count of 10, which moves piece 1 from 10 to 20.
    assertEquals(10, p.sigvdado);
    assertEquals(10, p.vdado);
    assertEquals(JG, p.accion);
    assertEquals(1, p.nfmeta[0]);
    p.nextStep();
    assertEquals(20, p.pos_ficha[0][1].pos);
    assertEquals(1, p.turno);
  }

  @Test
  public void tresSeisesMandanACasaLaUltimaMovida() {
    Partida p = partida(0, 0, 0, 0, 0);
    coloca(p, cor(0, 0, 5), cor(0, 1, 30));
    juega(p, 6, 0);
    juega(p, 6, 0);
    assertEquals(0, p.turno);
    p.setDice(6);
    p.nextStep();
    // After 5 to 11 to 17, the third 6 offers only the move that sends piece 0 home, which clears
    // corridor slot 17.
    assertEquals(1, p.gjg.njugadas);
    assertTrue(p.gjg.jg[0].acasa);
    p.nextStep();
    assertEquals(PosFicha.CASA, p.pos_ficha[0][0].lugar);
    assertEquals(3, p.nfcasa[0]);
    assertEquals(-1, p.mTbl.corredor[17].cf[0]);
    assertEquals(1, p.estACasa[0]);
    assertEquals(1, p.turno);
    // With the last moved piece out of the corridor the third six is a pass.
    coloca(p, lle(0, 0, 0), cor(0, 1, 30));
    // The two earlier sixes are set by hand, with piece 0 as the last one moved.
    p.turno = 0;
    p.nfmovida = 0;
    p.nseises = 2;
    pasa(p, 6);
    assertEquals(1, p.turno);
  }

  @Test
  public void finNormalCuandoTerminanTodos() {
    Partida p = partida(0, 0, 1, 2, 2);
    // Seat 1 is marked as finished first, so seat 0 takes rank 1, and no playing seat is left.
    p.jgha_terminado[1] = 0;
    p.sig_pos_fin = 1;
    terminaAhora(p, 0);
    assertEquals(1, p.jgha_terminado[0]);
    assertEquals(FIN, p.accion);
  }

  @Test
  public void finRapidoCuandoQuedaUno() {
    for (boolean rapido : new boolean[] {false, true}) {
      Partida p = partida(0, 0, 0, 0, 2);
      p.fin_rapido = rapido;
      p.jgha_terminado[1] = 0;
      p.sig_pos_fin = 1;
      // Seat 2 is left alone with a piece out; fin_rapido decides whether it is ranked 2 at once
      // or play goes on with it on turn.
      terminaAhora(p, 0, cor(2, 0, 50));
      assertEquals(1, p.jgha_terminado[0]);
      assertEquals(rapido ? 2 : -1, p.jgha_terminado[2]);
      assertEquals(rapido ? FIN : DICE, p.accion);
      assertEquals(2, p.turno);
    }
  }

  @Test
  public void finUltrarapidoOrdenaPorDistancia() {
    Partida p = partida(0, 0, 0, 0, 2);
    p.fin_ultrarapido = true;
    terminaAhora(p, 0, cor(2, 0, 50));
    // The first arrival ends the game: seat 2, with a piece at 50, ranks ahead of seat 1, which
    // has none out.
    assertArrayEquals(new int[] {0, 2, 1, -1}, p.jgha_terminado);
    assertEquals(FIN, p.accion);
  }

  @Test
  public void finRobotRapidoAlTerminarLasPersonas() {
    Partida p = partida(0, 0, 1, 1, 2);
    p.finrobot_rapido = true;
    // Seat 1 finishing does not end the game; only when seat 0 finishes too is seat 2 ranked.
    terminaAhora(p, 1);
    assertEquals(0, p.jgha_terminado[1]);
    assertEquals(DICE, p.accion);
    terminaAhora(p, 0, cor(2, 0, 50));
    assertArrayEquals(new int[] {1, 0, 2, -1}, p.jgha_terminado);
    assertEquals(FIN, p.accion);
  }

  @Test
  public void finPorParejasAlTerminarUno() {
    Partida p = partida(1, 0, 0, 0, 0);
    // Seat 2 wins for the pair 0 and 2, and each pair is ranked lower seat first, so seat 0 ranks
    // above seat 2.
    terminaAhora(p, 2);
    assertArrayEquals(new int[] {0, 2, 1, 3}, p.jgha_terminado);
    assertEquals(FIN, p.accion);
    p = partida(1, 0, 0, 0, 0);
    terminaAhora(p, 3);
    assertArrayEquals(new int[] {2, 0, 3, 1}, p.jgha_terminado);
    assertEquals(FIN, p.accion);
  }
}
