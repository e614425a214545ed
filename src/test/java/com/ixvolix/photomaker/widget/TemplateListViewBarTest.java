/*
 * Checks TemplateListViewBar's frame list. A tap calls onTagClicked with the row's FrameRepository
 * item, and onTemplateChosen with the frame bitmap, its FrameType and an offset. Choosing another
 * frame recycles the bitmap handed out before. The RecyclerView is measured and laid out by hand
 * at 1080x80 so the rows used below have view holders.
 */
package com.ixvolix.photomaker.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.utils.frame.FrameType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.editor.providers.FrameRepository;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateListViewBarTest {

    /** The PIP editor's frame list: a tap names the frame and hands over its picture. */
    @Test
    public void tappedFrameIsHandedOverUntilTheNextTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateListViewBar bar = new TemplateListViewBar(activity, null);
        List<Object[]> chosen = new ArrayList<>();
        List<FrameRepository.FrameItem> tagged = new ArrayList<>();
        bar.setSelectedListener(new TemplateListViewBar.OnTemplateSelectedListener() {
            @Override
            public void onTagClicked(FrameRepository.FrameItem data, int pos) {
                tagged.add(data);
            }

            @Override
            public void onTemplateChosen(Bitmap cut, Bitmap frame, Bitmap unused, String info, FrameType type, int offset) {
                // Keeps only the frame bitmap, type and offset for the assertions.
                chosen.add(new Object[]{frame, type, offset});
            }
        });
        RecyclerView list = bar.findViewById(R.id.bg_list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 80);

        // Position 6 is expected to be the polaroid frame, with offset 14.
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertEquals(FrameType.POLAROID, tagged.get(0).getType());
        // Held on to so the test can check, after the next tap, that it was recycled.
        Bitmap polaroid = (Bitmap) chosen.get(0)[0];
        assertNotNull(polaroid);
        assertEquals(FrameType.POLAROID, chosen.get(0)[1]);
        assertEquals(14, chosen.get(0)[2]);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(FrameType.INSFRAME, chosen.get(1)[1]);
        // A handed-over frame is recycled once another is chosen, so a listener must not use it
        // past the next tap.
        assertTrue(polaroid.isRecycled());
    }
}
