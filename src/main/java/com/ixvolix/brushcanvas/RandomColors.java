/*
 * Picks one of four fixed colours uniformly at random, creating a new Random on each call.
 */
package com.ixvolix.brushcanvas;

import android.graphics.Color;

import java.util.Random;

public class RandomColors {
    private static String[] colors = new String[]{
            "#FF2727",
            "#FF4081",
            "#FF50CD",
            "#B950FF"
    };

    public static int randomColor() {
        Random random = new Random();
        int index = random.nextInt(colors.length);
        return Color.parseColor(colors[index]);
    }
}
