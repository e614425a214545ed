/*
 * Hosts the adjust controls in two modes: a horizontal list of AdjustItem cells, and a panel of
 * red, green and blue buttons. setItems must run before anything reads the adapter's items. The
 * listeners from setChoosecolor and setCloseview must be set before their buttons are tapped,
 * because the handlers call them without a null check. showAdjustPanel hides the list and slides
 * the color panel up from below, while showColorPanel slides it back down and restores the list
 * after the same 300 ms.
 */
package app.ui.adjust;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

import app.log.Logger;

import java.util.List;

public class AdjustPanel extends FrameLayout {
    /**
     * Height of the item list in pixels, captured on the first showAdjustPanel and reused as the
     * slide distance; it stays -1 until then.
     */
    int savedHeight = -1;
    public RecyclerView itemList;
    public LinearLayout colorPanel;
    private AdjustItemAdapter adapter;
    private Context context;
    private TextView titleView;
    private FrameLayout confirmButton;
    private ImageView redView;
    private ImageView greenView;
    private ImageView blueView;
    public AdjustListener adjustListener;
    public OnCloseListener closeListener;

    public AdjustPanel(Context context) {
        this(context, null);
    }

    public AdjustPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initViews();
    }

    private void initViews() {
        ((LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_adjust, this, true);
        this.itemList = this.findViewById(R.id.bg_list_view);
        this.confirmButton = this.findViewById(R.id.btn_bg_confirm);
        this.colorPanel = this.findViewById(R.id.choosecolor);
        this.redView = this.findViewById(R.id.choosecolor_red);
        this.greenView = this.findViewById(R.id.choosecolor_green);
        this.blueView = this.findViewById(R.id.choosecolor_blue);
        this.titleView = this.findViewById(R.id.adjusttitle);
        this.titleView.setTypeface(PhotoMakerApplication.gothamTypeface);
        // Ripple drawables need API 21, so older devices keep the layout's own background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.confirmButton.setBackgroundResource(R.drawable.ripple_bg);
        }

        // The adapter is created here but attached only in setItems, once the items and the
        // listener are in place.
        this.adapter = new AdjustItemAdapter(this.context);
        this.itemList.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
    }

    private void showItemList() {
        this.itemList.setVisibility(View.VISIBLE);
        this.colorPanel.setVisibility(View.GONE);
    }

    private void onRedClick(View v) {
        this.adjustListener.onRed();
    }

    private void onGreenClick(View v) {
        this.adjustListener.onGreen();
    }

    private void onBlueClick(View v) {
        this.adjustListener.onBlue();
    }

    private void onConfirmClick(View v) {
        this.closeListener.close();
    }

    public void refreshColorIcons() {
        // Indices 8, 9 and 10 must exist in the list given to setItems; each one's selected flag
        // picks the highlighted or plain icon for red, green and blue in turn.
        if ((this.adapter.getItems().get(8)).isSelected()) {
            this.redView.setImageResource(R.drawable.adjust_redchange);
        } else {
            this.redView.setImageResource(R.drawable.adjust_red);
        }

        if ((this.adapter.getItems().get(9)).isSelected()) {
            this.greenView.setImageResource(R.drawable.adjust_greenchange);
        } else {
            this.greenView.setImageResource(R.drawable.adjust_green);
        }

        if ((this.adapter.getItems().get(10)).isSelected()) {
            this.blueView.setImageResource(R.drawable.adjust_bluechange);
        } else {
            this.blueView.setImageResource(R.drawable.adjust_blue);
        }

    }

    public void refreshItems() {
        this.adapter.notifyDataSetChanged();
    }

    public void clearItems() {
        // Drops the list and the adapter, so methods that use them, such as refreshItems, setItems
        // or showAdjustPanel, can no longer be called afterwards.
        if (this.itemList != null) {
            this.itemList.removeAllViews();
            this.itemList = null;
            this.adapter = null;
        }
    }

    public void showColorPanel() {
        Logger.logExecute();
        this.titleView.setText(R.string.myadjust);
        // Moves the color panel down by savedHeight pixels; the animation does not keep its end
        // state, so the delayed swap below hides the panel as the slide finishes.
        final TranslateAnimation anim = new TranslateAnimation(0.0F, 0.0F, 0.0F, this.savedHeight);
        anim.setDuration(300);
        this.colorPanel.startAnimation(anim);
        // The delay equals the 300 ms duration, so the list reappears as the slide ends.
        this.itemList.postDelayed(() -> showItemList(), 300);
    }

    public boolean isColorPanelShown() {
        return this.colorPanel.getVisibility() == View.VISIBLE;
    }

    public void setItems(AdjustItemAdapter.OnItemClickListener listener, List<AdjustItem> items) {
        this.adapter.setItems(items);
        this.adapter.setItemListener(listener);
        // Setting the adapter after its items and listener means the first binding already
        // attaches the click handlers.
        this.itemList.setAdapter(this.adapter);
    }

    public void showAdjustPanel() {
        // Read while the list is still visible, before it is set to GONE below.
        if (this.savedHeight == -1) {
            this.savedHeight = this.itemList.getHeight();
        }

        this.titleView.setText(R.string.adjust_color);
        // Icons are refreshed before the panel becomes visible, so it never shows stale
        // highlights.
        this.refreshColorIcons();
        this.itemList.setVisibility(View.GONE);
        this.colorPanel.setVisibility(View.VISIBLE);
        Logger.logObject(this.savedHeight);
        // Starts savedHeight pixels below its place and slides up into place over 300 ms.
        final TranslateAnimation anim = new TranslateAnimation(0.0F, 0.0F, this.savedHeight, 0.0F);
        anim.setDuration(300);
        this.colorPanel.startAnimation(anim);
    }

    /**
     * The handlers call this listener without a null check, so it must not be null.
     */
    public void setChoosecolor(AdjustListener listener) {
        this.adjustListener = listener;
        this.redView.setOnClickListener((v) -> {
            onRedClick(v);
        });
        this.greenView.setOnClickListener((v) -> {
            onGreenClick(v);
        });
        this.blueView.setOnClickListener((v) -> {
            onBlueClick(v);
        });
    }

    public void setCloseview(OnCloseListener listener) {
        this.closeListener = listener;
        this.confirmButton.setOnClickListener((v) -> {
            onConfirmClick(v);
        });
    }

    public interface AdjustListener {
        void onRed();

        void onBlue();

        void onGreen();
    }

    public interface OnCloseListener {
        void close();
    }
}
