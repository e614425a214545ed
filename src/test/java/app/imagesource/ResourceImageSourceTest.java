/*
 * Checks that a ResourceImageSource decodes a bitmap from the drawable id it is given.
 */
package app.imagesource;

import static org.junit.Assert.assertNotNull;

import com.ixvolix.photomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceImageSourceTest {
    @Test
    public void aResourceSourceDecodesTheIdItWasGiven() {
        ResourceImageSource source = new ResourceImageSource();
        source.setContext(RuntimeEnvironment.getApplication());
        source.setKind(ImageSource.SourceType.RES);
        source.setResId(R.drawable.adjust_blue);
        // Context, kind and id are all set before loadBitmap is called.
        assertNotNull(source.loadBitmap());
    }
}
