package com.obvetix.parchis4a;

import java.util.ArrayList;

/*
 *  Clase con informacion para grabar una partida.
 *  Info es:
 * 		-posMoviola : numero jugada actual - para poder ver nformacion
 *          de una jugada
 *  	-vector de 4 numeros por tirada de jugada  en partida:
 *  		cj (color del jugador)
 *  		dado
 *  		nf (numero de ficha)
 *  		hpc
 */
public class HistPartida {
	
	public static class RegHist {
		public int color;
		public int vdado;
		public int nf;
		public int hpc;
		public RegHist(int color,int vdado,int nf,int hpc) {
			this.color=color;
			this.vdado=vdado;
			this.nf=nf;
			this.hpc=hpc;
		}
	}
	
	private int posMoviola=0;
	private ArrayList<RegHist> vregh=new ArrayList<RegHist>();

	public HistPartida () {
		
	}
	
	/*
	 *  Si el vector tiene menos de 5 elementos la historia queda vacia
	 */
	public HistPartida (int[]vector) {
		this();
		if(vector.length>=5){
			posMoviola=vector[0];
			int n=(vector.length-1)/4;
			for(int i=0;i<n;i++) {
				addJg(vector[i*4+1],vector[i*4+2],vector[i*4+3],vector[i*4+4]);
			}
		}
	}
	
	public int size () {
		return(vregh.size());
	}
	
	public void addJg(int color,int vdado,int nf,int hpc) {
		RegHist r=new RegHist(color, vdado, nf, hpc);
		vregh.add(r);
	}
	
	public RegHist getJg(int n) {
		return(vregh.get(n));
	}
	
	/*
	 *   Metodos relacionados con moviola
	 */
	public void resetMoviola() {
		posMoviola=0;
	}
	
	/*
	 * Evita que posMoviola pase de la ultima jugada
	 */
	public void avanzaMoviola() {
		// On an empty history it stays at 0.
		if(posMoviola<(size()-1)) {
			posMoviola++;
		}
	}
	
	/**
	 * Throws on an empty history, as ArrayList.get does.
	 */
	public RegHist getJgMvl() {
		return(vregh.get(posMoviola));
	}
	
	/*
	 *  Serializar a Array para grabar
	 */
	public int[] toArray(){
		int[] vector;
		int numJg=size();
		// An empty history is saved as {-1}. Being shorter than 5, it loads back empty with
		// posMoviola 0.
		if(numJg>0) {
			vector=new int[numJg*4+1];
			vector[0]=posMoviola;
			for(int i=0;i<numJg;i++) {
				vector[i*4+1]=vregh.get(i).color;
				vector[i*4+2]=vregh.get(i).vdado;
				vector[i*4+3]=vregh.get(i).nf;
				vector[i*4+4]=vregh.get(i).hpc;
			}
			} else {
				vector = new int[1];
				vector[0]=-1;
		}		
		return(vector);
	}
	

}
