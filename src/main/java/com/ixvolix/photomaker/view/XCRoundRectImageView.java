/*
 * Draws the image clipped to a circle or to a rounded rectangle. It paints a white mask shape into
 * an offscreen layer, then draws the bitmap with SRC_IN so only pixels over the mask are kept. The
 * circle form draws through the image matrix and can add a ring outline when chosen. The rectangle
 * form stretches the whole bitmap over the view bounds.
 */
package com.ixvolix.photomaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.util.prefs.ScreenUtils;

import com.ixvolix.lib.view.image.IgnoreRecycleImageView;

public class XCRoundRectImageView extends IgnoreRecycleImageView
{
	private boolean circle = false;
	private boolean choose = false;
	private int strokeWidth = 4;

	public XCRoundRectImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
        // Adds anti-aliasing and bitmap filtering to every draw on this canvas, which smooths the
        // mask edges and the scaled bitmap.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		Drawable drawable = getDrawable();
		if(drawable == null)
		{
			super.onDraw(canvas);
		}
		else
		{
			// The drawable must be a BitmapDrawable; any other type fails this cast with
			// ClassCastException.
			BitmapDrawable bmpDrawable = (BitmapDrawable)drawable;
			Bitmap bitmap = bmpDrawable.getBitmap();
			// Save the current canvas state.
			int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			RectF rectF = new RectF();
			if(circle)
			{
				// The radius comes from the width alone, so a view taller or shorter than it is
				// wide does not get a circle that fits its height.
				canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth()/2, paint);
			}
			else
			{
				rectF.set(0, 0, getWidth(), getHeight());
				// The corner radius follows the screen width: a 1080 px wide screen gives 7.2 px
				// corners.
				float gap = ScreenUtils.getScreenWidth(getContext()) / 150f;
				canvas.drawRoundRect(rectF, gap, gap, paint);
			}
			// Draw the bitmap only inside the shape drawn above.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			if(circle)
			{
				if(bitmap != null && !bitmap.isRecycled())
				{
					canvas.drawBitmap(bitmap, getImageMatrix(), paint);
				}
				if(choose)
				{
					paint.setXfermode(null);
					paint.setStrokeWidth(strokeWidth);
					paint.setStyle(Paint.Style.STROKE);
					// The radius is cut by half the stroke, 4/2 = 2 px, so the whole ring lies
					// inside the circle mask.
					canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth()/2 - strokeWidth/2, paint);
				}
			}
			else
			{
				if(bitmap != null && !bitmap.isRecycled())
				{
					// Maps the whole bitmap onto the whole view, which stretches it without
					// keeping its aspect ratio.
					canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectF, paint);
				}
			}
			paint.setXfermode(null);
			// Restoring to the count returned by saveLayer merges the masked layer onto the
			// canvas, even if other saves were left unbalanced.
			canvas.restoreToCount(sc);   //Avoid use "Canvas.restore();"
		}
	}
	
	public void setChoose(boolean choose)
	{
		this.choose = choose;
		invalidate();
	}
	
	public void setCircle(boolean circle)
	{
		this.circle = circle;
		invalidate();
	}

	public void setColor(int color)
	{
		// A 20 by 20 bitmap is enough for a plain colour; in rectangle mode onDraw stretches it
		// over the full bounds.
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(color);
		setImageBitmap(bitmap);
	}
}
