/*
 * Keeps one process-wide catalogue of eleven frame templates, each pairing a thumbnail asset with
 * a frame overlay asset, and decodes those assets on request. getInstance builds the catalogue
 * once, and callers then read entries by index through getCount, getFrame and getThumbnail.
 * Decoding goes through loadBitmap, which picks its sample size from the application's highMemory
 * flag. Nothing decoded is cached, so every thumbnail request decodes the asset again.
 */
package app.editor.providers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.ixvolix.photomaker.utils.BitmapLoader;

import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.utils.frame.FrameType;

import java.util.ArrayList;
import java.util.List;

public class FrameRepository {
    /**
     * Created on the first getInstance call and reused after that, so later Context arguments have
     * no effect.
     */
    private static FrameRepository instance;

    private List<FrameItem> frames = new ArrayList<>();

    private Context context;

    private FrameRepository(Context context) {
        // Only the application context is stored, so the singleton never holds the caller's
        // context, such as an activity.
        this.context = context.getApplicationContext();
        // Arguments are thumbnail path, overlay path, label, level, type, columns and offset.
        // Thumbnail and template numbers need not match: T7, for example, uses icon frame02 with
        // template 15.
        frames.add(createFrame("frame/icon/frame01.jpg", "template/01/frame.png", "T1", "1", FrameType.NOFRAME, 1 ,0));
        frames.add(createFrame("frame/icon/frame17.jpg", "template/17/frame.png", "T2", "1", FrameType.INSFRAME, 1, 0));
        frames.add(createFrame("frame/icon/frame21.jpg", "template/21/frame.png", "T3", "1", FrameType.LIKEINS, 1, 0));
        frames.add(createFrame("frame/icon/frame18.jpg", "template/18/frame.png", "T4", "1", FrameType.PHONEFRAME, 1, 0));
        frames.add(createFrame("frame/icon/frame19.jpg", "template/19/frame.png", "T5", "1", FrameType.SELFIEFRAME, 1, 0));
        frames.add(createFrame("frame/icon/frame20.jpg", "template/20/frame.png", "T6", "1", FrameType.HEARTFRAME, 1, 0));
        // T7 to T10 are the only entries built with offset 14; every other entry uses offset 0.
        frames.add(createFrame("frame/icon/frame02.jpg", "template/15/frame.png", "T7", "1", FrameType.POLAROID, 1, 14));
        frames.add(createFrame("frame/icon/frame03.jpg", "template/08/frame.png", "T8", "1", FrameType.HANDSDOWN, 1, 14));
        frames.add(createFrame("frame/icon/frame04.jpg", "template/02/frame.png", "T9", "1", FrameType.HANDSUP, 1, 14));
        frames.add(createFrame("frame/icon/frame05.jpg", "template/13/frame.png", "T10", "1", FrameType.LEFTHANDSUP, 1, 14));
        frames.add(createFrame("frame/icon/frame09.jpg", "template/04/frame.png", "T11", "1", FrameType.FRAME, 1, 0));


    }

    public static FrameRepository getInstance(Context context) {
        if (instance == null) {
            instance = new FrameRepository(context);
        }

        return instance;
    }

    // Full-size decoding only when the device has plenty of memory
    public Bitmap loadBitmap(String path) {
        Resources resources;
        int sampleSize;
        if (!PhotoMakerApplication.highMemory) {
            resources = context.getResources();
            sampleSize = 2;
        } else {
            resources = context.getResources();
            sampleSize = 1;
        }
        // When highMemory is false, the asset is passed to BitmapLoader.decodeAsset with sample
        // size 2; otherwise it is passed with sample size 1.
        return BitmapLoader.decodeAsset(resources, path, sampleSize);
    }

    public int getCount() {
        return frames.size();
    }

    public Bitmap getThumbnail(int index) {
        // Decodes the thumbnail asset afresh on every call. An index outside 0 to getCount() - 1
        // makes ArrayList.get throw.
        return loadBitmap(frames.get(index).getThumbPath());
    }

    public FrameItem getFrame(int index) {
        return frames.get(index);
    }

    /**
     * Only builds the item and does not add it to the catalogue, so a call made outside the
     * constructor returns an item that getFrame and getCount never see.
     */
    public FrameItem createFrame(String thumbPath, String framePath, String label, String level, FrameType type, int columns, int offset) {
        FrameItem frame = new FrameItem();
        frame.setThumbPath(thumbPath);
        frame.setFramePath(framePath);
        frame.setLabel(label);
        frame.setLevel(level);
        frame.setType(type);
        frame.setColumns(columns);
        frame.setOffset(offset);
        return frame;
    }

    /**
     * A non-static inner class, so each FrameItem keeps a reference to the repository instance
     * that created it. Its values are filled in once by createFrame.
     */
    public class FrameItem {
        private String thumbPath;
        private String framePath;
        private String label;
        private FrameType type;
        private String level;
        private int columns;
        private int offset;

        public String getLevel() {
            return level;
        }

        public int getOffset() {
            return offset;
        }

        public String getFramePath() {
            return framePath;
        }

        public String getLabel() {
            return label;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public FrameType getType() {
            return type;
        }

        public void setColumns(int columns) {
            this.columns = columns;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setFramePath(String framePath) {
            this.framePath = framePath;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public void setType(FrameType type) {
            this.type = type;
        }

    }
}
