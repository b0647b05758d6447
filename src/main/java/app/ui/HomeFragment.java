/*
 * Drives the home screen: a status card for the signed-in main number and its sub accounts (小号), a
 * rotating notice bar, and entry points that open other screens. Shared data lives in the
 * application object `app`. `refreshStatusViews` redraws the card whenever `StateNotifier`,
 * `BooleanNotifier` or the user info observable calls `update`. Background tasks report back
 * through the callback methods this class implements. Dialogs report back through
 * `onActivityResult`, where the request code picks the follow-up step. A login arrives as an
 * EventBus event that stores the token and starts `UserInfoTask`. `onCreateView` must run before
 * nearly every other method, because it assigns `app` and every view field.
 */
package app.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ui2.SwitchListAdapter;
import annotation.EventBinding;
import config.ConfigInfo;
import config.ConfigManager;
import app.dialog.AliasDialogFragment;
import app.dialog.IconPickerDialogFragment;
import app.dialog.InfoDialogFragment;
import app.dialog.MessageDialog;
import event.EventMessage;
import app.model.BooleanNotifier;
import app.model.CountdownTimer;
import app.model.OrderInfo;
import app.model.StateNotifier;
import app.task.ConfirmTask;
import app.task.LimitQueryTask;
import app.task.TwoParamRequestTask;
import app.task.UserInfoTask;
import app.util.ClickThrottle;
import app.util.DateUtils;
import app.util.ListUtils;
import app.util.NetworkUtils;
import app.util.PrefsUtils;
import util.RootUtil;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import compat.database.PermissionChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces for list rows, task results, observable notifications, view
 * clicks and the icon picker, so one instance receives every callback the screen triggers.
 */
@EventBinding
public class HomeFragment extends BaseFragment implements SwitchListAdapter.OnSwitchActionListener, UserInfoTask.ResultCallback, ConfirmTask.ConfirmCallback, LimitQueryTask.LimitCallback, Observer, View.OnClickListener, IconPickerDialogFragment.OnIconSelectedListener, TwoParamRequestTask.TwoParamRequestListener {
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Rebuilt by `refreshMinorList` on each status refresh; `onTwoParamResult` and `onConfirmDone`
     * call `notifyDataSetChanged` on it, so they depend on that method having run at least once.
     */
    SwitchListAdapter minorAdapter;
    /**
     * Assigned at the start of `onCreateView` and read by almost every method, so calls made
     * before the view exists reach a null field.
     */
    WxhApplication app;
    SmsInterceptFragment refuseFragment;
    /**
     * One slot shared by many alert dialogs; only the most recently shown one is held, and
     * `onActivityResult` dismisses whatever this field holds for codes 1000, 1100, 1300, 1400 and
     * 2000.
     */
    AlertDialogFragment messageDialog;
    /**
     * The explanation dialog shown next to the system permission prompt;
     * `onRequestPermissionsResult` dismisses it once the user answers.
     */
    MessageDialog permissionRequest;
    HorizontalScrollView loggedInScroll;
    IdCardScanFragment addMinorFragment;
    PackageFragment productFragment;
    WebPageFragment smartSettingFragment;
    ImageSwitcher bannerSwitcher;
    TextView remainingTimeView;
    private ImageView[] dotViews;
    TextView cardSubtitle;
    TextView cardActionSub;
    LoginFragment loginFragment;
    AccountInfoFragment orderConfirmFragment;
    SettingsFragment setFragment;
    ListView minorListView;
    TextSwitcher notifySwitcher;
    ImageView settingsIcon;
    InfoDialogFragment upgradeFailDialog;
    RelativeLayout loginLayout;
    RelativeLayout minorLayout;
    RelativeLayout loginPromptLayout;
    RelativeLayout notifyLayout;
    RelativeLayout upgradeLayout;
    TextView cardStatus;
    TextView remainingTimeSub;
    TextView cardAction;
    /**
     * Set in `onCreateView` to 1, or 2 when the service configuration supplies a banner;
     * `bannerIndex` cycles from 0 to `bannerCount` - 1.
     */
    int bannerCount;
    int bannerIndex;
    BlackListFragment blackListFragment;
    ListDialogFragment simSelectFragment;
    AliasDialogFragment changeNumberFragment;
    UpgradeFragment upgradeFragment;
    IconPickerDialogFragment selectMinorDialog;
    TermsDialogFragment notifyWebFragment;
    MinorCycleFragment timeSetFragment;
    WebPageFragment surveyFragment;
    /**
     * Position in `app.getMenuItems()` of the notice being shown; `notifyRunnable` advances it and
     * the notice click listener reads it to pick the URL.
     */
    int notifyIndex;
    WebPageFragment missedCallFragment;
    WebPageFragment noticeFragment;

    /**
     * Adds the permission only when it is not granted and no stored flag exists for it.
     * `onRequestPermissionsResult` sets that flag after a denial, so a refused permission is never
     * asked for again.
     */
    private void addUngrantedPermission(ArrayList<String> ungrantedPermissions, String permission) {
        if (PermissionChecker.checkSelfPermission(getContext(), permission)
                != PackageManager.PERMISSION_GRANTED
                && !PrefsUtils.getFlag(getContext(), permission)) {
            ungrantedPermissions.add(permission);
        }
    }

    /**
     * Runs `getprop` for the MIUI version property and returns the first output line. The result
     * is null when the command cannot be started or prints nothing.
     */
    public static String getMiuiVersion() {
        String line = null;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec(
                    "getprop " + "ro.miui.ui.version.name");
            input = new BufferedReader(
                    new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // The reader is closed in `finally`, so it is released even when `readLine`
                // throws.
                if (input != null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return line;
    }

    /**
     * Keeps a single scan screen instance across calls. Its result goes to the parent fragment
     * under code 1004, not to this class.
     */
    private void showAddMinor() {
        if (addMinorFragment == null) {
            addMinorFragment = new IdCardScanFragment();
        }
        addMinorFragment.setTargetFragment(getParentFragment(), 1004);
        if (!addMinorFragment.isAdded()) {
            // Hides whatever currently fills `R.id.fragment_container` and adds the new screen on
            // the back stack, so Back restores the hidden fragment; the else branch re-shows an
            // instance that is already added.
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, addMinorFragment, "AddMinor2Fragment").addToBackStack(null).commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(addMinorFragment).addToBackStack(null).commit();
        }
    }

    /**
     * Builds a fresh alias dialog from the order's name and sign. Its answer comes back as code
     * 2200, which starts `TwoParamRequestTask` when the user confirms.
     */
    private void showChangeNumber(OrderInfo order) {
        changeNumberFragment = AliasDialogFragment.newInstance(order.getName(), order.getSign());
        changeNumberFragment.setTargetFragment(this, 2200);
        changeNumberFragment.show(getParentFragmentManager(), null);
    }

    /**
     * The upgrade click handler passes an empty `mdn`, while `onAiRequested` passes the order's
     * name.
     */
    private void showUpgradeAi(String mdn) {
        upgradeFragment = UpgradeFragment.newInstance(mdn);
        if (!upgradeFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, upgradeFragment, "upgradeAIFragment").addToBackStack(null).commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(upgradeFragment).addToBackStack(null).commit();
        }
    }

    /**
     * Every web page is added under the same tag `webViewFragment`; callers decide whether to
     * reuse a cached instance or pass a new one.
     */
    private void showWebFragment(WebPageFragment fragment) {
        if (!fragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, fragment, "webViewFragment").addToBackStack(null).commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(fragment).addToBackStack(null).commit();
        }

    }

    /**
     * Creates a new adapter over the application's sub account list and registers this class, so
     * row actions arrive at `onItemClicked`, `onMoreClicked`, `onPowerToggled` and
     * `onAiRequested`.
     */
    private void refreshMinorList() {
        minorAdapter = new SwitchListAdapter(getContext(), app.getSubAccounts());
        minorAdapter.setOnActionListener(this);
        minorListView.setAdapter(minorAdapter);
    }

    private void updateNotifyText() {
        // Expects `getMenuItems()` to be non-null and `notifyIndex` to be in range; callers only
        // run it after checking the list.
        notifySwitcher.setText(app.getMenuItems().get(notifyIndex).getTitle());
    }

    /**
     * Refills `app.getSubscriptions()` with the active SIM subscriptions. It returns without
     * touching the list when the phone state permission is missing. A null list from the system
     * leaves the application list empty.
     */
    private void loadSimInfo() {
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The list is cleared before the permission outcome is known to produce data, so a stale
        // SIM list never survives a reload.
        app.getSubscriptions().clear();
        final SubscriptionManager manager = (SubscriptionManager) getContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> subscriptionList = manager.getActiveSubscriptionInfoList();
        if (subscriptionList != null) {
            if (subscriptionList.size() > 0) {
                // 对实例进行递增排序
                Collections.sort(subscriptionList, new Comparator<SubscriptionInfo>() {
                    public int compare(SubscriptionInfo arg0, SubscriptionInfo arg1) {
                        return arg0.getSimSlotIndex() - arg1.getSimSlotIndex();
                    }
                });
                app.getSubscriptions().addAll(subscriptionList);
            } else {
                // An empty list on MIUI V12 or later may show the warning. `compareTo` is a plain
                // string comparison, so "V12" and "V13" pass and "V11" does not. The warning also
                // needs the `miui12waring` preference to still be true; it defaults to true.
                String version = getMiuiVersion();
                if (version != null && version.compareTo("V12") >= 0 && getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE).getBoolean("miui12waring", true)) {
                    messageDialog = AlertDialogFragment.newInstanceWithFocus(
                            "提醒：MIUI." + version,
                            "MIUI." + version + " 双卡用户须知:无法获取SIM卡信息",
                            "MIUI." + version + " 的空白许可证拒绝了SIM卡数据的获取，这导致双卡时，用户无法选择对应主号的SIM卡，如果您是双卡用户，请进入\n" +
                                    "设置-->应用设置-->应用管理-->示例应用-->权限管理 \n中授权 获取手机信息 为始终允许，并重启应用。\n" +
                                    "否则无法正常使用业务", "不再提醒", "下次再说");
                    // Not cancelable, so the user must press a button, and the choice always
                    // arrives under code 1400. There, the positive button stores `miui12waring` as
                    // false.
                    messageDialog.setCancelable(false);
                    messageDialog.setTargetFragment(this, 1400);
                    messageDialog.show(getParentFragmentManager(), null);
                }

            }
        }
    }

    /**
     * Picks one of four card states. Signed out shows the login prompt. Unlocked with active user
     * info shows 激活小号 with the info tag. Otherwise the card shows the sub account count, for
     * example 3 accounts give "已有3个小号", or 暂无小号 when there are none. Each text is written to two
     * views kept in step.
     */
    void refreshStatusViews() {
        if (app.getMainNumber() == null) {
            minorLayout.setVisibility(View.GONE);
            cardStatus.setText("多重身份 随心切换");
            cardAction.setText("请先登录");
            cardAction.setVisibility(View.VISIBLE);
            cardSubtitle.setText("多重身份 随心切换");
            cardActionSub.setText("请先登录");
        } else {
            // Once signed in, `cardAction` is hidden, although its text keeps being updated below.
            cardAction.setVisibility(View.GONE);
            if (app.isUnlocked() && app.getUserInfo().isActive()) {
                cardAction.setText("激活小号");
                cardStatus.setText("待激活" + app.getUserInfo().getTag());
                cardActionSub.setText("激活小号");
                cardSubtitle.setText("待激活" + app.getUserInfo().getTag());
            } else if (app.getSubAccounts().size() > 0) {
                cardAction.setText("申请小号");
                cardStatus.setText("已有" + app.getSubAccounts().size() + "个小号");
                cardActionSub.setText("申请小号");
                cardSubtitle.setText("已有" + app.getSubAccounts().size() + "个小号");
            } else {
                cardStatus.setText("暂无小号");
                cardAction.setText("申请小号");
                cardSubtitle.setText("暂无小号");
                cardActionSub.setText("申请小号");
            }

            // The sub account list appears only when at least one account exists; that is also
            // when the adapter is rebuilt.
            if (app.getSubAccounts().size() > 0) {
                minorLayout.setVisibility(View.VISIBLE);
                refreshMinorList();
            } else {
                minorLayout.setVisibility(View.GONE);
            }
        }
        // A second pass sets visibility. The remaining time shows only in the unlocked, active
        // state. `isAiSupported` decides between the scroll row and the login prompt layout even
        // when signed in.
        if (app.getMainNumber() == null) {
            loggedInScroll.setVisibility(View.GONE);
            loginPromptLayout.setVisibility(View.VISIBLE);
            remainingTimeSub.setVisibility(View.GONE);
        } else {
            if (app.isUnlocked() && app.getUserInfo().isActive()) {
                remainingTimeView.setVisibility(View.VISIBLE);
                remainingTimeSub.setVisibility(View.VISIBLE);
                remainingTimeView.setText("剩余时间:" + app.getUserInfo().getRemaining());
                remainingTimeSub.setText("剩余时间:" + app.getUserInfo().getRemaining());
            } else {
                remainingTimeView.setVisibility(View.GONE);
                remainingTimeSub.setVisibility(View.GONE);
            }
            if (app.isAiSupported()) {
                loggedInScroll.setVisibility(View.VISIBLE);
                loginPromptLayout.setVisibility(View.GONE);
            } else {
                loggedInScroll.setVisibility(View.GONE);
                loginPromptLayout.setVisibility(View.VISIBLE);
            }
        }
        // On Android 8.0 (API 26) and later the notification helper refreshes the notification;
        // older versions use the ongoing notifier instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //8.0以上系统
            NotificationHelper.getInstance().refreshNotification(getContext());
        } else {
            //8.0以下系统
            OngoingNotifier.getInstance().showOngoingNotifications(getContext());
        }
    }

    /**
     * The survey page is created once with the survey URL current at that moment, and that
     * instance is reused on later calls.
     */
    private void showSurvey() {
        if (surveyFragment == null) {
            surveyFragment = WebPageFragment.newInstance(R.layout.fragment_webview, "问卷调查", app.getSurveyUrl());
        }
        showWebFragment(surveyFragment);
    }

    /**
     * Shows the choice dialog at most once per month. The stored key uses the pattern yyMM, so two
     * calls in the same month produce the same key. It also requires a non-empty survey URL. The
     * key is committed before the dialog is shown, so re-entering the screen in the same month
     * takes the else branch.
     */
    private void checkPopup() {
        SharedPreferences spf = getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE);
        String lastDate = spf.getString("poptime", "");
        String curDate = DateUtils.format2(new Date(), "yyMM");
        if (!lastDate.equals(curDate) && app.getSurveyUrl() != null && !app.getSurveyUrl().isEmpty()) {
            spf.edit().putString("poptime", curDate).commit();
            ChoiceDialogFragment dialogFragment = ChoiceDialogFragment.newInstance();
            dialogFragment.setTargetFragment(this, 3000);
            dialogFragment.show(getParentFragmentManager(), null);
        } else {
            // When the popup is skipped, the app asks for phone state only if sub accounts exist
            // and the permission is missing. The same check follows the survey choice (code 3000)
            // and the `QUESTIONNAIRE_SURVEY` event.
            if (ListUtils.isNotEmpty(app.getSubAccounts())) {
                if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPhonePermission();
                }
            }

        }
    }

    /**
     * Maps a result code to an alert dialog with `fragment` as its target. Codes -10001, -10002
     * and -10003 are network errors: they offer 设置网络 under code 1000, whose positive answer opens
     * network settings. The system codes and any other code get a close-only dialog under 1100;
     * unknown codes get the title 失败.
     */
    private void showErrorDialog(int code, Fragment fragment, String message) {
        switch (code) {
            case -10001:
                messageDialog = AlertDialogFragment.newInstance("提醒：网络异常", message, "设置网络", "关闭");
                messageDialog.setTargetFragment(fragment, 1000);
                messageDialog.show(getParentFragmentManager(), null);
                break;
            case -10003:
                messageDialog = AlertDialogFragment.newInstance("提醒：网络访问异常", message, "设置网络", "关闭");
                messageDialog.setTargetFragment(fragment, 1000);
                messageDialog.show(getParentFragmentManager(), null);
                break;
            case -10002:
                messageDialog = AlertDialogFragment.newInstance("提醒：网络访问超时", message, "设置网络", "关闭");
                messageDialog.setTargetFragment(fragment, 1000);
                messageDialog.show(getParentFragmentManager(), null);
                break;
            case -10009:
                messageDialog = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                messageDialog.setTargetFragment(fragment, 1100);
                messageDialog.show(getParentFragmentManager(), null);
                break;
            case -20004:
                messageDialog = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                messageDialog.setTargetFragment(fragment, 1100);
                messageDialog.show(getParentFragmentManager(), null);
                break;
            case -20003:
                messageDialog = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                messageDialog.setTargetFragment(fragment, 1100);
                messageDialog.show(getParentFragmentManager(), null);
                break;
            case -20002:
                messageDialog = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                messageDialog.setTargetFragment(fragment, 1100);
                messageDialog.show(getParentFragmentManager(), null);
                break;
            case -20001:
                messageDialog = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                messageDialog.setTargetFragment(fragment, 1100);
                messageDialog.show(getParentFragmentManager(), null);
                break;
            default:
                messageDialog = AlertDialogFragment.newInstance("失败", message, null, "关闭");
                messageDialog.setTargetFragment(fragment, 1100);
                messageDialog.show(getParentFragmentManager(), null);
                break;
        }
    }

    /**
     * Asks only for permissions that `addUngrantedPermission` lets through. When the permission
     * was denied before and flagged, the list is empty and neither the system prompt nor the
     * explanation dialog appears. The result arrives in `onRequestPermissionsResult` under code
     * 100.
     */
    private void requestPhonePermission() {
        ArrayList<String> needRequest = new ArrayList<>();
        addUngrantedPermission(needRequest, Manifest.permission.READ_PHONE_STATE);
        if (needRequest.size() > 0) {
            requestPermissions(needRequest.toArray(new String[needRequest.size()]), 100);
            permissionRequest = new MessageDialog(activity, needRequest);
            permissionRequest.show();
        }
    }

    public HomeFragment() {
        // Banner rotation task; it is created but never scheduled
        new Runnable() {
            @Override
            public void run() {
                // Wraps to 0 after the last banner, then re-posts itself every 5000 ms. With
                // `bannerCount` 2, the index runs 0, 1, 0, 1.
                if (bannerIndex == bannerCount - 1) {
                    bannerIndex = 0;
                } else {
                    bannerIndex++;
                }
                updateBannerImage();
                updateDots(bannerIndex);
                bannerSwitcher.postDelayed(this, 5000);
            }
        };
    }

    /**
     * Gives the dot at `position` the filled image and every other dot the off image; this needs
     * `dotViews` to have been created.
     */
    private void updateDots(int position) {
        for (int i = 0; i < dotViews.length; i++) {
            if (i == position) {
                dotViews[i].setBackgroundResource(R.mipmap.banner_dot_finish);
            } else {
                dotViews[i].setBackgroundResource(R.mipmap.banner_dot_off);
            }
        }
    }

    /**
     * Worked cases: with `bannerCount` 2, index 0 equals `bannerCount` - 2 and shows the grey SMS
     * banner, and index 1 shows the normal SMS banner. With `bannerCount` 1, index 0 matches only
     * `bannerCount` - 1 and shows the normal SMS banner.
     */
    private void updateBannerImage() {
        if (bannerCount > 2 && bannerIndex == 0) {
            bannerSwitcher.setImageDrawable(app.getServiceConfig().getIcon());
        }
        if (bannerIndex == bannerCount - 2) {
            bannerSwitcher.setImageResource(R.mipmap.banner_sms_gray);

        } else if (bannerIndex == bannerCount - 1) {
            bannerSwitcher.setImageResource(R.mipmap.banner_sms);
        }
    }

    public void showMissedCalls(String minorNumber) {
        // The URL carries the sub account number. The cached page is reused only when its stored
        // `url` argument equals the new URL, so picking another number builds a new page.
        String url = "https://service.example/aiSet.do?subMdn=" + minorNumber + "&target=missedCallList";
        if (missedCallFragment == null || !url.equals(missedCallFragment.getArguments().getString("url"))) {
            missedCallFragment = WebPageFragment.newInstance(R.layout.fragment_webview, "智能小号", url);
        }
        showWebFragment(missedCallFragment);
    }

    @Override
    public void onItemClicked(OrderInfo order) {
        showChangeNumber(order);
    }

    /**
     * The picker lives in the child fragment manager and calls back through `onIconChosen` with a
     * code from 0 to 5.
     */
    @Override
    public void onMoreClicked(OrderInfo order) {
        selectMinorDialog = IconPickerDialogFragment.newInstance(order);
        selectMinorDialog.setListener(this);
        selectMinorDialog.show(getChildFragmentManager(), null);
    }

    /**
     * Handles the result of the limit query that `applyMinor` starts. On 0 it opens a new package
     * selection screen whose result goes to the parent under 1003. On 97 it does nothing. On -1 it
     * opens login. Any other code shows an error dialog.
     */
    @Override
    public void onLimitDone(int rc, String message) {
        switch (rc) {
            case 0:
                productFragment = new PackageFragment();

                productFragment.setTargetFragment(getParentFragment(), 1003);
                if (!productFragment.isAdded()) {
                    getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, productFragment, "selectProductFragment").addToBackStack(null).commit();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(productFragment).addToBackStack(null).commit();
                }
                break;
            case 97:
                break;
            case -1:
                showLogin();
                break;
            default:
                showErrorDialog(rc, this, message);
                break;

        }
    }

    /**
     * Dispatches the answers of dialogs that target this fragment. `resultCode` carries the
     * pressed button, so a comparison with `BUTTON_POSITIVE` tells confirm from cancel. A request
     * code not listed here is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    NetworkUtils.openNetworkSettings(getActivity());
                }
                // Dismissed in both cases, so the dialog closes after the settings screen is
                // opened.
                messageDialog.dismiss();
                break;
            case 1100:
                messageDialog.dismiss();
                break;
            case 2000:
                messageDialog.dismiss();
                break;
            case 1300:
                messageDialog.dismiss();
                break;
            case 3000:
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    showSurvey();
                } else {
                    if (ListUtils.isNotEmpty(app.getSubAccounts())) {
                        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestPhonePermission();
                        }
                    }
                }
                break;
            case 2100:
                // Accepting the terms from `showNotifyWeb` opens the add screen. Declining resets
                // the user info and drops the order id that `applyMinor` set.
                notifyWebFragment.dismiss();
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    showAddMinor();
                } else {
                    app.getUserInfo().reset();
                }
                break;
            case 1400:
                messageDialog.dismiss();
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE).edit().putBoolean("miui12waring", false).commit();
                }
                break;
            case 1500:
                upgradeFailDialog.dismiss();
                break;
            case 1200:
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    simSelectFragment.dismiss();
                    // `selectItem` is a position in `app.getSubscriptions()`, which `loadSimInfo`
                    // sorts by slot. The default of -1 means nothing was picked and nothing is
                    // saved. The stored value is the slot index, not the list position.
                    int selectItem = data.getIntExtra("selectItem", -1);
                    if (selectItem > -1) {
                        app.setDefaultSubscription(app.getSubscriptions().get(selectItem));
                        getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("select_sim_slotid", app.getSubscriptions().get(selectItem).getSimSlotIndex())
                                .commit();
                    }
                }
                break;
            case 2200:
                changeNumberFragment.dismiss();
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    // The alias dialog returns the number and the new alias as extras; the task
                    // reports back through `onTwoParamResult`.
                    TwoParamRequestTask task = new TwoParamRequestTask(getActivity(), data.getStringExtra("minorNumber"), data.getStringExtra("alias"));
                    task.setListener(this);
                    task.execute();
                }
                break;
        }
    }

    @Override
    public void onPowerToggled(OrderInfo order, String switchType) {
        // Sends the order name and switch type; the outcome returns through `onConfirmDone`.
        ConfirmTask task = new ConfirmTask(getActivity(), order.getName(), switchType);
        task.setListener(this);
        task.execute();
    }

    /**
     * On success, both notifiers post true, which reaches `update` and redraws the card for every
     * registered observer. `checkPopup` then runs once the state is current.
     */
    @Override
    public void onResult(int rc, String message) {
        if (rc != 0) {
            showErrorDialog(rc, this, message);
        } else {
            StateNotifier.getInstance().postState(true);
            BooleanNotifier.getInstance().postFlag(true);
            checkPopup();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onTwoParamResult(int rc, String message, String minorNumber, String alias) {
        if (rc != 0) {
            showErrorDialog(rc, this, message);
        } else {
            // Only the local model is changed: the matching sub account gets the new alias and the
            // list redraws. This relies on the number being present in `app`.
            OrderInfo order = app.findSubAccountByNumber(minorNumber);
            order.setSign(alias);
            minorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must come first, since the banner count, the listeners and `refreshStatusViews` below
        // all read `app`.
        app = ((WxhApplication) HomeFragment.this.getActivity().getApplication());
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        bannerCount = 1;
        // A second banner is counted only when the service configuration exists, its subtitle is
        // exactly "1" and it has an icon.
        if (app.getServiceConfig() != null && app.getServiceConfig().getSubtitle() != null && "1".equals(app.getServiceConfig().getSubtitle()) && app.getServiceConfig().getIcon() != null) {
            bannerCount++;
        }

        loginLayout = (RelativeLayout) view.findViewById(R.id.home_login_layout);

        upgradeLayout = (RelativeLayout) view.findViewById(R.id.home_upgrade_Layout);
        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first sub account with type 1 and status 0. If none matches, the
                // failure dialog appears under code 1500, which only dismisses it.
                boolean result = false;
                for (OrderInfo orderInfo : app.getSubAccounts()) {
                    if (orderInfo.getType() == 1 && orderInfo.getStatus() == 0) {
                        result = true;
                        break;
                    }
                }
                if (result) {
                    showUpgradeAi("");
                } else {
                    upgradeFailDialog = InfoDialogFragment.newInstance(R.mipmap.info_icon, "升级失败", null, "非常抱歉，您当前没有可升级的小号。", null, "关闭");
                    upgradeFailDialog.setTargetFragment(HomeFragment.this, 1500);
                    upgradeFailDialog.show(getParentFragmentManager(), null);
                }
            }
        });

        minorLayout = (RelativeLayout) view.findViewById(R.id.home_minor_layout);
        minorListView = (ListView) view.findViewById(R.id.minor_list_view);

        notifyLayout = (RelativeLayout) view.findViewById(R.id.home_notify_layout);
        notifySwitcher = (TextSwitcher) view.findViewById(R.id.home_notify_text);
        notifySwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return new TextView(getContext());
            }
        });

        // With no menu items the notice bar is hidden. Otherwise the first notice shows at once,
        // and rotation every 3000 ms starts only when there are two or more.
        if (app.getMenuItems() == null) {
            notifyLayout.setVisibility(View.GONE);

        } else {
            notifyLayout.setVisibility(View.VISIBLE);
            notifyIndex = 0;
            updateNotifyText();
            if (app.getMenuItems().size() > 1) {
                notifySwitcher.postDelayed(notifyRunnable, 3000);
            }
            notifyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads `notifyIndex` at click time, so the page opened is the notice
                    // currently displayed; each click builds a new page.
                    noticeFragment = WebPageFragment.newInstance(R.layout.fragment_webview, "重要公告", app.getMenuItems().get(notifyIndex).getUrl());
                    showWebFragment(noticeFragment);
                }
            });
        }

        loginPromptLayout = (RelativeLayout) view.findViewById(R.id.home_login_prompt_layout);
        // The login prompt, the login layout and `cardActionSub` share this class as their click
        // listener, so all three go through the signed-in check in `onClick`.
        loginPromptLayout.setOnClickListener(this);
        loggedInScroll = (HorizontalScrollView) view.findViewById(R.id.home_logged_in_scroll);
        loginLayout.setOnClickListener(this);


        settingsIcon = (ImageView) view.findViewById(R.id.home_settings_icon);
        cardSubtitle = (TextView) view.findViewById(R.id.home_card_subtitle);
        cardActionSub = (TextView) view.findViewById(R.id.home_card_action_sub);
        cardActionSub.setOnClickListener(this);
        remainingTimeView = (TextView) view.findViewById(R.id.home_remaining_time);
        cardStatus = (TextView) view.findViewById(R.id.home_card_status);
        cardAction = (TextView) view.findViewById(R.id.home_card_action);
        remainingTimeSub = (TextView) view.findViewById(R.id.home_remaining_time_sub);
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = HomeFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
                if (setFragment == null) {
                    setFragment = new SettingsFragment();
                }
                // The settings screen reports to the parent fragment under 1200, not to this
                // fragment's own code 1200 handler.
                setFragment.setTargetFragment(getParentFragment(), 1200);
                if (!setFragment.isAdded()) {
                    transaction.hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, setFragment, "setFragment").addToBackStack(null).commit();
                } else {
                    transaction.hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(setFragment).addToBackStack(null).commit();
                }
            }
        });

        // The card is drawn before the observers are registered; the three registrations are
        // removed again in `onDestroyView`, so each new view registers them afresh.
        refreshStatusViews();
        StateNotifier.getInstance().addObserver(this);
        BooleanNotifier.getInstance().addObserver(this);
        app.getUserInfo().addObserver(this);
        // On a rooted device a warning appears: 继续 only closes it and 退出 finishes the activity.
        if (RootUtil.isRooted()) {
            new AlertDialog.Builder(getContext()).setMessage("安全警告：\n您的手机已被ROOT,这可能导致客户端无法正常使用。").
                    setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int index) {
                            dialogInterface.dismiss();
                        }
                    }).

                    setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int index) {
                            HomeFragment.this.getActivity().finish();
                        }
                    }).show();
        }
        // The monthly popup and the permission follow-up are attempted only for a signed-in user.
        if (app.getMainNumber() != null) {
            checkPopup();
        }
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            loadSimInfo();
        }
        return view;
    }

    /**
     * Moves to the next notice and re-posts itself. With 3 items the index runs 0, 1, 2, 0. It
     * stops re-posting once the list is null or has fewer than two items.
     */
    Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (app.getMenuItems() != null && app.getMenuItems().size() > 1) {
                if (notifyIndex == app.getMenuItems().size() - 1) {
                    notifyIndex = 0;
                } else {
                    notifyIndex++;
                }
                updateNotifyText();
                notifySwitcher.postDelayed(this, 3000);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the observers stops `update` from writing to views of a destroyed layout.
        StateNotifier.getInstance().deleteObserver(this);
        BooleanNotifier.getInstance().deleteObserver(this);
        app.getUserInfo().deleteObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps the picker choice: 0 black list, 1 time settings, 2 SMS interception, 3 alias, 4 smart
     * settings, 5 missed calls. Any other code is ignored.
     */
    @Override
    public void onIconChosen(String minorNumber, int requestCode) {
        switch (requestCode) {
            case 0:
                showBlackList(minorNumber);
                break;
            case 1:
                showTimeSet(minorNumber);
                break;
            case 2:
                showRefuse(minorNumber);
                break;
            case 3:
                showChangeNumber(app.findSubAccountByNumber(minorNumber));
                break;
            case 4:
                showSmartSetting(minorNumber);
                break;
            case 5:
                showMissedCalls(minorNumber);
                break;
        }
    }

    //用户控制流程
    public void showBlackList(String minorNumber) {
        // Checks the network first; without it, the network dialog appears under 1000. The single
        // fragment instance is reused and gets a new argument bundle with the number on every
        // call.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (blackListFragment == null) {
                blackListFragment = new BlackListFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("minorNumber", minorNumber);
            blackListFragment.setArguments(bundle);
            if (!blackListFragment.isAdded()) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, blackListFragment, "blackListFramgent").addToBackStack(null).commit();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(blackListFragment).addToBackStack(null).commit();
            }

        } else {
            messageDialog = AlertDialogFragment.newInstance("提醒：网络异常", "网络未打开，请检查您的网络", "设置网络", "关闭");
            messageDialog.setTargetFragment(this, 1000);
            messageDialog.show(getParentFragmentManager(), null);
        }
    }

    public void showRefuse(String minorNumber) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (refuseFragment == null) {
                refuseFragment = new SmsInterceptFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("minorNumber", minorNumber);
            refuseFragment.setArguments(bundle);
            if (!refuseFragment.isAdded()) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, refuseFragment, "refuseFragment").addToBackStack(null).commit();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(refuseFragment).addToBackStack(null).commit();
            }
        } else {
            messageDialog = AlertDialogFragment.newInstance("提醒：网络异常", "网络未打开，请检查您的网络", "设置网络", "关闭");
            messageDialog.setTargetFragment(this, 1000);
            messageDialog.show(getParentFragmentManager(), null);
        }
    }

    public void showSmartSetting(String minorNumber) {
        // The missing audio permission only triggers a toast; the settings page still opens.
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), "您没有录音权限，无法使用完整功能。", Toast.LENGTH_SHORT).show();
        }
        String url = "https://service.example/aiSet.do?subMdn=" + minorNumber + "&target=setting";
        // Same reuse rule as `showMissedCalls`: the cached page is kept only while its URL
        // matches.
        if (smartSettingFragment == null || !url.equals(smartSettingFragment.getArguments().getString("url"))) {
            smartSettingFragment = WebPageFragment.newInstance(R.layout.fragment_webview, "智能小号", url);
        }
        showWebFragment(smartSettingFragment);
    }

    public void showTimeSet(String minorNumber) {
        OrderInfo info = app.findSubAccountByNumber(minorNumber);
        // A sub account whose code is "0" cannot be configured, so a close-only dialog appears
        // under 1300 instead. This relies on the number being found in `app`.
        if (info.getCode().equals("0")) {
            messageDialog = AlertDialogFragment.newInstance("提醒：无法设置", "关机状态下无法设置", null, "关闭");
            messageDialog.setTargetFragment(this, 1300);
            messageDialog.show(getParentFragmentManager(), null);
        } else {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (timeSetFragment == null) {
                    timeSetFragment = new MinorCycleFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putString("minorNumber", minorNumber);
                timeSetFragment.setArguments(bundle);

                if (!timeSetFragment.isAdded()) {
                    getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, timeSetFragment, "timeSetFramgent").addToBackStack(null).commit();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(timeSetFragment).addToBackStack(null).commit();
                }

            } else {
                messageDialog = AlertDialogFragment.newInstance("提醒：网络异常", "网络未打开，请检查您的网络", "设置网络", "关闭");
                messageDialog.setTargetFragment(this, 1000);
                messageDialog.show(getParentFragmentManager(), null);
            }
        }
    }

    public void onFirstStart() {
        applyMinor();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    //申请小号
    public void showNotifyWeb() {
        // The terms page answers under code 2100, where accepting opens the add screen. Cancel is
        // disabled after `show`, so the user must choose a button.
        notifyWebFragment = TermsDialogFragment.newInstance("https://service.example/wxh/wxh_notify.html", "");
        notifyWebFragment.setTargetFragment(this, 2100);
        notifyWebFragment.show(getParentFragmentManager(), null);
        notifyWebFragment.setCancelable(false);
    }

    public void applyMinor() {
        SharedPreferences sp = getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE);
        // `lastremovetime` is a time in milliseconds and `delaytime` is in minutes; both default
        // to 0, which allows an immediate request.
        Long lastRemoveTime = sp.getLong("lastremovetime", 0);
        int delayTime = sp.getInt("delaytime", 0);

        // For example, with `delaytime` 5 a new request is allowed only after `lastremovetime` +
        // 300000 ms. The product is computed in int, so it is exact only up to 35791 minutes.
        if (new Date().getTime() > lastRemoveTime + delayTime * 60 * 1000) {
            // The order id is the current time down to milliseconds, 17 digits. It is set right
            // after the reset clears the previous order, and the limit query carries it.
            String orderId = DateUtils.format2(new Date(), "yyyyMMddHHmmssSSS");
            app.getUserInfo().reset();
            app.getUserInfo().setOrderId(orderId);
            LimitQueryTask task = new LimitQueryTask(getActivity(), app.getUserInfo().getOrderId());
            task.setListener(this);
            task.execute();
        } else {
            messageDialog = AlertDialogFragment.newInstance("当前无法申请小号", "尊敬的用户，您好:您的操作频率过快，请稍后重试", null, "关闭");
            messageDialog.setTargetFragment(this, 2000);
            messageDialog.show(getParentFragmentManager(), null);
        }
    }

    public void resetRequestCode() {
        app.getUserInfo().reset();
    }

    /**
     * Logged out, a click leads to login (repeated quick taps are dropped by ClickThrottle); logged
     * in, it opens the waiting order's confirmation where the card offers 激活小号, else it applies.
     */
    @Override
    public void onClick(View view) {
        if (app.getMainNumber() == null) {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            showLogin();
        } else if (app.isUnlocked() && app.getUserInfo().isActive()) {
            showOrderConfirm();
        } else {
            applyMinor();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        // Runs on the main thread, as the subscription requests.
        if (event == null) return;
        if ("RESULT_LOGIN".equals(event.getType())) {
            // The payload is a JSON string that must contain `token`; when the key is missing or
            // the text is malformed, the `JSONException` is rethrown unchecked.
            String account = (String) event.getData();
            try {
                JSONObject object = new JSONObject(account);
                String token = object.getString("token");
                ConfigInfo config = new ConfigInfo();
                config.setToken(token);
                // The token is saved and set on `app` before `UserInfoTask` runs, and `onResult`
                // picks up the outcome of that task.
                new ConfigManager().save(config);
                app.setAccessToken(token);
                UserInfoTask task = new UserInfoTask(getActivity(), token, true);
                task.setCallback(this);
                task.execute();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

        } else if ("ANEW_LOGIN".equals(event.getType())) {
            showLogin();
        } else if ("QUESTIONNAIRE_SURVEY".equals(event.getType())) {
            if (ListUtils.isNotEmpty(app.getSubAccounts())) {
                if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPhonePermission();
                }
            }
        }
    }

    @Override
    public void onAiRequested(OrderInfo order) {
        showUpgradeAi(order.getName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100 from `requestPhonePermission` is handled. A grant reloads the SIM list. A
        // denial stores the flag that stops later requests. The explanation dialog closes either
        // way.
        if (requestCode == 100) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    loadSimInfo();
                    permissionRequest.dismiss();
                } else {
                    PrefsUtils.setFlag(getContext(), permissions[i]);
                    permissionRequest.dismiss();
                }
            }
        }

    }

    @Override
    public void update(Observable observable, Object o) {
        // A countdown tick only rewrites the remaining time while the order is unlocked and
        // active; otherwise it falls back to a full refresh, which hides the timer. Any other
        // observable always triggers a full refresh.
        if (observable instanceof CountdownTimer) {

            if (app.isUnlocked() && app.getUserInfo().isActive()) {
                remainingTimeView.setText("剩余时间:" + app.getUserInfo().getRemaining());
                remainingTimeSub.setText("剩余时间:" + app.getUserInfo().getRemaining());
            } else {
                //去掉计时器
                refreshStatusViews();
            }

        } else {
            refreshStatusViews();
        }
    }

    @Override
    public void onConfirmDone(String minorNumber, String status, int rc) {
        // Errors go to the dialog with an empty message. On success, the new status is stored in
        // `app` and the list redraws.
        if (rc != 0) {
            showErrorDialog(rc, this, "");
        } else {
            app.updateSubAccount(minorNumber, status);
            minorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Signed out, leads to the login screen; signed in, redraws the card and the list.
     */
    void refresh() {
        if (app.getMainNumber() == null) {
            showLogin();
        } else {
            refreshStatusViews();
        }
    }

    /**
     * The waiting order's confirmation, as 小号管理's header opens it; it reports to the parent
     * fragment under 2400, which needs nothing there.
     */
    private void showOrderConfirm() {
        if (orderConfirmFragment == null) {
            orderConfirmFragment = new AccountInfoFragment();
        }
        orderConfirmFragment.setTargetFragment(getParentFragment(), 2400);
        if (!orderConfirmFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, orderConfirmFragment, "orderConfirmFragment").addToBackStack(null).commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(orderConfirmFragment).addToBackStack(null).commit();
        }
    }

    /**
     * A single login screen instance is kept across calls. It reports to the parent fragment under
     * 2300. The `ANEW_LOGIN` event, a -1 limit result and clicks while signed out all lead here.
     */
    public void showLogin() {
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }
        loginFragment.setTargetFragment(getParentFragment(), 2300);
        if (!loginFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, loginFragment, "mLoginFragment").addToBackStack(null).commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(loginFragment).addToBackStack(null).commit();
        }
    }

    /**
     * Any user info state other than 2 is reset; state 2 is kept as it is.
     */
    public void checkAccountStatus() {
        if (app.getUserInfo().getState() != 2) {
            app.getUserInfo().reset();
        }
    }

}
