package app.common.base.resource.font.list;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts offered by the text editor, in list order. A font is either a system family or an
 * asset file; an asset that cannot be read falls back to the default typeface.
 */
public class FontList {
    private final List<Font> fonts = new ArrayList<>();

    public FontList() {
        fonts.add(new Font(Typeface.DEFAULT, null));
        fonts.add(new Font(null, "font/Gotham_Book.otf"));
        fonts.add(new Font(Typeface.SERIF, null));
        fonts.add(new Font(Typeface.MONOSPACE, null));
    }

    public int size() {
        return fonts.size();
    }

    public Font get(int index) {
        return fonts.get(index);
    }

    public static class Font {
        private Typeface typeface;
        private final String assetPath;

        Font(Typeface typeface, String assetPath) {
            this.typeface = typeface;
            this.assetPath = assetPath;
        }

        public Typeface getTypeface(Context context) {
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    typeface = Typeface.DEFAULT;
                }
            }
            return typeface;
        }
    }
}
