/*
 * Hosts a text-sticker surface inflated from a layout, and creates overlay editors for text and
 * labels only when they are needed, removing them again once editing ends. A new sticker is built
 * by addTextSticker and opened through openTextEditor, while editText reopens an existing one.
 * finishEdit reads isTextEdited to decide whether to add the sticker to the surface or only redraw
 * it, then discards the editor and tells the finish listener. The typeface list is static and
 * shared by every instance. It must hold at least two entries before addTextSticker runs, because
 * that method reads index 1.
 */
package com.ixvolix.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import common.lib.core.text.label.EditLabelView;
import common.lib.core.text.label.ListLabelView;
import common.lib.core.text.draw.ImageContainer;
import common.lib.core.text.draw.TextDecor;

import com.ixvolix.lib.instatextview.edit.TextEditView;
import com.ixvolix.lib.instatextview.utils.TextUtils2;
import com.ixvolix.photomaker.R;

import java.util.List;

public class InstaTextView extends FrameLayout {
    private OnFinishListener onFinishListener;
    private OnDoubleClickListener onDoubleClickListener;
    private FrameLayout container;
    public TextEditView textEditView;
    protected ShowTextStickerView showTextView;
    protected EditLabelView editLabelView;
    protected ListLabelView listLabelView;
    public static TextUtils2 textUtils;
    private static List<Typeface> tfList;
    private String defaultTextName;
    /**
     * Set to true by openTextEditor and to false by editTextNow, so finishEdit can tell a new
     * sticker from an edited one.
     */
    public boolean isTextEdited =false;
    private View.OnClickListener addTextListener;
    /**
     * Work posted here runs on the UI thread after the current call returns, in the order it was
     * posted.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    public EditTextCallback editTextCallback;
    private EditLabelCallback finishEditLabelCall;
    private boolean addWhiteDot=false;
    public InstaTextView(Context context) {
        super(context);
        initView();
    }
    public static List<Typeface> getTfList() {
        return tfList;
    }
    /**
     * Hides the sticker surface so the full-size editor overlay is what the user sees; any
     * exception is swallowed.
     */
    private void showEditView() {
        if (textEditView != null) {
            try {
                showTextView.setSurfaceVisibility(View.INVISIBLE);
                textEditView.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs as a posted task, so the null check skips it when the editor has been removed before
     * the task runs; onOpen fires before editing starts.
     */
    private void applyTextSticker(ImageContainer textSticker) {
        if (textEditView != null) {
            try {
                if (editTextCallback != null) {
                    editTextCallback.onOpen();
                }
                textEditView.startEditing(textSticker);
            } catch (Exception ignored) {
            }
        }

    }
    public static void setTfList(List<Typeface> tfList) {
        InstaTextView.tfList = tfList;
    }

    /**
     * Resetting the flag makes finishEdit redraw the existing sticker instead of adding it to the
     * surface a second time.
     */
    private void editTextNow(ImageContainer textSticker) {
        textEditView.startEditing(textSticker);
        isTextEdited=false;
    }
    public void addTextSticker() {
        ImageContainer textSticker;

        // Uses the label set through setDefaultTextName when there is one, and otherwise the app
        // name string.
        if (defaultTextName != null) {
            textSticker = new ImageContainer(this.getContext(), defaultTextName);
        } else {
            textSticker = new ImageContainer(this.getContext(), this.getContext().getResources().getString(R.string.app_name));
        }
        textSticker.setTextEditable(true);
        if (addWhiteDot){
            TextDecor.DrawableDecor dotDrawable = new TextDecor.DrawableDecor(textSticker, this.getResources().getDrawable(R.drawable.shape_dot_white), new RectF(-10, -0.5f, 0.4f, 1f));
            textSticker.setDecorations(null,dotDrawable,null,null,null);
        }

        textSticker.setAutoFit(true);
        // Index 1 of the shared typeface list is used, so a list with fewer than two entries
        // throws here.
        textSticker.setTypeface(getTfList().get(1));
        textSticker.setTypefaceIndex(1);
        textSticker.setTextGravity(33);


        openTextEditor(textSticker);

    }

    /**
     * Creates the editor if none exists and posts showing before applying, so the surface is
     * hidden before editing starts. The flag is set at once, before either posted task runs.
     */
    public void openTextEditor(ImageContainer textSticker) {
        if (textEditView == null) {
            createEditText();
        }
        mainHandler.post(() -> showEditView());
        mainHandler.post(() -> applyTextSticker(textSticker));
        isTextEdited = true;
    }

    /**
     * Returns true only when at least one editor was visible; in that case the surface is shown
     * again.
     */
    public boolean hideEditors() {
        boolean needRedraw = false;
        if (listLabelView != null && listLabelView.getVisibility() == View.VISIBLE) {
            listLabelView.setVisibility(View.INVISIBLE);
            needRedraw = true;
        }
        if (editLabelView != null && editLabelView.getVisibility() == View.VISIBLE) {
            editLabelView.setVisibility(View.INVISIBLE);
            needRedraw = true;
        }
        if (textEditView != null && textEditView.getVisibility() == View.VISIBLE) {
            textEditView.setVisibility(View.INVISIBLE);
            needRedraw = true;
        }
        // The editor views are removed whether or not they were visible, so the next open call
        // builds fresh ones.
        removeEditText();
        removeLabelViews();
        if (needRedraw && showTextView != null) {

            showTextView.setSurfaceVisibility(View.VISIBLE);

        }
        return needRedraw;
    }

    public void fireDoubleClick() {
        if (onDoubleClickListener != null) {
            onDoubleClickListener.onDoubleClick();
        }
    }

    public void fireEditLabelClosed(){
        if (finishEditLabelCall != null){
            finishEditLabelCall.onClose();
        }
    }

    public void fireEditTextClosed(){
        if (editTextCallback != null){
            editTextCallback.onClose();
        }
    }

    /**
     * Ends a text edit without adding the sticker. An editor must exist, because its visibility is
     * set without a null check.
     */
    public void closeEditor(){
        textEditView.setVisibility(INVISIBLE);
        showTextView.redraw();
        removeEditText();
        if (editTextCallback != null){
            editTextCallback.onClose();
        }
    }

    public View.OnClickListener getAddTextListener() {
        return addTextListener;
    }


    public OnDoubleClickListener getOnDoubleClickListener() {
        return onDoubleClickListener;
    }

    public Bitmap getResultBitmap() {
        return showTextView.getResultBitmap();
    }
    public ShowTextStickerView getShowTextView() {
        return showTextView;
    }

    /**
     * The editor is added to the container after the surface, so it draws above it and fills the
     * whole area.
     */
    public void createEditText() {
        textEditView = new TextEditView(getContext());
        textEditView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.addView(textEditView);
        textEditView.setInstaTextView(this);
    }

    /**
     * Builds the label editor and the label list, links them to each other and to the surface, and
     * leaves the list hidden until it is asked for.
     */
    public void createEditLabelViews() {
        editLabelView = new EditLabelView(getContext());

        editLabelView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.addView(editLabelView);
        editLabelView.setInstaTextView(this);
        editLabelView.setSurfaceView(showTextView);

        listLabelView = createListLabelView();

        listLabelView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.addView(listLabelView);
        listLabelView.setVisibility(View.INVISIBLE);
        listLabelView.setInstaTextView(this);
        listLabelView.setEditLabelView(editLabelView);
        editLabelView.setListLabelView(listLabelView);
        listLabelView.setShowTextStickerView(showTextView);
    }

    /**
     * Public factory, so a subclass can supply its own list view; it is called only from
     * createEditLabelViews.
     */
    public ListLabelView createListLabelView() {
        return new ListLabelView(getContext());
    }

    public void release(){
        container.removeAllViews();
        if (showTextView != null){
            showTextView.release();
        }
    }

    /**
     * Fires onOpen first, then rebuilds both label views if either one is missing, so the pair is
     * always created together.
     */
    public void editLabel(ImageContainer imageContainer){
        if (finishEditLabelCall != null){
            finishEditLabelCall.onOpen();
        }
        if (listLabelView == null || editLabelView == null){
            createEditLabelViews();
        }

        editLabelView.startEditing(imageContainer);
        editLabelView.setAddFlag(false);
    }

    /**
     * The editor is made visible right away, but editing starts in a posted task after this call
     * returns.
     */
    public void editText(ImageContainer imageContainer){
        if (editTextCallback != null){
            editTextCallback.onOpen();
        }
        if (textEditView==null){
            createEditText();
        }
        textEditView.setVisibility(VISIBLE);
        mainHandler.post(() -> editTextNow(imageContainer));
        Log.e("InstaTextView", "editText: ");
    }


    /**
     * An editor must exist. The parameter hides the container field, so the name here means the
     * sticker being finished.
     */
    public void finishEdit(ImageContainer container){
        textEditView.setVisibility(INVISIBLE);
        if (isTextEdited){
            showTextView.addText(container);
        }else {
            showTextView.redraw();
        }
        removeEditText();
        if (onFinishListener!=null){
            // The second argument carries isTextEdited: true for a sticker created through
            // openTextEditor, false for one reopened by editText.
            onFinishListener.onFinish(container,isTextEdited);
        }
    }
    /**
     * The layout is inflated with no parent and then added as this view's child. It must contain
     * the show_text_view surface.
     */
    public void initView(){
        container = (FrameLayout) ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.insta_text_view, null);

        showTextView = container.findViewById(R.id.show_text_view);
        showTextView.setInstaTextView(this);
        addView(container);
    }
    public void setAddWhiteDot(boolean value){
        addWhiteDot=value;
    }
    public void setDefaultTextName(String defaultTextName) {
        this.defaultTextName = defaultTextName;
    }

    public void setFinishEditLabelCall(EditLabelCallback finishEditLabel) {
        this.finishEditLabelCall = finishEditLabel;
    }
    public void setFinishEditTextCall(EditTextCallback finishEditText) {
        editTextCallback = finishEditText;
    }
    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public void setShowSize(RectF size){
        showTextView.setShowSize(size);
    }
    public void setTextSize(RectF size){
        showTextView.setTextSize(size);
    }
    /**
     * Clearing the field is what lets the next open call create a fresh editor.
     */
    public void removeEditText(){
        if (textEditView != null){
            container.removeView(textEditView);
            textEditView = null;
        }
    }

    /**
     * Each label view's children are cleared before it is detached, and the field is nulled so
     * editLabel builds the views again.
     */
    public void removeLabelViews(){
        if (editLabelView != null){
            editLabelView.removeAllViews();
            container.removeView(editLabelView);
            editLabelView = null;
        }

        if (listLabelView != null){
            listLabelView.removeAllViews();
            container.removeView(listLabelView);
            listLabelView = null;
        }
    }

    public interface OnFinishListener{
        void onFinish(ImageContainer container,boolean isAddNew);
    }
    public interface OnDoubleClickListener{
        void onDoubleClick();
    }
    public interface EditLabelCallback{
        void onOpen();
        void onClose();
    }
    public interface EditTextCallback{
        void onOpen();
        void onClose();
    }
}
