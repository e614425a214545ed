/*
 * Checks PrefsUtil: a missing string reads back as null and a missing int as 0, while a string and
 * an int that were written read back unchanged.
 */
package app.util.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsUtilTest {

    @Test
    public void storedValuesReadBackAndMissingOnesAreEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(PrefsUtil.getString2(context, "export_size", "size"));
        assertEquals(0, PrefsUtil.getInt2(context, "export_size", "size"));
        // The stored string keeps its trailing comma, and the next read returns exactly "1,0,".
        PrefsUtil.putString(context, "stcker", "stcker", "1,0,");
        PrefsUtil.putInt(context, "export_size", "size", 2);
        assertEquals("1,0,", PrefsUtil.getString2(context, "stcker", "stcker"));
        assertEquals(2, PrefsUtil.getInt2(context, "export_size", "size"));
    }
}
