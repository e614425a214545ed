/*
 * Builds a polygon cell from an ordered list of lines and draws it through a path mask.
 * updateLineBounds lets the handlers move the lines, then intersects each line with the next, the
 * last with the first, to get corners. It insets every line by the padding, intersects the inset
 * lines for the final vertices and their rounded-corner points, and sets the cell rect to the
 * bounds of the raw corners. updateLinePath must run after it, turning those vertices into a
 * view-local path for a PathMaskRenderer. Weighted lines are shared with other groups, so scaling
 * goes through ownsLine.
 */
package com.ixvolix.newsticker.collagelib.item;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.ixvolix.newsticker.collagelib.DisplayScale;
import com.ixvolix.newsticker.collagelib.LayoutDraw;
import com.ixvolix.newsticker.collagelib.PathMaskRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Polygon cell bounded by lines: each corner is where two consecutive lines of the list cross.
 * Weighted lines are shared with other groups, so dragging one reshapes every cell along it.
 */
public class LineGroup extends ImageLayoutView {
    private List<LayoutLine> lineList = new ArrayList<>();
    private List<LineAnimator> handlers = new ArrayList<>();
    private Map<String, String> paddingOrientation = new HashMap<>();
    private final List<PointF> vertexPointList = new ArrayList<>();
    private final List<PointF> bezierPointList = new ArrayList<>();
    private Path path = new Path();
    private float layoutRound;

    public LineGroup(Context context) {
        super(context);
    }

    public void setLineList(List<LayoutLine> lineList) {
        // Keeps the caller's list itself, so lines held by several groups move for all of them.
        this.lineList = lineList;
    }

    public List<LayoutLine> getLineList() {
        return lineList;
    }

    public void setHandlers(List<LineAnimator> handlers) {
        this.handlers = handlers;
    }

    /**
     * Line name to the side of that line the cell lies on: left, right, top or bottom.
     */
    public void setPaddingOrientation(Map<String, String> paddingOrientation) {
        this.paddingOrientation = paddingOrientation;
    }

    /**
     * Applies the handlers, then recomputes the corners (inset by the padding) and the cell rect.
     */
    public void updateLineBounds() {
        for (LineAnimator handler : handlers) {
            handler.update();
        }
        int count = lineList.size();
        // Fewer than three lines cannot close a polygon; the vertex and curve lists then keep
        // their previous contents.
        if (count < 3) {
            return;
        }
        List<PointF> corners = corners(lineList, null);
        RectF bounds = boundsOf(corners);
        // The centre of the corners before inset decides which way lines with no orientation entry
        // are inset.
        PointF centre = new PointF(bounds.centerX(), bounds.centerY());
        float[][] inset = new float[count][];
        for (int i = 0; i < count; i++) {
            inset[i] = insetLine(lineList.get(i), getPaddingLayout(), centre);
        }
        vertexPointList.clear();
        vertexPointList.addAll(corners(lineList, inset));
        updateBezierPoints();
        // The cell rect is the bounds of the corners before inset, so the inset vertices lie
        // inside it.
        setLocationRect(bounds);
    }

    /**
     * Rebuilds the view-local path and hands it to the path renderer.
     */
    public void updateLinePath() {
        RectF padded = new RectF();
        getPaddedRect(padded);
        Path local = new Path();
        List<PointF> points = layoutRound != 0 ? bezierPointList : vertexPointList;
        if (layoutRound != 0) {
            // Collage coordinates become view-local by subtracting the padded rect's corner. Each
            // corner draws a straight edge to where its curve starts, then a quadratic curve
            // through the corner to where it ends; close adds the last edge back to the first
            // start.
            for (int i = 0; i + 2 < points.size(); i += 3) {
                PointF start = points.get(i);
                if (i == 0) {
                    local.moveTo(start.x - padded.left, start.y - padded.top);
                }
                local.lineTo(start.x - padded.left, start.y - padded.top);
                local.quadTo(points.get(i + 1).x - padded.left, points.get(i + 1).y - padded.top,
                        points.get(i + 2).x - padded.left, points.get(i + 2).y - padded.top);
            }
        } else {
            for (int i = 0; i < points.size(); i++) {
                if (i == 0) {
                    local.moveTo(points.get(i).x - padded.left, points.get(i).y - padded.top);
                } else {
                    local.lineTo(points.get(i).x - padded.left, points.get(i).y - padded.top);
                }
            }
        }
        local.close();
        path = local;
        LayoutDraw layoutDraw = getLayoutDraw();
        if (layoutDraw == null) {
            // The first call installs a PathMaskRenderer and later calls update it; if a different
            // LayoutDraw was set earlier, it is left alone and the path is only stored here.
            setLayoutDraw(new PathMaskRenderer(this, path));
        } else if (layoutDraw instanceof PathMaskRenderer) {
            ((PathMaskRenderer) layoutDraw).setMaskPath(path);
        }
        invalidate();
    }

    public Path getPath() {
        return path;
    }

    /**
     * Corners in collage coordinates, inset by the padding.
     */
    public List<PointF> getVertexPointList() {
        return vertexPointList;
    }

    /**
     * Rounded outline in collage coordinates, three points a corner: where the curve starts on
     * the incoming edge, the corner itself as control point, and where it ends on the outgoing
     * edge.
     */
    public List<PointF> getBezierPointList() {
        return bezierPointList;
    }

    public void setLayoutRound(float round) {
        layoutRound = round;
        updateBezierPoints();
    }

    public float getLayoutRound() {
        return layoutRound;
    }

    /**
     * Only the lines move; updateLineBounds and updateLinePath must run afterwards to recompute
     * the corners and the outline.
     */
    public void scaleWidth(float scale) {
        for (LayoutLine line : lineList) {
            if (ownsLine(line)) {
                line.scaleX(scale);
            }
        }
    }

    public void scaleHeight(float scale) {
        for (LayoutLine line : lineList) {
            if (ownsLine(line)) {
                line.scaleY(scale);
            }
        }
    }

    /**
     * A weighted line is scaled once per zoom, by the first group of the puzzle that holds it;
     * plain lines are this group's own copies.
     */
    private boolean ownsLine(LayoutLine line) {
        // Lines are matched by name through LayoutLine.equals. If two groups share a weighted line
        // at x 300 and are scaled by 2, the line ends at 600, not 1200, because only the first
        // group in the puzzle's cell list scales it. A line found in no group, or a group with no
        // puzzle, scales the line itself.
        if (!line.isWeighted() || puzzleLayout == null) {
            return true;
        }
        for (ImageLayoutView view : puzzleLayout.getImageLayouts()) {
            if (view instanceof LineGroup && ((LineGroup) view).lineList.contains(line)) {
                return view == this;
            }
        }
        return true;
    }

    private void updateBezierPoints() {
        bezierPointList.clear();
        int count = vertexPointList.size();
        if (count < 3) {
            return;
        }
        // The radius uses the same expression as PathMask.buildShape, so polygon and mask cells
        // round alike.
        float radius = DisplayScale.getInstance().scaleDp(DisplayScale.designWidth * layoutRound);
        for (int i = 0; i < count; i++) {
            PointF corner = vertexPointList.get(i);
            PointF previous = vertexPointList.get((i + count - 1) % count);
            PointF next = vertexPointList.get((i + 1) % count);
            bezierPointList.add(towards(corner, previous, radius));
            bezierPointList.add(new PointF(corner.x, corner.y));
            bezierPointList.add(towards(corner, next, radius));
        }
    }

    private static PointF towards(PointF from, PointF to, float distance) {
        float length = (float) Math.hypot(to.x - from.x, to.y - from.y);
        if (length == 0) {
            return new PointF(from.x, from.y);
        }
        // A curve runs at most half way along an edge, so the curves from both ends of one edge
        // cannot overlap. From (0,0) towards (100,0) with radius 80, t = 50 / 100 and the point is
        // (50,0). A zero-length edge gives the corner itself.
        float t = Math.min(distance, length / 2) / length;
        return new PointF(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t);
    }

    /**
     * The line moved by padding towards the cell: to the side named in the padding orientation,
     * or else towards the cell's centre. Returns x1, y1, x2, y2.
     */
    private float[] insetLine(LayoutLine line, float padding, PointF centre) {
        float dx = line.getX2() - line.getX1();
        float dy = line.getY2() - line.getY1();
        float length = (float) Math.hypot(dx, dy);
        // (nx, ny) is the unit normal (-dy, dx) / length; a zero-length line gets a zero normal
        // and is not shifted.
        float nx = length == 0 ? 0 : -dy / length;
        float ny = length == 0 ? 0 : dx / length;
        String side = paddingOrientation.get(line.getName());
        float sign;
        // The sign turns the normal towards the named side. For a line from (100,0) to (100,200)
        // the normal is (-1,0); "left" keeps sign 1 and shifts x by -padding, while "right" flips
        // it to +padding.
        if ("left".equals(side)) {
            sign = nx < 0 ? 1 : -1;
        } else if ("right".equals(side)) {
            sign = nx > 0 ? 1 : -1;
        } else if ("top".equals(side)) {
            sign = ny < 0 ? 1 : -1;
        } else if ("bottom".equals(side)) {
            sign = ny > 0 ? 1 : -1;
        } else {
            // Without an entry the line moves towards the centre: with centre (150,100), the
            // projection on (-1,0) is -50, so the sign is -1 and the line moves to x 100 +
            // padding.
            float towardsCentre = (centre.x - line.getX1()) * nx + (centre.y - line.getY1()) * ny;
            sign = towardsCentre >= 0 ? 1 : -1;
        }
        float ox = nx * padding * sign;
        float oy = ny * padding * sign;
        return new float[]{line.getX1() + ox, line.getY1() + oy, line.getX2() + ox, line.getY2() + oy};
    }

    private static List<PointF> corners(List<LayoutLine> lines, float[][] moved) {
        List<PointF> points = new ArrayList<>();
        int count = lines.size();
        for (int i = 0; i < count; i++) {
            // Corner i lies where line i meets line i + 1, wrapping to the first line at the end;
            // a parallel pair yields no point, so the list can be shorter than the line list.
            float[] a = moved != null ? moved[i] : coordinates(lines.get(i));
            float[] b = moved != null ? moved[(i + 1) % count] : coordinates(lines.get((i + 1) % count));
            PointF point = intersect(a, b);
            if (point != null) {
                points.add(point);
            }
        }
        return points;
    }

    private static float[] coordinates(LayoutLine line) {
        return new float[]{line.getX1(), line.getY1(), line.getX2(), line.getY2()};
    }

    private static PointF intersect(float[] a, float[] b) {
        // Intersects the infinite lines through both point pairs, not the segments, and d is 0 for
        // parallel lines. For (0,0)-(10,0) and (5,-5)-(5,5): d = 100, p = 0 and q = 50, giving
        // (5,0).
        float d = (a[0] - a[2]) * (b[1] - b[3]) - (a[1] - a[3]) * (b[0] - b[2]);
        if (d == 0) {
            return null;
        }
        float p = a[0] * a[3] - a[1] * a[2];
        float q = b[0] * b[3] - b[1] * b[2];
        return new PointF((p * (b[0] - b[2]) - (a[0] - a[2]) * q) / d,
                (p * (b[1] - b[3]) - (a[1] - a[3]) * q) / d);
    }

    private static RectF boundsOf(List<PointF> points) {
        // Starting from the first point rather than an empty rect keeps the origin out of the
        // bounds, since union only widens an existing rect.
        RectF bounds = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF point : points) {
            bounds.union(point.x, point.y);
        }
        return bounds;
    }
}
