/*
 * Lists the sub-accounts that can still be upgraded, lets the user pick one, and sends the upgrade
 * for it; the result callback updates the shared account data and leaves the screen. The list is
 * built once per view from app.getSubAccounts(). onErrorReported sets the matching OrderInfo to
 * status 1, so it drops out of the list the next time this screen is built. A failed request
 * leaves the screen open and shows the server's error.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.model.BooleanNotifier;
import app.model.OrderInfo;
import app.task.ErrorReportTask;
import listener.ResultListener;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.util.ArrayList;

/**
 * Upgrades a minor number to the AI package through ErrorReportTask (the upgradeAI request). The
 * list holds the numbers that can still be upgraded (type 1, status 0); the number passed to
 * newInstance is preselected, an empty one leaves the choice to the user.
 */
public class UpgradeFragment extends Fragment implements ResultListener, ErrorReportTask.ErrorCallback {

    /**
     * The method sent with the upgrade request.
     */
    static final String UPGRADE_METHOD = "1";

    WxhApplication app;
    ListView numberList;
    /**
     * Names of the shown rows in list order; index i here is row i of numberList, which the
     * confirm handler relies on.
     */
    ArrayList<String> numbers = new ArrayList<>();

    /**
     * An mdn that matches no listed name leaves every row unchecked.
     */
    public static UpgradeFragment newInstance(String mdn) {
        UpgradeFragment fragment = new UpgradeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mdn", mdn);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade, container, false);
        app = (WxhApplication) getActivity().getApplication();

        ((ImageView) view.findViewById(R.id.upgrade_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The AI package text from the version check (productdescSupportAI).
        ((TextView) view.findViewById(R.id.upgrade_product_desc)).setText(app.getProductDescSupportAi());

        // The field outlives the view when the fragment returns from the back stack, so it is
        // cleared first to avoid duplicate rows.
        numbers.clear();
        for (OrderInfo orderInfo : app.getSubAccounts()) {
            if (orderInfo.getType() == 1 && orderInfo.getStatus() == 0) {
                numbers.add(orderInfo.getName());
            }
        }
        numberList = view.findViewById(R.id.upgrade_number_list);
        numberList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        numberList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, numbers));
        // indexOf uses equals, so the argument must match getName() exactly; for example mdn "b"
        // with numbers [a, b] checks row 1.
        int preset = numbers.indexOf(getArguments().getString("mdn"));
        if (preset > -1) {
            numberList.setItemChecked(preset, true);
        }

        ((Button) view.findViewById(R.id.upgrade_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = numberList.getCheckedItemPosition();
                // Guards against both no selection and a stale checked position beyond the current
                // list.
                if (position == ListView.INVALID_POSITION || position >= numbers.size()) {
                    Toast.makeText(getActivity(), "请选择需要升级的小号", Toast.LENGTH_SHORT).show();
                    return;
                }
                ErrorReportTask task = new ErrorReportTask(getActivity(), numbers.get(position), UPGRADE_METHOD);
                task.setCallback(UpgradeFragment.this);
                task.execute();
            }
        });
        return view;
    }

    /**
     * On code 0 the number is marked as upgraded locally and the home screen redraws through
     * BooleanNotifier.
     */
    @Override
    public void onErrorReported(int code, String phoneNo, String reason, String err) {
        // A non-zero code keeps the screen open so the user can try again.
        if (code != 0) {
            Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
            return;
        }
        OrderInfo order = app.findSubAccountByNumber(phoneNo);
        if (order != null) {
            // Status 1 excludes the entry from the upgradable filter (status 0) used when the list
            // is built.
            order.setStatus((short) 1);
        }
        // Posted before popping, so the home screen redraws with the new status.
        BooleanNotifier.getInstance().postFlag(true);
        Toast.makeText(getActivity(), "升级成功", Toast.LENGTH_SHORT).show();
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        getParentFragmentManager().popBackStack();
    }
}
