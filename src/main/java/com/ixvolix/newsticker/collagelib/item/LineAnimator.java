/*
 * Adds a fixed set of lines to a LineGroup's list or takes them out again, depending on which side
 * of a threshold an anchor line sits. All settings come from setters and must be in place before
 * update runs. update reads the anchor's position, picks the action for its side, and calls
 * insertLines or removeLines; a second call of either in a row changes nothing.
 */
package com.ixvolix.newsticker.collagelib.item;

import java.util.List;

public class LineAnimator {

    public enum LineAction {
        ADD,
        DEL
    }

    private LineAction currentAction;
    /**
     * Half the hysteresis gap: the threshold moves by twice this value, in the direction set by
     * currentAction.
     */
    private float line_margin;
    private LayoutLine anchor_lineToBind;
    private float position;
    /**
     * When true, update reads the anchor's secondary position instead of its primary one.
     */
    private boolean reverse;
    private List<LayoutLine> lines;
    private LineGroup lineGroup;
    private LineAction action;
    private LineAction exitAction;

    public LineAnimator() {
    }

    public void insertLines() {
        if (lines != null) {
            List<LayoutLine> lineList = lineGroup.getLineList();
            // Only the first line is checked, so the whole set counts as inserted when that line
            // is present; lines must hold at least one element.
            if (lineList.indexOf(lines.get(0)) == -1) {
                for (LayoutLine layoutLine : lines) {
                    // Each line goes right after its attached line, in list order; an attached
                    // line missing from the list gives index -1, so that line lands at the front.
                    lineList.add(lineList.indexOf(layoutLine.getAttachedLine()) + 1, layoutLine);
                }
            }
        }
    }

    public void setExitAction(LineAction lineAction) {
        exitAction = lineAction;
    }

    public void setAction(LineAction lineAction) {
        action = lineAction;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setMargin(float margin) {
        line_margin = margin;
    }

    /**
     * Compares the anchor line's position against the threshold (shifted by twice the margin
     * for the current action) and inserts or removes the lines accordingly.
     */
    public void update() {
        float linePosition;
        if (reverse) {
            linePosition = anchor_lineToBind.getSecondaryPosition();
        } else {
            linePosition = anchor_lineToBind.getPrimaryPosition();
        }
        // Example: position 100 and margin 5 give a threshold of 110 under ADD, 90 under DEL and
        // 100 otherwise; an anchor at 108 then takes the exit action under ADD but the enter
        // action under DEL.
        float threshold = position;
        LineAction current = currentAction;
        LineAction addAction = LineAction.ADD;
        if (current == addAction) {
            threshold += line_margin * 2.0f;
        } else if (current == LineAction.DEL) {
            threshold -= line_margin * 2.0f;
        }
        if (linePosition > threshold) {
            LineAction enterAction = action;
            if (enterAction == addAction) {
                insertLines();
            } else if (enterAction == LineAction.DEL) {
                removeLines();
            }
        } else if (linePosition <= threshold) {
            LineAction leaveAction = exitAction;
            if (leaveAction == addAction) {
                insertLines();
            } else if (leaveAction == LineAction.DEL) {
                removeLines();
            }
        }
    }

    public void removeLines() {
        if (lines != null) {
            List<LayoutLine> lineList = lineGroup.getLineList();
            for (LayoutLine layoutLine : lines) {
                if (lineList.indexOf(layoutLine) != -1) {
                    lineList.remove(layoutLine);
                }
            }
        }
    }

    public void setLines(List<LayoutLine> list) {
        lines = list;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public void setAnchorLine(LayoutLine layoutLine) {
        anchor_lineToBind = layoutLine;
    }

    public void setLineGroup(LineGroup lineGroup) {
        this.lineGroup = lineGroup;
    }

    public void setCurrentAction(LineAction lineAction) {
        currentAction = lineAction;
    }
}
