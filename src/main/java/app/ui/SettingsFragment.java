/*
 * Settings screen that lists menu entries in a ListView and opens a sub-screen for each entry.
 * onCreateView inflates the layout, bindViews wires the views and the SimpleAdapter, and initMenu
 * then fills menuItems depending on whether the application holds a main number. A tap maps a row
 * position to its stored code in onMenuItemClick, which either shows a sub-fragment on top of the
 * container (hiding the current one and pushing a back stack entry) or opens the SIM slot dialog.
 * The dialog's choice comes back through onActivityResult, which saves the slot and relabels that
 * row through updateMenuItemName.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import config.ConfigManager;
import listener.ResultListener;
import app.model.StateNotifier;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsFragment extends Fragment implements ResultListener {
    TextView userNameView;
    ImageView avatarView;
    MinorHostFragment minorManageFragment;
    ImageView backButton;
    Button logoutButton;
    WxhApplication app;
    ListView menuList;
    /**
     * Backing list for menuAdapter; each map holds "code", "itemimageid" and "itemname", and the
     * adapter reads this same list, so changes show after notifyDataSetChanged.
     */
    List<Map<String, Object>> menuItems = new ArrayList<Map<String, Object>>();
    SimpleAdapter menuAdapter;
    RelativeLayout profileLayout;
    /**
     * Sub-screen fragments are kept in fields so each is created once and later shown again
     * instead of rebuilt.
     */
    WebPageFragment faqFragment;
    UpdateCheckFragment aboutFragment;
    WebPageFragment userAgreementFragment;
    WebPageFragment privacyFragment;
    WebPageFragment minorPrivacyFragment;
    WebPageFragment feedbackFragment;
    SimpleFragment contactAppFragment;
    BackFragment personalInfoFragment;
    ListDialogFragment simSlotDialog;
    private static final String TAG = SettingsFragment.class.getSimpleName();
    AlertDialogFragment mResultHandler;

    public SettingsFragment() {
        // Required empty public constructor
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.searchBackButton);
        avatarView = view.findViewById(R.id.avator);
        userNameView = view.findViewById(R.id.userName);
        profileLayout = view.findViewById(R.id.settingHeadLayout);
        menuList = view.findViewById(R.id.settingsMenuList);

        // The "itemimageid" and "itemname" keys must match the keys written by createMenuItem, or
        // the row icon and text stay empty; "code" is not displayed and only drives
        // onMenuItemClick.
        menuAdapter = new SimpleAdapter(getContext(), menuItems, R.layout.list_setting_menu_item, new String[]{"itemimageid", "itemname"}, new int[]{R.id.setMenuIcon, R.id.setMenuItmeTextView});
        menuList.setAdapter(menuAdapter);
        logoutButton = view.findViewById(R.id.logoutButton);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, int i, long l) {
                // The position is the index into menuItems, so the same position can mean
                // different entries in the logged-in and logged-out menus.
                onMenuItemClick(i);
            }
        });
    }

    /**
     * Builds the header and menu from the application's login state; it runs during onCreateView
     * after bindViews, so the first layout pass already sees the filled list and the views used
     * here are already bound.
     */
    private void initMenu() {
        app = (WxhApplication) getActivity().getApplication();
        String userName = app.getMainNumber();
        // A null main number is treated as logged out: login prompt, default avatar, no logout
        // button.
        if (userName == null) {
            userNameView.setText("请登录");
            avatarView.setImageResource(R.drawable.login_default_icon);
            logoutButton.setVisibility(View.GONE);
            profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 通知目标fragment并返回
                    Intent resultData = new Intent();
                    // Tapping the header while logged out reports RESULT_OK to the target
                    // fragment, which onBackPressed distinguishes by sending RESULT_CANCELED
                    // instead.
                    getTargetFragment().onActivityResult(getTargetRequestCode(),
                            Activity.RESULT_OK, resultData);
                    getFragmentManager().popBackStack();
                }
            });
            // Clearing first keeps a repeated initMenu from appending a second copy of every
            // entry.
            menuItems.clear();
            menuItems.add(createMenuItem(MENU_CODE_FAQ, R.drawable.setting_ic_faq, "常见问题"));
            menuItems.add(createMenuItem(MENU_CODE_USER_AGREEMENT, R.drawable.setting_ic_user_protocol, "服务协议"));
            menuItems.add(createMenuItem(MENU_CODE_PRIVACY, R.drawable.setting_ic_privacy, "隐私政策"));
            menuItems.add(createMenuItem(MENU_CODE_PRIVACY_MINOR, R.drawable.setting_ic_privacy, "儿童隐私政策"));
            menuItems.add(createMenuItem(MENU_CODE_CONTACT_APP, R.drawable.setting_ic_join, "联系我们"));
            menuItems.add(createMenuItem(MENU_CODE_PRIVACY_COLLECTION_INFORMATION_LIST, R.drawable.setting_ic_info_list, "已收集个人信息清单"));
            menuItems.add(createMenuItem(MENU_CODE_ABOUT_APP, R.drawable.setting_ic_about, "关于应用"));
            menuItems.add(createMenuItem(MENU_CODE_FEEDBACK, R.drawable.setting_ic_other, "意见反馈"));
        } else {
            userNameView.setText(app.getMainNumber());
            avatarView.setImageResource(R.drawable.login_userphoto_icon);
            logoutButton.setVisibility(View.VISIBLE);
            profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            menuItems.clear();
            // Logged-in menu starts with the minor-account entry, so its positions are shifted
            // relative to the logged-out menu.
            menuItems.add(createMenuItem(MENU_CODE_MINORS, R.drawable.setting_ic_friends, "小号管理"));
            // The SIM switch row appears only when more than one subscription exists; with zero or
            // one there is nothing to choose.
            if (app.getSubscriptions().size() > 1) {
                if (app.getDefaultSubscription() == null) {
                    menuItems.add(createMenuItem(MENU_CODE_SWITCH_SIM_SLOT, R.drawable.setting_ic_reward, "切换SIM卡"));
                } else {
                    // With a default subscription, the label carries its slot index, for example
                    // slot 1 gives a label ending in "卡槽1)".
                    menuItems.add(createMenuItem(MENU_CODE_SWITCH_SIM_SLOT, R.drawable.setting_ic_reward, "切换SIM卡(当前:卡槽" + app.getDefaultSubscription().getSimSlotIndex() + ")"));
                }
            }

            menuItems.add(createMenuItem(MENU_CODE_FAQ, R.drawable.setting_ic_faq, "常见问题"));
            menuItems.add(createMenuItem(MENU_CODE_USER_AGREEMENT, R.drawable.setting_ic_user_protocol, "服务协议"));
            menuItems.add(createMenuItem(MENU_CODE_PRIVACY, R.drawable.setting_ic_privacy, "隐私政策"));
            menuItems.add(createMenuItem(MENU_CODE_PRIVACY_MINOR, R.drawable.setting_ic_privacy, "儿童隐私政策"));
            menuItems.add(createMenuItem(MENU_CODE_CONTACT_APP, R.drawable.setting_ic_join, "联系我们"));
            menuItems.add(createMenuItem(MENU_CODE_PRIVACY_COLLECTION_INFORMATION_LIST, R.drawable.setting_ic_info_list, "已收集个人信息清单"));
            menuItems.add(createMenuItem(MENU_CODE_ABOUT_APP, R.drawable.setting_ic_about, "关于应用"));
            menuItems.add(createMenuItem(MENU_CODE_FEEDBACK, R.drawable.setting_ic_other, "意见反馈"));
        }
        // Logout clears stored configuration and every piece of login state on the application
        // object before announcing the logged-out state and leaving this screen.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除登录信息
                ConfigManager.getInstance().clear();
                app.setMainNumber(null);

                app.getSubAccounts().clear();
                app.setDefaultSubscription(null);
                // Posts the logged-out state through the shared StateNotifier, after the
                // application fields are already reset.
                StateNotifier.getInstance().postState(false);
                getFragmentManager().popBackStack();
                // Notifications are cancelled here only on releases older than Android O (API 26).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    OngoingNotifier.getInstance().cancelAllNotifications(getContext());
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Shows a list of the application's SIM slot labels; the chosen index comes back through
     * onActivityResult under ALERT_SELECT_MAIN_NUMBER_SIM_REQ_CODE.
     */
    private void showSimSlotDialog() {
        simSlotDialog = ListDialogFragment.newInstance("请选择主号的卡槽", app.getSimSlotLabels());
        // Setting this fragment as target is what routes the dialog's result to this fragment's
        // onActivityResult.
        simSlotDialog.setTargetFragment(this, ALERT_SELECT_MAIN_NUMBER_SIM_REQ_CODE);
        simSlotDialog.show(getFragmentManager(), null);
    }


    /**
     * One MinorHostFragment is reused. It is added the first time and shown afterwards. Whatever
     * currently fills fragment_container is hidden, and the back stack entry lets back undo both
     * steps.
     */
    private void showMinorManage() {
        if (minorManageFragment == null) {
            minorManageFragment = new MinorHostFragment();
        }
        if (!minorManageFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .add(R.id.fragment_container, minorManageFragment, "manageMinorFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .show(minorManageFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * The FAQ page is created lazily on first use and reused afterwards.
     */
    private void showFaqPage() {
        if (faqFragment == null) {
            faqFragment = WebPageFragment.newInstance(R.layout.fragment_faq, "常见问题", "https://help.example/pages/faq.html");
        }
        showWebViewFragment(faqFragment);
    }


    /**
     * Looks up the row's code rather than using the position directly. Example: logged in with two
     * subscriptions, position 1 holds code 110 and opens the SIM dialog; logged out, position 1
     * holds code 210 and opens the service agreement.
     */
    private void onMenuItemClick(int position) {
        // The stored value is a boxed Integer, and the cast unboxes it; a row without "code" would
        // fail here.
        int code = (int) menuItems.get(position).get("code");
        switch (code) {
            case MENU_CODE_SWITCH_SIM_SLOT:
                showSimSlotDialog();
                break;
            case MENU_CODE_MINORS:
                showMinorManage();
                break;
            case MENU_CODE_FAQ:
                showFaqPage();
                break;
            case MENU_CODE_ABOUT_APP:
                showAboutFragment();
                break;
            case MENU_CODE_CONTACT_APP:
                showContactAppFragment();
                break;
            case MENU_CODE_PRIVACY_COLLECTION_INFORMATION_LIST:
                showPersonalInfoFragment();
                break;
            case MENU_CODE_FEEDBACK:
                // The four web pages below follow the same lazy create-then-show pattern, each
                // with its own layout title and address.
                if (feedbackFragment == null) {
                    feedbackFragment = WebPageFragment.newInstance(R.layout.fragment_faq, "意见反馈", "https://feedback.example/t/survey");
                }
                showWebViewFragment(feedbackFragment);
                break;
            case MENU_CODE_USER_AGREEMENT:
                if (userAgreementFragment == null) {
                    userAgreementFragment = WebPageFragment.newInstance(R.layout.fragment_faq, "服务协议", "https://help.example/pages/agreement.html");
                }
                showWebViewFragment(userAgreementFragment);
                break;
            case MENU_CODE_PRIVACY:
                if (privacyFragment == null) {
                    privacyFragment = WebPageFragment.newInstance(R.layout.fragment_faq, "隐私政策", "https://help.example/pages/privacy.html");
                }
                showWebViewFragment(privacyFragment);
                break;
            case MENU_CODE_PRIVACY_MINOR:
                if (minorPrivacyFragment == null) {
                    minorPrivacyFragment = WebPageFragment.newInstance(R.layout.fragment_faq, "儿童隐私政策", "https://help.example/pages/minor_privacy.html");
                }
                showWebViewFragment(minorPrivacyFragment);
                break;
        }
    }

    /**
     * Builds one row map; icon is a drawable resource id and code is one of the MENU_CODE_
     * constants.
     */
    private Map<String, Object> createMenuItem(int code, int icon, String name) {
        Map<String, Object> menuItem = new HashMap<>();
        menuItem.put("code", code);
        menuItem.put("itemimageid", icon);
        menuItem.put("itemname", name);
        return menuItem;
    }

    /**
     * Renames every row whose code matches, so duplicate codes are all renamed; with no match only
     * the refresh runs.
     */
    private void updateMenuItemName(int code, String newMenuItemName) {
        for (Map<String, Object> menuItem : menuItems) {
            if ((int) menuItem.get("code") == code) {
                menuItem.put("itemname", newMenuItemName);
            }
        }
        // 更新菜单显示
        menuAdapter.notifyDataSetChanged();
    }


    /**
     * Codes identify entries independent of their place in the list; display order comes from the
     * order of adds in initMenu, not from these values.
     */
    static final int MENU_CODE_MINORS = 100;
    static final int MENU_CODE_SWITCH_SIM_SLOT = 110;
    static final int MENU_CODE_FAQ = 200;
    static final int MENU_CODE_USER_AGREEMENT = 210;
    static final int MENU_CODE_PRIVACY = 220;
    static final int MENU_CODE_PRIVACY_MINOR = 221;
    static final int MENU_CODE_FEEDBACK = 240;
    static final int MENU_CODE_ABOUT_APP = 230;
    static final int MENU_CODE_CONTACT_APP = 225;
    static final int MENU_CODE_PRIVACY_COLLECTION_INFORMATION_LIST = 226;

    /**
     * Request code that ties the SIM slot dialog's result to the branch in onActivityResult.
     */
    static final int ALERT_SELECT_MAIN_NUMBER_SIM_REQ_CODE = 1200;


    /**
     * Back action, also triggered by backButton; it reports RESULT_CANCELED to the target fragment
     * and pops this screen.
     */
    @Override
    public void onBackPressed() {
        Intent resultData = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(),
                Activity.RESULT_CANCELED, resultData);
        getFragmentManager().popBackStack();
    }

    /**
     * Same pattern as showMinorManage: the first call adds the fragment under its tag, later calls
     * only show it, and both hide the container's current fragment and push a back stack entry.
     */
    private void showAboutFragment() {
        if (aboutFragment == null) {
            aboutFragment = new UpdateCheckFragment();
        }
        if (!aboutFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .add(R.id.fragment_container, aboutFragment, "aboutFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .show(aboutFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Personal information list screen, added once under its tag and shown again afterwards.
     */
    private void showPersonalInfoFragment() {
        if (personalInfoFragment == null) {
            personalInfoFragment = new BackFragment();
        }
        if (!personalInfoFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .add(R.id.fragment_container, personalInfoFragment, "mCollectionOfPersonalInformationFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .show(personalInfoFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Contact screen, handled the same way as the other reused sub-screens.
     */
    private void showContactAppFragment() {
        if (contactAppFragment == null) {
            contactAppFragment = new SimpleFragment();
        }
        if (!contactAppFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .add(R.id.fragment_container, contactAppFragment, "contactAppFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .show(contactAppFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Unlike the other show methods, this hides this fragment itself and uses getFragmentManager
     * rather than the activity's support manager; all web pages are added under the same tag.
     */
    private void showWebViewFragment(WebPageFragment fragment) {
        // A web page that is already added is only shown again, which keeps its loaded state.
        if (!fragment.isAdded()) {
            getFragmentManager().beginTransaction()
                    .hide(this)
                    .addToBackStack(null)
                    .add(R.id.fragment_container, fragment, "webViewFragment")
                    .commit();
        } else {
            getFragmentManager().beginTransaction()
                    .hide(this).addToBackStack(null)
                    .show(fragment)
                    .commit();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request code that the result was sent with; codes that match no case
        // are ignored.
        switch (requestCode) {
            case 1000:
            case 1100:
                mResultHandler.dismiss();
                break;
            case ALERT_SELECT_MAIN_NUMBER_SIM_REQ_CODE:
                // Only a confirmed choice changes anything; a cancelled dialog leaves the current
                // subscription as it was.
                if (resultCode == Activity.RESULT_OK) {
                    simSlotDialog.dismiss();
                    // The extra defaults to -1 when absent, and the check below treats that as no
                    // selection.
                    int selectItem = data.getIntExtra("selectItem", -1);
                    if (selectItem > -1) {
                        // The index refers to the same subscription order as getSubscriptions, so
                        // the dialog labels must come in that order.
                        app.setDefaultSubscription(app.getSubscriptions().get(selectItem));
                        // 写入配置
                        getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE).edit().putInt("select_sim_slotid", app.getSubscriptions().get(selectItem).getSimSlotIndex()).commit();
                        // Relabels the SIM row in place, for example choosing a subscription in
                        // slot 0 gives a label ending in "卡槽0)".
                        updateMenuItemName(MENU_CODE_SWITCH_SIM_SLOT, "切换SIM卡" + "(当前:卡槽" + app.getDefaultSubscription().getSimSlotIndex() + ")");
                    }
                }
                break;
            case 9100: {
                if (resultCode == Activity.RESULT_OK) {
                    // A null data intent is skipped, so no toast is shown.
                    if (null != data) {
                        String codedContent = data.getStringExtra("codedContent");
                        Toast.makeText(getContext(), "推荐人：" + codedContent, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The status bar colour is set every time the view is created, so it is applied again when
        // returning to this screen.
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.windonBackground));
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // bindViews must run before initMenu, which uses the text, image, button and layout views
        // it assigns.
        bindViews(view);
        initMenu();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
