package app.ui;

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

/**
 * Hosts the four tab fragments in frame_view and swaps the tab bar and call bar in frame_bottom.
 * It also observes StateNotifier and EventNotifier.
 */
public class MainFragment extends Fragment implements DialerFragment.SearchStateListener, IdCardHomeFragment.OptionClickListener, TabBarFragment.OnTabSelectedListener, Observer {

  private static final String TAG = MainFragment.class.getSimpleName();

  private DialerFragment callFragment;
  private SmsListFragment smsFragment;
  private ContactsFragment contactFragment;
  private HomeFragment meFragment;

  private Fragment currentFragment; // Currently selected fragment.
  WxhApplication app;
  String lastNetwork;
  private TabBarFragment indexBottomFragment;
  private IdCardHomeFragment callBottomFragment;
  private Fragment activeBottomFragment;
  private ListDialogFragment simDialog;
  private String[] simNumbers;
  MessageDialogFragment loadingDialog = new MessageDialogFragment();
  NoticeDialogFragment noticeDialog;
  private String selectedSim;

  /**
   * Add tab fragments
   */
  private void addMeFragment() {
    if (meFragment == null) meFragment = new HomeFragment();
    if (!meFragment.M0()) {
      m0().a().b(R.id.frame_view, meFragment, "meFragment").f();
    }
    currentFragment = meFragment;
  }

  /**
   * Add fragment to manager
   */
  private void initFragments() {
    addIndexBottomFragment();
    addMeFragment();
    StateNotifier.getInstance().addObserver(this);
  }


  /**
   * Runs 500 ms after the loading dialog is shown for request 1200.
   */
  private void onNotifyDone() {
    loadingDialog.s2();
    meFragment.refresh();
  }

  /**
   * Shows the notice dialog.
   */
  private void showNoticeDialog() {

    noticeDialog = NoticeDialogFragment.newInstance(app.getToken());
    // Request code 991002 routes the notice result back to onActivityResult, which closes this
    // dialog whatever the result code.
    noticeDialog.setTargetFragment(this, 991002);
    noticeDialog.x2(s0(), null);
    noticeDialog.v2(false);

  }

  /**
   * Switch tab fragments
   */
  private void switchFragment(androidx.fragment.app.FragmentTransaction transaction, Fragment targetFragment, String tag) {
    // Returning early keeps the current fragment from being hidden when it is also the target.
    if (currentFragment == targetFragment) return;
    if (!targetFragment.M0()) {
      transaction.j(currentFragment).b(R.id.frame_view, targetFragment, tag).f();
    } else {
      transaction.j(currentFragment).l(targetFragment).f();
    }
    // Callers read currentFragment right after this call, so it must be updated here.
    currentFragment = targetFragment;
  }

  private void addIndexBottomFragment() {

    if (indexBottomFragment == null) indexBottomFragment = new TabBarFragment();
    if (!indexBottomFragment.M0()) {
      m0().a().b(R.id.frame_bottom, indexBottomFragment, "indexBottomFragment").f();
    }
    indexBottomFragment.setOnTabSelectedListener(this);
    activeBottomFragment = indexBottomFragment;
  }


  public void showCallBottomFragment() {
    if (callBottomFragment == null) callBottomFragment = new IdCardHomeFragment();
    callBottomFragment.setOptionClickListener(this);
    if (!callBottomFragment.M0()) {
      // The tags "indexBottomFragment" and "callButtomFragment", spelling included, are the
      // literals compared in switchBottomFragment; change both places together.
      m0().a().j(activeBottomFragment).b(R.id.frame_bottom, callBottomFragment, "callButtomFragment").f();
    } else m0().a().j(activeBottomFragment).l(callBottomFragment).f();
    activeBottomFragment = callBottomFragment;
  }


  public void showIndexBottomFragment() {
    if (indexBottomFragment == null) indexBottomFragment = new TabBarFragment();
    indexBottomFragment.setOnTabSelectedListener(this);
    if (!indexBottomFragment.M0()) {
      m0().a().j(activeBottomFragment).b(R.id.frame_bottom, indexBottomFragment, "indexBottomFragment").f();
    } else m0().a().j(activeBottomFragment).l(indexBottomFragment).f();
    activeBottomFragment = indexBottomFragment;
  }


  @Override
  public void onTabSelected(int itemId) {
    switch (itemId) {
      case R.id.btn_calls:
        showCallFragment();
        break;
      case R.id.btn_sms:
        showSmsFragment();
        break;
      case R.id.btn_contacts:
        showContactFragment();
        break;
      case R.id.btn_me:
        showMeFragment();
        break;
    }
  }


  /**
   * Show sim selector.
   */
  public void showSimSelector() {
    // The selector is offered only when at least one sub-account exists; otherwise a toast is
    // shown.
    if (app.getSubAccounts().size() > 0) {
      simNumbers = app.getAccountOptionsWithExtra();
      simDialog = ListDialogFragment.newInstance(simNumbers);
      simDialog.setTargetFragment(this, 1000);
      simDialog.x2(s0(), null);
    } else {
      Toast.makeText(g0(), "您当前无法切换小号", Toast.LENGTH_SHORT).show();
    }
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case 1000:
        // -1 is the numeric value of Activity.RESULT_OK.
        if (resultCode == -1) {

          //选好小号之后，临时记录一下之后会用到
          simDialog.s2();
          // The list comes from getAccountOptionsWithExtra. Position 0 maps to "0" and the last
          // position maps to "-1". Any other position uses the single character at index 2 of the
          // option text as the sim id.
          int position = data.getIntExtra("selectItem", -1);
          if (position == 0) {
            selectedSim = "0";
          } else if (position == simNumbers.length - 1) {
            selectedSim = "-1";
          } else if (position < simNumbers.length - 1) {
            selectedSim = simNumbers[position].substring(2, 3);
          }

          callBottomFragment.setSelectedSim(selectedSim);
        }
        break;

      case 1001:
        if (resultCode != -1) break;
        // Request 1001 comes from callPhone with a list from getAccountOptions. Position 0 dials
        // with "0"; any other position uses the character at index 2.
        simDialog.s2();
        {
          int position = data.getIntExtra("selectItem", -1);
          String sim = "0";
          if (position != 0) {
            sim = simNumbers[position].substring(2, 3);
          }
          String phone = PhoneNumberUtils.normalizeNumber(callFragment.getInputText());
          if (!TextUtils.isEmpty(phone)) {

            // The permission is checked again here, right before dialing.
            if (PermissionChecker.checkSelfPermission(n0(), android.Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
              new AlertDialog.Builder(n0())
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
              CallSmsSender.call(g0(), sim, phone);
            }
          }
          // The input is cleared whether or not a call was placed.
          callFragment.setInputText("");
        }
        break;

      case 1004:
        meFragment.onChildReturned();
        break;
      case 1003:
        String.valueOf(resultCode);
        if (resultCode == -1) {
          meFragment.onConfirmOk();
        }
        if (resultCode == 0) meFragment.onConfirmCanceled();
        break;
      case 1006:
        String.valueOf(resultCode);
        if (resultCode == -1) meFragment.onActionOk();
        break;
      case 1200:
        if (resultCode == -1) { //确定
          if (loadingDialog == null) {
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
          }
          loadingDialog.x2(g0().o(), null);
          // onNotifyDone closes the loading dialog and refreshes meFragment after 500 ms.
          new Handler().postDelayed(() -> onNotifyDone(), 500);

        }
        break;
      case 1100:
        new StringBuilder().append("requestCode:").append(requestCode);
        break;
      case 991002:
        noticeDialog.s2();
        break;
    }
  }

  @Override
  public void b1(Bundle savedInstanceState) {
    super.b1(savedInstanceState);
  }

  /**
   * Inflate
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    g0().getWindow().setStatusBarColor(A0().getColor(
            R.color.color_status_bar));

    View root = inflater.inflate(R.layout.fragment_main, container, false);

    app = (WxhApplication) g0().getApplication();
    lastNetwork = "";
    EventNotifier.getInstance().addObserver(this);
    initFragments();

    // Call records are synced only when sub-accounts exist; v1 repeats the same check.
    if (app.getSubAccounts().size() > 0) {
      new CallRecordSyncTask(g0()).execute();
    }

    // The notice is shown only when a non-empty token exists and the stored "lastnotifyurlcode"
    // differs from the current refresh token.
    if (app.getToken() != null && !app.getToken().isEmpty()) {

      SharedPreferences mPreferences = n0().getSharedPreferences("wxh", Context.MODE_PRIVATE);
      String refreshToken = mPreferences.getString("lastnotifyurlcode", "");

      if (!refreshToken.equals(app.getRefreshToken())) showNoticeDialog();

    }

    // With exactly one sub-account its id is preselected. Otherwise "-1" marks "not chosen", so
    // callPhone asks the user to pick.
    if (app.getSubAccounts().size() == 1) {
      selectedSim = ((OrderInfo) app.getSubAccounts().get(0)).getId();

    } else {
      //弹出多个小号
      selectedSim = "-1";
    }

    return root;
  }

  @Override
  public void g1() {
    super.g1();
  }

  @Override
  public void l1(boolean hidden) {
    super.l1(hidden);
    if (!hidden) {
      g0().getWindow().setStatusBarColor(A0().getColor(
              R.color.color_status_bar));

    }
  }

  /**
   * Switch bottom fragment
   */
  @Override
  public void switchBottomFragment(boolean hideIndexFragment) {
    // Each branch switches only when the other bar is active, so no redundant transaction is made.
    if (hideIndexFragment == false) {
      if (!activeBottomFragment.F0().equals("indexBottomFragment")) {
        showIndexBottomFragment();
      }

    } else {
      if (!activeBottomFragment.F0().equals("callButtomFragment")) {
        showCallBottomFragment();
      }
    }
  }

  @Override
  public void r1() {
    super.r1();
    app.setDebugMode(false);
  }


  /**
   * Call phone
   */
  public void callPhone() {

    // Rapid repeated taps are dropped.
    if (ClickThrottle.isFastClick())
      return;


    if (PermissionChecker.checkSelfPermission(n0(), android.Manifest.permission.CALL_PHONE)
            != PackageManager.PERMISSION_GRANTED) {
      new AlertDialog.Builder(n0())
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

    if (callFragment.getInputText().isEmpty()) return;

    //判断拨号的时候，sim小号是否存在

    if (selectedSim.equals("1") || selectedSim.equals("2") || selectedSim.equals("3") || selectedSim.equals("4")) {


      // Ids "1" to "4" are checked against the current accounts. A missing one is reset to "-1",
      // so the selector below appears instead of dialing with the stale id.
      if (app.getNumberBySubId(selectedSim) == null) {
        Toast.makeText(n0(), "小号" + selectedSim + "已经不存在，请重新选择", Toast.LENGTH_SHORT).show();
        selectedSim = "-1";

      }
    }


    // "-1": with sub-accounts, show the selector (result 1001); without any, dial directly with
    // "0".
    if (selectedSim.equals("-1")) { //尚未选择

      if (app.getSubAccounts().size() > 0) {

        simNumbers = app.getAccountOptions();
        simDialog = ListDialogFragment.newInstance(simNumbers);
        simDialog.setTargetFragment(this, 1001);
        simDialog.x2(s0(), null);
      } else {
        String phone = PhoneNumberUtils.normalizeNumber(callFragment.getInputText());
        if (!TextUtils.isEmpty(phone)) {
          CallSmsSender.call(g0(), "0", phone);
        }
        callFragment.setInputText("");
      }

    } else { //已选好小号

      String phone = PhoneNumberUtils.normalizeNumber(callFragment.getInputText());
      if (!TextUtils.isEmpty(phone)) {
        CallSmsSender.call(g0(), selectedSim, phone);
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
      case R.id.btn_send_message:
        callPhone();
        break;
      case R.id.btn_switch_sim_a:
        showSimSelector();
        break;
      case R.id.btn_dialpad:
        switchBottomFragment(false);
        callFragment.hideResults();
        break;
    }
  }

  @Override
  public void update(Observable o, Object arg) {
    // A StateNotifier arg must be a non-null Boolean; any other type fails the cast.
    if (o instanceof StateNotifier && (boolean) arg)
      showMeFragment();
    if (o instanceof EventNotifier) {
      if (arg instanceof Boolean) {
        // A Boolean event clears lastNetwork, so the next network name is announced even if it is
        // unchanged.
        lastNetwork = "";
      }

      if (arg instanceof String) {
        String curNetwork = (String) arg;
        // The toast appears only when the name changes and an activity is started. lastNetwork is
        // updated either way.
        if (!curNetwork.equals(lastNetwork)) {
          if (app.getStartedActivityCount() > 0)
            Toast.makeText(n0(), "温馨提示：您当前的网络环境正在切换为" + curNetwork + "。", Toast.LENGTH_SHORT).show();
          lastNetwork = curNetwork;
        }
      }
    }
  }


  @Override
  public void v1() {

    super.v1();

    if (app.getSubAccounts().size() > 0) {
      new CallRecordSyncTask(g0()).execute();
    }

  }

  /**
   * Call fragment
   */
  public void showCallFragment() {

    if (callFragment == null) {
      callFragment = new DialerFragment();
      callFragment.setSearchStateListener(this);

    }
    if (currentFragment != callFragment) {
      // setTabState gets 1 for the outgoing fragment before the switch and 0 for the incoming one
      // after it. currentFragment changes inside switchFragment, so this order matters.
      indexBottomFragment.setTabState(currentFragment.F0(), 1);
      switchFragment(m0().a(), callFragment, "callFragment");
      indexBottomFragment.setTabState(currentFragment.F0(), 0);
    }


  }

  /**
   * Sms fragment
   */

  public void showSmsFragment() {
    if (smsFragment == null) smsFragment = new SmsListFragment();
    if (currentFragment != smsFragment) {
      indexBottomFragment.setTabState(currentFragment.F0(), 1);
      switchFragment(m0().a(), smsFragment, "smsFragment");
      indexBottomFragment.setTabState(currentFragment.F0(), 0);
    }
  }

  /**
   * Contact fragment
   */

  public void showContactFragment() {
    if (contactFragment == null) contactFragment = new ContactsFragment();
    if (currentFragment != contactFragment) {
      indexBottomFragment.setTabState(currentFragment.F0(), 1);
      switchFragment(m0().a(), contactFragment, "contactFragment");
      indexBottomFragment.setTabState(currentFragment.F0(), 0);
    }
  }

  /**
   * Me fragment
   */

  public void showMeFragment() {
    if (meFragment == null) meFragment = new HomeFragment();
    if (currentFragment != meFragment) {
      indexBottomFragment.setTabState(currentFragment.F0(), 1);
      switchFragment(m0().a(), meFragment, "meFragment");
      indexBottomFragment.setTabState(currentFragment.F0(), 0);
    }
  }
}
