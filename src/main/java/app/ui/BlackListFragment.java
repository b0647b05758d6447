/*
 * Shows the block list of numbers for one minor number passed in the arguments, and lets the user
 * add or remove entries through background tasks. onCreateView reads the number, binds the views
 * and starts a ListQueryTask whose onListLoaded fills blackNumbers. The add button opens an input
 * dialog whose result arrives in onActivityResult under request 5200, and tapping an entry starts
 * a removal. Both paths run a ReportTask with act "0" for add or "1" for remove, and onReportDone
 * edits the shared list, the adapter and the empty placeholder. Failures open an
 * AlertDialogFragment kept in the dialog field and dismissed when its result comes back.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import listener.ResultListener;
import app.task.ListQueryTask;
import app.task.ReportTask;
import app.ui2.StringListAdapter;
import app.util.DateUtils;
import app.util.NetworkUtils;
import com.zennelia.chinaunicom.wxh.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackListFragment extends Fragment implements ResultListener, StringListAdapter.OnItemClickListener, ListQueryTask.ListCallback, ReportTask.ReportCallback {
    private static final String TAG = BlackListFragment.class.getSimpleName();

    ImageView backButton;
    ImageView addButton;
    ListView listView;
    ImageView emptyView;

    String minorNumber;
    /**
     * Backing list for the adapter; each change is made here first and then handed back through
     * adapter.setItems.
     */
    ArrayList<String> blackNumbers;
    StringListAdapter adapter;
    InputDialogFragment inputDialog;
    AlertDialogFragment dialog;

    /**
     * Needs findViews to have run, since it attaches listeners to the bound views; it replaces
     * blackNumbers with a fresh empty list before the query starts.
     */
    private void initList() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputDialog = InputDialogFragment.newInstance();
                // Request code 5200 routes the entered number back to onActivityResult, which
                // sends it as an add report.
                inputDialog.setTargetFragment(BlackListFragment.this, 5200);
                inputDialog.show(getFragmentManager(), null);
            }
        });

        blackNumbers = new ArrayList<>();
        adapter = new StringListAdapter(getContext(), blackNumbers);
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        ListQueryTask task = new ListQueryTask(getActivity(), minorNumber);
        task.setCallback(this);
        task.execute();
    }

    private void findViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.back_btn);
        addButton = view.findViewById(R.id.iv_black_list_add);
        listView = view.findViewById(R.id.lv_blacklist);
        emptyView = view.findViewById(R.id.iv_blacklist_empty_view);
    }

    /**
     * Maps task error codes to a dialog: the three network codes get a settings button and request
     * code 1000, while the others get only a close button and request code 1100. Any unlisted code
     * falls to the default case, whose message ends with the code, so code 5 gives a message
     * ending in code:5.
     */
    private void showError(int errorCode) {
        switch (errorCode) {
            case -10009:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：系统异常",
                        "数据解析失败，请稍后再试，",
                        null,
                        "关闭");
                dialog.setTargetFragment(BlackListFragment.this, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -20004:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：系统异常",
                        "服务器端返回数据异常，请稍后再试，",
                        null,
                        "关闭");
                dialog.setTargetFragment(BlackListFragment.this, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -20003:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：系统异常",
                        "您的信息走神了，解密失败了，请重试",
                        null,
                        "关闭");
                dialog.setTargetFragment(BlackListFragment.this, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -20002:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：系统异常",
                        "您的信息走神了，解密失败了，请重试",
                        null,
                        "关闭");
                dialog.setTargetFragment(BlackListFragment.this, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -20001:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：系统异常",
                        "您的信息走神了，加密失败了，请重试",
                        null,
                        "关闭");
                dialog.setTargetFragment(BlackListFragment.this, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -10003:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：网络访问异常",
                        "网络访问异常，请检查您的网络",
                        "设置网络",
                        "关闭");
                dialog.setTargetFragment(BlackListFragment.this, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            case -10002:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：网络访问超时",
                        "网络访问超时，请检查您的网络",
                        "设置网络",
                        "关闭");
                dialog.setTargetFragment(BlackListFragment.this, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            case -10001:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：网络异常",
                        "网络未打开，请检查您的网络",
                        "设置网络",
                        "关闭");
                dialog.setTargetFragment(BlackListFragment.this, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            default:
                // 未知异常 显示错误码
                dialog = AlertDialogFragment.newInstance(
                        "提醒：系统异常",
                        "系统异常，请稍后再试,code:" + errorCode,
                        null,
                        "关闭");
                dialog.setTargetFragment(BlackListFragment.this, 1100);
                dialog.show(getFragmentManager(), null);
                break;
        }
    }

    /**
     * The placeholder image shows only while the list is empty.
     */
    private void updateEmptyView() {
        if (blackNumbers.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match those set by showError, onReportDone and the add button.
        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the settings button of a network error dialog returns RESULT_OK here,
                    // which opens the system network settings before the dialog is dismissed.
                    NetworkUtils.openNetworkSettings(getActivity());
                }
                dialog.dismiss();
                break;
            case 1100:
                dialog.dismiss();
                break;

            case 5200:
                if (resultCode == Activity.RESULT_OK) {
                    // The new number is read from the "msg" extra of the returned intent; act "0"
                    // marks it as an add, which onReportDone appends to the list on success.
                    String blackNumber = data.getStringExtra("msg");

                    Map<String, String> mapParam = new HashMap<>();
                    mapParam.put("subMdn", minorNumber);
                    mapParam.put("blackNumber", blackNumber);
                    Date datetemp = new Date();
                    String timeTemp = DateUtils.format2(datetemp, "yyyyMMddHHmmssSSS");
                    mapParam.put("time", timeTemp);

                    ReportTask task = new ReportTask(getActivity(), minorNumber, "0", blackNumber);
                    task.setListener(this);
                    task.execute();
                }
                // Runs for both OK and cancel, so the input dialog is dismissed either way.
                inputDialog.dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recolors the status bar of the whole host activity window, not just this fragment's
        // view.
        Window window = getActivity().getWindow();//获取当前窗口
        window.setStatusBarColor(getResources().getColor(R.color.ct_rcs_windown_status_bar_color));
        View view = inflater.inflate(R.layout.fragment_input_minor_number_rcs, container, false);
        // Without arguments minorNumber stays null and is passed that way to the tasks.
        if (getArguments() != null) {
            minorNumber = getArguments().getString("minorNumber");
        }
        // findViews must run before initList, which sets listeners on the found views and starts
        // the list query.
        findViews(view);
        initList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onItemSelected(String blackNumber) {
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("subMdn", minorNumber);
        mapParam.put("blackNumber", blackNumber);
        Date datetemp = new Date();
        String timeTemp = DateUtils.format2(datetemp, "yyyyMMddHHmmssSSS");
        mapParam.put("time", timeTemp);

        ReportTask task = new ReportTask(getActivity(), minorNumber, "1", blackNumber);
        task.setListener(this);
        task.execute();
    }

    @Override
    public void onReportDone(String act, String number, int errorCode) {
        switch (errorCode) {
            case 0:
                // Code 0 means the change was accepted; only then is the local list edited, so a
                // failed request leaves the display unchanged. List.remove with a string drops
                // only the first equal entry.
                if (act.equals("0")) {
                    // 增加
                    blackNumbers.add(number);
                } else {
                    // 删除
                    blackNumbers.remove(number);
                }
                adapter.setItems(blackNumbers);
                updateEmptyView();
                break;
            // Code -1 gets its own close-only dialog outside showError and shares request code
            // 1100.
            case -1:
                dialog = AlertDialogFragment.newInstance(
                        "异常",
                        "您好，验证码错误，请重新登录",
                        null,
                        "关闭");
                dialog.setTargetFragment(BlackListFragment.this, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            default:
                showError(errorCode);
                break;
        }
    }

    @Override
    public void onListLoaded(List<String> data, int errorCode) {
        switch (errorCode) {
            case 0:
                // A null list on success is treated as empty; loaded numbers are appended to
                // whatever blackNumbers already holds.
                if (data != null) {
                    blackNumbers.addAll(data);
                }
                adapter.setItems(blackNumbers);
                updateEmptyView();
                break;
            default:
                showError(errorCode);
                break;
        }
    }
}
