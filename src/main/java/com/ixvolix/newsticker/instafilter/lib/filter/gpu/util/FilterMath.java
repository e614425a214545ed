/*
 * Maps slider values to filter parameters using piecewise linear formulas.
 */
package com.ixvolix.newsticker.instafilter.lib.filter.gpu.util;

public class FilterMath {

    public static float mapSaturation(float _in){
        if(_in <= 0){
            // For example, -50 gives 0.9 and 0 gives 0.95, while above zero 100 gives 1.49.
            return (float) (((double) ((_in + 50) / 1000f)) + 0.9d);
        }else{
            return (float) ((1.0d + (((double) _in * 0.49d) / 100)));
        }
    }

    public static float mapSharpness(float _in){
        return 1 - _in/7.0f;
    }

    public static float mapExposure(float _in) {
        if (_in <= 0) {
            // -100 gives 0 and 0 gives 1, while above zero 53 gives 2.
            return (_in + 100) / 100f;
        } else {
            return (_in / 53) + 1;
        }
    }
}
