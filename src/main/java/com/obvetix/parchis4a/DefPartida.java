package com.obvetix.parchis4a;

/* 
 * Clase con informacion para definir una partida:
 *  +  game_type - tipo de partida: individual (por defecto) 
 *               o por parejas
 *  + array tipo_jugador[4] - para cada jugador, indica si juega el humano 
 *                            o la maquina
 *  + array nivel_maquina[4] - Especifica nivel de juego del jugador maquina 
 *  + fin_rapido - indica si se acaba la partida en cuanto ya no se puede 
 *                  goner
 *  + fin_ultrarapido - indica si se acaba la partida en cuanto ya no se pueden
 *                      goner las fichas que aun no estan en meta
 *  + finrobot_rapido- indica si se acaba la partida en cuanto un robot 
 *                     ya no se puede goner
 *  + dado_manual  - si el dado se gira normal o se toca para tirarlo
 */
public class DefPartida{
	public static final int GT_SINGLE=0;				/* Individual */
	public static final int GT_PAIRS=1;					/* Por parejas */
	public static final int PERSONA=0;
	public static final int MAQUINA=1;
	public static final int NOJUEGA=2;
	
	public static final int NIVEL0=0;
	public static final int NIVEL1=1;
	public static final int NIVEL2=2;
	public static final int NIVEL3=3;
	
	public static final int AMAR=0;
	public static final int AZUL=1;
	public static final int ROJO=2;
	public static final int VERD=3;
	
	public int game_type=GT_SINGLE;					
	public int tipo_jugador[]=new int[4];		
	public int nivel_maquina[]=new int[4];		
	public int quien_sale=0;
	public boolean fin_rapido=false;
	public boolean fin_ultrarapido=false;
	public boolean finrobot_rapido=false;
	public boolean dado_manual=false;
	//Informacion calculada a partir de la definicion de la Jg.
	public int num_jg=0;
	public int num_jgh=0;
	public int num_jgr=0;
	
	public DefPartida() {
		
	}
	
	public DefPartida(int gt,int tj1,int tj2,int tj3,int tj4,
			int nj1,int nj2,int nj3,int nj4) {
		this();
		set(gt, tj1, tj2, tj3, tj4, nj1, nj2, nj3, nj4);
	}
	
	public DefPartida(int[] datos) {
		this();
		set(datos);
	}
	
	public DefPartida(DefPartida dp) {
		this();
		set(dp);
	}
	
	public DefPartida(String s) {
		this();
		set(s);
	}
	
	public void set(int gt,int tj1,int tj2,int tj3,int tj4,
			int nj1,int nj2,int nj3,int nj4) {
		game_type=gt;
		tipo_jugador[0]=tj1;
		tipo_jugador[1]=tj2;
		tipo_jugador[2]=tj3;
		tipo_jugador[3]=tj4;
		nivel_maquina[0]=nj1;
		nivel_maquina[1]=nj2;
		nivel_maquina[2]=nj3;
		nivel_maquina[3]=nj4;
		cuentaJg();
	}
	
	/**
	 * Layout shared with toArray: 0-3 player types, 4-7 machine levels, 8 quien_sale, 9-12 flags
	 * stored as 1/0, 13 game_type. Needs at least 14 entries, and a flag is true only for exactly
	 * 1.
	 */
	public void set(int[] datos) {
		for(int i=0;i<4;i++) {
			tipo_jugador[i]=datos[i];
			nivel_maquina[i]=datos[i+4];
		}
		quien_sale=datos[8];
		fin_rapido=(datos[9]==1);
		fin_ultrarapido=(datos[10]==1);
		finrobot_rapido=(datos[11]==1);
		dado_manual=(datos[12]==1);
		game_type=datos[13];
		cuentaJg();
	}
	
	/**
	 * Reads the layout written by toString: char 1 picks the format, char 3 holds game_type, then
	 * one type digit and one level digit per player from char 4. Shorter than 12 chars, or any
	 * other char 1, leaves the object untouched. quien_sale and the flags are not encoded and keep
	 * their values.
	 */
	public void set(String s) {
		if(s.length()>=12) {
			/* Para compatibilidad con definiciones del original (sin tipo de juego) */
			if(s.charAt(1)=='9') {
				game_type=GT_SINGLE;  // Por defecto Individual
			} else if(s.charAt(1)=='A'){
				game_type=Integer.valueOf(s.substring(3,4));
			} else {
				return;  // No hacemos nada
			}
			for(int i=0;i<4;i++) {
				int pos=4+i*2;
				tipo_jugador[i]=Integer.valueOf(s.substring(pos,pos+1));
				nivel_maquina[i]=Integer.valueOf(s.substring(pos+1,pos+2));
			}
			cuentaJg();
		}
	}
	
	/**
	 * Copies array contents, so the two objects never share arrays. Counts are copied rather than
	 * recomputed.
	 */
	public void set(DefPartida dp) {
		game_type=dp.game_type;
		for(int i=0;i<4;i++) {
			tipo_jugador[i]=dp.tipo_jugador[i];
			nivel_maquina[i]=dp.nivel_maquina[i];
		}
		quien_sale=dp.quien_sale;
		fin_rapido=dp.fin_rapido;
		fin_ultrarapido=dp.fin_ultrarapido;
		finrobot_rapido=dp.finrobot_rapido;
		dado_manual=dp.dado_manual;
		num_jg=dp.num_jg;
		num_jgh=dp.num_jgh;
		num_jgr=dp.num_jgr;
	}
	
	public int[] toArray() {
		int[] d=new int[14];
		for(int i=0;i<4;i++) {
			d[i]=tipo_jugador[i];
			d[i+4]=nivel_maquina[i];
		}
		d[8]=quien_sale;
		d[9]=fin_rapido?1:0;
		d[10]=fin_ultrarapido?1:0;
		d[11]=finrobot_rapido?1:0;
		d[12]=dado_manual?1:0;
		d[13]=game_type;
		return(d);
	}

	@Override
	public String toString() {
		// One digit per field, so a value above 9 shifts every later field and breaks set(String).
		// Example: pairs with types 0,1,1,2 and levels 0,2,3,0 gives "vA 100121320".
		String s="vA ";		
		/* No aparece quien_sale */
		s+=game_type;
		for(int i=0;i<4;i++) {			
			s+=tipo_jugador[i];
			s+=nivel_maquina[i];
		}
		return(s);
	}
	
	/* 
	 * Funcion de conteo de Jugadores
	 */
	public void cuentaJg() {
		int c;
		num_jg=0;
		num_jgh=0;
		num_jgr=0;
		// Must be rerun whenever tipo_jugador changes, and the set methods do it. Any type other
		// than NOJUEGA counts toward num_jg.
		for(c=AMAR;c<=VERD;c++) {
			if(tipo_jugador[c]!=NOJUEGA)
				num_jg++;
			if(tipo_jugador[c]==PERSONA)
				num_jgh++;
			if(tipo_jugador[c]==MAQUINA)
				num_jgr++;			
		}
	}
	
	/*
	 *  Funtion espera otra Definicion de  DefPartida y devuelve true
	 *  si la definicion casa.	Es decir si coinciden:
	 *  	- tipo de juego
	 *  	- tipo de jugador=HUMANO/ROBOT/ NOJUEGA  y
	 *  	- nivel de juego ROBOT
	 *   Se ignora quien_sale 
	 */
	public boolean match(DefPartida dp2) {
		// The end flags and dado_manual are not compared either. Levels are compared even for
		// players that are not machines.
		int c;
		/* Verificar tipo de juego */
		if(game_type!=dp2.game_type) return(false);
		for(c=AMAR;c<=VERD;c++) {
			if(tipo_jugador[c]!=dp2.tipo_jugador[c]) return(false);
			if(nivel_maquina[c]!=dp2.nivel_maquina[c]) return(false);
		}
		return(true);
	}
	
	/**
	 * Partners sit two colors apart, so a color never pairs with itself.
	 */
	public static boolean sonPareja(int color1,int color2) {
		return((color1==AMAR && color2==ROJO) ||
				(color1==ROJO && color2==AMAR) ||
				(color1==AZUL && color2==VERD) ||
				(color1==VERD && color2==AZUL));
	}
}
