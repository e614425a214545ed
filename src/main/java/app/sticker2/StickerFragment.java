/*
 * Shows a four-column grid of stickers for one StickerType. Taps add or remove sticker labels in
 * the shared StickerForNew.selectedStickers set, which is capped at 20, and in selectedStickerMap.
 * For DIY stickers it offers an add button and a delete mode that removes the file and its
 * selection. onResume decides which banner to show: a purchase banner for special, unpurchased
 * types, or a rewarded-unlock banner for locked types. The rewarded banner appears only while a
 * flag stored in SharedPreferences still allows a free unlock. setStickerType must be called
 * before the view is created, because initViews and the preferences read use its values.
 */
package app.sticker2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.log.Logger;
import com.ixvolix.photomaker.utils.BitmapLoader;
import app.imagesource.ImageSource;
import app.billing.BillingUtil;
import app.cache.item.AssetItem;
import app.cache.type.StickerType;
import app.touch.TouchFeedback;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvolix.newsticker.activity.RewardedActivity;
import com.ixvolix.newsticker.activity.StickerForNew;
import com.ixvolix.newsticker.activity.adapter.StickerAdapter;
import com.ixvolix.photomaker.R;

import java.io.File;

public class StickerFragment extends Fragment {

    /**
     * True while the free rewarded unlock is still offered. It is reloaded from preferences for
     * locked types, and unlockSticker sets it to false.
     */
    public boolean freeUnlockable = true;
    /**
     * Set to stickerType.name(). It serves as both the SharedPreferences file name and the key
     * inside it, and it is passed to RewardedActivity as the stickerkey extra.
     */
    public String stickerKey;
    private TextView rewardTV;
    public StickerType stickerType = StickerType.EMOJI;
    private View rewardImgbox;
    public OnSelectionListener selectionListener;
    public OnAddDiyListener addDiyListener;
    public StickerAdapter adapter;
    /**
     * When this is -1, the click and delete handlers pass 0 to the adapter instead.
     */
    public int selectedIndex;
    private GridView gridView;
    private View contentView;
    private FrameLayout addDiyButton;
    private View rewardvisiablebox;
    private ImageView bottomLeftImage;
    private ImageView imageView;
    private OnUnlockListener unlockListener;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Needs contentView, so it only works after onCreateView.
     */
    public void hideRewardFree() {
        rewardvisiablebox.setVisibility(View.GONE);
        contentView.invalidate();
    }

    /**
     * Builds the adapter from stickerType and selectedIndex as they are at view creation. Changing
     * the type afterwards does not rebuild the grid.
     */
    private void initViews() {
        gridView = contentView.findViewById(R.id.sticker_content);
        addDiyButton = contentView.findViewById(R.id.btn_add_diy);
        imageView = contentView.findViewById(R.id.bcimg);

        rewardImgbox = contentView.findViewById(R.id.rewarde_img);
        TouchFeedback.applyPressFeedback(rewardImgbox);

        bottomLeftImage = contentView.findViewById(R.id.bottom_left_img);
        rewardvisiablebox = contentView.findViewById(R.id.rewarde_fre);

        rewardTV = contentView.findViewById(R.id.rewarde_tv);

        addDiyButton.setOnClickListener(this::onAddDiyClick);

        gridView.setNumColumns(4);

        adapter = new StickerAdapter(getContext(), stickerType, selectedIndex);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this::onStickerClick);
        // The adapter reports the item to delete through this listener.
        adapter.setClickListener(this::deleteSticker);

        // The add button is only made visible for DIY; other types keep the layout's default.
        if (stickerType == StickerType.DIY) {
            addDiyButton.setVisibility(View.VISIBLE);
        }
    }

    private void onAddDiyClick(View view) {
        if (addDiyListener != null) {
            addDiyListener.onClick();
        }
    }

    /**
     * Taps are ignored while delete mode is shown. If the label was already selected, remove
     * succeeds and the cell is untoggled. If not, the sticker is added only while fewer than 20
     * are selected. For example, with 20 selected, tapping a new sticker just shows a toast, while
     * tapping a selected one drops the count to 19.
     */
    private void onStickerClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null && !adapter.isShowDelete()) {
            AssetItem item = adapter.getStickerList().getSourceAt(position);

            if (!StickerForNew.selectedStickers.remove(item.getLabel())) {
                if (StickerForNew.selectedStickers.size() < 20) {
                    if (selectedIndex == -1) {
                        adapter.toggleSelected(0, position);
                    } else {
                        adapter.toggleSelected(selectedIndex, position);
                    }

                    StickerForNew.selectedStickers.add(item.getLabel());
                    StickerForNew.selectedStickerMap.put(item.getLabel(), item);
                } else {
                    Toast.makeText(getContext(), (getResources().getString(R.string.sticker_dialog_choose)), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (selectedIndex == -1) {
                    adapter.toggleSelected(0, position);
                } else {
                    adapter.toggleSelected(selectedIndex, position);
                }
            }

            // The listener is notified after every handled tap, including one refused at the
            // limit.
            if (selectionListener != null) {
                selectionListener.onChanged();
            }

            try {
                Bundle event = new Bundle();
                // Uses the second path segment, so "stickers/emoji/1.png" gives "emoji". A path
                // without a slash throws, and the catch below absorbs it.
                String name = item.getPath().split("/")[1];
                event.putString("Select_StickerName", name);
                mFirebaseAnalytics.logEvent("Click_Options", event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The selection listener fires only if the label was actually in the selected set. The grid is
     * then reloaded for the current category.
     */
    private void deleteSticker(AssetItem item) {
        File file = new File(item.getPath());
        file.delete();

        StickerForNew.selectedStickerMap.remove(item.getLabel());
        if (StickerForNew.selectedStickers.remove(item.getLabel()) && selectionListener != null) {
            selectionListener.onChanged();
        }

        if (file.length() == 0) {
            file.delete();
        }

        if (selectedIndex == -1) {
            adapter.updateCategory(0, stickerType);
        } else {
            adapter.updateCategory(selectedIndex, stickerType);
        }
    }

    private void openRewardedActivity(View view) {
        Intent intent = new Intent(getContext(), RewardedActivity.class);
        intent.putExtra("stickerkey", stickerKey);
        startActivity(intent);
    }

    /**
     * notifyUnlock runs before the analytics calls, so a failure in logging does not stop the
     * unlock request.
     */
    private void onChargeClick(View view) {
        try {
            Logger.logObject(stickerType.getPurchaseKey());
            notifyUnlock(stickerType.getPurchaseKey());
            Bundle bundle = new Bundle();
            bundle.putString("Click_chargeAd", "click Neon ChargeBtn");
            mFirebaseAnalytics.logEvent("Click_Options", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when nothing has been saved yet, so the free unlock stays offered until
     * saveUnlockState writes false. Mode 0 is MODE_PRIVATE.
     */
    public void loadUnlockState() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(stickerKey, 0);
        this.freeUnlockable = sharedPreferences.getBoolean(this.stickerKey, true);
    }

    /**
     * Updates the flag, saves it and hides the banner, in that order, so the state survives even
     * if the view is gone later.
     */
    public void unlockSticker() {
        freeUnlockable = false;
        saveUnlockState();
        hideRewardFree();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The else branch needs gridView, so it relies on onCreateView having run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new StickerAdapter(getContext(), stickerType, selectedIndex);
            gridView.setAdapter(adapter);
        }

        if (stickerType == StickerType.FUNNYFACE) {
            imageView.setImageBitmap(BitmapLoader.decodeAsset(getResources(), "bg/blur2.webp", 4));
        } else if (stickerType.isSpecial() && BillingUtil.isUnpurchased(getContext(), stickerType.getPurchaseKey())) {
            rewardvisiablebox.setVisibility(View.VISIBLE);
            rewardTV.setText(getResources().getString(R.string.buy_stickers) + " " + stickerType.getPrice());
            bottomLeftImage.setImageResource(R.drawable.stickers_buy);

            // Returning false only dims the view while it is pressed and lets the click listener
            // still receive the tap.
            rewardImgbox.setOnTouchListener((view, event) -> {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: view.setAlpha(0.6f);
                        return false;
                    case MotionEvent.ACTION_UP: view.setAlpha(1.0f);
                        return false;
                    case MotionEvent.ACTION_CANCEL: view.setAlpha( 1.0f );
                        return false;
                    default:
                        return false;
                }
            });

            rewardImgbox.setOnClickListener(this::onChargeClick);

            // Setting any listener, even an empty one, makes the box clickable, so it takes
            // touches instead of passing them to the views beneath.
            rewardvisiablebox.setOnClickListener(view -> {

            });
        } else {

            if (stickerType.isLocked()) {
                loadUnlockState();
            }

            // Exits without showing the banner if the type is not locked, the free unlock is used
            // up, or stickers are disabled globally.
            if (!stickerType.isLocked() || !freeUnlockable || !StickerForNew.stickersEnabled) {
                return;
            }

            rewardvisiablebox.setVisibility(View.VISIBLE);

            rewardImgbox.setOnClickListener(this::openRewardedActivity);

            rewardImgbox.setOnTouchListener((view, event) -> {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: view.setAlpha(0.8f);
                        return false;
                    case MotionEvent.ACTION_UP: view.setAlpha(1.0f);
                        return false;
                    case MotionEvent.ACTION_CANCEL: view.setAlpha(1.0f);
                        return false;
                    default:
                        return false;
                }
            });

            rewardvisiablebox.setOnClickListener(view -> { });
        }
    }

    /**
     * Call this before the view is created. Both stickerKey and the adapter setup depend on it.
     */
    public void setStickerType(StickerType stickerType, int selectedIndex) {
        this.stickerType = stickerType;
        this.selectedIndex = selectedIndex;
        this.stickerKey = stickerType.name();
    }

    /**
     * Does nothing if no unlock listener is set.
     */
    public void notifyUnlock(String purchaseKey) {
        if (unlockListener != null) {
            unlockListener.onUnlock(purchaseKey, stickerType);
        }
    }

    /**
     * commit writes synchronously, so the false value is saved before a later loadUnlockState
     * reads it.
     */
    public void saveUnlockState() {
        Log.e("StickerNewFragment", "getlock: " + stickerKey);
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(stickerKey, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(stickerKey, false);
        editor.commit();
    }

    public void setUnlockListener(OnUnlockListener listener) {
        this.unlockListener = listener;
    }

    public void setSelectionListener(OnSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setAddDiyListener(OnAddDiyListener listener) {
        this.addDiyListener = listener;
    }

    /**
     * Only DIY types switch delete mode. If the field is null, it falls back to the grid's current
     * adapter.
     */
    public void toggleEditMode() {
        if (stickerType == StickerType.DIY) {
            if (adapter != null) {
                adapter.setShowDelete(!adapter.isShowDelete());
            } else {
                adapter = (StickerAdapter) gridView.getAdapter();
                adapter.setShowDelete(!adapter.isShowDelete());
            }
        }
    }

    /**
     * Logs when the garbage collector finalizes this fragment.
     */
    @Override
    public void finalize() throws Throwable {
        Logger.logExecute();
        super.finalize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The context is available here because the fragment is attached before onCreate.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, attachToRoot is ignored and the inflated root view is returned.
        this.contentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_new, null, true);

        initViews();

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listeners stops a destroyed fragment from calling back into its host.
        selectionListener = null;
        addDiyListener = null;
        unlockListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called whenever a tap or a deletion may have changed the shared selection.
     */
    public interface OnSelectionListener {
        void onChanged();
    }

    public interface OnAddDiyListener {
        void onClick();
    }

    /**
     * Receives the purchase key and the sticker type when the buy banner is tapped.
     */
    public interface OnUnlockListener {
        void onUnlock(String purchaseKey, StickerType type);
    }
}
