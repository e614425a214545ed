/*
 * Holds one entry of the adjust list: its label, id, value, selected flag, and the two background
 * resources used when it is selected or not. The full constructor copies position into
 * savedPosition, which can later change through setSavedPosition while position stays fixed. The
 * empty constructor leaves the numbers at 0, the flag false and the label null.
 */
package app.ui.adjust;

public class AdjustItem {
    private boolean selected;
    private int selectedBgRes;
    private String label;
    private int id;
    private int position;
    private int value;
    private int savedPosition;
    private int normalBgRes;

    public AdjustItem(boolean selected, int selectedBgRes, String label, int id, int position, int value, int normalBgRes) {
        this.selected = selected;
        this.selectedBgRes = selectedBgRes;
        this.label = label;
        this.id = id;
        this.position = position;
        this.value = value;
        this.savedPosition = position;
        this.normalBgRes = normalBgRes;
    }

    public AdjustItem() {
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    public void setSavedPosition(int savedPosition) {
        this.savedPosition = savedPosition;
    }

    public int getNormalBgRes() {
        return normalBgRes;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getPosition() {
        return position;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getSelectedBgRes() {
        return selectedBgRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
