/*
 * Shows one row per typeface from InstaTextView.getTfList(), each row drawing the app name in that
 * typeface. Tapping a row applies the typeface to the shared TextFixedView, stores the row index
 * in that view's drawer, and moves the highlight to the tapped row. setEditText must be called
 * before any row is tapped, because the click listener writes through editText.
 */
package com.ixvolix.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvolix.lib.instatextview.textview.InstaTextView;
import com.ixvolix.photomaker.R;

import java.util.List;

public class FontListAdapter extends BaseAdapter{
	public FontListAdapter(Context context){
		super();
		this.context = context;
		// The list is read once here, so getCount and getView keep using this instance even if
		// InstaTextView later returns a different list.
		this.typefaces = InstaTextView.getTfList();
		this.appName = context.getResources().getString(R.string.app_name);
	}
	
	
	public TextFixedView editText;
	private String appName;
	private List<Typeface> typefaces;
	private Context context;
	/**
	 * Row drawn in the selection colour; it starts at 0, so the first typeface is highlighted
	 * until setSelectedIndex is called.
	 */
	private int selectedIndex=0;
	
	private static class ViewHolder{
		public TextView textView;
	}

	public void setEditText(TextFixedView editText) {
		this.editText = editText;
	}

	public void setSelectedIndex(int index){
		Log.e("FontAdapter","setSelection: ");
		selectedIndex=index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return typefaces.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Typeface, so callers of getItem get an
		// Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		// A new row stores its TextView in a ViewHolder tag so a recycled row can skip
		// findViewById.
		if(convertView == null){
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.text_font_item_view, null);
			textView = (TextView) convertView.findViewById(R.id.font_name1);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.textView = textView;
			convertView.setTag(viewHolder);
		}else{
			textView = ((ViewHolder)convertView.getTag()).textView;
		}
		if(typefaces.size() > position){
			textView.setText(appName);
			textView.setTypeface(typefaces.get(position));
			// The row position is kept on the TextView so the one listener class can tell which
			// row was tapped; onClick casts it back to int.
			textView.setTag(position);
			textView.setOnClickListener(new FontItemClickListener());
		}

		// The colour is set on every bind because a recycled row still carries the colour of the
		// row it last showed.
		if(selectedIndex == position){
			textView.setTextColor(context.getResources().getColor(R.color.font_select_color));
		}else{
			textView.setTextColor(context.getResources().getColor(
					R.color.text_color));
		}

		return convertView;
	}

	private class FontItemClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			int pos=(int) view.getTag();
			if (pos == 7 || pos == 8) {
				int sdkInt = Build.VERSION.SDK_INT;
			}
			editText.setTextTypeface(InstaTextView.getTfList().get(pos));
			editText.getTextDrawer().setTypefaceIndex(pos);
			// setSelectedIndex calls notifyDataSetChanged, so every visible row is rebound and the
			// old row loses its highlight.
			setSelectedIndex(pos);
		}
		
	}

}
