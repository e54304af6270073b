/*
 * Keeps an ordered list of game-setup records and a running total of the games they hold. There is
 * one RegPartida for each setup that match tells apart. registra sends each finished game to the
 * first matching record, or starts a new record when none matches. up, down and delete reorder or
 * drop entries for the screen. save and load stream the list as a count followed by one int array
 * per record.
 */
package com.obvetix.parchis4a;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class Registro {
  public boolean cambiosPendientes;  // true indica que se debe guardar el fichero antes de salir
  private ArrayList<RegPartida> vregp;
  /**
   * Sum of numpartidas over all records; registra, delete and load keep it in step.
   */
  private int totalPartidas;

  public Registro()
  {
    cambiosPendientes=false;
    vregp= new ArrayList<RegPartida>();
    totalPartidas=0;
  }
  public int getTotal() { return totalPartidas; }
  
  public int size(){ return vregp.size(); }
  public RegPartida getRp(int pos){ return vregp.get(pos);}
  /**
   * Linear search; returns the first record whose setup matches, or null when none does.
   */
  public RegPartida busca(DefPartida dp)
  {
    for (RegPartida rp : vregp) {
      if(rp.dp.match(dp)) return rp;
    }
    return null;
    
  }
  /**
   * Games with fewer than two players are refused with false. A new record starts at one game
   * through set, an existing one accumulates, and the total grows by one either way.
   */
  public boolean registra(PosPartida p0)
  {
    if(p0.num_jg<2) return false; // Por si acaso llaman con p0 pelin
    RegPartida rp=busca(p0);
    if(rp==null) {
      rp=new RegPartida();
      rp.set(p0);
      vregp.add(rp);
    } else {
      rp.acumula(p0);
    }
    totalPartidas++;
    return true;
  }
  
  public void up(int pos) {
    if (pos == 0 ) return;
    RegPartida rp = vregp.get(pos-1);
    vregp.set(pos-1, vregp.get(pos));
    vregp.set(pos,  rp);
  }
  public void down(int pos) {
    if (pos == vregp.size()-1 ) return;
    RegPartida rp = vregp.get(pos);
    vregp.set(pos, vregp.get(pos+1));
    vregp.set(pos+1,  rp);
  }
  public void delete(int pos) {
    RegPartida rp = vregp.remove(pos);
    totalPartidas -= rp.numpartidas;
  }
  public void expandAll(boolean s) {
    for (RegPartida rp : vregp) rp.expandir = s; 
  }
  
  public void save(ObjectOutputStream oout) throws IOException {
  	oout.writeInt(vregp.size());
  	for (RegPartida freg : vregp) oout.writeObject(freg.toArray());
  }
  public void load(ObjectInputStream oin) throws IOException, ClassNotFoundException {
  	int tamano = oin.readInt();
  	for (int i = 0; i < tamano; i++) {
  		int[] datos = (int[]) oin.readObject();
  		RegPartida rp = new RegPartida();
  		rp.set(datos);
  		vregp.add(rp);
  		totalPartidas += rp.numpartidas;
  	}
  }
  
  public String toString(){
    String s="";
    for(RegPartida rp: vregp) s+=rp.toString();
    return s;
  }
}
