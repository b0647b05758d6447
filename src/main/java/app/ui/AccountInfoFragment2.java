/*
 * Displays the signed-in user's main number, sub number, package and identity details in two
 * fixed-height lists and lets the user confirm them by running SyncDataTask. onCreateView assigns
 * app, builds both adapters over the item lists, fills those lists and then sizes each ListView to
 * its rows. The task reports back through onSyncDone: success resets user info, posts true to
 * BooleanNotifier and returns RESULT_OK to the target fragment, while failures raise an
 * AlertDialogFragment whose result comes back through onActivityResult. A target fragment must be
 * set before this screen is shown, because every path that closes it calls getTargetFragment()
 * without a null check.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import listener.ResultListener;
import app.model.BooleanNotifier;
import app.task.SyncDataTask;
import app.util.ClickThrottle;
import app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the main number, sub number, package and ID details from app.getUserInfo(). Submit runs
 * SyncDataTask; every outcome except code 97 ends with getTargetFragment().onActivityResult(getTargetRequestCode(), ...) and getFragmentManager().popBackStack().
 */
public class AccountInfoFragment2 extends Fragment implements SyncDataTask.SyncCallback, ResultListener {
    private static final String TAG = AccountInfoFragment2.class.getSimpleName();

    /**
     * Assigned in onCreateView before initViews and fillData run, and both of them read user info
     * through it.
     */
    WxhApplication app;
    ListView mainInfoList;
    ListView identityList;
    SimpleAdapter mainInfoAdapter;
    SimpleAdapter identityAdapter;
    Button submitButton;
    Button backButton;
    TextView marqueeTitle;
    /**
     * Each list is created once and handed to its SimpleAdapter in initViews. fillData refills it
     * in place, so replacing the list object would leave the adapter showing the old one.
     */
    List<Map<String,Object>> mainInfoItems = new ArrayList<Map<String,Object>>();
    List<Map<String,Object>> identityItems = new ArrayList<Map<String,Object>>();
    /**
     * Holds the last dialog opened by showErrorDialog and stays null until the first failure.
     */
    AlertDialogFragment dialogFragment;

    /**
     * The map keys "key" and "value" must match the from-array given to both SimpleAdapters, which
     * bind them to tv_key and tv_value.
     */
    private Map<String,Object> createItem(String key, String value){
        Map<String,Object> item = new HashMap<String,Object>();

        item.put("key",key);
        item.put("value",value);
        return item;
    }

    /**
     * Empties both lists, then adds four main rows and two identity rows, so a second call
     * replaces the rows rather than appending to them. getTarget() is dereferenced without a
     * check, so user info must already hold a target.
     */
    private void fillData(){
        if(mainInfoItems.size()>0){
            mainInfoItems.clear();
        }
        if (identityItems.size()>0){
            identityItems.clear();
        }

        mainInfoItems.add(createItem("主号码",app.getMainNumber()));
        mainInfoItems.add(createItem("联通小号",app.getUserInfo().getTag()));
        mainInfoItems.add(createItem("套餐",app.getUserInfo().getTarget().getName()));
        mainInfoItems.add(createItem("套餐金额",app.getUserInfo().getTarget().getPrice()));
        identityItems.add(createItem("身份证名称",app.getUserInfo().getLabel()));
        identityItems.add(createItem("身份证号码",app.getUserInfo().getSubtitle()));
    }

    /**
     * Wires both back controls to onBackPressed, binds the two adapters, sets the prompt from the
     * target's description and makes submit start the sync task.
     */
    private void initViews(View view){
        view.findViewById(R.id.btn_ivbackbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountInfoFragment2.this.onBackPressed();
            }
        });

        marqueeTitle = (TextView) view.findViewById(R.id.tv_title);
        // MARQUEE ellipsizing only scrolls when the TextView is single-line and selected, so these
        // calls are applied together.
        marqueeTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        marqueeTitle.setSingleLine(true);
        marqueeTitle.setSelected(true);
        marqueeTitle.setFocusable(true);
        marqueeTitle.setFocusableInTouchMode(true);

        mainInfoList = (ListView) view.findViewById(R.id.list_main_info);
        // Built over the still-empty mainInfoItems. Rows appear once fillData adds them, which
        // onCreateView does right after initViews.
        mainInfoAdapter = new SimpleAdapter(getContext(),mainInfoItems,R.layout.item_info_layout,new String[]{"key","value"},new int[]{R.id.tv_key,R.id.tv_value});
        mainInfoList.setAdapter(mainInfoAdapter);

        identityList = (ListView) view.findViewById(R.id.list_identity_info);
        identityAdapter = new SimpleAdapter(getContext(),identityItems,R.layout.item_info_layout,new String[]{"key","value"},new int[]{R.id.tv_key,R.id.tv_value});
        identityList.setAdapter(identityAdapter);

        TextView prompt = (TextView) view.findViewById(R.id.tv_prompt);
        prompt.setText(app.getUserInfo().getTarget().getDescription());

        backButton = (Button) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountInfoFragment2.this.onBackPressed();
            }
        });

        submitButton = (Button) view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When ClickThrottle.isFastClick() returns true the tap is ignored, so a tap it
                // flags does not start another task.
                if(ClickThrottle.isFastClick()){
                    return;
                }

                // A new task is created for each accepted tap. Registering this fragment, a
                // SyncDataTask.SyncCallback, as listener routes the outcome to onSyncDone.
                SyncDataTask task = new SyncDataTask(AccountInfoFragment2.this.getActivity());
                task.setListener(AccountInfoFragment2.this);
                task.execute();
            }
        });
    }

    /**
     * Network codes -10001 to -10003 show a two-button dialog under request code 1000, which only
     * dismisses on return. Every other code, including unlisted ones through default, uses 1100,
     * which clears user info and closes the screen. The dialog is kept in dialogFragment so onActivityResult can
     * call dismiss() on it.
     */
    private void showErrorDialog(int errorCode, Fragment fragment, String msg){
        // Each case overwrites dialogFragment, so only the most recently shown dialog can be
        // dismissed from onActivityResult.
        switch (errorCode) {
            case -10009:
                dialogFragment = AlertDialogFragment.newInstance("提醒：系统异常", msg, null, "关闭");
                dialogFragment.setTargetFragment(fragment, 1100);
                dialogFragment.show(getFragmentManager(),null);
                break;
            case -20001:
                dialogFragment = AlertDialogFragment.newInstance("提醒：系统异常", msg, null, "关闭");
                dialogFragment.setTargetFragment(fragment, 1100);
                dialogFragment.show(getFragmentManager(),null);
                break;
            case -20002:
                dialogFragment = AlertDialogFragment.newInstance("提醒：系统异常", msg, null, "关闭");
                dialogFragment.setTargetFragment(fragment, 1100);
                dialogFragment.show(getFragmentManager(),null);
                break;
            case -20003:
                dialogFragment = AlertDialogFragment.newInstance("提醒：系统异常", msg, null, "关闭");
                dialogFragment.setTargetFragment(fragment, 1100);
                dialogFragment.show(getFragmentManager(), null);
                break;
            case -20004:
                dialogFragment = AlertDialogFragment.newInstance("提醒：系统异常", msg, null, "关闭");
                dialogFragment.setTargetFragment(fragment, 1100);
                dialogFragment.show(getFragmentManager(),null);
                break;
            case -10001:
                dialogFragment = AlertDialogFragment.newInstance("提醒：网络异常", msg, "设置网络","关闭");
                dialogFragment.setTargetFragment(fragment, 1000);
                dialogFragment.show(getFragmentManager(), null);
                break;
            case -10002:
                dialogFragment = AlertDialogFragment.newInstance("提醒：网络访问超时", msg, "设置网络", "关闭");
                dialogFragment.setTargetFragment(fragment, 1000);
                dialogFragment.show(getFragmentManager(), null);
                break;
            case -10003:
                dialogFragment = AlertDialogFragment.newInstance("提醒：网络访问异常", msg, "设置网络", "关闭");
                dialogFragment.setTargetFragment(fragment, 1000);
                dialogFragment.show(getFragmentManager(),null);
                break;
            default:
                dialogFragment = AlertDialogFragment.newInstance("失败", msg, null, "关闭");
                dialogFragment.setTargetFragment(fragment, 1100);
                dialogFragment.show(getFragmentManager(), null);
                break;
        }
    }

    /**
     * Both handled request codes call dialogFragment.dismiss(). They assume showErrorDialog ran first,
     * since that is the only place the field is assigned.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        switch (requestCode){
            case 1100:
                dialogFragment.dismiss();
                // Mirrors the success branch of onSyncDone (reset, notify, report, pop), except
                // that the target receives RESULT_CANCELED, so it can tell a failed sync from a
                // completed one.
                app.getUserInfo().reset();
                BooleanNotifier.getInstance().postFlag(true);
                Intent intent = new Intent();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
                getFragmentManager().popBackStack();
                break;
            case 1000:
                // Only a RESULT_OK return opens network settings. Any other result just closes the
                // dialog and leaves this screen open for another submit.
                if(resultCode==Activity.RESULT_OK){
                    NetworkUtils.openNetworkSettings(getActivity());
                }
                dialogFragment.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Receives the SyncDataTask outcome. Code 0 closes the screen with RESULT_OK, 97 leaves
     * everything as it is, and any other code goes to showErrorDialog with this fragment as the
     * dialog's target.
     */
    @Override
    public void onSyncDone(int errorCode,String errorMsg){
        switch (errorCode) {
            case 0:
                // User info is reset before the target is called, so the reset has already
                // happened when the target handles RESULT_OK.
                app.getUserInfo().reset();
                BooleanNotifier.getInstance().postFlag(true);
                Intent intent = new Intent();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                // The target's onActivityResult is called directly and finishes before this pop is
                // queued. popBackStack itself runs asynchronously.
                getFragmentManager().popBackStack();
                break;
            case 97:
                break;
            default:
                showErrorDialog(errorCode, this, errorMsg);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: app must be set before initViews reads user info, the adapters must exist
        // before fillData fills their lists, and the lists must be filled before their heights are
        // measured.
        View view = inflater.inflate(R.layout.fragment_account_info2, container, false);
        app = (WxhApplication) getContext().getApplicationContext();
        initViews(view);
        fillData();

        setListHeightToContent(mainInfoList);
        setListHeightToContent(identityList);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unlike the 1100 dialog path, leaving by back reports RESULT_CANCELED without resetting user
     * info or posting to BooleanNotifier.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
        getFragmentManager().popBackStack();
    }

    /**
     * Fixes the ListView height to the total height of its rows, so every row shows without the
     * list scrolling inside the layout. Nothing happens when no adapter is set.
     */
    public void setListHeightToContent(ListView listView){
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null){
            return;
        }

        int totalHeight = 0;
        for(int i = 0;i<listAdapter.getCount();i++){
            // Each row is inflated without a recycled view and measured with measure(0,0), which
            // passes UNSPECIFIED in both directions, so each row reports its natural height.
            View listItem = listAdapter.getView(i,null,listView);
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one. Four 48-pixel rows with a 1-pixel
        // divider give 4*48 + 3*1 = 195 pixels.
        params.height = totalHeight + (listView.getDividerHeight()*(listAdapter.getCount()-1));
        listView.setLayoutParams(params);
    }
}
