/*
 * Shows cancel reasons as radio buttons in a RecyclerView and keeps one chosen position, which
 * each bind reads to check or clear its button.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.List;
import java.util.Map;

/**
 * Single-choice list of cancel reasons (the "reason" value of each map). getSelectedPosition() is -1
 * until a row is tapped.
 */
public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonHolder> {

    private final List<Map<String, String>> reasons;
    private final Context context;
    /**
     * -1 means nothing is chosen; the value is not reset when the list changes.
     */
    private int selectedPosition = -1;

    public ReasonAdapter(List<Map<String, String>> reasons, Context context) {
        this.reasons = reasons;
        this.context = context;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ReasonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_reason, parent, false);
        return new ReasonHolder(view);
    }

    @Override
    public void onBindViewHolder(final ReasonHolder holder, int position) {
        holder.reasonButton.setText(reasons.get(position).get("reason"));
        // Each bind sets the checked state from the stored position, so a recycled button never
        // keeps an old tick.
        holder.reasonButton.setChecked(position == selectedPosition);
        holder.reasonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time. Redrawing every row clears the previous
                // choice, which keeps at most one button checked.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    static class ReasonHolder extends RecyclerView.ViewHolder {
        final RadioButton reasonButton;

        ReasonHolder(View itemView) {
            super(itemView);
            reasonButton = itemView.findViewById(R.id.rb_reason);
        }
    }
}
