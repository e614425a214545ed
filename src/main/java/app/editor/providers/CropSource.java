/*
 * Builds one process-wide list of eight crop presets and hands them out by position through the
 * ImageSourceProvider interface. Each preset is a SizedItem with a label, a display subtitle and a
 * width:height pair. Position 0 is the free entry: it uses 0x0 and a localized subtitle, while the
 * others use ratios such as 16:9.
 */
package app.editor.providers;

import android.content.Context;

import app.gallery.models.SizedItem;
import app.imagesource.ImageSource;
import app.imagesource.provider.ImageSourceProvider;

import com.ixvolix.photomaker.R;

import java.util.ArrayList;
import java.util.List;

public class CropSource implements ImageSourceProvider {

   private static CropSource instance;
   private List<SizedItem> items = new ArrayList<>();

   /**
    * Only the first call builds the instance; later calls ignore their argument. The application
    * context is kept so the items never hold the caller's Activity.
    */
   public static CropSource getInstance(Context context) {
       if (instance == null) {
           instance = new CropSource(context.getApplicationContext());
       }

       return instance;
   }

   private CropSource(Context context) {
       items.add(createItem(context, "C1", context.getResources().getString(R.string.free), 0, 0));
       items.add(createItem(context, "C2", "1:1", 1, 1));
       items.add(createItem(context, "C3", "4:5", 4, 5));
       items.add(createItem(context, "C4", "2:3", 2, 3));
       items.add(createItem(context, "C5", "3:4", 3, 4));
       items.add(createItem(context, "C6", "4:3", 4, 3));
       items.add(createItem(context, "C7", "16:9", 16, 9));
       items.add(createItem(context, "C8", "9:16", 9, 16));
   }

   private SizedItem createItem(Context context, String label, String subtitle, int width, int height) {
       SizedItem src = new SizedItem();
       src.setContext(context);
       src.setLabel(label);
       src.setSubtitle(subtitle);
       src.setSourceType(ImageSource.SourceType.ASSERT);
       src.setWidth(width);
       src.setHeight(height);
       return src;
   }

   @Override
   public ImageSource getSourceAt(int index) {
       // Valid indexes are 0 to 7 in constructor add order, so getSourceAt(2) is the 4:5 preset;
       // an index outside that range throws IndexOutOfBoundsException.
       return items.get(index);
   }

   @Override
   public int getCount() {
       return items.size();
   }
}
