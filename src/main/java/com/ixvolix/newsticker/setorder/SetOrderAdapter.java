/*
 * Binds each OrderItem to a row showing its banner drawable and three preview bitmaps. It keeps
 * the activity's list instance, so reordering that list and calling a notify method is enough to
 * update the rows.
 */
package com.ixvolix.newsticker.setorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvolix.photomaker.R;

import java.util.List;

public class SetOrderAdapter extends RecyclerView.Adapter<SetOrderAdapter.ItemViewHolder> {
	private List<OrderItem> items;

	private Context context;

	class ItemViewHolder extends RecyclerView.ViewHolder {
		ImageView banner;
		ImageView image1;
		ImageView image2;
		ImageView image3;

		public ItemViewHolder(View v) {
			super(v);
			banner = (ImageView) v.findViewById(R.id.banner);
			image1 = (ImageView) v.findViewById(R.id.img1);
			image2 = (ImageView) v.findViewById(R.id.img2);
			image3 = (ImageView) v.findViewById(R.id.img3);
		}
	}

	public SetOrderAdapter(Context context, List<OrderItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemViewHolder(LayoutInflater.from(context).inflate(
				R.layout.item_order, parent, false));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBindViewHolder(final ItemViewHolder holder, int position) {
		// -1 marks the dimensions as not yet read; they are read once, on the first bind.
		if (itemWidth == -1) {
			itemWidth = (int) context.getResources().getDimension(R.dimen.size110);
			itemHeight = (int) context.getResources().getDimension(R.dimen.size57);
		}

		holder.banner.setImageResource(items.get(position).getId());

		// A null bitmap, left by a failed preview load, leaves that image view empty.
		holder.image1.setImageBitmap(items.get(position).getBitmap(0));
		holder.image2.setImageBitmap(items.get(position).getBitmap(1));
		holder.image3.setImageBitmap(items.get(position).getBitmap(2));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	int itemWidth = -1;
	int itemHeight = -1;

	/**
	 * Calls recycle on every item in the list; the activity calls this from onDestroy after
	 * detaching the adapter.
	 */
	public void releaseImages() {
    	if (items != null && items.size() > 0) {
    		for (OrderItem item: items) {
    			item.recycle();
			}
		}
	}
}
