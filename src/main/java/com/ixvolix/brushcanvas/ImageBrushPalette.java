/*
 * Builds 15 sprite-sheet brushes, S1 to S15, once per process and serves them by position to an
 * image-source list. Each entry is an ImageBrush2 configured by createBrush, with rotation off for
 * all. Bitmaps are not loaded here, so prepareFrames must run on a brush before it can draw.
 */
package com.ixvolix.brushcanvas;

import android.content.Context;

import app.imagesource.ImageSource.SourceType;
import app.imagesource.provider.ImageSourceProvider;

import java.util.ArrayList;
import java.util.List;

public class ImageBrushPalette implements ImageSourceProvider {

    private static ImageBrushPalette instance;
    List<Brush> items;
    private Context context;

    /**
     * Lazy singleton that keeps the context from the first call; contexts passed later are
     * ignored.
     */
    public static ImageBrushPalette getInstance(Context context) {
        if (instance == null) {
            instance = new ImageBrushPalette(context);
        }
        return instance;
    }

    private ImageBrushPalette(Context context) {
        this.items = new ArrayList<Brush>();
        this.context = context;

        // Arguments after the label are the path given to setPath, the sheet list, rows, columns,
        // rotation, size ratio and alpha. Here 1 row by 2 columns gives two frames side by side,
        // and each stamp is 8% of the screen width.
        this.items.add(createBrush("S1", "brush/icon_shi.png",
                new String[]{
                        "brush/img_shi.png"
                }, 1, 2,
                false, 0.08f, 255));

        this.items.add(createBrush("S2", "brush/icon_yuebinglian.png",
                new String[]{
                        "brush/img_yuebinglian.png"
                }, 1, 2,
                false, 0.08f, 255));

        this.items.add(createBrush("S3", "brush/icon_pig.png",
                new String[]{
                        "brush/img_pig.png"
                }, 1, 2,
                false, 0.08f, 255));

        this.items.add(createBrush("S4", "brush/icon_kuxiao.png",
                new String[]{
                        "brush/img_kuxiao.png"
                }, 1, 2,
                false, 0.08f, 255));

        this.items.add(createBrush("S5", "brush/icon_lips.png",
                new String[]{
                        "brush/img_lips.png"
                }, 1, 2,
                false, 0.08f, 255));

        // 2 rows by 3 columns, so ShapePoint picks among six frames.
        this.items.add(createBrush("S6", "brush/icon_emoji.png",
                new String[]{
                        "brush/img_emoji.png"
                }, 2, 3,
                false, 0.08f, 255));

        this.items.add(createBrush("S7", "brush/icon_angry.png",
                new String[]{
                        "brush/img_angry.png"
                }, 1, 2,
                false, 0.08f, 255));

        this.items.add(createBrush("S8", "brush/icon_flower.png",
                new String[]{
                        "brush/img_flower.png"
                }, 1, 2,
                false, 0.08f, 255));

        this.items.add(createBrush("S9", "brush/icon_hongxin.png",
                new String[]{
                        "brush/img_hongxin.png"
                }, 1, 2,
                false, 0.08f, 255));

        this.items.add(createBrush("S10", "brush/icon_heart.png",
                new String[]{
                        "brush/img_heart.png"
                }, 1, 2,
                false, 0.08f, 255));

        // Larger stamps: 0.12 of the screen width, about 130 px on a 1080 px screen.
        this.items.add(createBrush("S11", "brush/icon_dog01.png",
                new String[]{
                        "brush/img_dog01.png"
                }, 1, 2,
                false, 0.12f, 255));

        // S12 to S15 use img_01 to img_04, the sheets that ImageBrush2 tints with the point colour
        // and draws at alpha 120.
        this.items.add(createBrush("S12", "brush/icon_01.png",
                new String[]{
                        "brush/img_01.png"
                }, 2, 3,
                false, 0.15f, 180));

        // 3 × 3 grid with nine frames, at 0.2 of the screen width.
        this.items.add(createBrush("S13", "brush/icon_02.png",
                new String[]{
                        "brush/img_02.png"
                }, 3, 3,
                false, 0.2f, 180));

        this.items.add(createBrush("S14", "brush/icon_03.png",
                new String[]{
                        "brush/img_03.png"
                }, 1, 2,
                false, 0.13f, 180));

        this.items.add(createBrush("S15", "brush/icon_04.png",
                new String[]{
                        "brush/img_04.png"
                }, 1, 2,
                false, 0.18f, 180));
    }

    /**
     * Positions run from 0 to 14; other values make ArrayList throw IndexOutOfBoundsException.
     */
    @Override
    public Brush getSourceAt(int position) {
        return this.items.get(position);
    }

    /**
     * The first non-null entry of additionalPaths becomes the sheet that prepareFrames decodes;
     * with none, prepareFrames throws IndexOutOfBoundsException. Rows and columns must be
     * positive, because ShapePoint draws a random frame index below their product.
     */
    public Brush createBrush(String label, String path, String[] additionalPaths, int rows, int columns, boolean rotating, float sizeRatio, int alpha) {
        ImageBrush2 item = new ImageBrush2();
        item.setContext(this.context);
        item.setLabel(label);
        item.setPath(path);
        item.setSourceType(SourceType.ASSERT);
        // Null entries are skipped, which keeps nulls out of the sheet list.
        for (String p : additionalPaths) {
            if (p != null) {
                item.addPath(p);
            }
        }
        item.setSourceType(SourceType.ASSERT);
        item.setRows(rows);
        item.setColumns(columns);
        item.setRotating(rotating);
        item.setSizeRatio(sizeRatio);
        item.setAlpha(alpha);
        return item;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

}
