/*
 * Lets the user drag sticker categories into a new order and save it. onCreate starts a background
 * task that builds one OrderItem per category and a second list arranged by OrderManager's stored
 * order. The main thread then builds the list view over that second list, wires the save button
 * and may show a one-time hint popup. Drag moves reorder the list in place, and saving turns each
 * row's category index back into an order string. onDestroy cancels the task and releases the
 * adapter, items and popup.
 */
package com.ixvolix.newsticker.setorder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.base.activity.BaseActivity;
import app.cache.item.CacheItem;
import app.log.Logger;

import com.ixvolix.newsticker.activity.StickerForNew;
import com.ixvolix.photomaker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SetOrderActivity extends BaseActivity {
	private RecyclerView recyclerView;
	private ProgressBar progressBar;
	PopupWindow popupWindow;
	View popupView;
	/**
	 * The same list instance the adapter displays and onMove reorders; it holds references into
	 * allItems, not separate items.
	 */
	public List<OrderItem> orderedItems;
	public List<OrderItem> allItems;

	public SetOrderAdapter adapter;
	ItemTouchHelper itemTouchHelper;
	/**
	 * Order string as loaded, compared on save to skip writing an unchanged order.
	 */
	public String savedOrder;
	/**
	 * Set to null in onDestroy; onPostExecute checks for that before posting.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());
	LoadOrderTask loadTask;

	class LoadOrderTask extends AsyncTask<Void, Void, Void> {
		@SuppressWarnings("deprecation")
		@Override
		public Void doInBackground(Void... params) {
			loadOrder();
			return null;
		}

		/**
		 * Runs off the main thread and checks isCancelled between steps so onDestroy can stop it
		 * early. Item i gets position i, the selected banner drawable at i and previews for
		 * sticker i's category, matching OrderManager's parallel lists.
		 */
		private void loadOrder() {
			allItems = new ArrayList<>();
			orderedItems = new ArrayList<>();

			for (int i = 0; i < OrderManager.getSelectedBannerIds(getApplicationContext()).size(); i++) {
				if (isCancelled())
					return;
				OrderItem item = new OrderItem();
				item.setPosition(i);
				item.setId(OrderManager.getSelectedBannerIds(getApplicationContext()).get(i));
				item.loadImages(((CacheItem) OrderManager.getStickerItems(getApplicationContext()).get(i)).getCategory(), SetOrderActivity.this);
				allItems.add(item);
			}

			if (!isCancelled()) {
				// getOrder may rewrite and save the stored order for a changed category count, so
				// it runs before parsing. The second call returns the same cached string.
				String orderStr = OrderManager.getOrder(getApplicationContext());
				savedOrder = OrderManager.getOrder(getApplicationContext());

				if (!TextUtils.isEmpty(orderStr)) {
					String[] fields = orderStr.split(",");
					for (String field : fields) {
						if (isCancelled())
							return;
						// Each field indexes allItems, so "2,0,1," yields items 2, 0 and 1; split
						// drops the empty field after the trailing comma.
						orderedItems.add(allItems.get(Integer.valueOf(field)));
					}
				} else if (!isCancelled())
					orderedItems.addAll(allItems);
			}
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);

			// onPostExecute already runs on the main thread. The post defers onDataLoaded to a
			// later message, which onDestroy can remove.
			if (!isCancelled() && handler != null)
				handler.post(new Runnable() {
					@Override
					public void run() {
						onDataLoaded();
					}
				});
		}
	}

	private void startLoadTask() {
		loadTask = new LoadOrderTask();
		try {
			loadTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs orderedItems to be filled, so it runs only from onDataLoaded.
	 */
	private void setupRecycler() {
		recyclerView = findViewById(R.id.myrec);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		adapter = new SetOrderAdapter(this, orderedItems);

		itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
			@Override
			public boolean isLongPressDragEnabled() {
				return true;
			}

			@Override
			public boolean isItemViewSwipeEnabled() {
				return super.isItemViewSwipeEnabled();
			}

			// Drag directions depend on the layout manager. The second value passed is 0, so no
			// swipe direction is set and onSwiped does nothing.
			@Override
			public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				final int dragFlags;
				if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
					dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
				} else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
					dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
				} else {
					dragFlags = 0;
				}
				return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				int from = viewHolder.getAdapterPosition();
				int to = target.getAdapterPosition();
				if (from < to) {
					for (int i = from; i < to; i++) {
						Collections.swap(orderedItems, i, i + 1);
					}
				} else {
					for (int i = from; i > to; i--) {
						Collections.swap(orderedItems, i, i - 1);
					}
				}
				adapter.notifyItemMoved(from, to);
				return true;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

			}

			@Override
			public void onChildDraw(Canvas c, RecyclerView recyclerView,
							   RecyclerView.ViewHolder viewHolder, float dX, float dY,
							   int actionState, boolean isCurrentlyActive) {
				super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
						actionState, isCurrentlyActive);
			}

			@Override
			public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
				// actionState 0 means idle. Any other state highlights the row, and clearView clears it to
				// transparent when the interaction ends.
				if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
					viewHolder.itemView.setBackgroundColor(
							getResources().getColor(R.color.crop_4f));
				}
				super.onSelectedChanged(viewHolder, actionState);
			}

			@Override
			public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				super.clearView(recyclerView, viewHolder);

				viewHolder.itemView.setBackgroundColor(0);
				// Rebinds every row once a drag ends, after the highlight is cleared above.
				adapter.notifyDataSetChanged();
			}
		});
		itemTouchHelper.attachToRecyclerView(recyclerView);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_order);
		progressBar = (ProgressBar) findViewById(R.id.pro);
		startLoadTask();
	}

	/**
	 * The flag stays true until the popup image is tapped. Closing the popup with the back key
	 * leaves it unchanged, so the hint shows again next time.
	 */
	private boolean isFirstLaunch() {
		SharedPreferences pres = getSharedPreferences(OrderManager.prefsName, Context.MODE_PRIVATE);

		return pres.getBoolean("firstin", true);
	}

	/**
	 * Each row contributes its original category index, so rows showing items 2, 0, 1 produce
	 * "2,0,1,". StickerForNew starts only when a changed order was written, and the screen
	 * finishes in every case.
	 */
	private void onSaveClick(View v) {
		StringBuilder orderStr = new StringBuilder();
		for (OrderItem item: orderedItems) {
			orderStr.append(item.getPosition());
			orderStr.append(",");
		}

		String newOrder = orderStr.toString();
		orderStr.setLength(0);
		if (savedOrder == null || !savedOrder.equals(newOrder)) {
			if (OrderManager.saveOrder(this, newOrder)) {
				Intent backactivityIntent = new Intent(SetOrderActivity.this, StickerForNew.class);
				startActivity(backactivityIntent);
			}
		}
		finish();
	}

	private void onPopupDismissed(View v) {
		popupWindow.dismiss();
		SharedPreferences preference = getSharedPreferences(OrderManager.prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("firstin", false);
		editor.commit();
	}

	/**
	 * Called on the main thread once the task finishes; the progress bar is hidden and its
	 * reference dropped.
	 */
	public void onDataLoaded() {
		setupRecycler();
		findViewById(R.id.btn_selected).setOnClickListener(this::onSaveClick);

		progressBar.setVisibility(View.GONE);
		progressBar = null;
		if (isFirstLaunch())
			showFirstRunPopup();
	}

	/**
	 * Builds the full-screen, transparent popup once and reuses it. Only tapping its image records
	 * that the hint was seen.
	 */
	public void showFirstRunPopup() {
		if (popupWindow == null) {
			popupView = LayoutInflater.from(this).inflate(R.layout.pophand, null);
			popupWindow = new PopupWindow(popupView);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupView.findViewById(R.id.popimg).setOnClickListener(this::onPopupDismissed);
		}
		// 17 is Gravity.CENTER. The popup is anchored to this screen's window; its own unattached
		// view has no window token to show in.
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	public void onDestroy() {
		// Cancels the task first so its loop stops, then removes any pending onDataLoaded post
		// before nulling the handler. The adapter is detached before item images are released.
		try {
			if (loadTask != null && !loadTask.isCancelled())
				loadTask.cancel(true);
			handler.removeCallbacksAndMessages(null);
			handler = null;
			if (recyclerView != null)
				recyclerView.setAdapter(null);
			if (adapter != null) {
				adapter.releaseImages();
				adapter = null;
			}
			if (allItems != null && allItems.size() > 0) {
				for (OrderItem item: allItems) {
					if (item != null) {
						item.recycle();
					}
				}
			}
			if (orderedItems != null && orderedItems.size() > 0) {
				for (OrderItem item: orderedItems) {
					if (item != null) {
						item.recycle();
					}
				}
			}
			if (popupWindow != null) {
				popupWindow.dismiss();
				if (popupView != null)
					popupView.destroyDrawingCache();
				popupView = null;
				popupWindow = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.gc();
		System.runFinalization();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the popup shows only dismisses it and skips the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
			Logger.logExecute();
			popupWindow.dismiss();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onStart() {
		super.onStart();
	}
}
