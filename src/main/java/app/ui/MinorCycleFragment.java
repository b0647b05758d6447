/*
 * Shows and edits weekly time slots for the number passed in the "minorNumber" argument.
 * onCreateView reads that argument, and setupViews starts a TimeSlotListTask and builds the
 * adapter over displayList. onSlotsLoaded turns each slot string into a BusinessHours, adds a
 * default workday or holiday row when either kind is missing, and refreshes the list. Toggling a
 * row, or a confirmed TimePickerFragment result under request code 4800, sends an ActionTask.
 * onActionDone then applies the change to the matching BusinessHours and redraws. Errors from
 * either task go to showNetworkError, whose dialogs answer under request codes 1000 and 1100.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import listener.ResultListener;
import app.model.BusinessHours;
import app.task.ActionTask;
import app.task.ActionTask.ActionCallback;
import app.task.TimeSlotListTask;
import app.task.TimeSlotListTask.SlotCallback;
import app.ui2.OpenTimeAdapter;
import app.ui2.OpenTimeAdapter.OpenTimeItemListener;
import app.util.DateUtils;
import app.util.NetworkUtils;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MinorCycleFragment extends Fragment implements ResultListener, OpenTimeItemListener, SlotCallback, ActionCallback {
    private static final String TAG = MinorCycleFragment.class.getSimpleName();

    ImageView backButton;
    ListView listView;

    OpenTimeAdapter adapter;
    /**
     * Holds one map per BusinessHours, always rebuilt from minorCycleItems in the same order. An
     * adapter position is therefore also an index into minorCycleItems.
     */
    ArrayList<HashMap<String, Object>> displayList;

    String minorNumber;

    /**
     * Stays null until the first successful onSlotsLoaded. onItemClick, onValidChanged and
     * onActionDone all index into it by row position.
     */
    ArrayList<BusinessHours> minorCycleItems;

    /**
     * Replaced with a new picker on every row click.
     */
    TimePickerFragment timeDetailFragment;
    AlertDialogFragment errorDialog;

    private void bindViews(View parent) {
        backButton = parent.findViewById(R.id.back);
        listView = parent.findViewById(R.id.list);
    }

    private void setupViews() {
        SharedPreferences sp = requireActivity().getSharedPreferences("wxh", Context.MODE_PRIVATE);

        backButton.setOnClickListener(v -> MinorCycleFragment.this.onBackPressed());

        // The slot request starts here, but onSlotsLoaded fills displayList and refreshes
        // adapter, both created below. The callback must therefore arrive after this method
        // returns.
        loadMinorCycles();

        displayList = new ArrayList<>();
        adapter = new OpenTimeAdapter(requireContext(), displayList, R.layout.open_time_item,
                new String[]{}, new int[]{});
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Codes -10001 to -10003 are network failures and get a settings button under request code
     * 1000. Any other code gets only a close button under 1100. Each call replaces errorDialog, so
     * onActivityResult dismisses the latest one. A screen already left shows nothing.
     */
    private void showNetworkError(int errCode) {
        if (!isAdded()) {
            return;
        }
        switch (errCode) {
            case -10001:
                errorDialog = AlertDialogFragment.newInstance("提醒：网络异常", "网络未打开，请检查您的网络", "设置网络", "关闭");
                errorDialog.setTargetFragment(MinorCycleFragment.this, 1000);
                errorDialog.show(getParentFragmentManager(), null);
                break;
            case -10002:
                errorDialog = AlertDialogFragment.newInstance("提醒：网络访问超时", "网络访问超时，请检查您的网络", "设置网络", "关闭");
                errorDialog.setTargetFragment(MinorCycleFragment.this, 1000);
                errorDialog.show(getParentFragmentManager(), null);
                break;
            case -10003:
                errorDialog = AlertDialogFragment.newInstance("提醒：网络访问异常", "网络访问异常，请检查您的网络", "设置网络", "关闭");
                errorDialog.setTargetFragment(MinorCycleFragment.this, 1000);
                errorDialog.show(getParentFragmentManager(), null);
                break;
            default:
                errorDialog = AlertDialogFragment.newInstance("提醒：系统异常", "系统异常，请稍后再试", null, "关闭");
                errorDialog.setTargetFragment(MinorCycleFragment.this, 1100);
                errorDialog.show(getParentFragmentManager(), null);
                break;
        }
    }

    /**
     * The task receives the activity and minorNumber, and its result comes back through
     * onSlotsLoaded because this fragment is registered as its SlotCallback.
     */
    private void loadMinorCycles() {
        TimeSlotListTask task = new TimeSlotListTask(requireActivity(), minorNumber);
        task.setCallback(MinorCycleFragment.this);
        task.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The status bar colour is set again each time the view is created, for example when
        // returning from the back stack.
        requireActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.white_2));

        View view = inflater.inflate(R.layout.minor_cycle_fragment, container, false);

        // Without arguments minorNumber stays null, and that null is passed on to every task.
        if (getArguments() != null) {
            minorNumber = getArguments().getString("minorNumber");
        }

        bindViews(view);
        setupViews();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onItemClick(int i) {
        Log.i(TAG, "" + i);
        Log.i(TAG, "" + minorCycleItems.get(i).toString());

        timeDetailFragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt("i", i);
        args.putString("timeSet", minorCycleItems.get(i).toString());
        timeDetailFragment.setArguments(args);
        timeDetailFragment.setTargetFragment(MinorCycleFragment.this, 4800);
        if (!timeDetailFragment.isAdded()) {
            // Replaces whatever is in R.id.fragment_container and records it on the back stack, so back
            // returns to this list.
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .remove(requireActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .add(R.id.fragment_container, timeDetailFragment, "timeDetailFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .remove(requireActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .show(timeDetailFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onValidChanged(int i, final boolean isOpen) {
        BusinessHours minorCycle = minorCycleItems.get(i);
        Log.i(TAG, "" + i);
        Log.i(TAG, "" + minorCycle.toString());

        Map<String, Object> map = new HashMap<>();
        map.put("subMdn", minorNumber);
        map.put("position", i);
        map.put("weekType", minorCycle.getWeekType());
        map.put("setType", isOpen ? "1" : "0");
        map.put("timeset", minorCycle.serialize());
        map.put("time", DateUtils.format2(new Date(), "yyyyMMddHHmmssSSS"));

        ActionTask task;
        task = new ActionTask(requireActivity(), minorNumber, i,
                minorCycle.getWeekType(), isOpen ? "1" : "0", minorCycle.serialize());
        task.setListener(MinorCycleFragment.this);
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 comes from a network error dialog, 1100 from the generic error dialog, and 4800
        // from the time picker.
        switch (requestCode) {
            case 1000: {
                if (resultCode == Activity.RESULT_OK) {
                    NetworkUtils.openNetworkSettings(requireActivity());
                }
                // The dialog is dismissed whatever button was pressed. Only a positive answer also
                // opens the network settings.
                errorDialog.dismiss();
                break;
            }
            case 1100: {
                errorDialog.dismiss();
                break;
            }
            case 4800: {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing "i" becomes -1.
                    int i = data.getIntExtra("i", -1);
                    String timeSet = data.getStringExtra("timeSet");
                    Log.i(TAG, "onActivityResult:" + i);

                    // The picker's string is read as weekType, days, times, setType. For
                    // "0,1:2:3:4:5,08002000,1" this gives weekType "0", open "1" and time set
                    // "1:2:3:4:5,08002000". Fewer than four comma-separated parts throws
                    // ArrayIndexOutOfBoundsException.
                    String[] parts = timeSet.split(",");
                    ActionTask task = new ActionTask(requireActivity(), minorNumber, i
                            , parts[0]
                            , parts[3]
                            , parts[1] + "," + parts[2]
                    );
                    task.setListener(MinorCycleFragment.this);
                    task.execute();
                }
                break;
            }
        }
    }

    /**
     * on slots loaded
     *
     * @param slots   - slots, array, {"1:2:3:4:5,08002000,1"}
     * @param errCode - error code
     */
    @Override
    public void onSlotsLoaded(ArrayList<String> slots, int errCode) {
        Log.i(TAG, "" + errCode);
        // On failure minorCycleItems keeps its old value, which is null on the first load, and the
        // list is not touched.
        if (errCode != 0) {
            showNetworkError(errCode);
            return;
        }
        // init loaded items
        minorCycleItems = new ArrayList<BusinessHours>();
        boolean hasWorkDay = false, hasHoliday = false;
        for (int i = 0; i < slots.size(); ++i) {
            // The first day of the slot picks the week type. "1:2:3:4:5,08002000,1" splits to
            // "1:2:3:4:5" and then to 1, which is below 6, so weekType is 0. "6:7,..." gives 6, so
            // weekType is 1. A non-numeric first day throws NumberFormatException.
            int day = Integer.parseInt(slots.get(i).split(",")[0].split(":")[0]);
            int weekType;
            if (day < 6) {
                hasWorkDay = true;
                weekType = 0;
            } else {
                hasHoliday = true;
                weekType = 1;
            }
            // The week type is prefixed to the server string, so the first example above becomes
            // "0,1:2:3:4:5,08002000,1".
            minorCycleItems.add(new BusinessHours(weekType + "," + slots.get(i)));
            Log.i(TAG, "getMinorCyclePowerOnOff resp, i : " + i + ", value: " + slots.get(i));
        }
        // These defaults, 0800 to 2000 with a last field of 0, ensure the list always has at least
        // one workday row and one holiday row. An empty slot list yields exactly these two rows.
        if (!hasWorkDay)
            minorCycleItems.add(new BusinessHours("0,1:2:3:4:5,08002000,0"));
        if (!hasHoliday)
            minorCycleItems.add(new BusinessHours("1,6:7,08002000,0"));

        // The list the adapter was built on is refilled, so notifyDataSetChanged shows these
        // rows alone (onActionDone may have filled it when the screen came back from the picker).
        displayList.clear();
        for (BusinessHours cycle : minorCycleItems) {
            Log.i(TAG, "getMinorCyclePowerOnOff resp, after update, value: " + cycle);
            displayList.add(cycle.toMap());
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * on action done callback
     *
     * @param errCode - error code, should be 0
     */
    @Override
    public void onActionDone(int position, final String reportType, final String isOpen, final String timeSet, int errCode) {
        Log.i(TAG, "" + errCode);
        if (errCode != 0) {
            showNetworkError(errCode);
            return;
        }
        // set new state
        BusinessHours minorCycle = minorCycleItems.get(position);
        Log.i(TAG, position + "");
        Log.i(TAG, minorCycle.toString());
        minorCycle.setWeekType(reportType);
        minorCycle.setValid(isOpen.equals("1"));
        // timeSet is "days,HHmmHHmm": for "1:2:3:4:5,08002000" the days become 1 to 5, open
        // "0800" and close "2000".
        // parse time set
        String parts[] = timeSet.split(",");

        // Copied into a new ArrayList so the stored days can be changed later. Arrays.asList alone
        // is fixed-size.
        ArrayList<String> days = new ArrayList(Arrays.asList(parts[0].split(":")));
        minorCycle.setDays(days);
        // The times part needs at least four characters, otherwise substring throws. Any
        // characters after the fourth all become the close time.
        minorCycle.setOpenTime(parts[1].substring(0, 4));
        minorCycle.setCloseTime(parts[1].substring(4));

        // displayList is rebuilt from minorCycleItems so the adapter shows the updated row at the
        // same position.
        displayList.clear();
        for (BusinessHours cycle : minorCycleItems) {
            displayList.add(cycle.toMap());
        }
        adapter.notifyDataSetChanged();
    }
}
