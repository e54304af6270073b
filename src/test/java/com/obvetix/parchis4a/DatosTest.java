/*
 * Robolectric tests for the game's stored forms: DefPartida's text form, the move history with its
 * replay cursor, the register of played games, and a Partida saved to a stream or a Bundle. The
 * save tests build one game paused on a move choice with enJuego and restore it into a fresh
 * Partida. mismoEstado then checks the copy field by field, and sigueIgual plays one step on both
 * before checking again. Positions come from JugadaTest's builders.
 */
package com.obvetix.parchis4a;

import static com.obvetix.parchis4a.JugadaTest.coloca;
import static com.obvetix.parchis4a.JugadaTest.cor;
import static com.obvetix.parchis4a.JugadaTest.lle;
import static com.obvetix.parchis4a.JugadaTest.meta;
import static com.obvetix.parchis4a.JugadaTest.partida;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DefPartida's string form, HistPartida, the register and the saved games. */
@RunWith(RobolectricTestRunner.class)
public class DatosTest {

  @Test
  public void defPartidaEnTexto() {
    // The text is the prefix vA then the nine constructor arguments as digits, in order: type 1,
    // seats 0, 1, 1, 2, levels 0, 2, 3, 0.
    DefPartida d = new DefPartida(1, 0, 1, 1, 2, 0, 2, 3, 0);
    assertEquals("vA 100121320", d.toString());
    DefPartida e = new DefPartida(0, 1, 1, 1, 1, 3, 3, 3, 3);
    e.quien_sale = 2;
    e.fin_rapido = true;
    String antes = e.toString();
    e.set("vA 10012132"); // too short
    e.set("vB 100121320"); // unknown format
    // Both rejected texts left e as it was.
    assertEquals(antes, e.toString());
    e.set(d.toString());
    assertTrue(e.match(d));
    // Seats typed 0, 1, 1, 2 count as three players, one of type 0 and two of type 1; the seat
    // typed 2 stays out.
    assertEquals(3, e.num_jg);
    assertEquals(1, e.num_jgh);
    assertEquals(2, e.num_jgr);
    // quien_sale and fin_rapido are not in the text, so set keeps the values e already had.
    assertEquals(2, e.quien_sale);
    assertTrue(e.fin_rapido);
    e.set("v9 100000000"); // old form: always individual
    assertEquals("vA 000000000", e.toString());
    // All four seats read as type 0, hence num_jgh 4.
    assertEquals(4, e.num_jgh);
  }

  @Test
  public void historiaYMoviola() {
    HistPartida h = new HistPartida();
    // An empty history still writes one int, and reading it back gives no moves.
    assertArrayEquals(new int[] {-1}, h.toArray());
    assertEquals(0, new HistPartida(h.toArray()).size());
    h.addJg(0, 5, 2, 0);
    h.addJg(1, 6, -1, 0);
    h.addJg(2, 3, 1, 1);
    for (int i = 0; i < 4; i++) h.avanzaMoviola();
    assertEquals(2, h.getJgMvl().color); // stops on the last move
    int[] v = h.toArray();
    // One leading int, then each move's four ints in addJg order.
    assertArrayEquals(new int[] {2, 0, 5, 2, 0, 1, 6, -1, 0, 2, 3, 1, 1}, v);
    HistPartida h2 = new HistPartida(v);
    assertArrayEquals(v, h2.toArray());
    h2.resetMoviola();
    h2.avanzaMoviola();
    // After resetMoviola a single advance reaches the second move, the only one with a 6.
    assertEquals(6, h2.getJgMvl().vdado);
  }

  @Test
  public void registroCuentaCadaPartidaEnSuDefinicion() throws Exception {
    Registro r = new Registro();
    Partida a = partida(0, 0, 1, 2, 2);
    a.jgha_terminado[0] = 1;
    a.jgha_terminado[1] = 0;
    assertTrue(r.registra(a));
    a.quien_sale = 1; // not part of the set-up
    a.fin_rapido = true;
    // So a, changed only in those, is counted again in its first entry.
    assertTrue(r.registra(a));
    Partida b = partida(0, 0, 1, 2, 2);
    b.nivel_maquina[1] = 3;
    b.jgha_terminado[0] = 0;
    // b differs in a machine level, which is part of the set-up, so it gets an entry of its own.
    assertTrue(r.registra(b));
    // A game with seat types 0, 2, 2, 2 is refused and counted nowhere.
    assertFalse(r.registra(partida(0, 0, 2, 2, 2)));
    assertEquals(2, r.size());
    assertEquals(3, r.getTotal());
    RegPartida rp = r.busca(a);
    assertEquals(2, rp.numpartidas);
    // est[seat][place] counts finishes: seat 0 came second in both of a's games, seat 1 first.
    assertArrayEquals(new int[] {0, 2, 0, 0}, rp.est[0]);
    assertArrayEquals(new int[] {2, 0, 0, 0}, rp.est[1]);
    assertEquals(1, r.busca(b).est[0][0]);

    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    ObjectOutputStream oo = new ObjectOutputStream(bo);
    // Round trip through Java serialisation; the copy must match entry by entry, set-up included.
    r.save(oo);
    oo.close();
    Registro r2 = new Registro();
    r2.load(new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())));
    assertEquals(2, r2.size());
    assertEquals(3, r2.getTotal());
    for (int i = 0; i < 2; i++) {
      assertArrayEquals(r.getRp(i).toArray(), r2.getRp(i).toArray());
      assertTrue(r2.getRp(i).dp.match(r.getRp(i).dp));
    }
  }

  /** A game in pairs with a capture on a six pending and some history behind it. */
  static Partida enJuego() {
    // Type 1 with seats 0, 1, 0, 1, green on turn; the steps below must leave it waiting on a move
    // choice.
    Partida p = partida(1, 0, 1, 0, 1);
    p.quien_sale = 2;
    p.fin_rapido = true;
    p.dado_manual = true;
    coloca(p, cor(0, 0, 6), cor(1, 0, 12), cor(1, 1, 40), lle(2, 0, 3), meta(3, 0), lle(3, 1, 4));
    p.turno = 3;
    ReglasTest.pasa(p, 4);
    p.setDice(6);
    p.nextStep();
    assertEquals(Partida.ACC_WAITJG, p.accion);
    return p;
  }

  /** Occupied board slots, as color:piece. */
  static String tablero(Partida p) {
    StringBuilder s = new StringBuilder();
    Tablero t = p.mTbl;
    for (int c = 0; c < 4; c++)
      for (int i = 0; i < 4; i++) {
        // Empty slots print piece 0, so whatever nf an empty slot holds cannot make two boards
        // differ.
        s.append(t.casa[c].cf[i]).append(':').append(t.casa[c].cf[i] < 0 ? 0 : t.casa[c].nf[i]);
        s.append(t.meta[c].cf[i]).append(':').append(t.meta[c].cf[i] < 0 ? 0 : t.meta[c].nf[i]);
        // The home-stretch squares have only slots 0 and 1.
        if (i < 2)
          for (int k = 0; k < 7; k++)
            s.append(t.llegada[c][k].cf[i]).append(':').append(t.llegada[c][k].cf[i] < 0 ? 0 : t.llegada[c][k].nf[i]);
      }
    for (Tablero.Casillac k : t.corredor)
      for (int i = 0; i < 2; i++) s.append(k.cf[i]).append(':').append(k.cf[i] < 0 ? 0 : k.nf[i]).append(' ');
    return s.toString();
  }

  static void mismoEstado(Partida p, Partida q) {
    assertArrayEquals(p.toArray(), q.toArray());
    assertArrayEquals(p.pos_ficha_to_array(), q.pos_ficha_to_array());
    assertEquals(tablero(p), tablero(q));
    assertArrayEquals(p.nfcasa, q.nfcasa);
    assertArrayEquals(p.nfmeta, q.nfmeta);
    assertArrayEquals(p.distancia, q.distancia);
    assertArrayEquals(p.jgha_terminado, q.jgha_terminado);
    assertTrue(java.util.Arrays.equals(p.jgha_salido, q.jgha_salido));
    assertArrayEquals(p.estDado[3], q.estDado[3]);
    assertArrayEquals(p.estPasa, q.estPasa);
    assertArrayEquals(p.estCome, q.estCome);
    assertArrayEquals(new int[] {p.turno, p.accion, p.vdado, p.njgelegida, p.nseises, p.nfmovida, p.sigvdado},
        new int[] {q.turno, q.accion, q.vdado, q.njgelegida, q.nseises, q.nfmovida, q.sigvdado});
  }

  /** The restored game, its moves generated again as Parchis4A.restartGame does, plays on alike. */
  static void sigueIgual(Partida p, Partida q) {
    mismoEstado(p, q);
    q.gjg.genera(q, q.turno, q.vdado);
    p.nextStep();
    q.nextStep();
    mismoEstado(p, q);
    // 20 is what a capture brings, as in JugadaTest, so the pending capture was played in both
    // games.
    assertEquals(20, q.sigvdado);
  }

  @Test
  public void partidaGuardadaEnFichero() throws Exception {
    Partida p = enJuego();
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    ObjectOutputStream oo = new ObjectOutputStream(bo);
    p.saveState(oo);
    oo.close();
    Partida q = new Partida();
    q.restoreState(new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())));
    sigueIgual(p, q);
  }

  @Test
  public void partidaGuardadaEnBundle() {
    Partida p = enJuego();
    Partida q = new Partida();
    // The in-memory Bundle form must restore the same game as the stream form.
    q.restoreState(p.saveState());
    sigueIgual(p, q);
  }
}
