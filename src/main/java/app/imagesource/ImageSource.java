/*
 * Describes one image: where it comes from (a resource id, an asset path or an in-memory bitmap),
 * plus display data such as label, subtitle and selection state. getBitmap picks the loading route
 * from sourceType and decodes through BitmapLoader using this object's Resources. setContext must
 * therefore have been called before resource and asset sources are loaded.
 */
package app.imagesource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.ixvolix.photomaker.utils.BitmapLoader;

/**
 * 图片数据结构
 */
public class ImageSource {

    protected String path;
    /**
     * -1 means no resource id. getBitmap treats a null path together with resId -1 as having no
     * image.
     */
    protected int resId = -1;
    private String label;
    private String subtitle;
    protected SourceType sourceType;
    protected Context context;
    private Bitmap bitmap;
    private boolean recycled = false;
    private boolean cached = false;
    private boolean selected = false;
    private int order = 0;
    protected Boolean enabled = false;

    /**
     * 获取图片
     */
    public Bitmap getBitmap() {
        // This check passes if either path or resId is set, whatever sourceType is; the branches
        // below decide which one is used.
        if (path == null && resId == -1) return null;
        if (sourceType == SourceType.RES) {
            return BitmapLoader.decodeResource(getResources(), resId);
        } else if (sourceType == SourceType.ASSERT) {
            // For asset sources, path holds the asset name.
            return BitmapLoader.decodeAsset(getResources(), path);
        } else {
            // Every other type, and a null sourceType, returns the held bitmap field without
            // decoding anything.
            return bitmap;
        }
    }

    /**
     * 设置数据源上下文对象
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        // Without a prior setContext this returns null.
        if (this.context != null)
            return context.getResources();
        else {
            return null;
        }
    }

    /**
     * 获取路径
     */
    public String getPath() {
        return path;
    }

    /**
     * 设置文件路径
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 获取资源Id
     */
    public int getResId() {
        return resId;
    }

    /**
     * 设置资源id
     */
    public void setResId(int id) {
        this.resId = id;
    }


    /**
     * 图片类型枚举
     */
    public enum SourceType {

        RES, //资源ID
        ASSERT, //assert目录
        FILTERED, //过滤器处理后的图片
        ONLINE, //在线图片
        CACHE,//缓存图片
        COLOR//图片仅为单一颜色
    }


    /**
     * 获取图片的类型
     */
    public SourceType getSourceType() {
        return sourceType;
    }

    /**
     * 指定图片源的类型
     */
    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * 图片是否被选中
     */
    public Boolean isSelected() {
        return selected;
    }

    /**
     * 设置图片的选择状态
     *
     * @param selected 选中
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public String getLabel() {
        return label;
    }

    /**
     * 指定标签文本
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * 获取副标题
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * 指定副标题
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public void setOrder(int order) {
        this.order = order;
    }

}
