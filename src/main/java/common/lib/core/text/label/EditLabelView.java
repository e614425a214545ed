package common.lib.core.text.label;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixvolix.lib.instatextview.textview.InstaTextView;
import com.ixvolix.lib.instatextview.textview.ShowTextStickerView;

import common.lib.core.text.draw.ImageContainer;

/**
 * Host of the label editor that InstaTextView.editLabel opens. This project ships no label styles,
 * so it only keeps the label being edited and its partners.
 */
public class EditLabelView extends FrameLayout {
    private InstaTextView instaTextView;
    private ShowTextStickerView surfaceView;
    private ListLabelView listLabelView;
    private ImageContainer editing;
    private boolean addFlag;

    public EditLabelView(Context context) {
        super(context);
    }

    public void setInstaTextView(InstaTextView instaTextView) {
        this.instaTextView = instaTextView;
    }

    public void setSurfaceView(ShowTextStickerView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setListLabelView(ListLabelView listLabelView) {
        this.listLabelView = listLabelView;
    }

    public void startEditing(ImageContainer container) {
        editing = container;
        setVisibility(VISIBLE);
    }

    public void setAddFlag(boolean addFlag) {
        this.addFlag = addFlag;
    }
}
