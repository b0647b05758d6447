/*
 * Shows a header with the user's tag and remaining value, a list of the application's sub accounts
 * and a download card. The header appears only when the app is unlocked and the user info is
 * active. This fragment observes BooleanNotifier and the user info, from registration in
 * onCreateView until removal in onDestroyView. A BooleanNotifier update re-runs the header refresh
 * and redraws the list. The remove button runs a BasicRequestTask, and a result of 0 resets the
 * user info and posts to BooleanNotifier, which comes back through update. Row clicks open either
 * a rate-limited confirm dialog, whose OK result opens CancelOrderFragment, or a ProfileFragment.
 * Dialog results return through onActivityResult, keyed by request code.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.ConfirmDialogFragment;
import app.download.DownloadHelper;
import app.model.BooleanNotifier;
import app.model.CountdownTimer;
import app.model.OrderInfo;
import app.task.BasicRequestTask;
import app.ui2.RecordListAdapter;
import app.util.ClickThrottle;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class MinorListFragment extends Fragment implements RecordListAdapter.RecordListener, BasicRequestTask.BasicRequestListener, Observer
{
	private static final String LOG_TAG = MinorListFragment.class.getSimpleName();

	ListView listView;
	RecordListAdapter minorAdapter;
    AlertDialogFragment messageDialog;

    AccountInfoFragment orderConfirmFragment;

    ProfileFragment repairCardFragment;
    ConfirmDialogFragment confirmDialog;
    CancelOrderFragment removeMinorFragment;
    /**
     * Set in onCallClicked before the confirm dialog opens and read in showRemoveMinorConfirm
     * after it returns OK, so the chosen row survives the dialog round trip.
     */
    String pendingRemoveMinor;
    String pendingRemoveSeqNo;
    WxhApplication app;

    ImageView minorIcon;
    RelativeLayout minorInfoLayout;
    TextView minorNumberText;
    TextView minorNameText;
    TextView orderConfirmButton;
    TextView removeMinorButton;

    RelativeLayout downloadCardLayout;

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        View view = inflater.inflate(R.layout.activity_minor_list, container, false);

        // Must be assigned before initViews and setupList, because both read it.
        app = (WxhApplication) getContext().getApplicationContext();

        initViews(view);
        setupList();

        // Registration lasts for the view's lifetime; onDestroyView removes both observers.
        BooleanNotifier.getInstance().addObserver(this);
        app.getUserInfo().addObserver(this);

        return view;
    }

    private void initViews(final View view)
    {
        // Find the views that we want to manipulate
        listView = (ListView) view.findViewById(R.id.list);

        minorIcon = (ImageView) view.findViewById(R.id.iv_left);
        minorInfoLayout = (RelativeLayout) view.findViewById(R.id.minorInfoLayout);
        minorNumberText = (TextView) view.findViewById(R.id.tv_number);
        minorNameText = (TextView) view.findViewById(R.id.tv_minor);
        orderConfirmButton = (TextView) view.findViewById(R.id.btn_order_confirm);
        removeMinorButton = (TextView) view.findViewById(R.id.btn_remove_minor);

        // Runs after the header views and listView are found, since it writes into them and edits
        // the list's layout params.
        boolean b_hasMinorList = refreshMinorInfo();

        boolean b_hasOrder = false;
        // Looks for any sub account whose mode equals 2 and stops at the first match.
        for(OrderInfo order : app.getSubAccounts())
        {
            if(order.getMode() == 2)
            {
                b_hasOrder = true;
                break;
            }
        }

        //Download card layout
        downloadCardLayout =(RelativeLayout) view.findViewById(R.id.wx_dowland_card);
        downloadCardLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                downloadCard();
            }
        });

        // The card is hidden only when both checks fail. For example, with no header shown but one
        // sub account in mode 2, the card stays visible.
        if(!b_hasMinorList && !b_hasOrder)
        {
            downloadCardLayout.setVisibility(View.GONE);
        }else{
            downloadCardLayout.setVisibility(View.VISIBLE);
        }
    }

    private void downloadCard()
    {
        // When the helper is ready, the file is enqueued and the returned id is stored through
        // setLastSyncTime. Otherwise only a permission request is made, and nothing here retries
        // the download afterwards.
        if(DownloadHelper.getInstance(this.getActivity().getApplicationContext()).isReady())
        {
            long refId = DownloadHelper.getInstance(getContext()).enqueue("https://files.example/img-zhiqingpai.png", "示例开户知情牌", "下载完成后点击打开", "zhiqingpai.png");
            ((WxhApplication)getContext().getApplicationContext()).setLastSyncTime(refId);
        }else{
            DownloadHelper.getInstance(this.getActivity().getApplicationContext()).requestPermission();
        }
    }

    private void setupList()
    {
        minorAdapter = new RecordListAdapter(getActivity(), app.getSubAccounts());
        // Row callbacks from the adapter arrive at onCallClicked and onActionClicked.
        minorAdapter.setListener(this);
        listView.setAdapter(minorAdapter);
    }

    @Override
    public void onCallClicked(OrderInfo record)
    {
        // Rate limit: lastremovetime is in milliseconds and delaytime is in minutes. With
        // delaytime 5 and a last removal at T, the confirm dialog opens only once the clock passes
        // T + 300000 ms. With both defaults of 0, the check always passes.
        SharedPreferences pref = getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE);
        Long lastRemoveTime = pref.getLong("lastremovetime", 0L);
        int delayTime = pref.getInt("delaytime", 0);

        if(new Date().getTime() > lastRemoveTime + (delayTime * 60 * 1000))
        {
            pendingRemoveMinor = record.getName();
            // The sequence number is looked up from the row's name and stored as a string.
            pendingRemoveSeqNo = String.valueOf(app.getSubIdByNumber(record.getName()));

            confirmDialog = ConfirmDialogFragment.newInstance();
            // Request code 5000 routes the dialog's result to the 5000 branch of onActivityResult.
            confirmDialog.setTargetFragment(this, 5000);
            confirmDialog.show(getFragmentManager(), null);
        }else{
            messageDialog = AlertDialogFragment.newInstance("当前无法取消小号", "尊敬的用户，您好:您的操作频率过快，请稍后重试", null
                    , "关闭");
            // Code 1200 only dismisses this dialog when its result comes back.
            messageDialog.setTargetFragment(this, 1200);
            messageDialog.show(getFragmentManager(), null);
        }
    }

    @Override
    public void onActionClicked(OrderInfo record)
    {
        // A fresh instance is made on each click, and a just-created fragment reports isAdded()
        // false, so the add branch is taken.
        repairCardFragment = ProfileFragment.newInstance(record.getName());
        if (!repairCardFragment.isAdded()) {
            // Hides whatever currently fills fragment_container and adds the profile screen on
            // top. Because the transaction is on the back stack, back reveals the hidden fragment
            // again.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .add(R.id.fragment_container, repairCardFragment, "repairCardFragment").addToBackStack(null).commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .show(repairCardFragment)
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // The two checks are independent. A BooleanNotifier update rebuilds the header and redraws
        // the list. A CountdownTimer update only rewrites the remaining text.
        if(observable instanceof BooleanNotifier)
        {
            refreshMinorInfo();
            minorAdapter.notifyDataSetChanged();
        }

        if(observable instanceof CountdownTimer)
        {
            minorNameText.setText(app.getUserInfo().getRemaining());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in onCreateView, so notifications stop once the widgets are
        // gone.
        BooleanNotifier.getInstance().deleteObserver(this);
        app.getUserInfo().deleteObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1000, 1100 and 1200 come from message dialogs and only dismiss them. Code 5000
        // comes from the confirm dialog.
        switch(requestCode)
        {
            case 1000:
                messageDialog.dismiss();
                break;
            case 1100:
                messageDialog.dismiss();
                break;
            case 1200:
                messageDialog.dismiss();
                break;
            case 5000:
                confirmDialog.dismiss();
                // Any result other than RESULT_OK closes the confirm dialog without opening the
                // removal screen.
                if (resultCode == Activity.RESULT_OK) {
                    showRemoveMinorConfirm();
                }
                break;
            default:
                break;
        }
    }

    private boolean refreshMinorInfo()
    {
        boolean b_hasMinor = false;

        // The header shows only when both conditions hold. Either one false hides it and anchors
        // the list to the top.
        if(app.isUnlocked() && app.getUserInfo().isActive()) {
            b_hasMinor = true;
        }

        // These params belong to listView and are edited in place, so the rules below take effect
        // on the existing list.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)listView.getLayoutParams();
        // 重新设置layout
        if(b_hasMinor) {
            minorIcon.setVisibility(View.VISIBLE);
            minorInfoLayout.setVisibility(View.VISIBLE);
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.BELOW, R.id.minorInfoLayout);

            minorNumberText.setText(app.getUserInfo().getTag());
            minorNameText.setText(app.getUserInfo().getRemaining());

            // Listeners are attached again on each refresh, and each one replaces the previous
            // listener.
            orderConfirmButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // A tap that ClickThrottle reports as too fast is dropped.
                    if (ClickThrottle.isFastClick())
                    {
                        return;
                    }

                    showOrderConfirm();
                }
            });

            //取消小号
            removeMinorButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    if (ClickThrottle.isFastClick())
                    {
                        return;
                    }

                    // A new task is made per tap, and its outcome arrives in onRequestResult.
                    BasicRequestTask task = new BasicRequestTask(MinorListFragment.this.getActivity());
                    task.setListener(MinorListFragment.this);
                    task.execute();
                }
            });
        } else {
            minorIcon.setVisibility(View.GONE);
            minorInfoLayout.setVisibility(View.GONE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }

        return b_hasMinor;
    }

    private void showOrderConfirm()
    {
        // The instance is reused, so later calls may find it already added and take the show
        // branch.
        if(orderConfirmFragment == null)
        {
            orderConfirmFragment = new AccountInfoFragment();
        }

        // Results from this screen go to the parent fragment under code 1000, not to this
        // fragment's onActivityResult.
        orderConfirmFragment.setTargetFragment(this.getParentFragment(), 1000);

        if (!orderConfirmFragment.isAdded())
        {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .add(R.id.fragment_container, orderConfirmFragment, "orderConfirmFragment").addToBackStack(null).commit();
        }else{
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .show(orderConfirmFragment)
                    .addToBackStack(null).commit();
        }
    }

    private void showRemoveMinorConfirm()
    {
        if(removeMinorFragment == null)
        {
            removeMinorFragment = new CancelOrderFragment();
        }

        // Arguments are rebuilt on each call from the pending fields set in onCallClicked.
        Bundle args = new Bundle();
        args.putString("removeMinor", pendingRemoveMinor);
        args.putString("removeSeqNo", pendingRemoveSeqNo);
        removeMinorFragment.setArguments(args);

        if (!removeMinorFragment.isAdded())
        {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .add(R.id.fragment_container, removeMinorFragment, "removeMinorComfirmFragment").addToBackStack(null).commit();
        }else{
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .show(removeMinorFragment)
                    .addToBackStack(null).commit();
        }

    }

    private void showErrorDialog(int responseCode, Fragment fragment, String message)
    {
        // Codes -10001 to -10003 give network dialogs with a settings button and target code 1000.
        // The remaining codes give a system error or failure dialog with target code 1100. The
        // fragment argument decides which fragment receives the result.
        switch(responseCode)
        {
            case -10001:
                messageDialog = AlertDialogFragment.newInstance("提醒：网络异常", message, "设置网络", "关闭");
                messageDialog.setTargetFragment(fragment, 1000);
                messageDialog.show(getFragmentManager(), null);
                break;
            case -10002:
                messageDialog = AlertDialogFragment.newInstance("提醒：网络访问超时", message, "设置网络", "关闭");
                messageDialog.setTargetFragment(fragment, 1000);
                messageDialog.show(getFragmentManager(), null);
                break;
            case -10003:
                messageDialog = AlertDialogFragment.newInstance("提醒：网络访问异常", message, "设置网络", "关闭");
                messageDialog.setTargetFragment(fragment, 1000);
                messageDialog.show(getFragmentManager(), null);
                break;
            case -10009:
                messageDialog = AlertDialogFragment.newInstance("提醒：系统异常", message,null, "关闭");
                messageDialog.setTargetFragment(fragment, 1100);
                messageDialog.show(getFragmentManager(), null);
                break;
            case -20001:
                messageDialog = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                messageDialog.setTargetFragment(fragment, 1100);
                messageDialog.show(getFragmentManager(), null);
                break;
            case -20002:
                messageDialog = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                messageDialog.setTargetFragment(fragment, 1100);
                messageDialog.show(getFragmentManager(), null);
                break;
            case -20003:
                messageDialog = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                messageDialog.setTargetFragment(fragment, 1100);
                messageDialog.show(getFragmentManager(), null);
                break;
            case -20004:
                messageDialog = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                messageDialog.setTargetFragment(fragment, 1100);
                messageDialog.show(getFragmentManager(), null);
                break;
            default:
                messageDialog = AlertDialogFragment.newInstance("失败", message, null, "关闭");
                messageDialog.setTargetFragment(fragment, 1100);
                messageDialog.show(getFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onRequestResult(int responseCode, String message)
    {
        switch(responseCode)
        {
            // On success the user info is reset and a true flag is posted. That posting reaches
            // update here, which re-runs refreshMinorInfo and redraws the list.
            case 0:
                app.getUserInfo().reset();
                BooleanNotifier.getInstance().postFlag(true);
                break;
            default:
                // Any nonzero code, known or not, ends in a dialog whose result this fragment
                // receives.
                showErrorDialog(responseCode, MinorListFragment.this, message);
                break;
        }
    }
}
