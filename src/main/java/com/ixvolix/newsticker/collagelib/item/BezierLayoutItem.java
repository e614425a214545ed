/*
 * Keeps a cell's clip shape in sync with its masks, corner rounding, location and padding. Each of
 * these setters rebuilds the shape through PathMask.buildShape at the padded rect's size and
 * pushes it into a PathMaskRenderer, so the setters may be called in any order.
 */
package com.ixvolix.newsticker.collagelib.item;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;

import com.ixvolix.newsticker.collagelib.PathMaskRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Cell of type "shape": the image is clipped to the union of its path masks inside the cell.
 */
public class BezierLayoutItem extends ImageLayoutView {
    private final List<PathMask> pathMasks = new ArrayList<>();
    private float layoutRound;
    private Path drawPath = new Path();
    private PathMaskRenderer renderer;

    public BezierLayoutItem(Context context) {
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
        // Until the superclass has a padded rect nothing is built; a later setLocationRect or
        // setPaddingLayout rebuilds with every mask added so far.
        if (paddedRect == null) {
            return;
        }
        drawPath = PathMask.buildShape(pathMasks, paddedRect.width(), paddedRect.height(), layoutRound);
        // A renderer is made only when no other LayoutDraw is set; if one was set first, the cell
        // keeps that draw and the path serves only getDrawPath.
        if (renderer == null && getLayoutDraw() == null) {
            renderer = new PathMaskRenderer(this, drawPath);
            setLayoutDraw(renderer);
        } else if (renderer != null) {
            renderer.setMaskPath(drawPath);
        }
        invalidate();
    }
}
