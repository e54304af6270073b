/*
 * Draws a strip bitmap as wide as the screen with one pie dial per colour, showing how much of
 * each player's distance has been covered. The constructor sizes the bitmap and precomputes text
 * sizes and positions from the screen width, so `draw` only repaints. Each `draw` call first
 * repaints the background drawable over the whole canvas, so earlier dials never show through. The
 * same `Paint` is reused for fills, outlines and text, and each step sets the style, colour and
 * transfer mode it needs.
 */
package com.obvetix.parchis4a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelXorXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class BMDistancia {
	private Canvas mCanvas;
	private Paint mPaint;
	private Drawable fondo;
	private PixelXorXfermode pxor;
	private RectF rect;
	float ts1,ts2;
	int margh,pxt,pyt1,pyt2;
	public Bitmap bm;
	int bmw,bmh;

	public BMDistancia(Resources r,DisplayMetrics dm)
	{
		bmw=dm.widthPixels;
		// Height follows width: a 720 px wide screen gives a 96 px tall strip.
		bmh=(int)(bmw/7.5);
		
		bm = Bitmap.createBitmap(bmw,bmh, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(bm);
		mPaint = new Paint();
		mCanvas.drawColor(0xFF660000);
		bm.setDensity(dm.densityDpi);		
		fondo=r.getDrawable(R.drawable.titulob);
		fondo.setBounds(0,0,bmw,bmh);
		pxor=new PixelXorXfermode(0xFFFFFFFF); 

		rect=new RectF();		

		ts1=(float)(bmw/20.0);
		ts2=(float)(bmw/30.0);
		
		margh=bmh/9;
		// Half the dial diameter, used to centre the text over each dial; with 96 px height,
		// `margh` is 10 and `pxt` is 38.
		pxt=(bmh-2*margh)/2;
		pyt1=(int)(bmh/1.684);
		pyt2=(int)(bmh/1.231);

	}
	

	
	public void draw(EstadoPartida mEP)
	{
		// Dials start at the horizontal middle and step `bmw`/8, so with 720 px they sit at x 360,
		// 450, 540 and 630.
		int x=bmw/2;
		mPaint.setAntiAlias(true);

		fondo.draw(mCanvas);
		
		for (int c=0; c<=3; c++)
		{
				mPaint.setStyle(Paint.Style.FILL);			
				rect.set(x,margh,x+bmh-2*margh,bmh-margh);
				mPaint.setColor(Parchis4A.colorj[c]);
		
				// Swept degrees of covered distance, clockwise from the top: `distancia` 80 gives
				// (320-80)*360/320 = 270.
				int arco=(320-mEP.distancia[c])*360/320;
				
				mCanvas.drawArc(rect, 270f,arco,true,mPaint);
				
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(2);
				mPaint.setColor(Parchis4A.colorj2[c]);
		
				mCanvas.drawArc(rect, 270f,360,false,mPaint);
			
				// Re-stroking the sector draws its radius edges in the outline colour; it is
				// skipped for an empty sector.
				if (arco>0)
					mCanvas.drawArc(rect, 270f,arco,true,mPaint);

				
				if (mEP.tipo_jugador[c]!=DefPartida.NOJUEGA)
				{
					// XOR is set only for the text and cleared afterwards, so the next dial's fill
					// and outline draw normally.
					mPaint.setXfermode(pxor);						
					// Integer percentage of the same quantity: `distancia` 80 gives 75.
					String s=Integer.toString((320-mEP.distancia[c])*100/320);	
					mPaint.setStyle(Paint.Style.FILL);			
					mPaint.setTextSize(ts1);
					mPaint.setTypeface(Typeface.DEFAULT_BOLD);
					mPaint.setColor(0xFF000000);
					mPaint.setTextAlign(Paint.Align.CENTER);					
					mCanvas.drawText(s,pxt+x,pyt1,mPaint);
					mPaint.setTypeface(Typeface.DEFAULT);
					mPaint.setTextSize(ts2);					
					mCanvas.drawText("%",pxt+x,pyt2,mPaint);
	
					mPaint.setXfermode(null);
				}
				
				x+=bmw/8;
		}		
	}
	

}
