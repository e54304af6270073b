package com.obvetix.parchis4a;

//-----		QUÉ ES CADA FICHA DEL JUGADOR
public class Posicion
{
	public int	lugar;				//DÓNDE ESTÁ EN EL TABLERO: LA CASA, EL CORREDOR, LA LLEGADA, LA META
	public int pos;					//POSICIÓN DE LA FICHA SI ESTÁ EN LA LLEGADA O EN EL CORREDOR
	public int ind;					//INDICE EN LA CASILLA

	public final static int CASA=0;
	public final static int CORREDOR=1;
	public final static int LLEGADA=2;
	public final static int META=3;

	/**
	 * Fields default to zero, so a piece built here starts in CASA.
	 */
	public Posicion () {};
	public Posicion(int nlugar,int npos,int nind)
	{
		lugar=nlugar;
		pos=npos;
		ind=nind;
	}
	public void setPosicion(int nlugar,int npos,int nind)
	{
		lugar=nlugar;
		pos=npos;
		ind=nind;
	}
	/**
	 * Copies the three int values, so later changes to npos leave this piece unchanged.
	 */
	public void setPosicion(Posicion npos)
	{
		lugar=npos.lugar;
		pos=npos.pos;
		ind=npos.ind;
	}
}
