/*
 * Holds the title strip as four bitmaps sized from the display. A, A2 and C get their background
 * once in the constructor. B is repainted on every draw() call with one pie per colour showing how
 * much of the 320-square route that player has covered. The background of B is only painted inside
 * draw(), so bmB stays blank until draw() is first called. Each call starts by repainting that
 * background, which wipes the previous pies.
 */
package com.obvetix.parchis4a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelXorXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

//******************************************************************
// Contiene 4 bitmaps del titulo (A, A2, B y C).
// A, A2 y C se dibujan una vez con su fondo.
// B contiene un quesito por jugador con el porcentaje de recorrido hecho,
//    y se redibuja con draw()
//******************************************************************
public class BMTitulo
{
    public Bitmap bmA,bmA2,bmB,bmC;
    private Drawable fondoA,fondoA2,fondoB,fondoC;
    private Canvas mCanvasA,mCanvasA2,mCanvasB,mCanvasC;
    private Paint mPaint;
    private RectF rect;

    private int bmw,bmh,bmh2;
    private PixelXorXfermode pxor;
    private float ts1,ts2;
    private int margh,pxt,pyt1,pyt2;

    public BMTitulo(Resources r,DisplayMetrics dm)
    {
        // Example for a 1080x1920 portrait screen: bmw 540, bmh (int)(540/3.75) = 144, bmh2 108. A
        // (405 wide) plus C (135 wide) span one bmw.
        if (dm.widthPixels < dm.heightPixels) bmw = (dm.widthPixels / 2);
        else bmw = (int) (dm.widthPixels / 2.5);

        bmh = (int) (bmw / 3.75);
        bmh2 = bmw/5;

        bmA = Bitmap.createBitmap(bmw*3/4,bmh,Bitmap.Config.ARGB_8888);
        bmA2 = Bitmap.createBitmap(bmw,bmh2,Bitmap.Config.ARGB_8888);
        bmB = Bitmap.createBitmap(bmw, bmh, Bitmap.Config.ARGB_8888);
        bmC = Bitmap.createBitmap(bmw/4, bmh, Bitmap.Config.ARGB_8888);
        mCanvasA = new Canvas(bmA);
        mCanvasA2 = new Canvas(bmA2);
        mCanvasB = new Canvas(bmB);
        mCanvasC = new Canvas(bmC);
        mPaint = new Paint();

        bmB.setDensity(dm.densityDpi);

        fondoA = r.getDrawable(R.drawable.tituloa);
        fondoA.setBounds(0, 0, bmw*3/4,bmh);
        fondoA.draw(mCanvasA);
        fondoA2 = r.getDrawable(R.drawable.tituloa2);
        fondoA2.setBounds(0, 0, bmw,bmh2);
        fondoA2.draw(mCanvasA2);
        fondoB = r.getDrawable(R.drawable.titulob);
        fondoB.setBounds(0, 0, bmw,bmh);
        fondoC = r.getDrawable(R.drawable.tituloc);
        fondoC.setBounds(0, 0, bmw/4,bmh);
        fondoC.draw(mCanvasC);

        pxor = new PixelXorXfermode(Color.WHITE);
        rect = new RectF();

        // With the example, the text sizes are 54 and 36, and margh is 16. pxt is (144-32)/2 = 56,
        // the pie radius, which centres the text horizontally on the pie. pyt1 is 85 and pyt2 is
        // 116, the baselines of the number and the percent sign.
        ts1 = (float) (bmw/10.0);
        ts2 = (float) (bmw/15.0);
        margh = bmh/9;
        pxt = (bmh-margh*2)/2;
        pyt1 = (int) (bmh/1.684);
        pyt2 = (int) (bmh/1.231);
    }

    // Dibuja valores de las barras y quesitos
    public void draw(PosPartida mPP)
    {
        int x,c,arco;
        String s;

        x=margh*2/3;
        mPaint.setAntiAlias(true);
        fondoB.draw(mCanvasB);

        for(c=0;c<=3;c++)
        {
            // Quesito con la parte del recorrido (320 casillas) ya hecha
            mPaint.setStyle(Paint.Style.FILL);
            rect.set(x, margh, x+bmh-(margh*2), bmh-margh);
            mPaint.setColor(Parchis4A.colorj[c]);
            // distancia is what is left of the 320 squares. Example: distancia 240 gives
            // (80*360)/320 = 90 degrees drawn clockwise from the top (270), and a label of 25
            // percent.
            arco = (320-mPP.distancia[c])*360/320;
            mCanvasB.drawArc(rect,270,arco,true,mPaint);
            // Dibuja un aro para remarcar el limite del quesito
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(Parchis4A.colorj2[c]);
            mCanvasB.drawArc(rect,270,360,false,mPaint);
            // The outline circle is drawn for every colour, playing or not. The sector edges are
            // stroked only when some progress exists, as a zero sweep would leave just a radius
            // line.
            if (arco > 0) mCanvasB.drawArc(rect,270,arco,true,mPaint);

            if (mPP.tipo_jugador[c] != DefPartida.NOJUEGA)
            {
                // XOR drawing inverts the pixels under the text, so the number stays readable
                // whether it falls on the coloured pie or the background.
                mPaint.setXfermode(pxor);

                s = Integer.toString((320-mPP.distancia[c])*100/320);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setTextSize(ts1);
                mPaint.setTypeface(Typeface.DEFAULT_BOLD);
                mPaint.setColor(Color.BLACK);
                mPaint.setTextAlign(Paint.Align.CENTER);
                mCanvasB.drawText(s,pxt+x,pyt1,mPaint);
                mPaint.setTypeface(Typeface.DEFAULT);
                mPaint.setTextSize(ts2);
                mCanvasB.drawText("%",pxt+x,pyt2,mPaint);

                // Clears the XOR mode so the next colour's pie and ring are painted normally.
                mPaint.setXfermode(null);
            }
            // Each colour gets a column a quarter of bmw wide.
            x += bmw/4;
        }
    }
}
