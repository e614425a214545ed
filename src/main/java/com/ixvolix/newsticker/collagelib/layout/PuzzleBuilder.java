/*
 * Declares the build steps that assemble a collage layout: a template call, add calls that each
 * place one named item at a rectangle, and two calls that link items already added to one another
 * by name through bottom and top lists.
 */
package com.ixvolix.newsticker.collagelib.layout;

import android.graphics.Rect;

import com.ixvolix.newsticker.collagelib.ImageConfig;
import com.ixvolix.newsticker.collagelib.LayoutOptions;

import java.util.List;

public interface PuzzleBuilder {

    public void addOverlay(String name, Rect rect, String bmpPatch);

    public void addSpacer(String spacerName, Rect locationRect);

    public void setTemplate(LayoutOptions options);

    void updateBindings(String name, List<String> bottomList, List<String> topList);

    public void addBorder(String name, Rect paddedLocationRect, String lineName);

    public void addLine(String name, Rect rect);

    public void addElement(String imageName, Rect rect, ImageConfig imageConfig);

    public void addLabel(String name, Rect paddedLocationRect);

    void updateAttachments(String name, List<String> attachedLines, List<String> labels);

    public void addWeightedLine(String name, Rect rect, boolean horizontal, float minSize, float maxSize);
}
