package com.obvetix.parchis4a;

//***** Analiza todos los posibles movimientos **************************
// Util para que el IA vea que jugadas generan un come
//***********************************************************************
public class AnlGlobal
{
    /**
     * All four tables are indexed [player 0..3][piece 0..3]. They only hold counts since the last
     * clear(), and every analysis method clears them first, so results never mix between calls.
     */
    int[][] nficom;  // Numero de jugadas q generan come (1/dado)
    int[][] nfipel;  // Numero de posibles peligros que tiene cada ficha de ser
                     // comida en su siguiente movimiento (1/dado)
    int[][] nfi6com;  // Identico a anteriores, pero mediante un 6 seguido
    int[][] nfi6pel;  // de otra tirada

    public AnlGlobal()
    {
        nficom = new int[4][4];
        nfipel = new int[4][4];
        nfi6com = new int[4][4];
        nfi6pel = new int[4][4];
    }

    public void clear()
    {
        int jg,f;

        for(jg=0;jg<4;jg++)
            for(f=0;f<4;f++)
                nficom[jg][f] = nfipel[jg][f] = nfi6com[jg][f] = nfi6pel[jg][f] = 0;
    }

    //****************************************************
    // Calcular jugadas que generan come
    // No tiene en cuenta multiples posibilidades de una ficha puede comer
    //****************************************************
    public void anlN2Single(PosPartida mPP)
    {
        GrupoJugadas jpo = new GrupoJugadas();
        int nj,c,j,dado;

        clear();

        for(c=0;c<4;c++)
        {
            // Seats whose tipo_jugador is 2 generate no moves here.
            if (mPP.tipo_jugador[c] != DefPartida.NOJUEGA)
            {
                for(dado=1; dado<7; dado++)
                {
                    // When nfcasa[c] is zero, a six is analysed as a 7. dado then reaches 8 and
                    // the loop ends, so the values tried are 1 to 5 plus either 6 or 7.
                    if (dado== 6 && mPP.nfcasa[c] == 0) dado++;

                    nj = jpo.genera(mPP, c, dado);

                    for(j=0; j<nj; j++)
                    {
                        // The -1 test keeps cjugdcom from indexing the tables out of range.
                        if ( jpo.jg[j].come && jpo.jg[j].cjugdcom != -1 )
                        {
                            // Each capturing move adds one attack to the mover's piece and one
                            // danger to the captured piece. A piece that can capture with three
                            // different die values therefore counts 3.
                            nficom[c][jpo.jg[j].nficha]++;
                            nfipel[jpo.jg[j].cjugdcom][jpo.jg[j].nfichcom]++;
                        }
                    }
               }
            }
        }
    }

    //****************************************************
    // Calcular jugadas que generan come (analizando 3 movimientos)
    // No tiene en cuenta multiples posibilidades de una ficha puede comer
    //****************************************************
    public void anlN3Single(PosPartida mPP)
    {
        GrupoJugadas jpo = new GrupoJugadas();
        GrupoJugadas jpo2 = new GrupoJugadas();
        Jugada jg = new Jugada();
        Jugada jg2 = new Jugada();
        int nj,nj2,c,j,j2,dado;
        int f,d6;
        boolean yacontmeta;

        clear();

        for(c=0;c<4;c++)
        {
            if (mPP.tipo_jugador[c] != DefPartida.NOJUEGA)
            {
                yacontmeta = false;

                // Generar jugadas del dado
                for(dado=1; dado<7; dado++)
                {
                    if (dado== 6 && mPP.nfcasa[c] == 0) dado++;

                    nj = jpo.genera(mPP, c, dado);

                    for(j=0; j<nj; j++)
                    {
                        if ( jpo.jg[j].come && jpo.jg[j].cjugdcom != -1 )
                        {
                            nficom[c][jpo.jg[j].nficha]++;
                            nfipel[jpo.jg[j].cjugdcom][jpo.jg[j].nfichcom]++;
                            // A second capture in the same move adds a danger for that piece too,
                            // but no second attack for the mover.
                            if (jpo.jg[j].come2 && jpo.jg[j].cjugdcom2 != -1)
                                nfipel[jpo.jg[j].cjugdcom2][jpo.jg[j].nfichcom2]++;
                        }
                        else if ( !yacontmeta && jpo.jg[j].meta )
                        {
                            // Si se genera una jugada que lleva a meta, 
                            // genera las jugadas para 10 puntos (solo una vez por jugador)
                            nj2 = jpo2.genera(mPP, c, 10);
                            // Only dangers are counted for the 10-point moves; nficom is never
                            // touched by them.
                            for (j2 = 0; j2 < nj2; j2++)
                            {
                                if (jpo2.jg[j2].come && jpo2.jg[j2].cjugdcom != -1)
                                {
                                    nfipel[jpo2.jg[j2].cjugdcom][jpo2.jg[j2].nfichcom]++;
                                }
                            }
                            yacontmeta = true;
                        }
                    }
                }

                // Intentar si con un 6 puede comer
                if (mPP.nfcasa[c] == 0)
                    d6 = 7;
                else
                    d6 = 6;

                // Each piece is first checked for a legal move of d6. Only then is the follow-up
                // tried, as a single move of d6+dado from the unchanged position.
                for(f=0; f<4; f++)
                {
                    // Generar jugada del 6
                    jg.clear();

                    if ( jg.genera(mPP, c, f, d6, true) == true )
                    {
                        // Generar jugadas del 1..5 y del 6 sumadas al 6 de arriba
                        for(dado=1; dado<7; dado++)
                        {
                            // The second roll is also a six turned into d6. With d6 = 7 the totals
                            // tried are 8..12 and 14; with d6 = 6 they are 7..11 and 12.
                            if (dado == 6) dado=d6;
                            // jg2 is reused across iterations; clearing it stops fields of an
                            // earlier move leaking into this one.
                            jg2.clear();
                            if (jg2.genera(mPP, c, f, d6+dado, true) == true)
                                if (jg2.come && jg2.cjugdcom != -1)
                                {
                                    nfi6com[c][f]++;
                                    nfi6pel[jg2.cjugdcom][jg2.nfichcom]++;
                                }
                        }
                    }
                }
            }
        }
    }

    //****************************************************
    // Calcular jugadas que generan come en parejas
    // No tiene en cuenta multiples posibilidades de una ficha puede comer
    //****************************************************
    public void anlN2Pairs(PosPartida mPP)
    {
        GrupoJugadas jpo = new GrupoJugadas();
        int nj,c,j,dado;

        clear();

        for(c=0;c<4;c++)
        {
            if (mPP.tipo_jugador[c] != DefPartida.NOJUEGA)
            {
                // Generar jugadas del dado

                for(dado=1; dado<7; dado++)
                {
                    if (dado== 6 && mPP.nfcasa[c] == 0) dado++;

                    nj = jpo.genera(mPP, c, dado);

                    for(j=0; j<nj; j++)
                    {
                        // Ignorar jugadas con comep, salvo si la ficha entra desde casa
                        if ( (jpo.jg[j].entra || !jpo.jg[j].comep) &&
                             jpo.jg[j].come && jpo.jg[j].cjugdcom != -1 )
                        {
                            nficom[c][jpo.jg[j].nficha]++;
                            nfipel[jpo.jg[j].cjugdcom][jpo.jg[j].nfichcom]++;
                        }
                    }
                }
            }
        }
    }

    //****************************************************
    // Calcular jugadas que generan come en parejas (analizando 3 movimientos)
    // No tiene en cuenta multiples posibilidades de una ficha puede comer
    //****************************************************
    public void anlN3Pairs(PosPartida mPP)
    {
        GrupoJugadas jpo = new GrupoJugadas();
        GrupoJugadas jpo2 = new GrupoJugadas();
        Jugada jg = new Jugada();
        Jugada jg2 = new Jugada();
        int nj,nj2,c,j,j2,dado;
        int f,d6;
        boolean yacontmeta;

        clear();

        for(c=0;c<4;c++)
        {
            if (mPP.tipo_jugador[c] != DefPartida.NOJUEGA)
            {
                yacontmeta = false;

                for(dado=1; dado<7; dado++)
                {
                    if (dado== 6 && mPP.nfcasa[c] == 0) dado++;

                    nj = jpo.genera(mPP, c, dado);

                    for(j=0; j<nj; j++)
                    {
                        // Ignorar jugadas con comep, salvo si la ficha entra desde casa
                        if (jpo.jg[j].entra || !jpo.jg[j].comep)
                        {
                            if ( jpo.jg[j].come && jpo.jg[j].cjugdcom != -1 )
                            {
                                nficom[c][jpo.jg[j].nficha]++;
                                nfipel[jpo.jg[j].cjugdcom][jpo.jg[j].nfichcom]++;
                                if (jpo.jg[j].come2 && jpo.jg[j].cjugdcom2 != -1)
                                    nfipel[jpo.jg[j].cjugdcom2][jpo.jg[j].nfichcom2]++;
                            }
                            else if ( !yacontmeta && jpo.jg[j].meta )
                            {
                                // ver nota en anlN3Single
                                nj2 = jpo2.genera(mPP, c, 10);
                                for (j2 = 0; j2 < nj2; j2++)
                                {
                                    // Same pair filter as on the first roll: a comep capture only
                                    // counts when the piece enters from home.
                                    if ((jpo2.jg[j2].entra || !jpo2.jg[j2].comep) &&
                                            jpo2.jg[j2].come && jpo2.jg[j2].cjugdcom != -1)
                                    {
                                        nfipel[jpo2.jg[j2].cjugdcom][jpo2.jg[j2].nfichcom]++;
                                    }
                                }
                                yacontmeta = true;
                            }
                        }
                    }
                }

                if (mPP.nfcasa[c] == 0)
                    d6 = 7;
                else
                    d6 = 6;

                for(f=0; f<4; f++)
                {
                    // Generar jugada del 6
                    jg.clear();

                    if ( jg.genera(mPP, c, f, d6, true) == true )
                    {
                        for(dado=1; dado<7; dado++)
                        {
                            if (dado == 6) dado=d6;
                            jg2.clear();
                            // Unlike the first-roll filter, the follow-up after a six drops every
                            // comep capture, entering or not.
                            if (jg2.genera(mPP, c, f, d6+dado, true) == true)
                                if (jg2.come && !jg2.comep && jg2.cjugdcom != -1)
                                {
                                    nfi6com[c][f]++;
                                    nfi6pel[jg2.cjugdcom][jg2.nfichcom]++;
                                }
                        }
                    }
                }
            }
        }
    }
}
