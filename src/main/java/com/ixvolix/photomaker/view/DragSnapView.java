/*
 * Hosts caption bars, each a full-width TextView child placed by its top margin, which the user
 * drags vertically, long-presses to remove after confirming, or double-taps to hand to a
 * SnapListener. Touches go to a GestureDetector whose listeners find the bar under the finger with
 * findSnapAt and store it in snapView, the bar that later drag, long-press, alpha and removal
 * calls act on. Each bar's alpha is kept in its tag so that drawSnaps can render every bar, scaled
 * from view size, onto an output canvas.
 */
package com.ixvolix.photomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.ExitDialog;
import app.util.prefs.ScreenUtils;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

@SuppressWarnings("deprecation")
public class DragSnapView extends RelativeLayout {

	public TextView snapView;
	public GestureDetector gestureDetector;
	public float dragY;
	/**
	 * Bar height in pixels (30 dp), used to size new bars and to keep a dragged bar's bottom
	 * inside the view.
	 */
	public int snapHeight;

	private int textColor = 0xFFFFFFFF;
	/**
	 * Treated as sp, both by the TextView and when drawSnaps converts it for the canvas.
	 */
	private int textSize = 19;
	private int snapAlpha;
	public SnapListener listener;
	private Context context;

	public interface SnapListener {
		void onSnapRemove();

		void onSnapDoubleTap(TextView snapView);
	}

	public DragSnapView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnTouchListener(new TouchListener());
		this.context = context;

		gestureDetector = new GestureDetector(getContext(),
				new DragGestureListener());

		gestureDetector.setOnDoubleTapListener(new DoubleTapListener());

		snapHeight = ScreenUtils.dpToPx(context, 30.0f);

		snapAlpha = 0xAA;

	}

	private class TouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector's result decides whether the touch is consumed, so a down outside every
			// bar, where onDown returns false, is not handled by this listener.
			return gestureDetector.onTouchEvent(event);
		}
	}

	private class DoubleTapListener implements GestureDetector.OnDoubleTapListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// The double-tapped bar also becomes the current snapView, replacing the bar selected
			// before.
			snapView = findSnapAt(e.getX(), e.getY());
			if (snapView != null && listener != null)
				listener.onSnapDoubleTap(snapView);

			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
	}

	private class DragGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Selection happens on each down, so a drag or long press acts on the bar under its
			// first touch, and dragY starts from that bar's top margin.
			snapView = findSnapAt(e.getX(), e.getY());
			if (snapView == null)
				return false;

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) snapView
					.getLayoutParams();
			dragY = params.topMargin;

			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (snapView != null)
				showRemoveDialog(snapView);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
								float distanceY) {

			if (snapView == null)
				return false;

			RelativeLayout.LayoutParams snapParams = (RelativeLayout.LayoutParams) snapView
					.getLayoutParams();

			// distanceY is the previous finger position minus the current one, so dragY follows
			// the finger: moving down 20 px gives a distanceY of -20 and adds 20 to dragY.
			dragY -= (distanceY / DragSnapView.this.getHeight())
					* DragSnapView.this.getHeight();

			snapParams.topMargin = Math.round(dragY);

			// Keep the snap bar inside the view vertically
			if (snapParams.topMargin < 0)
				snapParams.topMargin = 0;

			// With a view 600 px tall and snapHeight 90, the margin is capped at 510 so the bar's
			// bottom stays at the view's bottom edge.
			if (snapParams.topMargin > DragSnapView.this.getHeight() - snapHeight)
				snapParams.topMargin = DragSnapView.this.getHeight() - snapHeight;

			snapView.setLayoutParams(snapParams);
			invalidate();

			return true;
		}
	}

	/**
	 * Changes the default for future bars and restyles only the current bar, storing the alpha in
	 * its tag for drawSnaps; other bars keep their own alpha.
	 */
	public void setSnapAlpha(int alpha) {

		this.snapAlpha = alpha;
		if (snapView != null) {
			snapView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
			snapView.setTag(Integer.valueOf(alpha));
			invalidate();
		}
	}

	public void setSnapListener(SnapListener listener) {
		this.listener = listener;
	}

	/**
	 * Checks TextView children in index order and returns the first whose hit box contains the
	 * point, or null. The box starts at the bar's margins, is 10 dp narrower on the right and
	 * extends 10 dp below the bar.
	 */
	public TextView findSnapAt(float x, float y) {

		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child instanceof TextView) {
				TextView snap = (TextView) child;
				RelativeLayout.LayoutParams snapParams = (RelativeLayout.LayoutParams) snap
						.getLayoutParams();

				int pad = ScreenUtils.dpToPx(getContext(), 10.0f);
				RectF snapRect = new RectF(snapParams.leftMargin,
						snapParams.topMargin, snapParams.leftMargin
						+ snap.getWidth() - pad, snapParams.topMargin
						+ snap.getHeight() + pad);
				if (snapRect.contains(x, y))
					return snap;
			}

		}
		return null;
	}

	public void removeSnapView() {
		if (snapView != null) {
			removeView(snapView);
		}
	}

	private void removeSnap(final TextView snap, ExitDialog exitDialog,
							View v) {

		removeView(snap);

		if (listener != null)
			listener.onSnapRemove();

		exitDialog.dismiss();
		invalidate();
	}

	/**
	 * OK removes the given bar and notifies the listener; Cancel only closes the dialog.
	 */
	public void showRemoveDialog(final TextView snap) {

		final ExitDialog exitDialog = new ExitDialog(getContext());
		exitDialog.show();
		exitDialog.setTitleText(R.string.dialog_snap_message,
				PhotoMakerApplication.gothamTypeface);
		exitDialog.setOkButton(R.string.dialog_ok,
				PhotoMakerApplication.gothamTypeface, v -> removeSnap(snap, exitDialog, v));
		exitDialog.setCancelButton(R.string.dialog_cancel,
				PhotoMakerApplication.gothamTypeface, v -> exitDialog.dismiss());
	}

	/**
	 * Centers every bar within the given height: height 600 and a 90 px bar give a top margin of
	 * 255.
	 */
	public void setCenter(int height) {

		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);

			if (child instanceof TextView) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child
						.getLayoutParams();

				params.topMargin = (height - child.getHeight()) / 2;
				child.setLayoutParams(params);

			}

		}

	}

	// Draws the snap bars onto a canvas, scaled from view size to canvas size
	public void drawSnaps(Canvas canvas) {

		// Maps view coordinates to canvas coordinates; a 400 px wide view drawn onto a 1200 px
		// canvas scales x by 3, so a left margin of 10 becomes 30.
		Matrix matrix = new Matrix();
		matrix.setScale((float) canvas.getWidth() / getWidth(),
				(float) canvas.getHeight() / getHeight());

		Paint paint = new Paint();
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		paint.setTextSize(matrix.mapRadius(ScreenUtils.spToPx(getContext(),
				textSize)));
		paint.setTextAlign(Paint.Align.CENTER);

		Paint bgPaint = new Paint();
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(Color.argb(snapAlpha, 0, 0, 0));
		bgPaint.setAntiAlias(true);

		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);

			if (child instanceof TextView) {

				RelativeLayout.LayoutParams snapParams = (RelativeLayout.LayoutParams) child
						.getLayoutParams();

				float[] points = new float[4];
				points[0] = snapParams.leftMargin;
				points[1] = snapParams.topMargin;
				points[2] = snapParams.leftMargin + child.getWidth();
				points[3] = snapParams.topMargin + child.getHeight();

				matrix.mapPoints(points);

				Rect rect = new Rect((int) points[0], (int) points[1],
						(int) points[2], (int) points[3]);

				Object tag = child.getTag();
				// Bars with an Integer tag use their own alpha, and the others use the current
				// default.
				bgPaint.setColor(Color.argb(tag instanceof Integer ? (Integer) tag : snapAlpha, 0, 0, 0));
				canvas.drawRect(rect, bgPaint);

				Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
				// Centers the text vertically in the bar, where fontMetrics.top is negative: with
				// rect top 300, height 90, metrics top -30 and bottom 8, the baseline is 300 + 26
				// + 30 = 356.
				int baseline = rect.top + (rect.height() + fontMetrics.top
						- fontMetrics.bottom) / 2 - fontMetrics.top;

				String message = "" + ((TextView) child).getText();

				int x;
				// Text wider than the canvas is drawn from the bar's left edge. The alignment is
				// set again for each bar.
				if(paint.measureText(message) < canvas.getWidth()) {
					paint.setTextAlign(Paint.Align.CENTER);
					x = rect.centerX();
				} else {
					paint.setTextAlign(Paint.Align.LEFT);
					x = rect.left;
				}

				canvas.drawText(message, x, baseline, paint);
			}
		}

	}

	/**
	 * A new bar spans the parent's width at snapHeight, starts centered on the current view height
	 * and becomes the current snapView; its alpha tag lets drawSnaps reproduce its background.
	 */
	public void addSnap(CharSequence text) {

		TextView snap = new TextView(context);
		snap.setText(text);
		snap.setTextSize(textSize);
		snap.setTextColor(textColor);
		snap.setBackgroundColor(Color.argb(snapAlpha, 0, 0, 0));
		snap.setGravity(Gravity.CENTER);
		snap.setSingleLine(true);
		snap.setTag(Integer.valueOf(snapAlpha));

		RelativeLayout.LayoutParams snapParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, snapHeight);
		snapParams.topMargin = (getHeight() - snapHeight) / 2;
		addView(snap, snapParams);
		snapView = snap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
