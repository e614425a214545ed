/*
 * Converts SVG path data to a Path, reporting blank input and any parser failure as a checked
 * ParseException at offset 0.
 */
package com.ixvolix.newsticker.collagelib;

import android.graphics.Path;

import java.text.ParseException;

/**
 * Turns SVG path data ("d" attribute) into a Path through androidx's parser.
 */
public class PathParser {

    public Path parse(String d) throws ParseException {
        if (d == null || d.trim().isEmpty()) {
            throw new ParseException("empty path data", 0);
        }
        try {
            Path path = androidx.core.graphics.PathParser.createPathFromPathData(d);
            if (path == null) {
                throw new ParseException(d, 0);
            }
            return path;
        } catch (RuntimeException e) {
            throw new ParseException(d, 0);
        }
    }
}
