/*
 * Shows two on/off settings of one sub-account, stored in its remark and note fields, lets the
 * user flip each one, and checks for intercepted SMS. Each tap passes a shared click throttle and
 * then starts a task. The task's callback either sends a nonzero error code to showError or writes
 * the returned status into the account object, redraws both rows and posts true to
 * BooleanNotifier. Dialogs report back through onActivityResult by request code: 1000 for network
 * errors with a settings button, 1100 for other errors, and 2000 for the intercepted-SMS prompt,
 * which can start a second count task.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import listener.ResultListener;
import app.dialog.InfoDialogFragment;
import app.model.BooleanNotifier;
import app.model.OrderInfo;
import app.task.ChangeTask;
import app.task.OptionTask;
import app.task.SmsCountTask;
import app.util.ClickThrottle;
import app.util.NetworkUtils;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

public class SmsInterceptFragment extends Fragment implements ResultListener, OptionTask.OptionCallback, ChangeTask.ChangeCallback, SmsCountTask.SmsCountCallback {

    TextView clearButton;
    ImageView backButton;
    TextView interceptStatus;
    TextView rejectStatus;
    ImageView interceptIcon;
    ImageView rejectIcon;
    /**
     * Sub-account looked up from the minorNumber argument. Its remark and note values drive both
     * status rows and are updated in place after a successful change.
     */
    OrderInfo account;
    WxhApplication app;
    /**
     * Holds the most recent error dialog; each new error replaces the reference.
     */
    AlertDialogFragment errorDialog;
    /**
     * Kept so onActivityResult can dismiss it for request code 2000.
     */
    InfoDialogFragment confirmDialog;
    RelativeLayout interceptLayout;
    RelativeLayout rejectLayout;
    private static final String TAG = SmsInterceptFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.neutral_10));
        View view = inflater.inflate(R.layout.fragment_sms_intercept, container, false);
        app = (WxhApplication) getContext().getApplicationContext();
        // Arguments must carry the minorNumber of a sub-account the application knows, because
        // initViews reads account at once through refreshStatus.
        String minorNumber = getArguments().getString("minorNumber");
        account = app.findSubAccountByNumber(minorNumber);
        initViews(view);
        bindListeners();
        return view;
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        interceptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A throttled tap does nothing, so a quick double tap starts only one task.
                if(ClickThrottle.isFastClick()){
                    return;
                }
                // Requests the opposite of the current remark value, e.g. remark 0 requests 1. The
                // account itself changes only when onOptionDone reports success.
                String targetOption = "";
                // 0开启 1关闭
                if(account.getRemark().equals("0")){
                    targetOption = "1";
                }else{
                    targetOption = "0";
                }
                OptionTask option = new OptionTask(getActivity(), account.getName(), targetOption);
                option.setListener(SmsInterceptFragment.this);
                option.execute();
            }
        });

        rejectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickThrottle.isFastClick()){
                    return;
                }
                // Same toggle for the note value, sent through ChangeTask and applied in
                // onChangeDone.
                String targetOption = "";
                // 0开启 1关闭
                if(account.getNote().equals("0")){
                    targetOption = "1";
                }else{
                    targetOption = "0";
                }
                ChangeTask option = new ChangeTask(getActivity(), account.getName(), targetOption);
                option.setListener(SmsInterceptFragment.this);
                option.execute();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickThrottle.isFastClick()){
                    return;
                }
                // Sends mode 0, and onSmsCountResult reports the count. The follow-up with mode 1
                // is sent only from the confirmation dialog's result.
                SmsCountTask clearTask = new SmsCountTask(getActivity(), account.getName(), "0");
                clearTask.setListener(SmsInterceptFragment.this);
                clearTask.execute();
            }
        });
    }

    /**
     * For each row, value 0 shows the open state and any other value the closed state.
     */
    private void refreshStatus(){
        if(account.getRemark().equals("0")){
            interceptStatus.setText("已开启");
            interceptIcon.setImageResource(R.drawable.icon_status_open);
        }else{
            interceptStatus.setText("已关闭");
            interceptIcon.setImageResource(R.drawable.icon_status_close);
        }

        if(account.getNote().equals("0")){
            rejectStatus.setText("已开启");
            rejectIcon.setImageResource(R.drawable.icon_status_open);
        }else{
            rejectStatus.setText("已关闭");
            rejectIcon.setImageResource(R.drawable.icon_status_close);
        }
    }

    private void initViews(View view) {
        backButton = view.findViewById(R.id.back_btn);
        interceptStatus = view.findViewById(R.id.status);
        interceptIcon = view.findViewById(R.id.status_image);
        rejectStatus = view.findViewById(R.id.status_1);
        rejectIcon = view.findViewById(R.id.status_image_1);
        interceptLayout = view.findViewById(R.id.start_close_1);
        rejectLayout = view.findViewById(R.id.start_close_2);
        clearButton = view.findViewById(R.id.clear_btn);
        // Status is drawn as soon as the views are bound, before any listener is attached.
        refreshStatus();
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    /**
     * Codes -10001 to -10003 get a dialog with a settings button and request code 1000, which
     * onActivityResult answers by opening network settings. Every other code gets a close-only
     * dialog with 1100, which onActivityResult does not handle.
     */
    private void showError(int errorCode, String errorMessage){
        switch (errorCode){
            case -10003:
                errorDialog = AlertDialogFragment.newInstance("提醒：网络访问异常",
                        "网络访问异常，请检查您的网络", "设置网络", "关闭");
                errorDialog.setTargetFragment(SmsInterceptFragment.this, 1000);
                errorDialog.show(getFragmentManager(), null);
                break;
            case -10002:
                errorDialog = AlertDialogFragment.newInstance("提醒：网络访问超时",
                        "网络访问超时，请检查您的网络", "设置网络", "关闭");
                errorDialog.setTargetFragment(SmsInterceptFragment.this, 1000);
                errorDialog.show(getFragmentManager(), null);
                break;
            case -10001:
                errorDialog = AlertDialogFragment.newInstance("提醒：网络异常",
                        "网络未打开，请检查您的网络", "设置网络", "关闭");
                errorDialog.setTargetFragment(SmsInterceptFragment.this, 1000);
                errorDialog.show(getFragmentManager(), null);
                break;
            case -10009:
                errorDialog = AlertDialogFragment.newInstance("提醒：系统异常",
                        "数据解析失败，请稍后再试，", null, "关闭");
                errorDialog.setTargetFragment(SmsInterceptFragment.this, 1100);
                errorDialog.show(getFragmentManager(), null);
                break;
            case -20001:
                errorDialog = AlertDialogFragment.newInstance("提醒：系统异常",
                        "您的信息走神了，加密失败了，请重试", null, "关闭");
                errorDialog.setTargetFragment(SmsInterceptFragment.this, 1100);
                errorDialog.show(getFragmentManager(), null);
                break;
            case -20002:
                errorDialog = AlertDialogFragment.newInstance("提醒：系统异常",
                        "您的信息走神了，解密失败了，请重试", null, "关闭");
                errorDialog.setTargetFragment(SmsInterceptFragment.this, 1100);
                errorDialog.show(getFragmentManager(), null);
                break;
            case -20003:
                errorDialog = AlertDialogFragment.newInstance("提醒：系统异常",
                        "您的信息走神了，解密失败了，请重试", null, "关闭");
                errorDialog.setTargetFragment(SmsInterceptFragment.this, 1100);
                errorDialog.show(getFragmentManager(), null);
                break;
            case -20004:
                errorDialog = AlertDialogFragment.newInstance("提醒：系统异常",
                        "服务器端返回数据异常，请稍后再试，", null, "关闭");
                errorDialog.setTargetFragment(SmsInterceptFragment.this, 1100);
                errorDialog.show(getFragmentManager(), null);
                break;
            default:
                // Unknown codes show the raw message with the code appended; message timeout and
                // code -5 give "timeout code:-5".
                errorDialog = AlertDialogFragment.newInstance("提醒：系统异常", errorMessage + " code:" +errorCode, null, "关闭");
                errorDialog.setTargetFragment(SmsInterceptFragment.this, 1100);
                errorDialog.show(getFragmentManager(), null);
        }
    }

    @Override
    public void onOptionDone(int errorCode, String errorMessage, String status) {
        if(errorCode != 0){
            showError(errorCode, errorMessage);
        }else{
            // The status returned by the task is stored, not the value that was requested.
            account.setRemark(status);
            refreshStatus();
            BooleanNotifier.getInstance().postFlag(true);
        }
    }

    @Override
    public void onChangeDone(int errorCode, String errorMessage, String status) {
        if(errorCode != 0){
            showError(errorCode, errorMessage);
        }else{
            account.setNote(status);
            refreshStatus();
            BooleanNotifier.getInstance().postFlag(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSmsCountResult(int errorCode, String errorMessage, String status, String count) {
        if(errorCode != 0){
            showError(errorCode, errorMessage);
        }else{
            // Status 0 with count 0 offers only a close button, and status 0 with a nonzero count
            // asks for confirmation. Any other status shows a toast instead of a dialog.
            if("0".equals(status)){
                if("0".equals(count)){
                    confirmDialog = InfoDialogFragment.newInstance(R.drawable.confirm, null, null, "暂无被拦截的短信", null, "关闭");
                    confirmDialog.setTargetFragment(SmsInterceptFragment.this, 2000);
                    confirmDialog.show(getFragmentManager(), null);
                }else{
                    // The count is embedded as text, so count 3 puts 3 in the question. Both
                    // dialogs target request code 2000, so their button results reach
                    // onActivityResult.
                    confirmDialog = InfoDialogFragment.newInstance(R.drawable.confirm, null, null, "小号拒收短信期间，共拦截了" + count + "条短信，确认接收吗?", "确认", "取消");
                    confirmDialog.setTargetFragment(SmsInterceptFragment.this, 2000);
                    confirmDialog.show(getFragmentManager(), null);
                }
            }else{
                Toast.makeText(getContext(), "短信正在接受中，稍后请到系统信息查看", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            // The network dialog's positive button (1000) opens the network settings.
            case 1000:
                if(resultCode == Activity.RESULT_OK){
                    NetworkUtils.openNetworkSettings(getActivity());
                }
                break;
            // The dialog is dismissed before the result is
            // checked, so it closes on cancel too and also when the throttle swallows the tap.
            case 2000:
                confirmDialog.dismiss();
                if(resultCode == Activity.RESULT_OK){
                    if(ClickThrottle.isFastClick()){
                        return;
                    }
                    // The confirmed follow-up sends mode 1 and uses this fragment as its listener,
                    // so its result comes back through onSmsCountResult.
                    SmsCountTask smsCheck = new SmsCountTask(getActivity(), account.getName(), "1");
                    smsCheck.setListener(SmsInterceptFragment.this);
                    smsCheck.execute();
                }
                break;
        }
    }

}
