/*
 * Singleton that fits a view of a given aspect ratio into the largest display area and derives a
 * scale factor against a design width of 1000 units. initMaxShowSize must be called first;
 * otherwise the constructor throws IllegalStateException. createSingleton then builds the
 * instance, and getInstance throws NullPointerException until it has been built. The scale is
 * showHeight divided by 1000, and minSize and textSize are multiplied by it once, in the
 * constructor.
 */
package com.ixvolix.newsticker.collagelib;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import app.util.prefs.ScreenUtils;

/**
 * Scale the image pixels by the size of screen pixels
 */
public class DisplayScale {
    /**
     * True when the maximum height is at most 480.
     */
    private static boolean smallScreen;
    private static DisplayScale instance;
    /**
     * -1 means initMaxShowSize has not been called.
     */
    private static float maxWidth = -1;
    private static float maxHeight = -1;
    public static float designWidth = 1000.0F;
    private float minSize = 50.0F;
    private float textSize = 72.0F;
    private float scale = 1.0F;

    private Context context;
    private float showWidth;
    private float showHeight;

    private DisplayScale(Context context, float viewScale) {
        this.context = context;
        if (maxWidth != -1 && maxHeight != -1) {
            smallScreen = ((float)maxHeight <= 480);
            boolean hasSoft = ScreenUtils.hasNavBar(context);
            int softLen = 0;
            if (hasSoft) {
                softLen = ScreenUtils.dpToPx(context, 50);
            }

            Log.i("MyData", "soft " + softLen);
            float w = (float)maxWidth;
            float h = (float)maxHeight;
            // A ratio of 1 gives a square whose side is the smaller dimension; for example, 1080
            // by 1920 gives 1080 by 1080.
            if (viewScale == 1.0F) {
                w = w > h ? h : w;
                this.showWidth = w;
                this.showHeight = w;
            } else if (viewScale < (float)maxHeight / (float)maxWidth) {
                this.showHeight = w;
                this.showWidth = w * viewScale;
            } else {
                this.showWidth = h;
                this.showHeight = h / viewScale;
            }

            // For example, a showHeight of 1080 gives a scale of 1.08, so minSize 50 becomes 54
            // and textSize 72 becomes 77.76.
            this.scale = this.showHeight / designWidth;
            this.minSize = this.scaleDp(this.minSize);
            this.textSize = this.scaleDp(this.textSize);
        } else {
            throw new IllegalStateException("\u6ca1\u6709\u521d\u59cb\u5316\u663e\u793a\u7684\u8303\u56f4\u3002\u5728onCreate() \u91cc\u9762\u8c03\u7528 InitMaxShowSize()");
        }
    }

    public float getMinSize() {
        return this.minSize;
    }

    public float getShowHeight() {
        return this.showHeight;
    }

    public float getShowWidth() {
        return this.showWidth;
    }

    public static DisplayScale createSingleton(Context context, float viewScale) {
        // With a null context the previous instance, possibly none, is returned unchanged.
        if (context != null) {
            instance = new DisplayScale(context, viewScale);
        }

        return instance;
    }

    public float scaleDp(float value) {
        return value * this.scale;
    }

    public float scaleByDesign(float value, float width) {
        // For example, a value of 100 at a width of 500 gives 50.
        return value * (width / designWidth);
    }

    /**
     * Takes height before width.
     */
    public static void initMaxShowSize(int height, int width) {
        maxHeight = height;
        maxWidth = width;
    }

    public static DisplayScale getInstance() {
        if (instance == null) {
            throw new NullPointerException("\u6ca1\u6709\u8c03\u7528 CreateSingleton()");
        } else {
            return instance;
        }
    }

    /**
     * For example, 10 with cur 200 and old 100 gives 20.
     */
    public static float scaleCoordinate(float value, float cur, float old) {
        return value * (cur / old);
    }

    /**
     * Changes the given rect in place, x edges by scaleX and y edges by scaleY.
     */
    public void scaleRect(RectF rect, float scaleX, float scaleY) {
        rect.left = this.scaleValue(rect.left, scaleX);
        rect.right = this.scaleValue(rect.right, scaleX);
        rect.top = this.scaleValue(rect.top, scaleY);
        rect.bottom = this.scaleValue(rect.bottom, scaleY);
    }

    public float scaleValue(float value, float scale) {
        return value * scale;
    }
}
