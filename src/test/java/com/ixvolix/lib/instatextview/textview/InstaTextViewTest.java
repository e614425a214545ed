package com.ixvolix.lib.instatextview.textview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.photo.canvas.ImageItem;

import com.ixvolix.lib.sticker.view.MyStickerCanvasView;
import com.ixvolix.photomaker.R;

import common.lib.core.text.draw.ImageContainer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstaTextViewTest {

    @Test
    public void typedTextWithColourLandsOnTheCanvasAndInTheResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        MyStickerCanvasView canvas = new MyStickerCanvasView(activity, null);
        root.addView(canvas, new FrameLayout.LayoutParams(400, 400));
        InstaTextView.setTfList(Arrays.asList(Typeface.DEFAULT, Typeface.DEFAULT_BOLD));

        // as the square editor opens the text tool
        InstaTextView textView = new InstaTextView(activity);
        root.addView(textView);
        textView.addTextSticker();
        textView.getShowTextView().setStickerCanvasView(canvas);
        canvas.setVisibility(View.INVISIBLE);
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, textView.textEditView.getVisibility());
        textView.textEditView.editText.setText("Hi");
        textView.textEditView.colorButton.performClick();
        ViewGroup swatches = (ViewGroup) ((ViewGroup) ((ViewGroup) textView.textEditView
                .findViewById(R.id.edit_color_view)).getChildAt(0)).getChildAt(0);
        swatches.getChildAt(2).performClick();
        textView.textEditView.findViewById(R.id.bottom_finish).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, canvas.getVisibility());
        assertEquals(1, canvas.getStickersCount());
        ImageItem item = (ImageItem) canvas.getStickers().get(0).getSticker();
        ImageContainer text = item.getContainer();
        assertEquals("Hi", text.getText());
        assertEquals(0xFFE53935, text.getTextColor());
        assertTrue(item.getWidth() > 0);

        Bitmap result = canvas.getResultBitmap();
        int coloured = 0;
        for (int y = 0; y < 400; y += 2) {
            for (int x = 0; x < 400; x += 2) {
                int p = result.getPixel(x, y);
                if (Color.alpha(p) == 255 && Color.red(p) > 200 && Color.green(p) < 100) coloured++;
            }
        }
        assertTrue("text pixels in the result: " + coloured, coloured > 10);
        assertEquals(0, result.getPixel(2, 2));
    }
}
