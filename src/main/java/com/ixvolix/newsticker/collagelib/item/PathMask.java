package com.ixvolix.newsticker.collagelib.item;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;

import com.ixvolix.newsticker.collagelib.DisplayScale;

import java.util.List;

/**
 * A shape from a template's SVG path (design units), placed inside a cell by gravity.
 */
public class PathMask {
    private Path path;
    private float scale = 1.0f;
    private int gravity = Gravity.NO_GRAVITY;

    public void setPath(Path path, float scale) {
        this.path = path;
        this.scale = scale;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * The path scaled to pixels and aligned in a w x h cell: to the bottom, top, left or right
     * edge (centred on the other axis), centred, or left where the path puts it.
     */
    public Path placeIn(float w, float h) {
        Path placed = new Path();
        if (path == null) {
            return placed;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        path.transform(matrix, placed);
        if (gravity == Gravity.NO_GRAVITY) {
            return placed;
        }
        RectF bounds = new RectF();
        placed.computeBounds(bounds, true);
        float dx = (w - bounds.width()) / 2 - bounds.left;
        float dy = (h - bounds.height()) / 2 - bounds.top;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (vertical == Gravity.BOTTOM) {
            dy = h - bounds.bottom;
        } else if (vertical == Gravity.TOP) {
            dy = -bounds.top;
        }
        if (horizontal == Gravity.LEFT) {
            dx = -bounds.left;
        } else if (horizontal == Gravity.RIGHT) {
            dx = w - bounds.right;
        }
        placed.offset(dx, dy);
        return placed;
    }

    /**
     * Cell shape of a w x h cell: its rect (with corners rounded like the rounded cells when round
     * is not 0) intersected with the union of the masks. Without masks the rect itself.
     */
    static Path buildShape(List<PathMask> masks, float w, float h, float round) {
        Path shape = new Path();
        float radius = DisplayScale.getInstance().scaleDp(DisplayScale.designWidth * round);
        shape.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
        if (masks.isEmpty()) {
            return shape;
        }
        Path union = new Path();
        for (PathMask mask : masks) {
            union.op(mask.placeIn(w, h), Path.Op.UNION);
        }
        shape.op(union, Path.Op.INTERSECT);
        return shape;
    }
}
