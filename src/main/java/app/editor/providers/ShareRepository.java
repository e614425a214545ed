/*
 * Builds a fresh per-instance list of share formats and serves them by position through
 * ImageSourceProvider. Each entry carries a label, a selector drawable and a SocialFormat. Unlike
 * the filter and frame repositories, this class is not a singleton.
 */
package app.editor.providers;

import android.content.Context;

import app.gallery.models.ShareItem;
import app.imagesource.provider.ImageSourceProvider;

import com.ixvolix.photomaker.R;

import java.util.ArrayList;
import java.util.List;

public class ShareRepository implements ImageSourceProvider {
    private List<ShareItem> items = new ArrayList<>();

    /**
     * justOne decides whether an ORIGINAL entry leads the list, which shifts every later position.
     * With justOne true, position 0 is ORIGINAL and getCount is 7; with false, position 0 is
     * INS_11 and getCount is 6.
     */
    public ShareRepository(Context context, boolean justOne) {
        if (justOne) items.add(createShareItem(context, context.getResources().getString(R.string.original), R.drawable.btn_scale_original_selector, ShareItem.SocialFormat.ORIGINAL));
        // These two entries share a label and differ only in drawable and format, so callers must
        // tell them apart by format.
        items.add(createShareItem(context, "Instagram", R.drawable.btn_11_selector, ShareItem.SocialFormat.INS_11));
        items.add(createShareItem(context, "Instagram", R.drawable.btn_45_selector, ShareItem.SocialFormat.INS_45));
        items.add(createShareItem(context, "Pin", R.drawable.btn_pinterest_selector, ShareItem.SocialFormat.PINTEREST));
        items.add(createShareItem(context, "Facebook", R.drawable.btn_cover_selector, ShareItem.SocialFormat.COVER));
        items.add(createShareItem(context, "Twitter", R.drawable.btn_twitter_selector, ShareItem.SocialFormat.TWITTER));
        items.add(createShareItem(context, "Youtube", R.drawable.btn_youtube_selector, ShareItem.SocialFormat.YOUTUBE));
    }

    private ShareItem createShareItem(Context context, String name, int rsId, ShareItem.SocialFormat format) {
        ShareItem shareItem = new ShareItem();
        shareItem.setContext(context);
        shareItem.setLabel(name);
        shareItem.setResId(rsId);
        shareItem.setFormat(format);
        return shareItem;
    }

    @Override
    public ShareItem getSourceAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }


}
