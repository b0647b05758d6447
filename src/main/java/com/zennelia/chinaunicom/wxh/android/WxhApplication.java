/*
 * Process-wide application object holding session state that the activities share: the main number
 * and its sub-accounts, the access token, lock and AI-support flags, menu and notification
 * settings, and SIM subscriptions. onCreate runs the app initializer, creates and registers wxApi,
 * and loads the stored token from ConfigManager. Only when the agreement was accepted in an
 * earlier run does it register lifecycle callbacks that count started activities. When that count
 * falls to zero, a toast and a notification report that the app went to the background.
 * Sub-account lookups search the lazily created list by name or id.
 */
package com.zennelia.chinaunicom.wxh.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import app.ui.NotificationHelper;

import config.ConfigManager;
import config.ConfigInfo;

import app.model.CountdownTimer;
import app.model.IconItem;
import app.model.MenuItem;
import app.model.OrderInfo;

import startup.AppInitializer;

public class WxhApplication extends Application {

    public static IWXAPI wxApi;

    private SubscriptionInfo defaultSubscription;

    /**
     * Set in onCreate to the first Application instance; getInstance returns null before that.
     */
    private static Application instance = null;
    private static String wxAppId = "WX_APP_ID_PLACEHOLDER";
    private String accountId;
    /**
     * Stays -1 until setLastCheckTime is called.
     */
    private long lastCheckTime = -1;
    private String phoneNo;
    private long lastSyncTime;
    private ArrayList<OrderInfo> subAccounts;
    private String accessToken;
    /**
     * isUnlocked treats 0 as unlocked and any other value as locked.
     */
    private short lockState;
    /**
     * isAiSupported counts only 1 as supported.
     */
    private short aiSupport;
    private List<MenuItem> menuItems;
    private CountdownTimer userInfo;
    private IconItem serviceConfig;
    private ArrayList<SubscriptionInfo> subscriptions;
    private int networkType;

    // 主号
    private String mainNumber;
    private String notifyUrl;
    private String notifyUrlCode;
    private String surveyUrl;
    /**
     * Goes up in onActivityStarted and down in onActivityStopped. It is kept only when the
     * lifecycle callbacks were registered; otherwise it stays 0.
     */
    private int startedActivityCount = 0;

    public String productDescSupportAi;
    public String productDescNoSupportAi;

    private int queryInterval;

    private int queryNumInDay;

    public static Application getInstance() {
        return instance;
    }

    /**
     * Maps a phone number to an id. It returns -1 when no main number is known, 0 for the main
     * number, the parsed id of the first sub-account whose name matches, and -1 otherwise. For
     * example, a sub-account with id "2" whose name equals the number gives 2. getId must hold a
     * decimal integer, or parseInt throws NumberFormatException.
     */
    public int getSubIdByNumber(String number) {
        if (mainNumber == null) {
            return  - 1;
        }

        if(mainNumber.equals(number)) {
            return 0;
        }

        for(OrderInfo sub : getSubAccounts())
        {
            if(sub.getName().equals(number))
            {
                return  Integer.parseInt(sub.getId());
            }
        }

        return -1;
    }


    /**
     * Lazily creates the list, so callers never get null.
     */
    public ArrayList<SubscriptionInfo> getSubscriptions() {
        if (subscriptions == null) {
            subscriptions = new ArrayList<>();
        }
        return subscriptions;
    }

    public short getAiSupport() {
        return aiSupport;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getMainNumber() {
        return mainNumber;
    }

    public boolean isAiSupported() {
        return aiSupport == 1;
    }

    public boolean isUnlocked() {return lockState == 0;}

    public void setServiceConfig(IconItem config) {
        serviceConfig = config;
    }

    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setMenuItems(List<MenuItem> items) { this.menuItems = items;}

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setNotifyUrlCode(String notifyUrlCode) {
        this.notifyUrlCode = notifyUrlCode;
    }

    public void setUserInfo(CountdownTimer userInfo) {
        this.userInfo = userInfo;
    }

    public void setSurveyUrl(String surveyUrl) { this.surveyUrl = surveyUrl;}

    /**
     * Changes only the first sub-account whose name equals number; an unknown number is ignored.
     */
    public void updateSubAccount(String number, String code) {
        for (OrderInfo sub : getSubAccounts()) {
            if (sub.getName().equals(number)) {
                sub.setCode(code);
                return;
            }
        }
    }

    public void setProductDescNoSupportAi(String productDescNoSupportAi) {
        this.productDescNoSupportAi = productDescNoSupportAi;
    }

    public void setProductDescSupportAi(String productDescSupportAi) {
        this.productDescSupportAi = productDescSupportAi;
    }

    public void setQueryInterval(int queryInterval) {this.queryInterval = queryInterval;}

    public void setQueryNumInDay(int queryNumInDay) {this.queryNumInDay = queryNumInDay;}

    /**
     * Builds picker labels. Index 0 is the main number, indexes 1 to n are "小号<id>:<name>" for
     * each sub-account, and a final "稍后选号" entry ends the array. With 2 sub-accounts the array has
     * 4 items.
     */
    public String[] getAccountOptionsWithExtra() {
        String[] accountOptions = new String[getSubAccounts().size()+2];
        accountOptions[0] = "主号:"+getMainNumber();
        for(int i=0;i< getSubAccounts().size();i++) {
            accountOptions[1+i] = "小号" + getSubAccounts().get(i).getId() + ":" + getSubAccounts().get(i).getName();
        }
        accountOptions[getSubAccounts().size()+1] = "稍后选号";
        return accountOptions;
    }

    public void setDefaultSubscription(SubscriptionInfo info) {
        defaultSubscription = info;
    }

    /**
     * Like getAccountOptionsWithExtra without the last entry, so n sub-accounts give n+1 labels. A
     * null main number shows up as the text "null" through string concatenation.
     */
    public String[] getAccountOptions() {
        String accountOptions[] = new String[getSubAccounts().size()+1];
        accountOptions[0] = "主号:"+getMainNumber();
        for(int i=0;i< getSubAccounts().size();i++) {
            accountOptions[1+i] = "小号" + getSubAccounts().get(i).getId() + ":" + getSubAccounts().get(i).getName();
        }
        return accountOptions;
    }

    public void setAiSupport(short aiSupport) {
        this.aiSupport = aiSupport;
    }

    /**
     * One label per stored subscription, "卡槽<slot index>:<number>", using the display name when
     * getNumber() returns null. An empty number string is still used as is.
     */
    public String[] getSimSlotLabels() {
        String[] labels = new String[getSubscriptions().size()];
        for(int i=0;i< getSubscriptions().size();i++) {
            SubscriptionInfo si = getSubscriptions().get(i);
            if(si.getNumber() == null) {
                labels[i] = "卡槽" + si.getSimSlotIndex() + ":" + si.getDisplayName();
            } else {
                labels[i] = "卡槽" + si.getSimSlotIndex() + ":" + si.getNumber();
            }
        }
        return labels;
    }

    public void setLockState(short lockState) {
        this.lockState = lockState;
    }

    public IconItem getServiceConfig() {
        return serviceConfig;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getStartedActivityCount() {
        return startedActivityCount;
    }

    public void setMainNumber(String mainNumber) {
        this.mainNumber = mainNumber;
    }

    public long getLastCheckTime() { return lastCheckTime; }

    public long getLastSyncTime() { return lastSyncTime;}

    public String getPhoneNo() { return phoneNo;}

    public String getAccountId() {return accountId;}

    /**
     * Returns the name of the first sub-account with a matching id, or null when none matches.
     */
    public String getNumberBySubId(String subId) {
        String number = null;
        for (OrderInfo subAccount : getSubAccounts()) {
            if (subAccount.getId().equals(subId)) {
                return subAccount.getName();
            }
        }
        return number;
    }

    public OrderInfo findSubAccountByNumber(String number) {
        for(OrderInfo sub : getSubAccounts()) {
            if(sub.getName().equals(number)) {
                return sub;
            }
        }
        return null;
    }

    /**
     * Lazily creates the list so callers never get null. The field itself is returned, so changes
     * made by callers change the shared state.
     */
    public ArrayList<OrderInfo> getSubAccounts() {
        if(subAccounts==null){
            subAccounts = new ArrayList<>();
        }
        return subAccounts;
    }
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivityCount++;
            // cancelNotification runs on every activity start, not only the first.
            NotificationHelper.getInstance().cancelNotification(WxhApplication.this);
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
            // Zero means no activity is started. Because a new activity starts before the previous
            // one stops, moving between activities does not reach zero.
            if(startedActivityCount == 0) {
                Toast.makeText(WxhApplication.this, "温馨提示：示例应用已经切换到后台。", Toast.LENGTH_SHORT).show();
                NotificationHelper.getInstance().showMessageNotification(WxhApplication.this, "温馨提示：示例应用已经切换到后台。");
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the first instance is kept, so getInstance keeps pointing to it.
        if(instance == null) {
            instance = this;
        }

        AppInitializer.getInstance().initialize(this);
        SharedPreferences prefs = getSharedPreferences("wxh", MODE_PRIVATE);
        boolean isFirstUse = prefs.getBoolean("isfirstuse", true);
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        wxApi.registerApp(wxAppId);
        // isfirstuse is read once here. After the user accepts the agreement in MainActivity, the
        // callbacks stay unregistered until the process restarts.
        if(!isFirstUse) {
            registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        setUserInfo(CountdownTimer.getInstance());
        ConfigManager manager = ConfigManager.getInstance();
        ConfigInfo ci = manager.getConfigInfo();
        // Without config info, accessToken stays null until setAccessToken is called.
        if (ci != null) {
            setAccessToken(ci.getToken());
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        wxApi.unregisterApp();
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    //获取下个副号，当前为最后一个时回到第一个
    public OrderInfo getNextSubAccount(String id) {
        // Falls back to null for an unknown id or an empty list. For example, with ids 1, 2, 3, id
        // "2" yields the entry for 3. A single entry returns itself.
        int pos = 0;
        for(int i=0;i<getSubAccounts().size();i++) {
            if(subAccounts.get(i).getId().equals(id)) {
                if(i!=subAccounts.size()-1) {
                    pos = i + 1;
                }
                return subAccounts.get(pos);
            }
        }
        return null;
    }

    public void setDebugMode(boolean isDebug) {}
    public void setLimitMonth(String limitMonth) {}
    public void setLimitNum(String limitNum) {}
    public void setOrderEndTime(String orderEndTime) {}
    public void setOrderStartTime(String orderStartTime) {}

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getNotifyUrlCode() {
        return notifyUrlCode;
    }

    public CountdownTimer getUserInfo() {
        return userInfo;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public String getProductDescNoSupportAi() {
        return productDescNoSupportAi;
    }

    public String getProductDescSupportAi() {
        return productDescSupportAi;
    }

    public int getQueryInterval() {return queryInterval;}

    public int getQueryNumInDay() {return queryNumInDay;}

    /**
     * Null until setDefaultSubscription is called.
     */
    public SubscriptionInfo getDefaultSubscription() {
        return defaultSubscription;
    }
}
