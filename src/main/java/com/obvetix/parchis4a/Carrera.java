package com.obvetix.parchis4a;

//**************************************************************
// Define todas las variables que componen una posicion en movimiento
// de una ficha. Tambien tiene algunos datos utiles de la jugada
//**************************************************************
public class Carrera
{
    public final static int NPESPECIAL1 = 5;    // Numero pasos de Especial1
    public final static int NPESPECIAL2 = 12;   // Numero de pasos de Especial2

    // Variables que despues de la creacion no se modifican
    public int cjugador;  // jugador del propietario de movimiento  0..3
    public int nficha,nficha2;   // ficha movida (1&2)
    public int cjugdcom,cjugdcom2;  // Jugador cuyas fichas fueron comidas (y posible 2a come)
    public int nfichcom,nfichcom2;  // Ficha comida
    public boolean entra,entra2; // Esta entrando (desde casa)
    public boolean meta,tmeta,smeta; // Ha entrado a meta (tmeta si queda en la posicion 3 de meta, smeta en otro caso)
    public boolean acasa;  // Vuelve a casa
    public boolean come,come2; // Come 1 o 2 fichas
    public int npasos;    // Numero de pasos a dar
    public boolean sinpasos;  // la jugada no tiene pasos intermedios
    public boolean especial1;   // movimiento especial (al entrar)
    public int cuentaespecial1; // de ese movimiento especial, por donde va
    public boolean especial2;   // movimiento especial (come,acasa,meta)
    public int cuentaespecial2; // de ese movimiento especial, por donde va
    public boolean dedazo;    // creada con dedazo_waiting activo (sin pasos)
    public PosFicha[] paso;  // vector con cada paso a dar (i va de 0 a npasos-1)

    public int sigpaso;  // siguiente paso
    public PosGAnim pa11; // paso animado entrando desde casa pos 1 (especial1)
    public PosGAnim pa12; // paso animado entrando desde casa pos 2 ("")
    public PosGAnim pa21; // paso animado comiendo, a casa o a meta (especial2)
    public PosGAnim pa22; // paso animado comiendo, pos2 (especial2)

    // Si esta activo, la siguiente Carrera se crea sin pasos y con dedazo
    public static boolean dedazo_waiting = false;

    public Carrera(Jugada jg,ParchisView pv)
    {
        cjugador=jg.cjugador;
        nficha=jg.nficha;
        nficha2=jg.nficha2;
        cjugdcom=jg.cjugdcom;
        nfichcom=jg.nfichcom;
        cjugdcom2=jg.cjugdcom2;
        nfichcom2=jg.nfichcom2;
        entra=jg.entra;
        entra2=jg.entra2;
        meta=jg.meta;
        tmeta=(meta && (jg.destino.ind==3));
        smeta=(meta && !tmeta);
        acasa=jg.acasa;
        come=jg.come;
        come2=jg.come2;
        // Only the squares between origin and destination become steps, so a 5 gives 4.
        npasos=jg.vdado-1;  // valor dado menos 1
        sinpasos=false;

        especial1=entra;
        cuentaespecial1=0;

        especial2=acasa||come||smeta||tmeta;
        cuentaespecial2=0;

        dedazo = false;
        // dedazo_waiting is used up by the next Carrera built, which gets no steps. sinpasos stays
        // false unless that move also enters or goes home.
        if (dedazo_waiting)
        {
            npasos=0;
            dedazo=true;
            dedazo_waiting=false;
        }

        // Entering from home and going home move without steps; the special animations carry them.
        if (jg.entra || jg.acasa)
        {
            npasos=0;
            sinpasos=true;
        }

        sigpaso = 0;
        // Crear matriz de pasos
        paso=new PosFicha[npasos];
        for(int i=0; i<npasos; i++)
        {
            paso[i]=new PosFicha();

            if (i==0) {
                paso[0].lugar=jg.origen.lugar;
                paso[0].pos=jg.origen.pos+1;
                paso[0].ind=0;
            } else {
                paso[i].lugar=paso[i-1].lugar;
                paso[i].pos=paso[i-1].pos+1;
                paso[i].ind=0;
            }

            if (paso[i].lugar==PosFicha.CORREDOR) {   // recorrido comun (68 casillas)
                // The exit test comes before the wrap. A step whose previous square was csal moves
                // onto lugar 2 at pos 0; otherwise square 67 is followed by 0.
                if ((paso[i].pos-1)==Jugada.csal[cjugador]) {
                    paso[i].lugar=PosFicha.LLEGADA;
                    paso[i].pos=0;
                }
                else if (paso[i].pos>67)
                    paso[i].pos=0;
            }
        }

        // Crear paso animado especial1
        if (especial1)
        {
            // pa11, pa12, pa21 and pa22 stay null unless their flag is set.
            pa11 = pv.newPosGAnim(jg.origen, jg.destino, jg.cjugador, NPESPECIAL1);
            if (entra2) pa12 = pv.newPosGAnim(jg.origen2, jg.destino2, jg.cjugador, NPESPECIAL1);
        }

        // Crear paso animado especial2
        if (especial2)
        {
            // pa21 is assigned by several branches and the later ones win, so tmeta overrides
            // smeta, acasa and come. smeta gets only a one-step animation.
            if (come)
            {
                pa21 = pv.newPosGAnim(jg.destino, jg.destfcom, jg.cjugdcom, NPESPECIAL2);
                if (come2) pa22 = pv.newPosGAnim(jg.destino2, jg.destfcom2, jg.cjugdcom2, NPESPECIAL2);
            }
            if (acasa) pa21 = pv.newPosGAnim(jg.origen, jg.destino, jg.cjugador, NPESPECIAL2);
            if (smeta) pa21 = pv.newPosGAnim(jg.origen, jg.destino, jg.cjugador, 1);
            if (tmeta)
                pa21 = pv.newPosGAnimOrden(jg.cjugador, NPESPECIAL2);
        }

    }

}
