/*
 * Lists the sticker items of one StickerType, for display and for AssetItem.preloadCache. The
 * constructor fills the list from the history store for HISTORY, from files on the device for DIY,
 * and from the asset folder named by the type's path for every other type. getCount and
 * getSourceAt then read that list.
 */
package app.cache.source;

import android.content.Context;

import app.cache.item.AssetItem;
import app.cache.type.StickerType;
import app.constants.AppInfo;
import app.imagesource.ImageSource;
import app.imagesource.provider.ImageSourceProvider;
import app.sticker3.StickerHistory;

import app.core.storage.StorageDirs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: sticker资源数据管理
 */
public class StickerSource implements ImageSourceProvider {
    private Context context;
    private List<AssetItem> items;

    /**
     * A null type leaves items null, which getCount reports as zero.
     */
    public StickerSource(Context context, StickerType type) {
        this.context = context;
        if (type != null) {
            items = new ArrayList<>();
            if (type == StickerType.HISTORY) {
                // Empty history also leaves items null rather than an empty list.
                items = StickerHistory.getInstance(context).isHistoryEmpty() ? null : StickerHistory.getInstance(context).loadHistory();
            }else if (type == StickerType.DIY){
                // DIY stickers live under the storage root, in a folder named after the app, in
                // its diy subfolder.
                File diyDir = new File(StorageDirs.getRootDir(context).getPath() + "/"+ AppInfo.getAppName(this.context.getPackageName())+"/diy");
                collectDiyFiles(diyDir, items);
            } else {
                try {
                    // Each file in the asset folder becomes an ASSERT item: for path
                    // "stickers/amoji" and file "a.png", the label is "stickers/amoji_a.png" and
                    // the path is "stickers/amoji/a.png". If listing throws, items stays empty.
                    String[] files = context.getAssets().list(type.getPath());
                    for (String file : files) {
                        items.add(createItem(context, type.getPath() +"_"+ file,
                                type.getPath() + "/" + file, type.getPath() + "/" + file, ImageSource.SourceType.ASSERT));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks the tree depth first and adds every non-empty file as a CACHE item whose path and
     * asset name are both its absolute path.
     */
    private void collectDiyFiles(File f, List<AssetItem> items) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    collectDiyFiles(child, items);
                }
            }
        } else {
            // An empty file, or the folder before the first DIY sticker is saved, lists nothing.
            if (f.length() == 0) {
                // Zero-length files are deleted from disk, so they are never offered as stickers.
                f.delete();
                return;
            }
            String filePath = f.getAbsolutePath();
            AssetItem item = new AssetItem();
            item.setContext(context);
            // The label is "diy_" followed by the file name after the last slash.
            item.setLabel("diy_"+filePath.substring(filePath.lastIndexOf("/") + 1));
            item.setPath(filePath);
            item.setAssetName(filePath);
            item.setSourceType(ImageSource.SourceType.CACHE);
            item.setKind(ImageSource.SourceType.CACHE);
            items.add(item);
        }
    }

    private AssetItem createItem(Context context, String name, String path, String assetName, ImageSource.SourceType type) {
        AssetItem item = new AssetItem();
        item.setContext(context);
        item.setLabel(name);
        item.setSourceType(type);
        item.setPath(path);
        item.setAssetName(assetName);
        item.setKind(type);
        return item;
    }

    @Override
    public AssetItem getSourceAt(int index) {
        return items.get(index);
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

}
