/*
 * Loads every layout template once per process and groups them by a group number from 1 to 9. The
 * constructor builds nine lists in a fixed order. Each JsonItem reads its JSON file while it is
 * being created, so the first getInstance call does all the file reads. Callers reach templates
 * through getGroup; getCount reports the number of groups, not the number of templates. Within a
 * group, the add order decides position, not the file number: the second entry of group 2 is
 * template10.json.
 */
package app.editor.providers;

import android.content.Context;

import app.gallery.models.JsonItem;
import app.imagesource.ImageSource;
import app.imagesource.provider.ImageSourceProvider;

import java.util.ArrayList;
import java.util.List;

public class TemplateProvider implements ImageSourceProvider {

    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static TemplateProvider instance;

    /**
     * The outer position is the group number minus one. The inner lists hold 8, 13, 6, 8, 11, 10,
     * 6, 6 and 6 templates.
     */
    private List<List<JsonItem>> templateGroups = new ArrayList<>();

    private Context context;

    /**
     * Later calls return the same instance and ignore their argument.
     */
    public static TemplateProvider getInstance(Context context) {
        if (instance == null) {
            // Passes the application context, so the stored templates do not keep an Activity
            // alive.
            instance = new TemplateProvider(context.getApplicationContext());
        }

        return instance;
    }

    private TemplateProvider(Context context) {
        // The field is set before any template is created. createTemplate uses its own context
        // argument instead, which here is the same application context.
        this.context = context;

        // Group 1 reads its files from img_number_1; labels t_1_1 to t_1_8 follow add order.
        List<JsonItem> group1 = new ArrayList<>();
        // The last argument, 1, is the group number, not a position; setIndex stores it on the
        // item.
        group1.add(createTemplate(context, "t_1_1", "model/templates/img_number_1/template3.json", 1));
        group1.add(createTemplate(context, "t_1_2", "model/templates/img_number_1/template6.json", 1));
        group1.add(createTemplate(context, "t_1_3", "model/templates/img_number_1/template1.json", 1));
        group1.add(createTemplate(context, "t_1_4", "model/templates/img_number_1/template9.json", 1));
        group1.add(createTemplate(context, "t_1_5", "model/templates/img_number_1/template5.json", 1));
        group1.add(createTemplate(context, "t_1_6", "model/templates/img_number_1/template8.json", 1));
        group1.add(createTemplate(context, "t_1_7", "model/templates/img_number_1/template4.json", 1));
        group1.add(createTemplate(context, "t_1_8", "model/templates/img_number_1/template2.json", 1));

        // Groups must be added in numeric order, because getGroup finds group n at position n-1.
        // Adding a group out of sequence would shift every later lookup.
        templateGroups.add(group1);

        List<JsonItem> group2 = new ArrayList<>();
        group2.add(createTemplate(context, "t_2_1", "model/templates/img_number_2/template3.json", 2));
        group2.add(createTemplate(context, "t_2_2", "model/templates/img_number_2/template10.json", 2));
        group2.add(createTemplate(context, "t_2_3", "model/templates/img_number_2/template1.json", 2));
        group2.add(createTemplate(context, "t_2_4", "model/templates/img_number_2/template11.json", 2));
        group2.add(createTemplate(context, "t_2_5", "model/templates/img_number_2/template6.json", 2));
        group2.add(createTemplate(context, "t_2_6", "model/templates/img_number_2/template12.json", 2));
        group2.add(createTemplate(context, "t_2_7", "model/templates/img_number_2/template4.json", 2));
        group2.add(createTemplate(context, "t_2_8", "model/templates/img_number_2/template13.json", 2));
        group2.add(createTemplate(context, "t_2_9", "model/templates/img_number_2/template9.json", 2));
        group2.add(createTemplate(context, "t_2_10", "model/templates/img_number_2/template5.json", 2));
        group2.add(createTemplate(context, "t_2_11", "model/templates/img_number_2/template8.json", 2));
        group2.add(createTemplate(context, "t_2_12", "model/templates/img_number_2/template2.json", 2));
        // Labels count positions, while file names keep their own numbering, so t_2_13 reads
        // template7.json.
        group2.add(createTemplate(context, "t_2_13", "model/templates/img_number_2/template7.json", 2));

        templateGroups.add(group2);

        List<JsonItem> group3 = new ArrayList<>();
        group3.add(createTemplate(context, "t_3_1", "model/templates/img_number_3/template4.json", 3));
        group3.add(createTemplate(context, "t_3_2", "model/templates/img_number_3/template3.json", 3));
        group3.add(createTemplate(context, "t_3_3", "model/templates/img_number_3/template1.json", 3));
        group3.add(createTemplate(context, "t_3_4", "model/templates/img_number_3/template5.json", 3));
        group3.add(createTemplate(context, "t_3_5", "model/templates/img_number_3/template2.json", 3));
        group3.add(createTemplate(context, "t_3_6", "model/templates/img_number_3/template6.json", 3));

        templateGroups.add(group3);

        List<JsonItem> group4 = new ArrayList<>();
        group4.add(createTemplate(context, "t_4_1", "model/templates/img_number_4/template1.json", 4));
        group4.add(createTemplate(context, "t_4_2", "model/templates/img_number_4/template5.json", 4));
        group4.add(createTemplate(context, "t_4_3", "model/templates/img_number_4/template2.json", 4));
        group4.add(createTemplate(context, "t_4_4", "model/templates/img_number_4/template3.json", 4));
        group4.add(createTemplate(context, "t_4_5", "model/templates/img_number_4/template4.json", 4));
        group4.add(createTemplate(context, "t_4_6", "model/templates/img_number_4/template6.json", 4));
        group4.add(createTemplate(context, "t_4_7", "model/templates/img_number_4/template7.json", 4));
        group4.add(createTemplate(context, "t_4_8", "model/templates/img_number_4/template8.json", 4));

        templateGroups.add(group4);

        List<JsonItem> group5 = new ArrayList<>();
        group5.add(createTemplate(context, "t_5_1", "model/templates/img_number_5/template1.json", 5));
        group5.add(createTemplate(context, "t_5_2", "model/templates/img_number_5/template2.json", 5));
        group5.add(createTemplate(context, "t_5_3", "model/templates/img_number_5/template9.json", 5));
        group5.add(createTemplate(context, "t_5_4", "model/templates/img_number_5/template10.json", 5));
        group5.add(createTemplate(context, "t_5_5", "model/templates/img_number_5/template6.json", 5));
        group5.add(createTemplate(context, "t_5_6", "model/templates/img_number_5/template8.json", 5));
        group5.add(createTemplate(context, "t_5_7", "model/templates/img_number_5/template3.json", 5));
        group5.add(createTemplate(context, "t_5_8", "model/templates/img_number_5/template4.json", 5));
        group5.add(createTemplate(context, "t_5_9", "model/templates/img_number_5/template7.json", 5));
        group5.add(createTemplate(context, "t_5_10", "model/templates/img_number_5/template5.json", 5));
        group5.add(createTemplate(context, "t_5_11", "model/templates/img_number_5/template11.json", 5));

        templateGroups.add(group5);

        // Group 6 holds ten templates, and t_6_2 reads template10.json.
        List<JsonItem> group6 = new ArrayList<>();
        group6.add(createTemplate(context, "t_6_1", "model/templates/img_number_6/template1.json", 6));
        group6.add(createTemplate(context, "t_6_2", "model/templates/img_number_6/template10.json", 6));
        group6.add(createTemplate(context, "t_6_3", "model/templates/img_number_6/template8.json", 6));
        group6.add(createTemplate(context, "t_6_4", "model/templates/img_number_6/template3.json", 6));
        group6.add(createTemplate(context, "t_6_5", "model/templates/img_number_6/template7.json", 6));
        group6.add(createTemplate(context, "t_6_6", "model/templates/img_number_6/template9.json", 6));
        group6.add(createTemplate(context, "t_6_7", "model/templates/img_number_6/template2.json", 6));
        group6.add(createTemplate(context, "t_6_8", "model/templates/img_number_6/template4.json", 6));
        group6.add(createTemplate(context, "t_6_9", "model/templates/img_number_6/template5.json", 6));
        group6.add(createTemplate(context, "t_6_10", "model/templates/img_number_6/template6.json" ,6));

        templateGroups.add(group6);

        // Groups 7 to 9 read template1 to template6 in file order, so their labels and file
        // numbers match.
        List<JsonItem> group7 = new ArrayList<>();
        group7.add(createTemplate(context, "t_7_1", "model/templates/img_number_7/template1.json", 7));
        group7.add(createTemplate(context, "t_7_2", "model/templates/img_number_7/template2.json", 7));
        group7.add(createTemplate(context, "t_7_3", "model/templates/img_number_7/template3.json", 7));
        group7.add(createTemplate(context, "t_7_4", "model/templates/img_number_7/template4.json", 7));
        group7.add(createTemplate(context, "t_7_5", "model/templates/img_number_7/template5.json", 7));
        group7.add(createTemplate(context, "t_7_6", "model/templates/img_number_7/template6.json" ,7));

        templateGroups.add(group7);

        List<JsonItem> group8 = new ArrayList<>();
        group8.add(createTemplate(context, "t_8_1", "model/templates/img_number_8/template1.json", 8));
        group8.add(createTemplate(context, "t_8_2", "model/templates/img_number_8/template2.json", 8));
        group8.add(createTemplate(context, "t_8_3", "model/templates/img_number_8/template3.json", 8));
        group8.add(createTemplate(context, "t_8_4", "model/templates/img_number_8/template4.json", 8));
        group8.add(createTemplate(context, "t_8_5", "model/templates/img_number_8/template5.json", 8));
        group8.add(createTemplate(context, "t_8_6", "model/templates/img_number_8/template6.json" ,8));

        templateGroups.add(group8);

        List<JsonItem> group9 = new ArrayList<>();
        group9.add(createTemplate(context, "t_9_1", "model/templates/img_number_9/template1.json", 9));
        group9.add(createTemplate(context, "t_9_2", "model/templates/img_number_9/template2.json", 9));
        group9.add(createTemplate(context, "t_9_3", "model/templates/img_number_9/template3.json", 9));
        group9.add(createTemplate(context, "t_9_4", "model/templates/img_number_9/template4.json", 9));
        group9.add(createTemplate(context, "t_9_5", "model/templates/img_number_9/template5.json", 9));
        group9.add(createTemplate(context, "t_9_6", "model/templates/img_number_9/template6.json" ,9));

        // Nine groups in total, so getCount returns 9.
        templateGroups.add(group9);
    }

    /**
     * index holds the group number, which is the same for every template in a group.
     */
    private JsonItem createTemplate(Context context, String label, String path, int index) {
        JsonItem src = new JsonItem();
        src.setContext(context);
        src.setLabel(label);
        src.setIndex(index);
        // The asset path must be set before loadJson is called. Because loadJson runs while the
        // provider is still being built, every template file is read during the first getInstance
        // call, on whichever thread makes it.
        src.setAssetPath(path);
        src.loadJson();
        src.setSourceType(ImageSource.SourceType.ASSERT);
        return src;
    }

   @Override
   public ImageSource getSourceAt(int index) {
       return null;
   }

   // Group 0 falls back to the first group.
   public List<JsonItem> getGroup(int groupIndex) {
       // Maps group numbers 1 to 9 to positions 0 to 8; for example, getGroup(3) returns position
       // 2, the six img_number_3 templates. A value below 0 or above 9 throws
       // IndexOutOfBoundsException.
       int index = groupIndex==0?1: groupIndex;
       return templateGroups.get(index - 1);
   }

   /**
    * Counts groups, not templates, so it returns 9 whatever the group sizes.
    */
   @Override
   public int getCount() { return templateGroups.size(); }
}
