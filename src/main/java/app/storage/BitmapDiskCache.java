/*
 * Stores bitmaps as files in a hidden cache directory under the app's storage root. A bitmap is
 * kept either as a raw ARGB_8888 pixel dump with a "width:height" sidecar file, or as JPEG or PNG.
 * saveBitmapRaw and loadBitmapWithSize must agree on the byte layout. loadBitmap picks the raw
 * reader whenever a sidecar exists and otherwise decodes the file with BitmapFactory. Every save
 * locks on the bitmap, so two saves of one bitmap through these methods do not run at once.
 */
package app.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.core.storage.StorageDirs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;

public class BitmapDiskCache {
    public static String getCacheDir(Context context) {
        // Only the last directory level is created, so the root directory has to exist already; a
        // failed mkdir is not reported and the path is returned anyway.
        File tmpDir = new File(StorageDirs.getRootDir(context).getPath() + "/.tmpb/");
        if (!tmpDir.exists())
            tmpDir.mkdir();
        return tmpDir.getAbsolutePath();
    }

    public static Bitmap loadBitmap(Context context, String fileName) {
        // A file written by saveBitmapRaw holds raw pixels, with its size in the .bmpsize sidecar.
        if (new File(getCacheDir(context) + "/" + fileName + ".bmpsize").exists())
            return loadBitmapWithSize(context, fileName);

        // Decode without density scaling so the bitmap keeps its stored size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        return BitmapFactory.decodeFile(getCacheDir(context) + "/" + fileName, options);
    }

    // Reads the "width:height" pair from <fileName>.bmpsize.
    public static String[] readSizeInfo(Context context, String fileName) {

        // Returns null if the sidecar is missing, empty or unreadable; otherwise callers get
        // whatever the split produced, which may not be two parts.
        String[] sizeInfo = null;
        try (FileReader fileReader = new FileReader(getCacheDir(context) + "/" + fileName + ".bmpsize");
             BufferedReader in = new BufferedReader(fileReader)) {
            String buf;
            buf = in.readLine();
            sizeInfo = buf.split(":");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sizeInfo;
    }

    // Expects <fileName>.bmpsize, as written by saveBitmapRaw, next to the raw pixel file.
    public static Bitmap loadBitmapWithSize(Context context, String fileName) {

        String filePath = getCacheDir(context) + "/" + fileName;
        Bitmap bm = null;
        FileInputStream frgb = null;
        FileReader fileReader = null;
        BufferedReader in;
        int w = 0;
        int h = 0;
        byte[] rbyte = null;
        FileInputStream input = null;

        try {
            fileReader = new FileReader(getCacheDir(context) + "/" + fileName + ".bmpsize");
            in = new BufferedReader(fileReader);
            String buf;
            buf = in.readLine();
            String[] sizeParts = buf.split(":");
            // A line that does not split into exactly two parts leaves input null, so the method
            // closes its readers and returns null. Example: "100:50" sizes the buffer at 100*50*4
            // = 20000 bytes.
            if (sizeParts.length == 2) {
                w = Integer.valueOf(sizeParts[0]);
                h = Integer.valueOf(sizeParts[1]);
                rbyte = new byte[w * h * 4];
                input = new FileInputStream(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (Exception ce) {
                ce.printStackTrace();
            }
            // Any failure reading the sidecar, parsing a number or opening the pixel file returns
            // null after closing the reader.
            return bm;
        }

        if (input != null) {
            // The pixel stream is marked for closing before the read.
            frgb = input;
            try {
                input.read(rbyte);
                ByteBuffer bbuf = ByteBuffer.wrap(rbyte);
                try {
                    // If createBitmap runs out of memory, bm stays null and one retry follows a
                    // garbage collection request. If copyPixelsFromBuffer runs out instead, the
                    // already created bitmap is returned without the copied pixels.
                    bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    bm.copyPixelsFromBuffer(bbuf);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                    if (bm == null) {
                        bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        bm.copyPixelsFromBuffer(bbuf);
                    }

                }
            } catch (Exception e) {
                // Whatever bitmap was created so far is returned.
            }
        }

        try {
            fileReader.close();
            if (frgb != null) {
                frgb.close();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bm;
    }

    // Be sure bmp is not recycled.
    public static String saveBitmapRaw(Context context, String fileName, Bitmap bmp) {
        try {
            String filePath;
            synchronized (bmp) {
                int count = bmp.getWidth() * bmp.getHeight();
                // The file holds four bytes per pixel as ARGB_8888, which loadBitmapWithSize reads,
                // so a bitmap of a smaller config (an RGB_565 photo decode) is converted first.
                ByteBuffer buffer = ByteBuffer.allocate(count * 4);
                Bitmap pixels = bmp.getConfig() == Bitmap.Config.ARGB_8888 ? bmp : bmp.copy(Bitmap.Config.ARGB_8888, false);
                pixels.copyPixelsToBuffer(buffer);
                // Only the temporary copy is recycled; the caller's bitmap stays usable.
                if (pixels != bmp) {
                    pixels.recycle();
                }

                filePath = getCacheDir(context) + "/" + fileName;
                try (FileOutputStream fos = new FileOutputStream(filePath)) {
                    fos.write(buffer.array());
                }

                // The sidecar is written after the pixels, and its presence is what makes
                // loadBitmap treat the file as raw.
                String ws = bmp.getWidth() + ":" + bmp.getHeight();
                try (FileOutputStream fos = new FileOutputStream(getCacheDir(context) + "/" + fileName + ".bmpsize")) {
                    fos.write(ws.getBytes());
                }
            }
            return filePath;
        } catch (Exception e) {
            // Any failure returns null, and files already written are left as they are.
            return null;
        }
    }

    public static String saveBitmapAsJpeg(Context context, String fileName, Bitmap bmp) {
        try {
            String filePath;
            synchronized (bmp) {
                filePath = getCacheDir(context) + "/" + fileName;
                try (FileOutputStream fos = new FileOutputStream(filePath)) {
                    // Quality 100 is the highest JPEG quality. The path is returned only when
                    // compress and close finish without an exception; otherwise null is returned
                    // after logging.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }
            }

            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveBitmapAsPng(String filePath, Bitmap bitmap) {
        try {
            synchronized (bitmap) {
                try (FileOutputStream fos = new FileOutputStream(filePath)) {
                    // PNG is lossless, so compress ignores the quality argument; failures are only
                    // logged.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);
                    fos.flush();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
