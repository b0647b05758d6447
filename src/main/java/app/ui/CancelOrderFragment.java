/*
 * Lets the user cancel a numbered order. onCreateView reads the number and sequence from the
 * arguments, fills the header, then wires the buttons and the reason list. Submitting needs a
 * selected reason and runs a CacheCleanTask with the number, the reason's list index and the
 * remark, with this fragment as the task's callback. onResult shows a success dialog for code zero
 * and an error dialog chosen by code otherwise. Each dialog's request code comes back through
 * onActivityResult, which dismisses it and, after success, signals a refresh and leaves. The
 * status bar colour is replaced on entry and put back in onBackPressed.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listener.ResultListener;
import app.model.BooleanNotifier;
import app.task.CacheCleanTask;
import app.ui2.ReasonAdapter;
import app.util.ClickThrottle;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CancelOrderFragment
extends Fragment
implements ResultListener,
CacheCleanTask.TaskCallback {
    private static final String TAG = CancelOrderFragment.class.getSimpleName();
    /**
     * Holds the last dialog shown. onActivityResult dismisses whichever dialog this refers to, so
     * every dialog shown here is stored in it first.
     */
    AlertDialogFragment dialog;
    ReasonAdapter reasonAdapter;
    RecyclerView reasonList;
    /**
     * Backing list for the adapter. Each entry is a one-key map under "reason", and an entry's
     * index is the reason code sent on submit.
     */
    List<Map<String, String>> reasons;
    EditText remarkInput;
    TextView remarkCount;
    /**
     * Read from the arguments "removeMinor" and "removeSeqNo" in onCreateView. seqNo also keys the
     * notification cancelled on success.
     */
    String minorNumber;
    String seqNo;
    TextView orderTitle;
    TextView serialLabel;
    ImageView backButton;
    Button requestButton;
    Button cancelButton;
    /**
     * Status bar colour found on entry, restored by onBackPressed.
     */
    int savedStatusBarColor;

    public CancelOrderFragment() {
    }

    /**
     * 取消原因列表填充
     */
    private void fillReasons() {
        // Clearing an existing list keeps a second call from leaving twelve entries instead of
        // six.
        if (this.reasons == null) {
            this.reasons = new ArrayList<Map<String, String>>();
        } else {
            this.reasons.clear();
        }

        // The order here fixes each reason's code: the first reason is sent as "0" and "其他" as
        // "5".
        this.reasons.add(this.createReasonItem("产品套餐选错，重新订购"));
        this.reasons.add(this.createReasonItem("产品资费太高，不划算"));
        this.reasons.add(this.createReasonItem("产品服务不稳定"));
        this.reasons.add(this.createReasonItem("我不想用了"));
        this.reasons.add(this.createReasonItem("退订多余的小号"));
        this.reasons.add(this.createReasonItem("其他"));
    }

    /**
     * 事件处理
     */
    private void bindListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                CancelOrderFragment.this.onBackPressed();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                CancelOrderFragment.this.onBackPressed();
            }
        });
        this.requestButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                // Drops taps that ClickThrottle judges too close together, so one press starts one
                // task.
                if (ClickThrottle.isFastClick()) return;

                // -1 from the adapter means nothing is selected, so submitting stops with a toast.
                if (CancelOrderFragment.this.reasonAdapter.getSelectedPosition() == -1) {
                    Toast.makeText(CancelOrderFragment.this.getContext(), "请先选择取消原因。", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The selected index becomes the reason code as text, so position 2 gives "2". The
                // remark may be empty.
                CacheCleanTask task = new CacheCleanTask(
                        CancelOrderFragment.this.getActivity(),
                        CancelOrderFragment.this.minorNumber,
                        String.valueOf(CancelOrderFragment.this.reasonAdapter.getSelectedPosition()),
                        CancelOrderFragment.this.remarkInput.getText().toString()
                );

                // The callback is set before execute so the result reaches this fragment.
                task.setCallback(CancelOrderFragment.this);
                task.execute();
            }

        });

        remarkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                // Shows the current length against 200, so 12 characters give "12/200". It only
                // displays the count and sets no limit on input here.
                CancelOrderFragment.this.remarkCount.setText("" + text.toString().length() + "/" + 200);
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs last here. setupRecycler creates reasonAdapter, which the submit handler reads when
        // tapped.
        this.setupRecycler();
    }

    /**
     * 创建一个列表记录对象
     * @param reasonName    取消原因
     * @return  记录对象
     */
    private Map<String,String> createReasonItem(String reasonName) {
        Map<String,String> reasonDataItem = new HashMap<>();
        reasonDataItem.put("reason", reasonName);
        return reasonDataItem;
    }

    /**
     * 列表初始化
     */
    private void setupRecycler() {
        // Fills reasons before the adapter is made, so the adapter starts with all six rows.
        this.fillReasons();
        LinearLayoutManager lm = new LinearLayoutManager(this.getContext());
        this.reasonList.setLayoutManager(lm);
        this.reasonAdapter = new ReasonAdapter(this.reasons, this.getActivity());
        reasonList.setAdapter(this.reasonAdapter);

    }


    /**
     * Must run after the arguments are read, since the title and serial label take minorNumber and
     * seqNo. For example, seqNo "3" shows "小号 3".
     */
    private void bindViews(View view) {
        this.reasonList = view.findViewById(R.id.reasonList);
        this.backButton = view.findViewById(R.id.back_button);
        this.orderTitle = view.findViewById(R.id.order_title);
        this.orderTitle.setText(this.minorNumber);
        this.serialLabel = view.findViewById(R.id.serial_lable);
        this.serialLabel.setText("小号 " + this.seqNo);
        this.remarkInput = view.findViewById(R.id.remark_string);
        this.remarkCount = view.findViewById(R.id.remark_count);
        this.requestButton = view.findViewById(R.id.request_button);
        this.cancelButton = view.findViewById(R.id.cancel_button);
    }



    /**
     * 按错误代码显示错误提示
     * @param code  错误代码
     * @param fragment  错误处理的接收者
     * @param errMsg    错误信息
     */
    private void showErrorDialog(int code, Fragment fragment, String errMsg) {
        // Codes -20001 to -20004 and -10009 give a system-error dialog with request 1100. Codes
        // -10001 to -10003 give network dialogs with a settings button and request 1000. Any other
        // code gives a generic failure dialog with 1100. errMsg is the dialog body in every case.
        switch (code) {
            case -20001: {
                this.dialog = AlertDialogFragment.newInstance("提醒：系统异常", errMsg, null, "关闭");
                this.dialog.setTargetFragment(fragment, 1100);
                this.dialog.show(this.getFragmentManager(), null);
                break;
            }
            case -20002: {
                this.dialog = AlertDialogFragment.newInstance("提醒：系统异常", errMsg, null, "关闭");
                this.dialog.setTargetFragment(fragment, 1100);
                this.dialog.show(this.getFragmentManager(), null);
                break;
            }
            case -20003: {
                this.dialog = AlertDialogFragment.newInstance("提醒：系统异常", errMsg, null, "关闭");
                this.dialog.setTargetFragment(fragment, 1100);
                this.dialog.show(this.getFragmentManager(), null);
                break;
            }
            case -20004: {
                this.dialog = AlertDialogFragment.newInstance("提醒：系统异常", errMsg, null, "关闭");
                this.dialog.setTargetFragment(fragment, 1100);
                this.dialog.show(this.getFragmentManager(), null);
                break;
            }
            case -10001: {
                this.dialog = AlertDialogFragment.newInstance("提醒：网络异常", errMsg, "设置网络", "关闭");
                this.dialog.setTargetFragment(fragment, 1000);
                this.dialog.show(this.getFragmentManager(), null);
                break;
            }
            case -10002: {
                this.dialog = AlertDialogFragment.newInstance("提醒：网络访问超时", errMsg, "设置网络", "关闭");
                this.dialog.setTargetFragment(fragment, 1000);
                this.dialog.show(this.getFragmentManager(), null);
                break;
            }
            case -10003: {
                this.dialog = AlertDialogFragment.newInstance("提醒：网络访问异常", errMsg, "设置网络", "关闭");
                this.dialog.setTargetFragment(fragment, 1000);
                this.dialog.show(this.getFragmentManager(), null);
                break;
            }
            case -10009: {
                this.dialog = AlertDialogFragment.newInstance("提醒：系统异常", errMsg, null, "关闭");
                this.dialog.setTargetFragment(fragment, 1100);
                this.dialog.show(this.getFragmentManager(), null);
                break;
            }
            default: {
                this.dialog = AlertDialogFragment.newInstance("失败", errMsg, null, "关闭");
                this.dialog.setTargetFragment(fragment, 1100);
                this.dialog.show(this.getFragmentManager(), null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These request codes match the ones set on the dialogs. 1100 and 1000 only dismiss the
        // dialog, while 3000 follows the success dialog.
        switch (requestCode) {
            case 1100: {
                this.dialog.dismiss();
                break;
            }
            case 1000: {
                this.dialog.dismiss();
                break;
            }
            case 3000: {
                this.dialog.dismiss();
                //需要刷新列表
                BooleanNotifier.getInstance().postFlag(true);

                this.reasonAdapter.notifyDataSetChanged();
                // Leaves through onBackPressed so the status bar colour is restored as well.
                this.onBackPressed();
            }
        }
    }

    @Override
    public void onResult(int code, String errMsg) {
        // Zero means success. On API 26 and above the notification keyed by seqNo is cancelled
        // before the success dialog with request 3000 is shown.
        if (code == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.getInstance().cancel(this.getContext(), this.seqNo);
            }

            this.dialog = AlertDialogFragment.newInstance("取消成功", "小号：" + this.minorNumber + "取消成功，感谢您的使用。", null, "关闭");
            this.dialog.setTargetFragment(this, 3000);
            this.dialog.show(this.getFragmentManager(), null);
        } else {
            this.showErrorDialog(code, this, errMsg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewParent, Bundle savedInstanceState) {
        // The colour is saved before it is replaced so onBackPressed can put it back.
        this.savedStatusBarColor = this.getActivity().getWindow().getStatusBarColor();
        this.getActivity().getWindow().setStatusBarColor(this.getResources().getColor(R.color.TransLinearButton0));
        View view = inflater.inflate(R.layout.fragment_cancel_order, viewParent, false);
        // Without arguments minorNumber and seqNo stay null, and the serial label then reads "小号
        // null".
        if (this.getArguments() != null) {
            this.minorNumber = this.getArguments().getString("removeMinor");
            this.seqNo = this.getArguments().getString("removeSeqNo");
        }


        // bindViews must come before bindListeners, which sets listeners on the views that
        // bindViews finds.
        this.bindViews( view);
        this.bindListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        this.getActivity().getWindow().setStatusBarColor(this.savedStatusBarColor);
        this.getFragmentManager().popBackStack();
    }
}
