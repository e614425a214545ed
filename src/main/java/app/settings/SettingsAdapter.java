/*
 * Binds a list of SettingItem rows to a RecyclerView, showing for each row a version label, a
 * switch or a forward arrow. Clicks pass the item's key to ProgressCallback and switch changes
 * pass the checked state to OnToggleListener. Both listeners must be set before rows are bound,
 * because binding attaches handlers only when they are non-null.
 */
package app.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.application.PhotoMakerApplication;
import com.ixvolix.photomaker.utils.ProgressCallback;

import java.util.List;

import app.model.SettingItem;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingViewHolder> {
    private Context context;
    public List<SettingItem> items;
    public ProgressCallback clickListener;
    public OnToggleListener toggleListener;

    public interface OnToggleListener{
        void onToggle(boolean isChecked);
    }

    public SettingsAdapter(List<SettingItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        Glide.with(context).load(items.get(position).getIcon()).into(holder.tag);

        // Version rows take precedence, so an item flagged as both version and toggle is shown as
        // a version row.
        if (items.get(position).isVersionItem()) {
            holder.nextImage.setVisibility(View.GONE);
            holder.nextVersion.setVisibility(View.VISIBLE);
            holder.myswitch.setVisibility(View.GONE);
            holder.nextVersion.setText(getAppVersion());
        } else {
            if (items.get(position).isToggleItem()) {
                holder.nextImage.setVisibility(View.GONE);
                holder.nextVersion.setVisibility(View.GONE);
                holder.myswitch.setVisibility(View.VISIBLE);
                if (toggleListener!=null){
                    // The lambda replaces any listener left on a recycled switch; the switch's
                    // checked state itself is never set by this adapter.
                    holder.myswitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                        onToggle(compoundButton,isChecked);
                    });
                }
            } else {
                holder.nextImage.setVisibility(View.VISIBLE);
                holder.nextVersion.setVisibility(View.GONE);
                holder.myswitch.setVisibility(View.GONE);
            }
        }
        holder.content.setText(items.get(position).getName());
        if (clickListener!=null) {
            // The bound item's key goes to onProgress, so one callback serves every row and tells
            // them apart by key.
            holder.itemView.setOnClickListener(view -> {
                onItemClick(position, view);
            });
        }
    }
    private void onToggle(CompoundButton compoundButton, boolean isChecked){
        toggleListener.onToggle(isChecked);
    }

    private void onItemClick(int position, View view){
        clickListener.onProgress(items.get(position).getKey());
    }

    /**
     * Returns an empty string if the package lookup fails, so the version row then shows blank
     * text.
     */
    private String getAppVersion(){
        String result = "";
        try{
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }catch (PackageManager.NameNotFoundException ignored){}
        return result;
    }

    public void setToggleListener(OnToggleListener toggleListener){
        this.toggleListener = toggleListener;
    }

    public void setClickListener(ProgressCallback callback){
        this.clickListener = callback;
    }

    @Override
    public int getItemCount() {
        // Reads the live list, so callers that change items must notify the adapter themselves.
        return items.size();
    }

    /**
     * Looks up the row's views once per created holder and sets the shared typeface there, so
     * binding only changes visibility, text and listeners.
     */
    class SettingViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        ImageView tag;
        TextView nextVersion;
        View nextImage;
        Switch myswitch;

        public SettingViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.nametv);
            nextVersion = itemView.findViewById(R.id.versiontv);
            nextImage = itemView.findViewById(R.id.nextview);
            tag = itemView.findViewById(R.id.tagimg);
            myswitch = itemView.findViewById(R.id.myswitch);
            content.setTypeface(PhotoMakerApplication.gothamTypeface);
            nextVersion.setTypeface(PhotoMakerApplication.gothamTypeface);
        }
    }
}
