/*
 * Fills a RecyclerView grid with images from a list of drawable resource ids and passes taps on to
 * an IconSelectListener.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.ArrayList;

/**
 * Grid cells of the icon picker: one image per icon resource. A tap reports the cell position to
 * the listener given through setListener.
 */
public class IconPickerAdapter extends RecyclerView.Adapter<IconPickerAdapter.IconHolder> {

    private ArrayList<Integer> iconResIds;
    private Context context;
    private IconSelectListener listener;

    public IconPickerAdapter(ArrayList<Integer> iconResIds, Context context) {
        this.iconResIds = iconResIds;
        this.context = context;
    }

    public void setListener(IconSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_icon_picker, parent, false);
        return new IconHolder(view);
    }

    @Override
    public void onBindViewHolder(final IconHolder holder, int position) {
        // Each list value is used as a drawable resource id.
        holder.icon.setImageResource(iconResIds.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (listener != null) {
                    // The holder's adapter position is read at tap time, so the listener gets the
                    // position the cell has now. It can be RecyclerView.NO_POSITION while an item
                    // is being removed.
                    listener.onIconSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return iconResIds == null ? 0 : iconResIds.size();
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        IconHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_picker_image);
        }
    }

    public interface IconSelectListener {
        void onIconSelected(int selection);
    }
}
