/*
 * Hosts four content tabs and two swappable bottom bars in child fragment containers, and routes
 * dialer input to a phone call through a chosen sub-number. onCreateView adds the tab bar and the
 * home tab, registers with EventNotifier and StateNotifier, may start a call-record sync, may show
 * the notice dialog, and seeds selectedSim; onDestroyView removes both observers. Each tab or bar
 * swap hides what is shown and then shows or adds the next, tracked in currentFragment and
 * activeBottomFragment. Dialogs reply through onActivityResult by request code, where a picked
 * sub-number becomes selectedSim or an immediate call.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import app.model.EventNotifier;
import app.model.OrderInfo;
import app.model.StateNotifier;
import app.task.CallRecordSyncTask;
import app.util.CallSmsSender;
import app.util.ClickThrottle;
import compat.database.PermissionChecker;

import java.util.Observable;
import java.util.Observer;

public class MainFragment extends Fragment implements DialerFragment.SearchStateListener, IdCardHomeFragment.OptionClickListener, TabBarFragment.OnTabSelectedListener, Observer {

  private static final String TAG = MainFragment.class.getSimpleName();

  private DialerFragment callFragment;
  private SmsListFragment smsFragment;
  private ContactsFragment contactFragment;
  private HomeFragment meFragment;

  private Fragment currentFragment; // Currently selected fragment.
  WxhApplication app;
  /**
   * Last network name announced by update; resetting it to "" makes the next name be announced
   * even if unchanged.
   */
  String lastNetwork;
  private TabBarFragment indexBottomFragment;
  private IdCardHomeFragment callBottomFragment;
  /**
   * Bottom bar now visible; each show*BottomFragment hides it first, and switchBottomFragment
   * compares its tag.
   */
  private Fragment activeBottomFragment;
  private ListDialogFragment simDialog;
  /**
   * Option labels last given to simDialog; onActivityResult indexes them by the returned position,
   * so they must belong to the dialog that replied.
   */
  private String[] simNumbers;
  MessageDialogFragment loadingDialog;
  NoticeDialogFragment noticeDialog;
  /**
   * Sub-number id for callPhone: "-1" means none chosen, so callPhone asks; "1" to "4" are checked
   * against the app before dialing; other values go to CallSmsSender as they are.
   */
  private String selectedSim;

  /**
   * Add tab fragments
   */
  private void addMeFragment() {
    // The instance is reused and added only once, with tag "meFragment", which tab switches later
    // read back through getTag.
    if (meFragment == null) meFragment = new HomeFragment();
    if (!meFragment.isAdded()) {
      getChildFragmentManager().beginTransaction().add(R.id.frame_view, meFragment, "meFragment").commit();
    }
    currentFragment = meFragment;
  }

  /**
   * Add fragment to manager
   */
  private void initFragments() {
    addIndexBottomFragment();
    addMeFragment();
    // update switches to this tab when StateNotifier sends true; the observer is removed in
    // onDestroyView.
    StateNotifier.getInstance().addObserver(this);
  }


  private void onNotifyDone() {
    // Runs 500 ms after case 1200 shows loadingDialog, so loadingDialog is set by then.
    loadingDialog.dismiss();
    meFragment.refresh();
  }

  /**
   * Shows the notice dialog.
   */
  private void showNoticeDialog() {

    noticeDialog = NoticeDialogFragment.newInstance(app.getNotifyUrl());
    // Request code 991002 lets onActivityResult dismiss this dialog whatever result the notice
    // sends.
    noticeDialog.setTargetFragment(this, 991002);
    noticeDialog.show(getParentFragmentManager(), null);
    noticeDialog.setCancelable(false);

  }

  /**
   * Switch tab fragments
   */
  private void switchFragment(androidx.fragment.app.FragmentTransaction transaction, Fragment targetFragment, String tag) {
    // currentFragment must be non-null; addMeFragment sets it during initFragments. On a first
    // visit the target is added with its tag, later it is only shown, and the transaction is
    // committed once.
    if (currentFragment == targetFragment) return;
    if (!targetFragment.isAdded()) {
      transaction.hide(currentFragment).add(R.id.frame_view, targetFragment, tag).commit();
    } else {
      transaction.hide(currentFragment).show(targetFragment).commit();
    }
    currentFragment = targetFragment;
  }

  private void addIndexBottomFragment() {

    if (indexBottomFragment == null) indexBottomFragment = new TabBarFragment();
    if (!indexBottomFragment.isAdded()) {
      // The tag "indexBottomFragment" is the string switchBottomFragment compares, so both must
      // change together.
      getChildFragmentManager().beginTransaction().add(R.id.frame_bottom, indexBottomFragment, "indexBottomFragment").commit();
    }
    indexBottomFragment.setOnTabSelectedListener(this);
    activeBottomFragment = indexBottomFragment;
  }


  public void showCallBottomFragment() {
    if (callBottomFragment == null) callBottomFragment = new IdCardHomeFragment();
    // The listener is set on every call so option clicks from this bar always reach this fragment.
    callBottomFragment.setListener(this);
    if (!callBottomFragment.isAdded()) {
      // The tag "callButtomFragment" must stay identical to the one switchBottomFragment compares.
      getChildFragmentManager().beginTransaction().hide(activeBottomFragment).add(R.id.frame_bottom, callBottomFragment, "callButtomFragment").commit();
    } else getChildFragmentManager().beginTransaction().hide(activeBottomFragment).show(callBottomFragment).commit();
    activeBottomFragment = callBottomFragment;
  }


  public void showIndexBottomFragment() {
    if (indexBottomFragment == null) indexBottomFragment = new TabBarFragment();
    indexBottomFragment.setOnTabSelectedListener(this);
    if (!indexBottomFragment.isAdded()) {
      getChildFragmentManager().beginTransaction().hide(activeBottomFragment).add(R.id.frame_bottom, indexBottomFragment, "indexBottomFragment").commit();
    } else getChildFragmentManager().beginTransaction().hide(activeBottomFragment).show(indexBottomFragment).commit();
    activeBottomFragment = indexBottomFragment;
  }


  @Override
  public void onTabSelected(int itemId) {
    // Unknown item ids fall through with no tab change.
    switch (itemId) {
      case R.id.call_tab:
        showCallFragment();
        break;
      case R.id.sms_tab:
        showSmsFragment();
        break;
      case R.id.contact_tab:
        showContactFragment();
        break;
      case R.id.me_tab:
        showMeFragment();
        break;
    }
  }


  /**
   * Show sim selector.
   */
  public void showSimSelector() {
    // With no sub-accounts only a toast shows, and simNumbers and simDialog keep their previous
    // values.
    if (app.getSubAccounts().size() > 0) {
      // This list has an extra last entry; case 1000 in onActivityResult treats that last position
      // as "none".
      simNumbers = app.getAccountOptionsWithExtra();
      simDialog = ListDialogFragment.newInstance(simNumbers);
      simDialog.setTargetFragment(this, 1000);
      simDialog.show(getParentFragmentManager(), null);
    } else {
      Toast.makeText(getActivity(), "您当前无法切换小号", Toast.LENGTH_SHORT).show();
    }
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      // Reply from showSimSelector: only records the choice and updates the call bar's status
      // image; nothing is dialed.
      case 1000:
        if (resultCode == Activity.RESULT_OK) {

          //选好小号之后，临时记录一下之后会用到
          simDialog.dismiss();
          // Position 0 gives "0", the last position gives "-1", any other takes the character at
          // index 2 of its label; with four options, position 3 gives "-1" and position 1 gives
          // simNumbers[1].substring(2, 3).
          int position = data.getIntExtra("selectItem", -1);
          if (position == 0) {
            selectedSim = "0";
          } else if (position == simNumbers.length - 1) {
            selectedSim = "-1";
          } else if (position < simNumbers.length - 1) {
            selectedSim = simNumbers[position].substring(2, 3);
          }

          callBottomFragment.setStatusImage(selectedSim);
        }
        break;

      // Reply from callPhone when nothing was chosen: the choice is decoded and dialed at once
      // without being stored in selectedSim, and the dialer input is cleared whether or not a call
      // is placed.
      case 1001:
        if (resultCode != Activity.RESULT_OK) break;
        simDialog.dismiss();
        {
          int position = data.getIntExtra("selectItem", -1);
          String sim = "0";
          // Unlike case 1000 this list has no extra entry, so only position 0 is special.
          if (position != 0) {
            sim = simNumbers[position].substring(2, 3);
          }
          // normalizeNumber drops formatting characters; if nothing remains no call is placed.
          String phone = PhoneNumberUtils.normalizeNumber(callFragment.getInputText());
          if (!TextUtils.isEmpty(phone)) {

            // Permission is checked again before dialing; if it is missing only the alert shows.
            if (PermissionChecker.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
              new AlertDialog.Builder(getContext())
                      .setCancelable(false)
                      .setMessage("权限缺少：\n由于缺少部分权限，无法正常使用呼叫功能。")
                      .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                        }
                      })
                      .show();
            } else {
              CallSmsSender.call(getActivity(), sim, phone);
            }
          }
          callFragment.setInputText("");
        }
        break;

      // These codes forward results to meFragment; 1003 with RESULT_CANCELED resets its request
      // state instead of showing the page.
      case 1004:
        meFragment.checkAccountStatus();
        break;
      case 1003:
        if (resultCode == Activity.RESULT_OK) {
          meFragment.showNotifyWeb();
        }
        if (resultCode == Activity.RESULT_CANCELED) meFragment.resetRequestCode();
        break;
      case 1006:
        if (resultCode == Activity.RESULT_OK) meFragment.onFirstStart();
        break;
      case 1200:
        if (resultCode == Activity.RESULT_OK) { //确定
          // The loading dialog is created once and reused, shown on the activity's fragment
          // manager, and closed by onNotifyDone after 500 ms.
          if (loadingDialog == null) {
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
          }
          loadingDialog.show(getActivity().getSupportFragmentManager(), null);
          new Handler().postDelayed(() -> onNotifyDone(), 500);

        }
        break;
      // 1100 is consumed with no action.
      case 1100:
        break;
      case 991002:
        // Dismissed whatever result code the notice sent.
        noticeDialog.dismiss();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Inflate
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The status bar colour is set on each view creation and again in onHiddenChanged when shown.
    getActivity().getWindow().setStatusBarColor(getResources().getColor(
            R.color.color_status_bar));

    View root = inflater.inflate(R.layout.fragment_main, container, false);

    // app must be set before initFragments and before anything that reads it below.
    app = (WxhApplication) getActivity().getApplication();
    lastNetwork = "";
    // Network events reach update; removed again in onDestroyView.
    EventNotifier.getInstance().addObserver(this);
    initFragments();

    // Call records are synced only when sub-accounts exist; onResume repeats the same check.
    if (app.getSubAccounts().size() > 0) {
      new CallRecordSyncTask(getActivity()).execute();
    }

    // The notice is shown only when a non-empty notice URL exists and the stored "lastnotifyurlcode"
    // differs from the current notice code.
    if (app.getNotifyUrl() != null && !app.getNotifyUrl().isEmpty()) {

      SharedPreferences mPreferences = getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE);
      String lastNotifyUrlCode = mPreferences.getString("lastnotifyurlcode", "");

      if (!lastNotifyUrlCode.equals(app.getNotifyUrlCode())) showNoticeDialog();

    }

    // With exactly one sub-account its id is preselected so callPhone dials directly; with none or
    // several, "-1" makes callPhone ask (or dial with "0" when none exist).
    if (app.getSubAccounts().size() == 1) {
      selectedSim = ((OrderInfo) app.getSubAccounts().get(0)).getId();

    } else {
      //弹出多个小号
      selectedSim = "-1";
    }

    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Removing both observers here keeps update from running against a destroyed view.
    EventNotifier.getInstance().deleteObserver(this);
    StateNotifier.getInstance().deleteObserver(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Restores the status bar colour each time this fragment is shown again.
    if (!hidden) {
      getActivity().getWindow().setStatusBarColor(getResources().getColor(
              R.color.color_status_bar));

    }
  }

  /**
   * Switch bottom fragment
   */
  @Override
  public void switchBottomFragment(boolean hideIndexFragment) {
    // false selects the tab bar and true the call bar; the tag check skips a bar that is already
    // active.
    if (hideIndexFragment == false) {
      if (!activeBottomFragment.getTag().equals("indexBottomFragment")) {
        showIndexBottomFragment();
      }

    } else {
      if (!activeBottomFragment.getTag().equals("callButtomFragment")) {
        showCallBottomFragment();
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Debug mode is switched off on every pause.
    app.setDebugMode(false);
  }


  /**
   * Call phone
   */
  public void callPhone() {

    // Taps that come too quickly after the last one are dropped before any check.
    if (ClickThrottle.isFastClick())
      return;


    // Without the call permission only the alert shows, and the dialer input is left as typed.
    if (PermissionChecker.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE)
            != PackageManager.PERMISSION_GRANTED) {
      new AlertDialog.Builder(getContext())
              .setCancelable(false)
              .setMessage("权限缺少：\n由于缺少部分权限，无法正常使用呼叫功能。")
              .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              })
              .show();
      return;
    }

    // callFragment must exist here; it is created in showCallFragment before the call bar can send
    // this option.
    if (callFragment.getInputText().isEmpty()) return;

    //判断拨号的时候，sim小号是否存在

    if (selectedSim.equals("1") || selectedSim.equals("2") || selectedSim.equals("3") || selectedSim.equals("4")) {


      // A stored id "1" to "4" that the app no longer maps to a number is reported and reset to
      // "-1", so the branch below asks again.
      if (app.getNumberBySubId(selectedSim) == null) {
        Toast.makeText(getContext(), "小号" + selectedSim + "已经不存在，请重新选择", Toast.LENGTH_SHORT).show();
        selectedSim = "-1";

      }
    }


    if (selectedSim.equals("-1")) { //尚未选择

      // The selector here uses getAccountOptions, with no extra entry, and code 1001, so the
      // actual call happens in onActivityResult.
      if (app.getSubAccounts().size() > 0) {

        simNumbers = app.getAccountOptions();
        simDialog = ListDialogFragment.newInstance(simNumbers);
        simDialog.setTargetFragment(this, 1001);
        simDialog.show(getParentFragmentManager(), null);
      } else {
        // With no sub-accounts the call goes out directly with "0".
        String phone = PhoneNumberUtils.normalizeNumber(callFragment.getInputText());
        if (!TextUtils.isEmpty(phone)) {
          CallSmsSender.call(getActivity(), "0", phone);
        }
        callFragment.setInputText("");
      }

    } else { //已选好小号

      String phone = PhoneNumberUtils.normalizeNumber(callFragment.getInputText());
      if (!TextUtils.isEmpty(phone)) {
        // Dials with the stored choice; the input is cleared afterwards either way.
        CallSmsSender.call(getActivity(), selectedSim, phone);
      }
      callFragment.setInputText("");


    }

  }

  /**
   * Handle option click
   */
  @Override
  public void onOptionClick(int id) {
    switch (id) {
      // First option dials, second opens the sub-number picker, third returns to the tab bar and
      // hides the dialer's search results.
      case R.id.first_option:
        callPhone();
        break;
      case R.id.second_option:
        showSimSelector();
        break;
      case R.id.third_option:
        switchBottomFragment(false);
        callFragment.hideResults();
        break;
    }
  }

  @Override
  public void update(Observable o, Object arg) {
    // StateNotifier's argument is unboxed as boolean; true switches to the home tab.
    if (o instanceof StateNotifier && (boolean) arg)
      showMeFragment();
    if (o instanceof EventNotifier) {
      // A Boolean from EventNotifier clears lastNetwork so the next name is announced.
      if (arg instanceof Boolean) {
        lastNetwork = "";
      }

      if (arg instanceof String) {
        String curNetwork = (String) arg;
        // A toast shows only on a change and only while the app reports a started activity;
        // lastNetwork updates even when the toast is skipped. "4G", "4G" gives one toast; "4G",
        // true, "4G" gives two.
        if (!curNetwork.equals(lastNetwork)) {
          if (app.getStartedActivityCount() > 0)
            Toast.makeText(getContext(), "温馨提示：您当前的网络环境正在切换为" + curNetwork + "。", Toast.LENGTH_SHORT).show();
          lastNetwork = curNetwork;
        }
      }
    }
  }


  @Override
  public void onResume() {

    super.onResume();

    // The same sync runs again on every resume.
    if (app.getSubAccounts().size() > 0) {
      new CallRecordSyncTask(getActivity()).execute();
    }

  }

  /**
   * Call fragment
   */
  public void showCallFragment() {

    // Created lazily, with this fragment as its search listener.
    if (callFragment == null) {
      callFragment = new DialerFragment();
      callFragment.setSearchListener(this);

    }
    if (currentFragment != callFragment) {
      // setTabSelected gets 1 for the outgoing fragment before the switch and 0 for the incoming one
      // after it. currentFragment changes inside switchFragment, so this order matters.
      indexBottomFragment.setTabSelected(currentFragment.getTag(), 1);
      switchFragment(getChildFragmentManager().beginTransaction(), callFragment, "callFragment");
      indexBottomFragment.setTabSelected(currentFragment.getTag(), 0);
    }


  }

  /**
   * Sms fragment
   */

  public void showSmsFragment() {
    if (smsFragment == null) smsFragment = new SmsListFragment();
    if (currentFragment != smsFragment) {
      // Same order as showCallFragment: clear the outgoing tab, switch, then mark the new current
      // tab.
      indexBottomFragment.setTabSelected(currentFragment.getTag(), 1);
      switchFragment(getChildFragmentManager().beginTransaction(), smsFragment, "smsFragment");
      indexBottomFragment.setTabSelected(currentFragment.getTag(), 0);
    }
  }

  /**
   * Contact fragment
   */

  public void showContactFragment() {
    if (contactFragment == null) contactFragment = new ContactsFragment();
    if (currentFragment != contactFragment) {
      indexBottomFragment.setTabSelected(currentFragment.getTag(), 1);
      switchFragment(getChildFragmentManager().beginTransaction(), contactFragment, "contactFragment");
      indexBottomFragment.setTabSelected(currentFragment.getTag(), 0);
    }
  }

  /**
   * Me fragment
   */

  public void showMeFragment() {
    // Also reached from update when StateNotifier sends true.
    if (meFragment == null) meFragment = new HomeFragment();
    if (currentFragment != meFragment) {
      indexBottomFragment.setTabSelected(currentFragment.getTag(), 1);
      switchFragment(getChildFragmentManager().beginTransaction(), meFragment, "meFragment");
      indexBottomFragment.setTabSelected(currentFragment.getTag(), 0);
    }
  }
}
