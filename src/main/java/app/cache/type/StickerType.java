/*
 * Enumerates the sticker packs; each holds the asset folder path used to list its images, plus
 * optional lock data. The one-argument constructor sets only the path, the three-argument form
 * also sets locked and unlockKey, and the four-argument form also sets special, purchaseKey and
 * price. DIY and HISTORY have paths that are not asset folders, and StickerSource handles those
 * two types separately.
 */
package app.cache.type;

import java.io.Serializable;

/**
 * @description: 分类
 */
public enum StickerType implements Serializable {

    AMOJI("stickers/amoji"),
    GIRL("stickers/girl"),
    CARTOON("stickers/cartoon"),
    CUTE("stickers/cute"),
    EMOJI("stickers/emoji"),
    FRESH("stickers/fresh"),
    GIDDY("stickers/giddy"),
    /**
     * The three-argument form marks a pack unlocked by a rewarded video and stores its unlock key.
     */
    GIRLBOSS("stickers/girlboss", true, "sticker_girlboss"),
    QUEEN("stickers/queen"),
    GOLDEN("stickers/golden"),
    MAKEUP("stickers/makeup"),
    SNAP("stickers/snap"),
    STICKY("stickers/sticky"),
    SUMMER("stickers/summer"),
    WEDDING("stickers/wedding"),
    WRITTING("stickers/writing"),
    HALLOWEEN("stickers/halloween", true, "sticker_halloween"),
    YUMMY("stickers/yummy"),
    STRANGE("stickers/strange", true, "sticker_alien"),
    /**
     * The four-argument form marks a paid pack: the path second, then the purchase key and display
     * price.
     */
    LIFE(true, "stickers/lifekey", "buy_artfont_sticker", "$0.99"),
    DOODLES("stickers/doodles"),
    FUNNYFACE("stickers/funnyface"),
    DEER("stickers/deer"),
    TEXT("stickers/text"),
    CHINAEMOJI("stickers/chinaemoji"),
    BUBBLE("stickers/bubble"),
    GMOJI("stickers/gmoji"),
    ROUND("stickers/roundsticker"),
    WARMAUTUMN("stickers/warmautumn", true, "sticker_autumn"),
    Fantasyneon(true, "stickers/fantasy_neonkey", "buy_fantasy_neon_sticker", "$0.99"),
    Prettynumber("stickers/pretty_number"),
    Thanksgiving("stickers/thanksgiving", true, "sticker_thanks"),
    XMASPIC("stickers/xmaspic", true,"sticker_xmaspic"),
    XMASFONT("stickers/xmasfont", true, "sticker_xmasfont"),
    HEADWEAR("stickers/headwear", true, "sticker_headwear"),
    FOTO("stickers/foto"),
    NEWYEAR("stickers/happy_new_year"),
    DIY("DIY"),
    HISTORY("HISTORY");


    /**
     * Paths containing "key" mark packs whose assets are XOR-masked and preloaded by AssetItem.
     */
    private String path;
    /**
     * Null until setLayout is called; an enum constant is a single shared instance, so a layout
     * set on it is seen by every user of that constant.
     */
    private int[] layout;
    private boolean locked = false;
    private boolean special = false;
    /**
     * Empty strings are the defaults for packs built without lock or purchase data.
     */
    private String unlockKey = "";
    private String purchaseKey = "";
    private String price = "";

    StickerType(String path) {
        this.path = path;
    }

    StickerType(String path, boolean special, String unlockKey) {
        this.path = path;
        // The boolean argument sets locked, not special, so isSpecial stays false for these packs.
        this.locked = special;
        this.unlockKey = unlockKey;
    }

    StickerType(boolean isLock, String path, String purchaseKey, String price) {
        this.path = path;
        // Here the boolean sets special, so isLocked stays false for these packs.
        this.special = isLock;
        this.purchaseKey = purchaseKey;
        this.price = price;
    }

    public String getUnlockKey() {
        return unlockKey;
    }

    public String getPurchaseKey() {
        return purchaseKey;
    }

    public String getPath() {
        return path;
    }

    public String getPrice() {
        return price;
    }

    public int[] getLayout() {
        return layout;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setLayout(int[] layout) {
        this.layout = layout;
    }

}
