/*
 * Turns layout-building calls into a PuzzleLayout for a collage. Each add call scales its
 * design-unit Rect in place through the DisplayScale singleton. It then wraps the Rect in an item
 * (image view, line, border, overlay, group or composite) and registers it on the one PuzzleLayout
 * created with the loader. setTemplate creates that singleton, so it has to come before any add
 * call. Plain and weighted lines are also kept in two lists so later calls can find them by name:
 * borders, line-group elements and their JSON handlers resolve names against these lists.
 * getPuzzle hands back the layout after storing the smallest element side on it.
 */
package com.ixvolix.newsticker.collagelib.layout;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

import com.ixvolix.newsticker.collagelib.DisplayScale;
import com.ixvolix.newsticker.collagelib.ImageConfig;
import com.ixvolix.newsticker.collagelib.LayoutDrawOverlay;
import com.ixvolix.newsticker.collagelib.LayoutOptions;
import com.ixvolix.newsticker.collagelib.MaskedViewRenderer;
import com.ixvolix.newsticker.collagelib.PathParser;
import com.ixvolix.newsticker.collagelib.item.BezierLayoutItem;
import com.ixvolix.newsticker.collagelib.item.BitmapOverlay;
import com.ixvolix.newsticker.collagelib.item.Border;
import com.ixvolix.newsticker.collagelib.item.CompositeLayoutItem;
import com.ixvolix.newsticker.collagelib.item.CurvedLayoutItem;
import com.ixvolix.newsticker.collagelib.item.ImageLayoutView;
import com.ixvolix.newsticker.collagelib.item.LayoutGroup;
import com.ixvolix.newsticker.collagelib.item.LayoutItem;
import com.ixvolix.newsticker.collagelib.item.LayoutLine;
import com.ixvolix.newsticker.collagelib.item.LineAnimator;
import com.ixvolix.newsticker.collagelib.item.LineGroup;
import com.ixvolix.newsticker.collagelib.item.PathMask;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PuzzleLoader implements PuzzleBuilder {
    /**
     * The single layout every add call writes into; getPuzzle returns this same instance.
     */
    private PuzzleLayout puzzle;
    private Context context;
    /**
     * Smallest width or height seen across element rects, in unscaled design units, starting from
     * the design width as an upper bound.
     */
    private float minSize = DisplayScale.designWidth;
    /**
     * Plain lines from addLine in the order added; null until the first addLine. Code that uses
     * these takes a clone rather than the stored instance.
     */
    private List<LayoutLine> lines;
    /**
     * Weighted lines from addWeightedLine; null until the first such call, so addBorder and
     * line-group elements need one added first. Lookups hand out these instances themselves, so a
     * border, a group and a handler naming the same line share it.
     */
    private List<LayoutLine> weightedLines;

    public PuzzleLoader(Context context) {
        this.context = context;
        puzzle = new PuzzleLayout();
    }

    /**
     * Builds one LineAnimator per entry of the config's handler array, each tied to lineGroup and
     * anchored to the weighted line named by "name". A JSONException drops only the entry being
     * read, since it is caught inside the loop; an absent array gives an empty list.
     */
    private List<LineAnimator> parseHandlers(LineGroup lineGroup, ImageConfig imageConfig) {
        JSONArray handlersJson = imageConfig.getHandlers();
        List<LineAnimator> handlers = new ArrayList<LineAnimator>();
        if (handlersJson != null) {
            DisplayScale scale = DisplayScale.getInstance();
            // kept across handlers; reused as is when a clone fails
            LayoutLine line = null;
            for (int i = 0; i < handlersJson.length(); i++) {
                try {
                    LineAnimator handler = new LineAnimator();
                    handler.setLineGroup(lineGroup);
                    JSONObject handlerObject = handlersJson.getJSONObject(i);
                    // The probe LayoutLine carries only the name and zero coordinates; it serves
                    // only to find the stored line through indexOf.
                    LayoutLine anchor = weightedLines.get(weightedLines.indexOf(new LayoutLine(handlerObject.getString("name"), 0, 0, 0, 0)));
                    handler.setAnchorLine(anchor);
                    if (!handlerObject.isNull("limit")) {
                        // limit is a string holding an integer in design units, so "120" becomes
                        // (int) scaleDp(120).
                        handler.setPosition((int) scale.scaleDp(Integer.valueOf(handlerObject.getString("limit"))));
                    }
                    // limit_y writes the same position and also sets reverse, so when both keys
                    // are present the limit_y value wins.
                    if (!handlerObject.isNull("limit_y")) {
                        handler.setPosition((int) scale.scaleDp(Integer.valueOf(handlerObject.getString("limit_y"))));
                        handler.setReverse(true);
                    }
                    // Only "add" and "del" map to an action here and in the two checks below; any
                    // other value leaves that action unset by this method.
                    if (!handlerObject.isNull("greater_than")) {
                        String greaterThan = handlerObject.getString("greater_than");
                        if ("add".equals(greaterThan)) {
                            handler.setAction(LineAnimator.LineAction.ADD);
                        } else if ("del".equals(greaterThan)) {
                            handler.setAction(LineAnimator.LineAction.DEL);
                        }
                    }
                    if (!handlerObject.isNull("less_than")) {
                        String smallerThan = handlerObject.getString("less_than");
                        if ("add".equals(smallerThan)) {
                            handler.setExitAction(LineAnimator.LineAction.ADD);
                        } else if ("del".equals(smallerThan)) {
                            handler.setExitAction(LineAnimator.LineAction.DEL);
                        }
                    }
                    if (!handlerObject.isNull("padding_change")) {
                        String changeHandler = handlerObject.getString("padding_change");
                        if ("add".equals(changeHandler)) {
                            handler.setCurrentAction(LineAnimator.LineAction.ADD);
                        } else if ("del".equals(changeHandler)) {
                            handler.setCurrentAction(LineAnimator.LineAction.DEL);
                        }
                    }
                    // Each add_lines entry gets its own clone of the named plain line, linked to a
                    // previous line. A weighted previous is linked as the stored instance and a
                    // plain one as a fresh clone. An unknown name or a failed clone leaves
                    // previous null.
                    if (!handlerObject.isNull("add_lines")) {
                        JSONArray addLinesJson = handlerObject.getJSONArray("add_lines");
                        List<LayoutLine> addLines = new ArrayList<LayoutLine>();
                        for (int j = 0; j < addLinesJson.length(); j++) {
                            JSONObject addLineObject = addLinesJson.getJSONObject(j);
                            try {
                                line = lines.get(lines.indexOf(new LayoutLine(addLineObject.getString("name"), 0, 0, 0, 0))).clone();
                            } catch (CloneNotSupportedException ex) {
                                ex.printStackTrace();
                            }
                            LayoutLine previousLine = new LayoutLine(addLineObject.getString("previous"), 0, 0, 0, 0);
                            int previousIndex = weightedLines.indexOf(previousLine);
                            if (previousIndex != -1) {
                                previousLine = weightedLines.get(previousIndex);
                            } else {
                                previousIndex = lines.indexOf(previousLine);
                                if (previousIndex != -1) {
                                    try {
                                        previousLine = lines.get(previousIndex).clone();
                                    } catch (CloneNotSupportedException ex) {
                                        ex.printStackTrace();
                                        previousLine = null;
                                    }
                                } else {
                                    previousLine = null;
                                }
                            }
                            line.setPrevious(previousLine);
                            addLines.add(line);
                        }
                        handler.setLines(addLines);
                    }
                    handlers.add(handler);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return handlers;
    }

    /**
     * Reads entries shaped "key-value" and splits each at the hyphen, so "left-top" maps left to
     * top. Parts after a second hyphen are dropped, and a repeated key keeps its last value. A
     * missing array gives an empty map.
     */
    private Map<String, String> parsePaddingOrientation(ImageConfig imageConfig) {
        JSONArray paddingOrientationJson = imageConfig.getPaddingOrientation();
        Map<String, String> paddingOrientation = new HashMap<String, String>();
        if (paddingOrientationJson != null) {
            for (int i = 0; i < paddingOrientationJson.length(); i++) {
                try {
                    String[] strings = paddingOrientationJson.getString(i).split("-");
                    paddingOrientation.put(strings[0], strings[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return paddingOrientation;
    }


    /**
     * Adds one PathMask per entry of the config's path-mask JSON string to the Bezier item. Each
     * entry names an SVG asset, and the d attribute of its first path element is parsed into a
     * Path.
     */
    private void applyPathMasks(ImageConfig imageConfig, BezierLayoutItem bezierLayoutItem, Rect rect) {
        try {
            JSONArray pathMasksJson = new JSONArray(imageConfig.getPathMasks());
            for (int i = 0; i < pathMasksJson.length(); ++i) {
                JSONObject pathMaskJson = pathMasksJson.getJSONObject(i);
                Path pathPattern = null;
                String d = null;
                // Try-with-resources closes the asset stream; any read or XML failure is printed
                // and leaves d null, after which the mask is still built and added.
                try (InputStream svgStream = context.getAssets().open(pathMaskJson.getString("PathMaskPath"))) {
                    d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(svgStream)
                            .getDocumentElement().getElementsByTagName("path").item(0)
                            .getAttributes().getNamedItem("d").getNodeValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    pathPattern = new PathParser().parse(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                PathMask pathMask = new PathMask();
                // The second argument is scaleDp(1000) divided by 1000, the design-to-screen ratio
                // taken over 1000 units; a scale that maps 1000 to 1500 gives 1.5.
                pathMask.setPath(pathPattern, DisplayScale.getInstance().scaleDp(1000) / 1000);
                if (!pathMaskJson.isNull("PathMaskGravity")) {
                    String gravitySt = pathMaskJson.getString("PathMaskGravity");
                    // Gravity stays 0 for an unrecognised string, which is the value of
                    // Gravity.NO_GRAVITY, so unknown names act like no_gravity.
                    int gravity = 0;
                    if ("bottom".equals(gravitySt)) {
                        gravity = Gravity.BOTTOM;
                    } else if ("top".equals(gravitySt)) {
                        gravity = Gravity.TOP;
                    } else if ("right".equals(gravitySt)) {
                        gravity = Gravity.RIGHT;
                    } else if ("left".equals(gravitySt)) {
                        gravity = Gravity.LEFT;
                    } else if ("center".equals(gravitySt)) {
                        gravity = Gravity.CENTER;
                    } else if ("no_gravity".equals(gravitySt)) {
                        gravity = Gravity.NO_GRAVITY;
                    }
                    pathMask.setGravity(gravity);
                }
                bezierLayoutItem.addPathMask(pathMask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads SVG path masks step for step as applyPathMasks does, but adds them to a
     * CurvedLayoutItem, the item used for the special_shape type.
     */
    private void applyShapePathMasks(ImageConfig imageConfig, CurvedLayoutItem curvedLayoutItem, Rect rect) {
        try {
            JSONArray pathMasksJson = new JSONArray(imageConfig.getPathMasks());
            for (int i = 0; i < pathMasksJson.length(); ++i) {
                JSONObject pathMaskJson = pathMasksJson.getJSONObject(i);
                Path pathPattern = null;
                String d = null;
                try (InputStream svgStream = context.getAssets().open(pathMaskJson.getString("PathMaskPath"))) {
                    d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(svgStream)
                            .getDocumentElement().getElementsByTagName("path").item(0)
                            .getAttributes().getNamedItem("d").getNodeValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    pathPattern = new PathParser().parse(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                PathMask pathMask = new PathMask();
                pathMask.setPath(pathPattern, DisplayScale.getInstance().scaleDp(1000) / 1000);
                if (!pathMaskJson.isNull("PathMaskGravity")) {
                    String gravitySt = pathMaskJson.getString("PathMaskGravity");
                    int gravity = 0;
                    if ("bottom".equals(gravitySt)) {
                        gravity = Gravity.BOTTOM;
                    } else if ("top".equals(gravitySt)) {
                        gravity = Gravity.TOP;
                    } else if ("right".equals(gravitySt)) {
                        gravity = Gravity.RIGHT;
                    } else if ("left".equals(gravitySt)) {
                        gravity = Gravity.LEFT;
                    } else if ("center".equals(gravitySt)) {
                        gravity = Gravity.CENTER;
                    } else if ("no_gravity".equals(gravitySt)) {
                        gravity = Gravity.NO_GRAVITY;
                    }
                    pathMask.setGravity(gravity);
                }
                curvedLayoutItem.addPathMask(pathMask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the caller's Rect in place, so the same Rect passed twice would be scaled twice; the
     * overlay gets the image path and a RectF copy of the scaled bounds.
     */
    @Override
    public void addOverlay(String name, Rect rect, String bmpPatch) {
        DisplayScale scale = DisplayScale.getInstance();
        rect.left = (int) scale.scaleDp(rect.left);
        rect.right = (int) scale.scaleDp(rect.right);
        rect.top = (int) scale.scaleDp(rect.top);
        rect.bottom = (int) scale.scaleDp(rect.bottom);
        BitmapOverlay bitmapOverlay = new BitmapOverlay(context);
        bitmapOverlay.setName(name);
        bitmapOverlay.setImagePathFile(bmpPatch);
        bitmapOverlay.setLocationRect(new RectF(rect));
        puzzle.addBitmapOverlay(bitmapOverlay);
    }

    /**
     * Spacer groups are widened by 36 design units on each side before scaling, so a rect from 100
     * to 200 across becomes scaleDp(64) to scaleDp(236), with top and bottom only scaled. Spacers
     * are among the bars updateAttachments searches.
     */
    @Override
    public void addSpacer(String name, Rect rect) {
        DisplayScale scale = DisplayScale.getInstance();
        rect.left = (int) scale.scaleDp(rect.left - 36);
        rect.right = (int) scale.scaleDp(rect.right + 36);
        rect.top = (int) scale.scaleDp(rect.top);
        rect.bottom = (int) scale.scaleDp(rect.bottom);
        LayoutGroup group = new LayoutGroup();
        group.setItemName(name);
        group.setLocationRect(new RectF(rect));
        puzzle.addLayoutGroup(group);
    }

    /**
     * Stores the template and creates the DisplayScale singleton from its scale; every other
     * method reads that instance through getInstance, so this call must come first.
     */
    @Override
    public void setTemplate(LayoutOptions options) {
        puzzle.setTemplate(options);
        DisplayScale.createSingleton(context, options.getScale());
    }

    /**
     * Reverses links on each layout item named name. Any line, composite or layout item whose name
     * is in bottom is removed as a bottom item, and any whose name is in top is removed as a top
     * item. Only getLayoutItems is searched for the target, unlike updateAttachments, which
     * targets composites and groups; names with no match are skipped.
     */
    @Override
    public void updateBindings(String name, List<String> bottom, List<String> top) {
        for (LayoutItem item : puzzle.getLayoutItems()) {
            if (item.getName().equals(name)) {
                for (String bottomName : bottom) {
                    for (LayoutItem bottomItem : puzzle.getLineItems()) {
                        if (bottomItem.getName().equals(bottomName)) {
                            item.removeBottomItem(bottomItem);
                        }
                    }
                    for (LayoutItem bottomItem : puzzle.getCompositeItems()) {
                        if (bottomItem.getName().equals(bottomName)) {
                            item.removeBottomItem(bottomItem);
                        }
                    }
                    for (LayoutItem bottomItem : puzzle.getLayoutItems()) {
                        if (bottomItem.getName().equals(bottomName)) {
                            item.removeBottomItem(bottomItem);
                        }
                    }
                }
                for (String topName : top) {
                    for (LayoutItem topItem : puzzle.getLineItems()) {
                        if (topItem.getName().equals(topName)) {
                            item.removeTopItem(topItem);
                        }
                    }
                    for (LayoutItem topItem : puzzle.getCompositeItems()) {
                        if (topItem.getName().equals(topName)) {
                            item.removeTopItem(topItem);
                        }
                    }
                    for (LayoutItem topItem : puzzle.getLayoutItems()) {
                        if (topItem.getName().equals(topName)) {
                            item.removeTopItem(topItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs lineName among the weighted lines; the border is tied to the stored weighted line
     * itself, not a clone.
     */
    @Override
    public void addBorder(String name, Rect rect, String lineName) {
        DisplayScale scale = DisplayScale.getInstance();
        rect.left = (int) scale.scaleDp(rect.left);
        rect.right = (int) scale.scaleDp(rect.right);
        rect.top = (int) scale.scaleDp(rect.top);
        rect.bottom = (int) scale.scaleDp(rect.bottom);
        Border border = new Border(context);
        border.setBorderName(name);
        border.setLocationRect(new RectF(rect));
        int i = weightedLines.indexOf(new LayoutLine(lineName, 0, 0, 0, 0));
        border.setLine(weightedLines.get(i));
        puzzle.addBorder(border);
    }

    /**
     * Creates the plain-line list on first use; the new line goes both into that list for later
     * lookups by name and onto the puzzle.
     */
    @Override
    public void addLine(String name, Rect rect) {
        if (lines == null) {
            lines = new ArrayList<LayoutLine>();
        }
        DisplayScale scale = DisplayScale.getInstance();
        rect.left = (int) scale.scaleDp(rect.left);
        rect.right = (int) scale.scaleDp(rect.right);
        rect.top = (int) scale.scaleDp(rect.top);
        rect.bottom = (int) scale.scaleDp(rect.bottom);
        LayoutLine layoutLine = new LayoutLine(name, rect.left, rect.top, rect.right, rect.bottom);
        lines.add(layoutLine);
        puzzle.addLine(layoutLine);
    }

    /**
     * Builds the image item for one element and registers it. minSize is updated from the unscaled
     * rect first, so a 300 by 200 rect lowers it to 200 when the design width is larger.
     */
    @Override
    public void addElement(String name, Rect rect, ImageConfig imageConfig) {
        DisplayScale scale = DisplayScale.getInstance();
        minSize = Math.min(rect.width(), minSize);
        minSize = Math.min(rect.height(), minSize);
        rect.left = (int) scale.scaleDp(rect.left);
        rect.right = (int) scale.scaleDp(rect.right);
        rect.top = (int) scale.scaleDp(rect.top);
        rect.bottom = (int) scale.scaleDp(rect.bottom);
        ImageLayoutView imageLayoutView;
        // Kind selection: an unshaped config gives a plain ImageLayoutView. A shaped one gives a
        // CurvedLayoutItem for type special_shape, a BezierLayoutItem for shape, and a LineGroup
        // for any other type, null included.
        if (!imageConfig.isShaped()) {
            imageLayoutView = new ImageLayoutView(context);
        } else {
            if ("special_shape".equals(imageConfig.getType())) {
                CurvedLayoutItem curvedLayoutItem = new CurvedLayoutItem(context);
                applyShapePathMasks(imageConfig, curvedLayoutItem, rect);
                imageLayoutView = curvedLayoutItem;
                imageLayoutView.setName(name);
            } else if (!"shape".equals(imageConfig.getType())) {
                LineGroup lineGroup = new LineGroup(context);
                imageLayoutView = lineGroup;
                imageLayoutView.setName(name);
                // lineNames is a comma-separated list. Each name is looked up first among weighted
                // lines, which are shared as stored, then among plain lines, which are cloned. A
                // name found in neither is skipped.
                String lineNames = imageConfig.getLineNames();
                String[] names = lineNames.split(",");
                List<LayoutLine> lineList = new ArrayList<LayoutLine>();
                for (String lineName : names) {
                    LayoutLine line = new LayoutLine(lineName, 0, 0, 0, 0);
                    int i = weightedLines.indexOf(line);
                    if (i != -1) {
                        line = weightedLines.get(i);
                        lineList.add(line);
                    } else {
                        i = lines.indexOf(line);
                        if (i != -1) {
                            try {
                                line = lines.get(i).clone();
                                lineList.add(line);
                            } catch (CloneNotSupportedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                // Handlers are read from the same config and point back at this lineGroup.
                List<LineAnimator> handlers = parseHandlers(lineGroup, imageConfig);
                lineGroup.setLineList(lineList);
                lineGroup.setHandlers(handlers);
                Map<String, String> paddingOrientation = parsePaddingOrientation(imageConfig);
                lineGroup.setPaddingOrientation(paddingOrientation);
            } else {
                BezierLayoutItem bezierLayoutItem = new BezierLayoutItem(context);
                imageLayoutView = bezierLayoutItem;
                imageLayoutView.setName(name);
                applyPathMasks(imageConfig, bezierLayoutItem, rect);
            }
        }
        // Both renderers go through setLayoutDraw; when both flags are set, the overlay renderer
        // is the one set last.
        if (imageConfig.hasMaskedView()) {
            imageLayoutView.setLayoutDraw(new MaskedViewRenderer(imageLayoutView));
        }
        if (imageConfig.hasOverlay()) {
            imageLayoutView.setLayoutDraw(new LayoutDrawOverlay(imageLayoutView, imageConfig.getOverlay()));
        }
        imageLayoutView.setLocationRect(new RectF(rect));
        // Set again here so the plain ImageLayoutView branch, which is not named above, also gets
        // its name.
        imageLayoutView.setName(name);
        imageLayoutView.setLayoutPuzzle(puzzle);
        imageLayoutView.setImageExtras(imageConfig);
        puzzle.addImageView(imageLayoutView);
    }

    /**
     * Labels are composite items stretched by 36 design units above and below before scaling, the
     * vertical counterpart of addSpacer; updateAttachments searches them as bars.
     */
    @Override
    public void addLabel(String name, Rect rect) {
        DisplayScale scale = DisplayScale.getInstance();
        rect.left = (int) scale.scaleDp(rect.left);
        rect.right = (int) scale.scaleDp(rect.right);
        rect.top = (int) scale.scaleDp(rect.top - 36);
        rect.bottom = (int) scale.scaleDp(rect.bottom + 36);
        CompositeLayoutItem composite = new CompositeLayoutItem();
        composite.setName(name);
        composite.setLocationRect(new RectF(rect));
        puzzle.addCompositeItem(composite);
    }

    /**
     * For the row or column bar called name, attached names become bottom items (the side before
     * the bar) and label names become top items (the side after it). Each is searched in line,
     * layout and composite items, and every match is added.
     */
    @Override
    public void updateAttachments(String name, List<String> attachedLines, List<String> labels) {
        // Bars are the composites from addLabel plus the groups from addSpacer, so name may refer
        // to either kind. The new list is a copy, so addAll leaves the puzzle's composite list
        // unchanged.
        List<LayoutItem> bars = new ArrayList<LayoutItem>(puzzle.getCompositeItems());
        bars.addAll(puzzle.getLayoutGroups());
        for (LayoutItem item : bars) {
            if (item.getName().equals(name)) {
                for (String attachLineName : attachedLines) {
                    for (LayoutItem layoutItem : puzzle.getLineItems()) {
                        if (layoutItem.getName().equals(attachLineName)) {
                            item.addBottomItem(layoutItem);
                        }
                    }
                    for (LayoutItem layoutItem : puzzle.getLayoutItems()) {
                        if (layoutItem.getName().equals(attachLineName)) {
                            item.addBottomItem(layoutItem);
                        }
                    }
                    for (LayoutItem layoutItem : puzzle.getCompositeItems()) {
                        if (layoutItem.getName().equals(attachLineName)) {
                            item.addBottomItem(layoutItem);
                        }
                    }
                }
                for (String labelName : labels) {
                    for (LayoutItem layoutItem : puzzle.getLineItems()) {
                        if (layoutItem.getName().equals(labelName)) {
                            item.addTopItem(layoutItem);
                        }
                    }
                    for (LayoutItem layoutItem : puzzle.getLayoutItems()) {
                        if (layoutItem.getName().equals(labelName)) {
                            item.addTopItem(layoutItem);
                        }
                    }
                    for (LayoutItem layoutItem : puzzle.getCompositeItems()) {
                        if (layoutItem.getName().equals(labelName)) {
                            item.addTopItem(layoutItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * minSize and maxSize here are the parameters, which shadow the field; they are scaled and
     * stored on the line, and the element-size field is left alone. The line is marked weighted
     * with its orientation, then kept in weightedLines for name lookups and added to the puzzle.
     */
    @Override
    public void addWeightedLine(String name, Rect rect, boolean horizontal, float minSize, float maxSize) {
        if (weightedLines == null) {
            weightedLines = new ArrayList<LayoutLine>();
        }
        DisplayScale scale = DisplayScale.getInstance();
        rect.left = (int) scale.scaleDp(rect.left);
        rect.right = (int) scale.scaleDp(rect.right);
        rect.top = (int) scale.scaleDp(rect.top);
        rect.bottom = (int) scale.scaleDp(rect.bottom);
        LayoutLine layoutLine = new LayoutLine(name, rect.left, rect.top, rect.right, rect.bottom);
        layoutLine.setWeighted(true);
        layoutLine.setHorizontal(horizontal);
        layoutLine.setMinSize(scale.scaleDp(minSize));
        layoutLine.setMaxSize(scale.scaleDp(maxSize));
        weightedLines.add(layoutLine);
        puzzle.addLine(layoutLine);
    }

    /**
     * Stores the smallest element side, still in design units, on the puzzle and returns the same
     * instance on every call, so it belongs after all add calls are done.
     */
    public PuzzleLayout getPuzzle() {
        puzzle.setMinSize(minSize);
        return puzzle;
    }
}
