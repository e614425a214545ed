/*
 * Rebuilds the clip shape the same way as BezierLayoutItem. Every change to masks, rounding,
 * location or padding runs PathMask.buildShape at the padded size and hands the result to an
 * OutlinedMaskRenderer, so the setters may come in any order.
 */
package com.ixvolix.newsticker.collagelib.item;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;

import com.ixvolix.newsticker.collagelib.OutlinedMaskRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Cell of type "special_shape": like BezierLayoutItem, but the padding is erased as a band along
 * the shape's outline.
 */
public class CurvedLayoutItem extends ImageLayoutView {
    private final List<PathMask> pathMasks = new ArrayList<>();
    private float layoutRound;
    private Path drawPath = new Path();
    private OutlinedMaskRenderer renderer;

    public CurvedLayoutItem(Context context) {
        super(context);
    }

    public void addPathMask(PathMask pathMask) {
        pathMasks.add(pathMask);
        updateDrawPath();
    }

    public void setLayoutRound(float round) {
        layoutRound = round;
        updateDrawPath();
    }

    /**
     * The shape in view-local coordinates.
     */
    public Path getDrawPath() {
        return drawPath;
    }

    @Override
    public void setLocationRect(RectF rectF) {
        super.setLocationRect(rectF);
        updateDrawPath();
    }

    @Override
    public void setPaddingLayout(float padding) {
        super.setPaddingLayout(padding);
        updateDrawPath();
    }

    private void updateDrawPath() {
        // Nothing is built before the superclass has a padded rect; the location and padding
        // setters rebuild later with all masks added so far.
        if (paddedRect == null) {
            return;
        }
        drawPath = PathMask.buildShape(pathMasks, paddedRect.width(), paddedRect.height(), layoutRound);
        // The outline renderer is created only when no LayoutDraw is set yet; otherwise the cell
        // keeps that draw and the path serves only getDrawPath.
        if (renderer == null && getLayoutDraw() == null) {
            renderer = new OutlinedMaskRenderer(this, drawPath);
            setLayoutDraw(renderer);
        } else if (renderer != null) {
            renderer.setMaskPath(drawPath);
        }
        invalidate();
    }
}
