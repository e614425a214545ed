/*
 * Builds the filter panels inside a Robolectric activity and checks their thumbnail lists and tap
 * callbacks. FilterPanel shows each FilterRepository entry as a thumbnail of the photo with that
 * entry's filter applied. A tap reaches both the host activity's background listener and the
 * panel's own listener. FilterPickerView reports the tapped position before the filter. Each test
 * idles the main looper, lays out a 4000-wide root so the RecyclerView binds enough rows, then
 * idles again for work posted during layout.
 */
package com.ixvolix.photomaker.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.blur.BlurHelperTestAccess;
import app.editor.providers.FilterProvider;
import app.editor.providers.FilterRepository;
import app.gallery.models.FilterItem;
import app.imagesource.ImageSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterPanelTest {

    /**
     * Records every position passed to onBackgroundSelected; the first test expects the panel to
     * call it on the activity that hosts it.
     */
    public static class Host extends Activity implements BackgroundListAdapter.OnBackgroundSelectListener {
        final List<Integer> selected = new ArrayList<>();

        @Override
        public void onBackgroundSelected(int position) {
            selected.add(position);
        }
    }

    @Test
    public void listsAThumbnailPerFilterAndATapReachesBothListeners() {
        BlurHelperTestAccess.runInline();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        FilterPanel panel = new FilterPanel(host, photo);
        FrameLayout root = new FrameLayout(host);
        // The 4000-pixel width keeps row 3 laid out without scrolling.
        root.addView(panel, new FrameLayout.LayoutParams(4000, 200));
        host.setContentView(root);
        panel.init();
        List<ImageSource> picked = new ArrayList<>();
        panel.setmListener((item, name, category, index) -> picked.add(item));
        // The first idle runs work posted while building the panel; the layout and second idle let
        // the RecyclerView bind rows and show their thumbnails.
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(4000, 200);
        root.layout(0, 0, 4000, 200);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) panel.getChildAt(0);
        FilterRepository repository = FilterRepository.getInstance(host);
        // Child 3 is adapter position 3 because the list has not scrolled.
        ViewGroup item = (ViewGroup) list.getChildAt(3);
        ImageView thumb = item.findViewById(com.ixvolix.photomaker.R.id.list_item_image);
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // The thumbnail's longer side is 100 pixels, whatever the photo's 4:3 shape.
        assertEquals(100, Math.max(shown.getWidth(), shown.getHeight()));
        // The thumbnail is the photo with that preset's filter applied.
        assertNotNull(((FilterItem) repository.getSourceAt(3)).filteredBitmap);
        assertSame(((FilterItem) repository.getSourceAt(3)).filteredBitmap, shown);
        // The photo is one flat colour, so any differing pixel in the thumbnail shows the filter
        // changed it.
        assertNotEquals(photo.getPixel(0, 0), shown.getPixel(10, 10));

        item.performClick();
        assertEquals(3, (int) host.selected.get(0));
        // The panel's listener receives the very repository entry at the tapped position.
        assertSame(repository.getSourceAt(3), picked.get(0));
    }

    @Test
    public void pickerReportsThePositionBeforeTheFilter() {
        BlurHelperTestAccess.runInline();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        FilterPickerView picker = new FilterPickerView(host, photo, false, false);
        FrameLayout root = new FrameLayout(host);
        root.addView(picker, new FrameLayout.LayoutParams(4000, 200));
        host.setContentView(root);
        List<String> calls = new ArrayList<>();
        picker.setGetCurrentItemPositionListener(position -> calls.add("position " + position));
        picker.setmListener((source, label, index, position) -> calls.add("filter " + label));
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(4000, 200);
        root.layout(0, 0, 4000, 200);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) picker.getChildAt(0);
        ImageView thumb = list.getChildAt(2).findViewById(com.ixvolix.photomaker.R.id.list_item_image);
        assertNotNull(thumb.getDrawable());
        list.getChildAt(2).performClick();
        // The position callback must fire before the filter callback.
        assertEquals("position 2", calls.get(0));
        // The filter label passed on is the subtitle of the FilterProvider entry at the same
        // position.
        assertEquals("filter " + FilterProvider.getInstance(host, false).getSourceAt(2).getSubtitle(), calls.get(1));
    }
}
