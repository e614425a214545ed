/*
 * Loads the native gpuimage-library when the class initialises and exposes two of its routines,
 * which convert YUV bytes into int arrays.
 */
package com.ixvolix.newsticker.instafilter.lib.filter.gpu.util;

public class GPUImageNativeLibrary {
  
    static {
        try {
            System.loadLibrary("gpuimage-library");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  
    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);

    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);
}
