package common.lib.core.text.label;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixvolix.lib.instatextview.textview.InstaTextView;
import com.ixvolix.lib.instatextview.textview.ShowTextStickerView;

/**
 * Host of the label list beside EditLabelView. This project ships no label styles, so it only
 * keeps its partners.
 */
public class ListLabelView extends FrameLayout {
    private InstaTextView instaTextView;
    private EditLabelView editLabelView;
    private ShowTextStickerView showTextStickerView;

    public ListLabelView(Context context) {
        super(context);
    }

    public void setInstaTextView(InstaTextView instaTextView) {
        this.instaTextView = instaTextView;
    }

    public void setEditLabelView(EditLabelView editLabelView) {
        this.editLabelView = editLabelView;
    }

    public void setShowTextStickerView(ShowTextStickerView showTextStickerView) {
        this.showTextStickerView = showTextStickerView;
    }
}
