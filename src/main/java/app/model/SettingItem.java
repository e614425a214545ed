package app.model;

/**
 * One row of the settings list: its title and icon resources, whether it shows the version, and
 * the key reported when it is tapped.
 */
public class SettingItem {

    private final int name;
    private final int icon;
    private final boolean versionItem;
    private final int key;

    public SettingItem(int name, int icon, boolean versionItem, int key) {
        this.name = name;
        this.icon = icon;
        this.versionItem = versionItem;
        this.key = key;
    }

    /** String resource of the title. */
    public int getName() {
        return name;
    }

    /** Drawable resource of the icon. */
    public int getIcon() {
        return icon;
    }

    public boolean isVersionItem() {
        return versionItem;
    }

    /** No row of the list is a switch. */
    public boolean isToggleItem() {
        return false;
    }

    public int getKey() {
        return key;
    }
}
