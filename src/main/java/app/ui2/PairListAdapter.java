/*
 * Binds each search result from a list of ItemHolder.Item.ItemDetail to a RecyclerView row with
 * two text views.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ItemHolder;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.List;

/**
 * Business-hall search results: the hall's name over its description.
 */
public class PairListAdapter extends RecyclerView.Adapter<PairListAdapter.PairHolder> {

    private final List<ItemHolder.Item.ItemDetail> items;
    private final Context context;

    /**
     * The list must be non-null, because getItemCount reads its size directly. The adapter keeps
     * the caller's list.
     */
    public PairListAdapter(List<ItemHolder.Item.ItemDetail> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public PairHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pair_list, parent, false);
        return new PairHolder(view);
    }

    @Override
    public void onBindViewHolder(PairHolder holder, int position) {
        ItemHolder.Item.ItemDetail item = items.get(position);
        holder.nameText.setText(item.getName());
        holder.descriptionText.setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PairHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView descriptionText;

        /**
         * Views are looked up once per holder, so each bind only sets text.
         */
        PairHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_pair_name);
            descriptionText = itemView.findViewById(R.id.tv_pair_description);
        }
    }
}
