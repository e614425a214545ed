/*
 * Checks that QualityPickerView starts on the large option while CacheConfig holds the base size.
 * Picking an option sets the static CacheConfig.cacheSize and saves it under "export_size"/"size".
 * Running the application's onCreate again applies the saved choice.
 */
package com.ixvolix.photomaker.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import app.util.prefs.PrefsUtil;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.activity.CacheConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QualityPickerViewTest {

    @Test
    public void theChosenExportSizeIsSavedUsedAndKeptAfterARestart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QualityPickerView picker = new QualityPickerView(activity);
        // The large option matches the base cache size before anything is chosen.
        assertTrue(((RadioButton) picker.findViewById(R.id.radio_large)).isChecked());
        assertEquals(CacheConfig.baseCacheSize, CacheConfig.cacheSize);

        picker.findViewById(R.id.radio_mini).performClick();
        assertEquals(CacheConfig.smallCacheSize, CacheConfig.cacheSize);
        assertEquals(CacheConfig.smallCacheSize, PrefsUtil.getInt2(activity, "export_size", "size"));
        // The sizes must differ, or the restart check below could not tell a restored choice from
        // the default.
        assertNotEquals(CacheConfig.baseCacheSize, CacheConfig.smallCacheSize);

        // A new process starts from the base size; the application applies the saved choice.
        CacheConfig.cacheSize = CacheConfig.baseCacheSize;
        // Re-running onCreate on the same application object repeats its startup reading of the
        // saved size.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(CacheConfig.smallCacheSize, CacheConfig.cacheSize);

        // A new picker is used, so the earlier view's state plays no part; choosing middle
        // overwrites the saved value.
        new QualityPickerView(activity).findViewById(R.id.radio_middle).performClick();
        assertEquals(CacheConfig.mediumCacheSize, CacheConfig.cacheSize);
        assertEquals(CacheConfig.mediumCacheSize, PrefsUtil.getInt2(activity, "export_size", "size"));
    }
}
