/*
 * Holds the parts of one collage in separate lists, which are filled through the add methods and
 * read through the getters. The getters return the live lists, so any change made through them
 * changes the layout. getLayoutItems is a second name for the cell list and getLineItems for the
 * column bar list. A collage view must be set before a long press can start a drag.
 */
package com.ixvolix.newsticker.collagelib.layout;

import com.ixvolix.newsticker.collagelib.CollageView;
import com.ixvolix.newsticker.collagelib.DisplayScale;
import com.ixvolix.newsticker.collagelib.LayoutOptions;
import com.ixvolix.newsticker.collagelib.item.BitmapOverlay;
import com.ixvolix.newsticker.collagelib.item.Border;
import com.ixvolix.newsticker.collagelib.item.CompositeLayoutItem;
import com.ixvolix.newsticker.collagelib.item.ImageLayoutView;
import com.ixvolix.newsticker.collagelib.item.LayoutGroup;
import com.ixvolix.newsticker.collagelib.item.LayoutLine;

import java.util.ArrayList;
import java.util.List;

/**
 * One collage as built from a template: the image cells, decoration overlays, lines, row bars
 * (composite items), column bars (layout groups) and borders.
 */
public class PuzzleLayout {
    /**
     * Kept in the order added; LineGroup.ownsLine relies on this order to pick which group scales
     * a shared line.
     */
    private final List<ImageLayoutView> imageLayouts = new ArrayList<>();
    private final List<BitmapOverlay> overlays = new ArrayList<>();
    private final List<LayoutLine> lines = new ArrayList<>();
    private final List<CompositeLayoutItem> compositeItems = new ArrayList<>();
    private final List<LayoutGroup> layoutGroups = new ArrayList<>();
    private final List<Border> borders = new ArrayList<>();
    private LayoutOptions layoutOptions;
    private CollageView collageView;
    /**
     * No method here changes it, so isTouchEnabled reports true.
     */
    private boolean touchEnabled = true;
    private boolean dispatchToChildren = true;

    public List<ImageLayoutView> getImageLayouts() {
        return imageLayouts;
    }

    public void addImageView(ImageLayoutView view) {
        imageLayouts.add(view);
    }

    /**
     * The cells, as the items bars are linked to.
     */
    public List<ImageLayoutView> getLayoutItems() {
        return imageLayouts;
    }

    public List<BitmapOverlay> getOverlays() {
        return overlays;
    }

    public void addBitmapOverlay(BitmapOverlay overlay) {
        overlays.add(overlay);
    }

    public List<LayoutLine> getLines() {
        return lines;
    }

    public void addLine(LayoutLine line) {
        lines.add(line);
    }

    public List<CompositeLayoutItem> getCompositeItems() {
        return compositeItems;
    }

    public void addCompositeItem(CompositeLayoutItem item) {
        compositeItems.add(item);
    }

    public List<LayoutGroup> getLayoutGroups() {
        return layoutGroups;
    }

    /**
     * The column bars.
     */
    public List<LayoutGroup> getLineItems() {
        return layoutGroups;
    }

    public void addLayoutGroup(LayoutGroup group) {
        layoutGroups.add(group);
    }

    public List<Border> getBorders() {
        return borders;
    }

    public void addBorder(Border border) {
        borders.add(border);
    }

    public void setTemplate(LayoutOptions options) {
        this.layoutOptions = options;
    }

    public LayoutOptions getLayoutOptions() {
        return layoutOptions;
    }

    public String getTemplateName() {
        // Null until a template is set.
        return layoutOptions == null ? null : layoutOptions.getLabel();
    }

    public float getRadiusScale() {
        // The same design width that LineGroup and PathMask multiply a round value by before
        // scaling it to pixels.
        return DisplayScale.designWidth;
    }

    public void setMinSize(float minSize) {
    }

    public void setCollageView(CollageView collageView) {
        this.collageView = collageView;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setDispatchToChildren(boolean dispatchToChildren) {
        this.dispatchToChildren = dispatchToChildren;
    }

    public boolean isDispatchToChildren() {
        return dispatchToChildren;
    }

    public void setIdle(boolean idle) {
    }

    /**
     * A long press on a cell with an image starts dragging a copy of it, to swap with the cell it
     * is dropped on.
     */
    public void onItemLongClick(ImageLayoutView view) {
        // Needs a collage view and a loaded bitmap, otherwise the press is ignored; the cell
        // builds its own movable copy, which is passed to the collage view's postAttachLayout.
        if (collageView != null && view.getmBitmap() != null) {
            collageView.postAttachLayout(view.createMovableView());
        }
    }
}
