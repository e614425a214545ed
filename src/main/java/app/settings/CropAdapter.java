/*
 * Lists the crop choices from the shared CropSource instance as text labels, each showing its
 * item's subtitle, with the selected one white and the rest grey. A click moves the selection
 * first. It then passes the label view, tagged with its SizedItem, and the position to the click
 * listener.
 */
package app.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.imagesource.ImageSource;
import app.gallery.models.SizedItem;
import app.editor.providers.CropSource;

import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;

public class CropAdapter extends RecyclerView.Adapter<CropAdapter.CropHolder> {
    private Context context;
    private CropSource source;
    private int selectedPosition = 0;
    public OnCropClickListener clickListener;

    public CropAdapter(Context context) {
        this.context = context;
        // The provider is fetched once here, and getItemCount relies on it being non-null.
        this.source = CropSource.getInstance(context);
    }

    private void onItemClick(int position, CropHolder holder, View v) {
        this.setSelectedPosition(position);
        if (this.clickListener != null) {
            this.clickListener.onCropClick(holder.label, position);
        }

    }

    @Override
    public void onBindViewHolder(CropHolder holder, int position) {
        // Entries must be SizedItem instances or the cast throws ClassCastException.
        ImageSource item = (SizedItem)this.source.getSourceAt(position);
        holder.label.setText(item.getSubtitle());
        holder.label.setTypeface(PhotoMakerApplication.gothamTypeface);
        if (this.selectedPosition == position) {
            holder.label.setTextColor(Color.WHITE);
        } else {
            holder.label.setTextColor(Color.parseColor("#979797"));
        }

        // The item is stored in the label's tag so the listener can read it from the view it is
        // given.
        holder.label.setTag(item);
        holder.itemView.setOnClickListener((v) -> {
            onItemClick(position, holder, v);
        });
    }

    @Override
    public CropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the attach flag has no effect, and the inflated view itself is
        // returned.
        return new CropHolder(((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_crop_item, null, true));
    }

    /**
     * There is no equality check, so selecting the current position notifies that same cell twice.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = this.selectedPosition;
        this.selectedPosition = position;
        this.notifyItemChanged(oldPosition);
        this.notifyItemChanged(this.selectedPosition);
    }

    public void setClickListener(OnCropClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.source.getCount();
    }

    public interface OnCropClickListener {
        void onCropClick(View view, int position);
    }

    public class CropHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public CropHolder(View convertView) {
            super(convertView);
            this.label = convertView.findViewById(R.id.crop_item);
            this.label.setTypeface(PhotoMakerApplication.gothamTypeface);
        }
    }
}
