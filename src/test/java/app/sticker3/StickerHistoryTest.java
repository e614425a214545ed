/*
 * Tests StickerHistory across simulated restarts: each restart clears the static singleton and
 * rebuilds it from stored preferences. A use count is kept for each item, and the loaded list puts
 * the most used item first with a label prefixed "history_". An item whose file has been deleted
 * is dropped when the history is rebuilt.
 */
package app.sticker3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.cache.item.AssetItem;
import app.imagesource.ImageSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerHistoryTest {

    /**
     * Label and asset name are set separately, so the test can see that only the label gains the
     * prefix.
     */
    private static AssetItem item(Context context, String label, String path, ImageSource.SourceType kind) {
        AssetItem item = new AssetItem();
        item.setContext(context);
        item.setLabel(label);
        item.setPath(path);
        item.setAssetName(path);
        item.setSourceType(kind);
        item.setKind(kind);
        return item;
    }

    /** What a new process sees: the singleton is built again from the stored preferences. */
    private static StickerHistory restart(Context context) throws Exception {
        Field instance = StickerHistory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return StickerHistory.getInstance(context);
    }

    @Test
    public void countsSurviveARestartMostUsedFirstAndMissingDiyFilesAreDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File diy = new File(context.getFilesDir(), "diy_1.png");
        try (FileOutputStream out = new FileOutputStream(diy)) {
            // Three bytes are enough for the file to exist on disk.
            out.write(new byte[]{1, 2, 3});
        }
        StickerHistory history = restart(context);
        // Robolectric starts each test with empty application data, so the history starts empty.
        assertTrue(history.isHistoryEmpty());
        AssetItem cute = item(context, "stickers/cute_01.png", "stickers/cute/01.png", ImageSource.SourceType.ASSERT);
        AssetItem emoji = item(context, "stickers/emoji_02.png", "stickers/emoji/02.png", ImageSource.SourceType.ASSERT);
        AssetItem own = item(context, "diy_1.png", diy.getAbsolutePath(), ImageSource.SourceType.CACHE);
        history.addToHistory(cute);
        history.addToHistory(emoji);
        // Emoji is added twice, giving a count of 2, while cute and own have a count of 1 each; so
        // emoji leads after the restart.
        history.addToHistory(emoji);
        history.addToHistory(own);

        List<AssetItem> recent = restart(context).loadHistory();
        // There are four additions but only three distinct items.
        assertEquals(3, recent.size());
        assertEquals("history_stickers/emoji_02.png", recent.get(0).getLabel());
        // The asset name comes back without the prefix.
        assertEquals("stickers/emoji/02.png", recent.get(0).getAssetName());

        // an item picked again from the recent page is not counted twice
        restart(context).addToHistory(recent.get(0));
        assertTrue(diy.delete());
        StickerHistory afterDelete = restart(context);
        // Dropping the item whose file was deleted does not empty the history.
        assertFalse(afterDelete.isHistoryEmpty());
        List<AssetItem> left = afterDelete.loadHistory();
        // Own is gone; emoji still leads cute, because the re-added prefixed item was not counted
        // as a new entry.
        assertEquals(2, left.size());
        assertEquals("history_stickers/emoji_02.png", left.get(0).getLabel());
        assertEquals("history_stickers/cute_01.png", left.get(1).getLabel());
    }
}
