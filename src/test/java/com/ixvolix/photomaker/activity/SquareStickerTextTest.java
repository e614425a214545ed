/*
 * Exercises the square editor's text, sticker and caption tools through clicks and touches on its
 * views, then checks the canvas contents and its rendered result bitmap. setUp resets the sticker
 * history singleton and the picker's page, writes a grey 400x400 PNG to the cache directory, opens
 * the editor with that file's URI and settles for two seconds so the canvas has a size. Touches go
 * straight to the canvas at points from ImageTransformPanel.corners, read as x,y pairs: the first
 * pair is the top-left handle, the second the top-right handle, and the midpoint of the first and
 * third is the centre.
 */
package com.ixvolix.photomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.photo.canvas.ImageItem;
import app.sticker.StickerItem;
import app.sticker.panel.ImageTransformPanel;
import app.sticker3.StickerCache;
import app.sticker3.StickerHistory;

import com.ixvolix.lib.instatextview.textview.InstaTextView;
import com.ixvolix.lib.sticker.view.StickerCanvasView;
import com.ixvolix.newsticker.activity.StickerForNew;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.view.DragSnapView;
import com.ixvolix.photomaker.view.SizeView;
import com.ixvolix.photomaker.widget.BitmapLayer;
import com.ixvolix.photomaker.widget.SnapTextEditView;

import common.lib.core.text.draw.ImageContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Stickers and text on the square editor's canvas, reached as the user reaches them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareStickerTextTest {
    /**
     * Kept so the sticker test can pause the editor while the picker runs and restart it
     * afterwards.
     */
    private ActivityController<TemplateSquareActivity> controller;
    private TemplateSquareActivity square;
    /**
     * The sticker surface inside the size view; every touch and sticker count in these tests goes
     * through it.
     */
    private StickerCanvasView canvas;

    @Before
    public void setUp() throws Exception {
        Field history = StickerHistory.class.getDeclaredField("instance");
        history.setAccessible(true);
        // Nulling the private static instance by reflection makes getInstance build a new history,
        // so the single recorded entry checked later comes from this test.
        history.set(null, null);
        // The picker's static page is fixed so the sticker test always clicks a grid on the same
        // page.
        StickerForNew.currentPage = 1;
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and the decoded photo stays
            // plain grey.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller = Robolectric.buildActivity(TemplateSquareActivity.class,
                new Intent(context, TemplateSquareActivity.class).putExtra("uri", Uri.fromFile(file).toString())).setup();
        square = controller.get();
        settle(2000);
        canvas = ((SizeView) square.findViewById(R.id.size_view)).getSurfaceView();
        // A zero width here would mean layout had not happened, and every corner-based touch below
        // would miss.
        assertTrue(canvas.getWidth() > 0);
    }

    /**
     * Each step sleeps 10 ms of real time so other threads can run, then advances the paused main
     * looper by 50 ms; settle(2000) is 40 steps, about 400 ms real and 2000 ms of looper time.
     */
    private static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A single pointer with down time equal to event time; idling afterwards runs whatever the
        // canvas posted in response.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        canvas.dispatchTouchEvent(e);
        // The event came from the shared pool, so it is returned once dispatch is done.
        e.recycle();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first InstaTextView found, or null, which lets the tests
     * assert whether an editor is in the window.
     */
    private static InstaTextView findTextView(View view) {
        if (view instanceof InstaTextView) return (InstaTextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                InstaTextView found = findTextView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void textIsAddedAndEditedAgainFromItsHandle() throws Exception {
        square.findViewById(R.id.btn_adjust_text).performClick();
        settle(200);
        InstaTextView editor = findTextView(square.getWindow().getDecorView());
        assertNotNull(editor);
        // While the text editor is open the canvas is hidden and returns to visible once editing
        // finishes.
        assertEquals(View.INVISIBLE, canvas.getVisibility());
        editor.textEditView.editText.setText("Hi");
        editor.textEditView.colorButton.performClick();
        ViewGroup swatches = (ViewGroup) ((ViewGroup) ((ViewGroup) editor.textEditView
                .findViewById(R.id.edit_color_view)).getChildAt(0)).getChildAt(0);
        // The swatches sit two levels inside the colour view; the red pixel scan below expects
        // this third swatch.
        swatches.getChildAt(2).performClick();
        editor.textEditView.typefaceButton.performClick();
        ListView fonts = editor.textEditView.fontListView;
        // The adapter builds the row for font index 2 directly, and clicking its name sets the
        // typeface the container later reports as index 2.
        fonts.getAdapter().getView(2, null, fonts).findViewById(R.id.font_name1).performClick();
        editor.textEditView.settingButton.performClick();
        editor.textEditView.findViewById(R.id.alignment_right_fl).performClick();
        editor.textEditView.findViewById(R.id.bottom_finish).performClick();
        settle(200);

        assertEquals(View.VISIBLE, canvas.getVisibility());
        // Finishing the editor adds exactly one sticker whose ImageItem keeps the chosen font and
        // right alignment.
        assertEquals(1, canvas.getStickersCount());
        StickerItem item = canvas.getStickers().get(0);
        ImageItem text = (ImageItem) item.getSticker();
        assertEquals(2, text.getContainer().getTypefaceIndex());
        assertEquals(InstaTextView.getTfList().get(2), text.getContainer().getTypeface());
        assertEquals(ImageContainer.TextAlign.RIGHT, text.getContainer().getTextAlign());
        int firstWidth = item.width;
        Bitmap result = canvas.getResultBitmap();
        int red = 0;
        for (int y = 0; y < result.getHeight(); y += 2) {
            for (int x = 0; x < result.getWidth(); x += 2) {
                int p = result.getPixel(x, y);
                // Only every second pixel in each direction is sampled; a pixel counts as text
                // when fully opaque with red above 200 and green below 100.
                if (Color.alpha(p) == 255 && Color.red(p) > 200 && Color.green(p) < 100) red++;
            }
        }
        assertTrue("text pixels in the result: " + red, red > 10);
        // The corner pixel is fully transparent, so the result bitmap holds the stickers without
        // the grey photo behind them.
        assertEquals(0, result.getPixel(1, 1));

        // tap the text to select it, then its edit handle
        float[] c = ImageTransformPanel.corners(item);
        touch(MotionEvent.ACTION_DOWN, (c[0] + c[4]) / 2, (c[1] + c[5]) / 2);
        touch(MotionEvent.ACTION_UP, (c[0] + c[4]) / 2, (c[1] + c[5]) / 2);
        touch(MotionEvent.ACTION_DOWN, c[2], c[3]);
        // Down and up at one point make a tap, not a drag; the first selects the text, the second
        // hits its edit handle.
        touch(MotionEvent.ACTION_UP, c[2], c[3]);
        settle(200);
        InstaTextView again = findTextView(square.getWindow().getDecorView());
        assertNotNull(again);
        // The reopened editor is filled with the sticker's current text.
        assertEquals("Hi", again.textEditView.editText.getText().toString());
        again.textEditView.editText.setText("Hello there");
        again.textEditView.findViewById(R.id.bottom_finish).performClick();
        settle(200);

        assertEquals(1, canvas.getStickersCount());
        // The same ImageItem is updated in place and the count stays 1, so editing does not add a
        // second sticker; longer text makes the sticker wider.
        assertEquals("Hello there", text.getContainer().getText());
        assertTrue(item.width > firstWidth);
        assertEquals(View.VISIBLE, canvas.getVisibility());
    }

    @Test
    public void stickerPickedInThePickerLandsOnTheCanvas() throws Exception {
        square.findViewById(R.id.btn_adjust_sticker).performClick();
        // Under Robolectric the click only records the intent, so the picker has to be built by
        // hand from it.
        Intent started = shadowOf(square).getNextStartedActivity();
        assertEquals(StickerForNew.class.getName(), started.getComponent().getClassName());
        settle(1200);
        // Pausing and stopping the editor mirrors the user leaving it for the picker.
        controller.pause().stop();

        ActivityController<StickerForNew> pickerController = Robolectric.buildActivity(StickerForNew.class, started).setup();
        StickerForNew picker = pickerController.get();
        ShadowLooper.idleMainLooper();
        GridView grid = picker.pagerAdapter.getCurrentFragment().getView().findViewById(R.id.sticker_content);
        // Picks the first sticker on the current page's grid before confirming.
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.btn_selected).performClick();
        // The picker is destroyed before the editor comes back, so the hand-off is already in
        // place when the editor restarts.
        pickerController.pause().stop().destroy();

        // The sticker is expected only after restart, start and resume and a short settle, not
        // before.
        controller.restart().start().resume();
        settle(300);
        assertEquals(1, canvas.getStickersCount());
        // the hand-off is taken once
        assertNull(StickerCache.historyKeys);
        assertTrue(canvas.getStickers().get(0).getSticker() instanceof BitmapLayer);
        Bitmap result = canvas.getResultBitmap();
        int opaque = 0;
        for (int y = 0; y < result.getHeight(); y += 4) {
            for (int x = 0; x < result.getWidth(); x += 4) {
                // Sampling every fourth pixel, any fully opaque one shows the bitmap layer was
                // drawn into the result.
                if (Color.alpha(result.getPixel(x, y)) == 255) opaque++;
            }
        }
        assertTrue(opaque > 0);
        // the editor counts what was used for the picker's recent page
        assertEquals(1, StickerHistory.getInstance(square).loadHistory().size());

        // select it, copy it by its top-right handle, then delete the copy by its top-left one
        float[] c = ImageTransformPanel.corners(canvas.getStickers().get(0));
        touch(MotionEvent.ACTION_DOWN, (c[0] + c[4]) / 2, (c[1] + c[5]) / 2);
        touch(MotionEvent.ACTION_UP, (c[0] + c[4]) / 2, (c[1] + c[5]) / 2);
        touch(MotionEvent.ACTION_DOWN, c[2], c[3]);
        touch(MotionEvent.ACTION_UP, c[2], c[3]);
        settle(100);
        // The top-right handle of the selected sticker adds a copy as the second sticker.
        assertEquals(2, canvas.getStickersCount());
        float[] copy = ImageTransformPanel.corners(canvas.getStickers().get(1));
        // Tapping the copy's top-left handle deletes it and leaves the original alone.
        touch(MotionEvent.ACTION_DOWN, copy[0], copy[1]);
        touch(MotionEvent.ACTION_UP, copy[0], copy[1]);
        settle(100);
        assertEquals(1, canvas.getStickersCount());
    }

    /**
     * Same depth-first search as findTextView, for any view type, returning the first match or
     * null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void snapCaptionStaysAfterItIsConfirmed() throws Exception {
        square.findViewById(R.id.btn_adjust_snap).performClick();
        settle(200);
        SnapTextEditView snapEditor = find(square.getWindow().getDecorView(), SnapTextEditView.class);
        assertNotNull(snapEditor);
        // an emoji from the row is appended as its character, not as its escape
        snapEditor.editText.setText("Party ");
        RecyclerView emojiRow = snapEditor.findViewById(R.id.myrec);
        emojiRow.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        // The row is measured and laid out by hand at 480x60 because a RecyclerView has no child
        // views to click until it is laid out.
        emojiRow.layout(0, 0, 480, 60);
        emojiRow.getChildAt(0).performClick();
        assertEquals("Party \ud83d\ude00", snapEditor.editText.getText().toString());
        ((SeekBar) snapEditor.findViewById(R.id.snap_seekbar)).setProgress(100);
        snapEditor.findViewById(R.id.snap_edit_ok2).performClick();
        settle(200);

        // Confirming removes the editor from the window and adds one caption bar to the drag view,
        // holding the same text.
        assertNull(find(square.getWindow().getDecorView(), SnapTextEditView.class));
        DragSnapView bars = square.findViewById(R.id.drag_snap_view);
        assertEquals(1, bars.getChildCount());
        TextView bar = (TextView) bars.getChildAt(0);
        assertEquals("Party \ud83d\ude00", bar.getText().toString());
        assertEquals(100, Color.alpha(((ColorDrawable) bar.getBackground()).getColor()));
    }
}
