/*
 * Shows a grid of four icons for one OrderInfo, anchored to the bottom of the screen, and passes
 * the chosen selection to a listener. newInstance copies the order's name into minorNumber and its
 * id into seqNo. onCreateDialog builds a two-column RecyclerView and registers this fragment as
 * the adapter's IconSelectListener. When the adapter reports a selection, onIconSelected dismisses
 * the dialog and forwards minorNumber with the selection value to the OnIconSelectedListener set
 * through setListener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.OrderInfo;
import app.ui.GridSpacingItemDecoration;
import app.ui2.IconPickerAdapter;

import com.zennelia.chinaunicom.wxh.android.R;

public class IconPickerDialogFragment extends DialogFragment implements IconPickerAdapter.IconSelectListener {
    private Dialog dialog;
    /**
     * A plain field, not part of the arguments, so a fragment recreated by the framework starts
     * with it null.
     */
    IconPickerDialogFragment.OnIconSelectedListener listener;

    /**
     * The title shows seqNo (the order id), while the callback reports minorNumber (the order
     * name).
     */
    public static IconPickerDialogFragment newInstance(OrderInfo orderInfo) {
        Bundle bundle;
        (bundle = new Bundle()).putString("minorNumber", orderInfo.getName());
        bundle.putString("seqNo", orderInfo.getId());
        IconPickerDialogFragment fragment;
        (fragment = new IconPickerDialogFragment()).setArguments(bundle);
        return fragment;
    }

    @Override
    public void onIconSelected(int selection) {
        // The dialog is dismissed before the callback runs. The arguments still hold minorNumber,
        // so the listener gets the right number.
        this.dismiss();
        this.listener.onIconChosen(this.getArguments().getString("minorNumber"), selection);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog hosts it. The title below wraps
        // seqNo between two fixed strings.
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_icon_picker, null);
        view.findViewById(R.id.icon_picker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IconPickerDialogFragment.this.dismiss();
            }
        });
        ((TextView)view.findViewById(R.id.dialog_title_text)).setText("小号" + this.getArguments().getString("seqNo") + "设置");
        RecyclerView recyclerView;
        (recyclerView = view.findViewById(R.id.icon_picker_list)).addItemDecoration(new GridSpacingItemDecoration(2, 20, true));
        // Tells RecyclerView that adapter changes will not alter its own size, so it can skip
        // re-measuring.
        recyclerView.setHasFixedSize(true);
        // Two columns, so the four icons below fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), 2));
        ArrayList<Integer> icons;
        (icons = new ArrayList<>()).add(R.mipmap.icon_blacklist);
        icons.add(R.mipmap.icon_cycle);
        icons.add(R.mipmap.icon_intercept);
        icons.add(R.mipmap.icon_alias);
        IconPickerAdapter adapter;
        (adapter = new IconPickerAdapter(icons, this.getContext())).setListener(this);
        recyclerView.setAdapter(adapter);
        android.app.AlertDialog.Builder builder;
        (builder = new android.app.AlertDialog.Builder(this.getActivity())).setView(view);
        this.dialog = builder.create();
        // Back presses cancel the dialog but outside taps do not; the close button dismisses it
        // explicitly.
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
        return this.dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Zero padding and a transparent window background let the layout's own background reach
        // the edges. BOTTOM gravity with MATCH_PARENT width pins the dialog full-width to the
        // bottom of the screen.
        Window window = this.dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attributes;
        (attributes = window.getAttributes()).gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        // Render the dialog in grayscale when enabled in the preferences
        if (this.getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE).getBoolean("enablegray", false)) {
            // Uses the same window as above; the zero-saturation paint on a hardware layer draws
            // the dialog in gray.
            View decorView = window.getDecorView();
            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0.0F);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }

    }

    /**
     * Call this before any selection arrives, because onIconSelected invokes the listener without
     * a null check.
     */
    public void setListener(IconPickerDialogFragment.OnIconSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * minorNumber comes from the fragment arguments and selection comes from the adapter's
     * callback value.
     */
    public interface OnIconSelectedListener {
        void onIconChosen(String minorNumber, int selection);
    }
}
