/*
 * Lets the user edit an opening and a closing time, shown with a week text, and returns them to
 * the fragment that opened it. onCreateView builds a BusinessHours model from the "timeSet"
 * argument and keeps the "i" argument as requestCode. bindViews then finds the views, and
 * bindListeners fills the texts and starts editing the closing time. Each picker change writes
 * HHmm text into the opening or closing time, chosen by editingTarget. Confirm refuses equal times
 * and otherwise sends "i" and the model's toString back as RESULT_OK.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import listener.ResultListener;
import app.model.BusinessHours;

import com.zennelia.chinaunicom.wxh.android.R;

public class TimePickerFragment extends Fragment implements ResultListener {
    private static final String TAG = TimePickerFragment.class.getSimpleName();
    /**
     * Copied from the "i" argument and echoed back under the same key in the result intent.
     */
    int requestCode;
    ImageView backButton;
    TextView confirmButton;
    TextView openTimeText;
    TextView closeTimeText;
    TextView weekText;
    /**
     * Built from the "timeSet" argument in onCreateView. bindListeners dereferences it, so the
     * fragment has to be started with arguments.
     */
    BusinessHours timeModel;
    TextView openTab;
    TextView closeTab;

    TimePicker timePicker;
    /**
     * 0 while the opening time is being edited and 1 for the closing time; it is set only through
     * showTimeForTarget.
     */
    int editingTarget;
    /**
     * Pads a value to two digits: 7 becomes "07" and 45 stays "45". Two digits per part give the
     * four-character HHmm form that showTimeForTarget splits with substring(0, 2) and
     * substring(2).
     */
    private String formatTimeUnit(int tuint){
        String lsCurrentMin;
        if (tuint < 10) {
            lsCurrentMin = "0" + String.valueOf(tuint);
        }
        else {
            lsCurrentMin = String.valueOf(tuint);
        }
        return lsCurrentMin;
    }
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        openTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeForTarget(0);
            }
        });
        closeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeForTarget(1);
            }
        });
        openTimeText.setText(timeModel.getOpenTimeText());
        closeTimeText.setText(timeModel.getCloseTimeText());
        weekText.setText(timeModel.getWeekText());
        // Editing starts on the closing time. The picker is loaded before the change listener is
        // attached, so loading the initial values writes nothing back.
        showTimeForTarget(1);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                formatTimeUnit(hourOfDay);
                formatTimeUnit(minute);


                // Example: with editingTarget 0, choosing 8:05 stores "0805" as the opening time.
                // Both texts are refreshed after the change.
                if (editingTarget == 0) {

                    timeModel.setOpenTime(formatTimeUnit(hourOfDay) + formatTimeUnit(minute));
                }
                if (editingTarget == 1) {

                    timeModel.setCloseTime(formatTimeUnit(hourOfDay) + formatTimeUnit(minute));
                }
                openTimeText.setText(timeModel.getOpenTimeText());
                closeTimeText.setText(timeModel.getCloseTimeText());

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the raw HHmm strings. Identical opening and closing times are refused
                // with a toast, and the screen stays open.
                if (timeModel.getOpenTime().equals(timeModel.getCloseTime())) {
                    Toast.makeText(getContext(), "开机时间和关机时间 不能相同！", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("i", requestCode);
                intent.putExtra("timeSet", timeModel.toString());

                // Returns RESULT_OK through getTargetFragment().onActivityResult, then pops.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                getFragmentManager().popBackStack();
            }
        });

    }

    private void bindViews(View v) {
        backButton = (ImageView)v.findViewById(R.id.ic_back);
        confirmButton = (TextView)v.findViewById(R.id.tv_confirm);
        openTimeText = (TextView)v.findViewById(R.id.start_time);
        closeTimeText =  (TextView)v.findViewById(R.id.end_time);
        weekText =  (TextView)v.findViewById(R.id.week);
        openTab = (TextView)v.findViewById(R.id.start_time_tab);
        closeTab = (TextView)v.findViewById(R.id.end_time_tab);
        timePicker = (TimePicker) v.findViewById(R.id.time_picker);

        // The picker shows a 24-hour clock, matching the HH values read from and written to the
        // model.
        timePicker.setIs24HourView(Boolean.TRUE);
    }
    /**
     * Loads the chosen time into the picker and records which time later changes update. From
     * Android M it uses setHour and setMinute and recolors the tabs, with the active one in
     * tag_blue. Older versions use the older setters and leave the tab colors alone. Example:
     * opening time "0930" sets hour 9 and minute 30.
     */
    private void showTimeForTarget(int editingTarget) {
        this.editingTarget = editingTarget;
        if (editingTarget == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.timePicker.setHour(Integer.parseInt(this.timeModel.getOpenTime().substring(0, 2)));
                this.timePicker.setMinute(Integer.parseInt(this.timeModel.getOpenTime().substring(2)));
                this.openTab.setTextColor(getResources().getColor(R.color.tag_blue, null));
                this.closeTab.setTextColor(getResources().getColor(R.color.tag_bg_lightblue, null));
                return;
            }
            this.timePicker.setCurrentHour(Integer.parseInt(this.timeModel.getOpenTime().substring(0, 2)));
            this.timePicker.setCurrentMinute(Integer.parseInt(this.timeModel.getOpenTime().substring(2)));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.timePicker.setHour(Integer.parseInt(this.timeModel.getCloseTime().substring(0, 2)));
            this.timePicker.setMinute(Integer.parseInt(this.timeModel.getCloseTime().substring(2)));
            this.closeTab.setTextColor(getResources().getColor(R.color.tag_blue, null));
            this.openTab.setTextColor(getResources().getColor(R.color.tag_bg_lightblue, null));
        } else {
            this.timePicker.setCurrentHour(Integer.parseInt(this.timeModel.getCloseTime().substring(0, 2)));
            this.timePicker.setCurrentMinute(Integer.parseInt(this.timeModel.getCloseTime().substring(2)));
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.main));
        View view = inflater.inflate(R.layout.fragment_time_picker, container, false);
        if(getArguments()!=null) {
            requestCode = getArguments().getInt("i");
            String str = getArguments().getString("timeSet");
            timeModel = new BusinessHours(str);
        }
        bindViews(view);
        bindListeners();
        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Pops without calling the target fragment, so unlike confirm the caller gets no result.
        getFragmentManager().popBackStack();
    }
}
