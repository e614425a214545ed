/*
 * An image source that keeps its own kind and asset name, separate from the inherited sourceType
 * and path, and decodes from them in loadBitmap.
 */
package app.imagesource;

import android.graphics.Bitmap;

import com.ixvolix.photomaker.utils.BitmapLoader;

/**
 * 资源图片数据源
 */
public class ResourceImageSource extends ImageSource {

    protected String assetName;
    protected SourceType kind;

    public String getAssetName() {
        return assetName;
    }

    public SourceType getKind() {
        return kind;
    }

    /**
     * 载入图片
     */
    public Bitmap loadBitmap() {
        // Only the RES and ASSERT kinds load; a null or any other kind yields null. setKind does
        // not touch sourceType, so the inherited getBitmap may take a different route.
        if (kind == null) return null;
        if (kind == SourceType.RES) {
            return BitmapLoader.decodeResource(getResources(), resId);
        } else if (kind == SourceType.ASSERT) {
            return BitmapLoader.decodeAsset(getResources(), assetName);
        } else {
            return null;
        }
    }


    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }


    public void setKind(SourceType kind) {
        this.kind = kind;
    }
}
