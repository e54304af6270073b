/*
 * Builds bitmaps of player icons sized from the screen. SetDatos must run first: until then
 * wnormal and westrecho are 0, and every generator would ask Bitmap.createBitmap for a zero-size
 * bitmap, which it rejects. Each icon is drawn by DrawMuneco as a square wnormal wide, placed at a
 * running x offset. An offset step of wnormal lays icons side by side, while westrecho makes them
 * overlap. Generate lays out a game's players. GeneratePP does the same for a finished game,
 * reordered by finishing rank with the winners highlighted.
 */
package com.obvetix.parchis4a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

//******************************************************************
// Genera bitmap con la(s) imagen(es) de los jugadores
// Son metodos estaticos, no hace falta instanciar la clase
// Los tamaños se calculan a partir de los datos del display
// (anchura de las imagenes y densityDpi)
//******************************************************************
public class BMPlayerGroup
{
    // Datos del display a tener en cuenta
    public static int densityDpi;
    public static int wnormal;       // Anchura "normal" del bitmap que contiene imagenes de un jugador
    public static int westrecho;     // Anchura "estrecha" - los jugadores se tengan que mostrar en poca anchura
    public static boolean iniciada = false;

    // Imagenes de los jugadores (humanos y robots) que se necesitan
    private static int[] dibuPersona =
            {R.drawable.persona_amarilla,R.drawable.persona_azul,
             R.drawable.persona_roja,R.drawable.persona_verde};
    private static int[] dibuPersonat =
            {R.drawable.personat_amarilla,R.drawable.personat_azul,
             R.drawable.personat_roja,R.drawable.personat_verde};
    private static int[] dibuRobot =
            {R.drawable.android_amarillo,R.drawable.android_azul,
             R.drawable.android_rojo,R.drawable.android_verde};
    private static int[] dibuRobott =
            {R.drawable.androidt_amarillo,R.drawable.androidt_azul,
             R.drawable.androidt_rojo,R.drawable.androidt_verde};
    private static int[] dibuRobotBelt =
            {R.drawable.android_c0,R.drawable.android_c1,
             R.drawable.android_c2,R.drawable.android_c3};

    private BMPlayerGroup() {}

    // Calcula los tamaños a partir de los datos del display
    public static void SetDatos(DisplayMetrics dm)
    {
        densityDpi = dm.densityDpi;

        int anchopant = dm.widthPixels;
        // Uses the shorter screen side so the sizes stay the same in portrait and landscape.
        if ( anchopant > dm.heightPixels ) anchopant = dm.heightPixels;

        // Example: a 1080x1920 screen gives wnormal 108 and westrecho (int)(0.06667*1080) = 72.
        wnormal = anchopant / 10;
        westrecho = (int) (0.06667 * anchopant);
        iniciada = true;
    }

    // Genera bitmap qmX
    public static Bitmap GenerateGQm(Resources r, int ind)
    {
        int anchobm;
        // With the example sizes this is 108 + 3*72 = 324 pixels, and 396 for ind 2; any ind other
        // than 1 or 2 uses the qm3 image.
        anchobm = wnormal + (westrecho*3);

        if (ind == 2) anchobm += westrecho;

        Bitmap bm = Bitmap.createBitmap(anchobm,wnormal,Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bm);
        Drawable draw;

        if (ind == 1) draw = r.getDrawable(R.drawable.qm1);
        else if (ind == 2) draw = r.getDrawable(R.drawable.qm2);
        else draw = r.getDrawable(R.drawable.qm3);

        draw.setBounds(0,0,anchobm,wnormal);
        draw.draw(cv);
        bm.setDensity(densityDpi);
        return bm;
    }

    // Realiza el dibujo indicado en el canvas
    static void DrawMuneco(Resources r,Canvas cv,int pos,int cj,int tipo, int nivel, boolean winer)
    {
        // Draws a wnormal square with its left edge at pos; the winer flag picks the highlighted
        // image variant. Any tipo other than PERSONA or MAQUINA draws nothing but still takes its
        // slot in the caller's layout.
        if (tipo == DefPartida.PERSONA)
        {
            Drawable draw;
            if (winer) draw = r.getDrawable(dibuPersonat[cj]);
            else draw = r.getDrawable(dibuPersona[cj]);
            draw.setBounds(pos, 0, pos + wnormal, wnormal);
            draw.draw(cv);
        }
        else if (tipo == DefPartida.MAQUINA)
        {
            Drawable draw;
            if (winer) draw = r.getDrawable(dibuRobott[cj]);
            else draw = r.getDrawable(dibuRobot[cj]);
            draw.setBounds(pos, 0, pos + wnormal, wnormal);
            draw.draw(cv);

            // Cinturon segun el nivel de la maquina
            draw = r.getDrawable(dibuRobotBelt[nivel]);
            draw.setBounds(pos, 0, pos + wnormal, wnormal);
            draw.draw(cv);
        }
    }

    // Genera bitmap del juego solicitado
    public static Bitmap Generate(Resources r, DefPartida dp, boolean acercar)
    {
        Bitmap bm;
        int pos = 0;
        int cj,anchobm;
        int anchoadd;

        anchobm = wnormal;

        // acercar packs icons closer: each next icon starts westrecho to the right of the previous
        // one instead of a full wnormal.
        if (!acercar) anchoadd = wnormal;
        else anchoadd = westrecho;

        if (dp.game_type == DefPartida.GT_SINGLE)
        {
            // One full icon plus one step per extra player, so the last icon ends exactly at the
            // bitmap edge; icons are drawn for the playing colours in index order.
            if (dp.num_jg > 1) anchobm += (dp.num_jg - 1) * anchoadd;
            bm = Bitmap.createBitmap(anchobm, wnormal, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bm);

            for (cj = 0; cj < 4; cj++)
            {
                if (dp.tipo_jugador[cj] != DefPartida.NOJUEGA)
                {
                    DrawMuneco(r, cv, pos, cj, dp.tipo_jugador[cj], dp.nivel_maquina[cj], false);
                    pos += anchoadd;
                }
            }
        }
        else // modo parejas
        {
            // Layout: partners 0 and 2 overlap by westrecho, then the versus image, then partners
            // 1 and 3. Offsets are 0, westrecho, westrecho+anchoadd (versus) and so on, so the
            // last icon ends at the computed width.
            anchobm += (anchoadd*2) + (westrecho*2);
            bm = Bitmap.createBitmap(anchobm, wnormal, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bm);

            DrawMuneco(r, cv, pos, 0, dp.tipo_jugador[0], dp.nivel_maquina[0], false);
            pos += westrecho;
            DrawMuneco(r, cv, pos, 2, dp.tipo_jugador[2], dp.nivel_maquina[2], false);
            pos += anchoadd;

            // Dibujo vs
            Drawable draw = r.getDrawable(R.drawable.versus);
            draw.setBounds(pos, 0, pos+wnormal, wnormal);
            draw.draw(cv);
            pos += anchoadd;

            DrawMuneco(r, cv, pos, 1, dp.tipo_jugador[1], dp.nivel_maquina[1], false);
            pos += westrecho;
            DrawMuneco(r, cv, pos, 3, dp.tipo_jugador[3], dp.nivel_maquina[3], false);
        }

        bm.setDensity(densityDpi);
        return bm;
    }

    // Genera bitmap de la partida; si ha terminado, ordenado y con los ganadores destacados
    public static Bitmap GeneratePP(Resources r, PosPartida ep, boolean acercar)
    {
        Bitmap bm;
        int pos,cj,c,winer;
        int anchoadd;

        if (!ep.haTerminado())
        {
            // An unfinished game is drawn exactly as by Generate, in colour order with no
            // highlight.
            bm = Generate(r,ep,acercar);
        }
        else
        {
            pos = 0;

            int anchobm = wnormal;

            if (!acercar) anchoadd = wnormal;
            else anchoadd = westrecho;

            if (ep.game_type == DefPartida.GT_SINGLE)
            {
                if (ep.num_jg > 1) anchobm += (ep.num_jg - 1) * anchoadd;
                bm = Bitmap.createBitmap(anchobm, wnormal, Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(bm);

                // The outer loop walks finishing ranks 0..3 and the inner one finds the players
                // holding each rank, so icons come out in finishing order. Rank 0 gets the winner
                // image, and a player whose jgha_terminado is outside 0..3 is left out.
                for(c=0; c<4; c++)
                {
                    for(cj=0; cj<4; cj++)
                    {
                        if (ep.jgha_terminado[cj] == c)
                        {
                            DrawMuneco(r,cv,pos,cj,ep.tipo_jugador[cj],ep.nivel_maquina[cj], (c==0));
                            pos += anchoadd;
                        }
                    }
                }
            }
            else
            {
                anchobm += (anchoadd*2) + (westrecho*2);
                bm = Bitmap.createBitmap(anchobm, wnormal, Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(bm);

                winer = 0;
                // The winning pair is 0/2 when player 0 has rank 0, otherwise 1/3; that pair is
                // drawn first, highlighted, left of the versus image.
                if (ep.jgha_terminado[0] != 0) winer = 1;

                DrawMuneco(r, cv, pos, winer, ep.tipo_jugador[winer], ep.nivel_maquina[winer], true);
                pos += westrecho;
                DrawMuneco(r, cv, pos, winer+2, ep.tipo_jugador[winer+2], ep.nivel_maquina[winer+2], true);
                pos += anchoadd;

                // Dibujo vs
                Drawable draw = r.getDrawable(R.drawable.versus);
                draw.setBounds(pos, 0, pos+wnormal, wnormal);
                draw.draw(cv);
                pos += anchoadd;


                // Switches to the other pair, drawn after the versus image without highlight.
                if (winer == 0) winer = 1; else winer = 0;

                DrawMuneco(r, cv, pos, winer, ep.tipo_jugador[winer], ep.nivel_maquina[winer], false);
                pos += westrecho;
                DrawMuneco(r, cv, pos, winer+2, ep.tipo_jugador[winer+2], ep.nivel_maquina[winer+2], false);
            }
            bm.setDensity(densityDpi);
        }
        return bm;
    }
}
