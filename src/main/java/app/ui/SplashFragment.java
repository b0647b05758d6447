/*
 * A launch screen that runs a VersionCheckTask 500 ms after its view is created and then decides
 * which screen follows. A version below minVersion gets a non-cancelable forced-update dialog
 * under request code 1300. A version below the latest gets an optional update dialog under 1200.
 * Anything else, or a failed check, goes to routeNextScreen. That method may start a bitmap
 * download, then shows the guide while "needreadguild" is true, fetches user info before
 * MainFragment when logged in, or shows MainFragment directly. Screen swaps are not put on the
 * back stack, and onBackPressed does nothing, so back never returns here.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import config.ConfigInfo;
import config.ConfigManager;
import app.download.ActivityReporter;
import app.download.DownloadHelper;
import listener.ResultListener;
import app.task.BitmapDownloadTask;
import app.task.UserInfoTask;
import app.task.VersionCheckTask;
import app.util.AppInfoUtils;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

public class SplashFragment extends Fragment implements ResultListener, UserInfoTask.ResultCallback, VersionCheckTask.VersionCallback, BitmapDownloadTask.BitmapCallback {
    private static final String TAG = SplashFragment.class.getSimpleName();

    View rootView;

    WxhApplication app;

    VersionCheckTask versionTask;
    String downloadUrl;
    AlertDialogFragment updateDialog;

    UserInfoTask configTask;

    MainFragment mainFragment;
    Fragment guildFragment;
    /**
     * Shared by the delayed post in onCreateView and the cleanup in onDestroy.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.splash_fragment, container, false);
        app = (WxhApplication) requireContext().getApplicationContext();

        // The version check starts 500 ms after the view is created, on the thread that created
        // the Handler; a splash destroyed before then drops it.
        handler.postDelayed(
                new Runnable() {
                    public void run() {
                        loadVersionInfo(rootView);
                    }
                }, 500);
        return rootView;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, including the
        // delayed version check.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The optional dialog is dismissed for either answer. OK clears earlier download
            // records and then downloads the APK if DownloadHelper is ready, or else asks for
            // permission. Cancel continues to the next screen.
            case 1200: // 普通更新
                updateDialog.dismiss();
                if (resultCode == Activity.RESULT_OK) {
                    ActivityReporter.removePrevious(requireContext());
                    ActivityReporter.forgetPrevious(requireContext());
                    if (DownloadHelper.getInstance(requireActivity().getApplicationContext()).isReady()) {
                        ActivityReporter.downloadApk(requireActivity().getApplicationContext(), downloadUrl, "示例应用更新", "wxh.apk");
                    } else {
                        DownloadHelper.getInstance(requireActivity().getApplicationContext()).requestPermission();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    routeNextScreen();
                }
                break;
            // Only OK dismisses the forced dialog. Cancel finishes the activity, so the app cannot
            // be used without updating.
            case 1300: // 强制更新
                if (resultCode == Activity.RESULT_OK) {
                    updateDialog.dismiss();
                    ActivityReporter.removePrevious(requireContext());
                    ActivityReporter.forgetPrevious(requireContext());
                    if (DownloadHelper.getInstance(requireActivity().getApplicationContext()).isReady()) {
                        ActivityReporter.downloadApk(requireActivity().getApplicationContext(), downloadUrl, "示例应用更新", "wxh.apk");
                    } else {
                        DownloadHelper.getInstance(requireActivity().getApplicationContext()).requestPermission();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    requireActivity().finish();
                }
                break;
        }
    }

    private void loadVersionInfo(final View view) {
        versionTask = new VersionCheckTask(requireActivity());
        versionTask.setCallback(SplashFragment.this);
        versionTask.execute();
    }

    @Override
    public void onVersionResult(int errorCode, String errMsg, String version, String downloadUrl, String remark, String minVersion) {
        // A failed version check does not block startup; it goes straight to the next screen.
        if (errorCode != 0) {
            routeNextScreen();
        } else {
            // minVersion is compared first, so an installed version that is behind both minVersion
            // and the latest version gets only the forced dialog.
            if (AppInfoUtils.compareVersion(AppInfoUtils.getVersionName(requireContext()), minVersion) < 0) {
                // Saved so onActivityResult can start the download after the user agrees.
                this.downloadUrl = downloadUrl;
                updateDialog = AlertDialogFragment.newInstanceWithFocus("强制更新", "此版本为重要升级，必须更新后方能正常使用",
                        "示例应用当前有新版本:" + version + "版本。", "现在更新", "退出应用");
                // With cancelling off, the only way out is a button, and its answer arrives in
                // onActivityResult under request code 1300.
                updateDialog.setCancelable(false);
                updateDialog.setTargetFragment(SplashFragment.this, 1300);
                updateDialog.show(getParentFragmentManager(), null);
            } else if (AppInfoUtils.compareVersion(AppInfoUtils.getVersionName(requireContext()), version) < 0) {
                this.downloadUrl = downloadUrl;
                updateDialog = AlertDialogFragment.newInstance("更新", "示例应用当前有新版本:" + version + "版本。",
                        "现在更新", "稍后再说");
                updateDialog.setCancelable(false);
                updateDialog.setTargetFragment(SplashFragment.this, 1200);
                updateDialog.show(getParentFragmentManager(), null);
            } else {
                routeNextScreen();
            }
        }
    }

    private void routeNextScreen() {
        // The bitmap download runs only when the service config's subtitle is exactly "1". It runs
        // alongside the routing below, and its result lands in onBitmapLoaded.
        if (app.getServiceConfig() != null && app.getServiceConfig().getSubtitle() != null
                && "1".equals(app.getServiceConfig().getSubtitle())) {
            BitmapDownloadTask bitmapTask = new BitmapDownloadTask(
                    app.getServiceConfig().getTitle(), "");
            bitmapTask.setCallback(SplashFragment.this);
            bitmapTask.execute();
        }
        SharedPreferences sp = requireContext().getSharedPreferences("wxh", Context.MODE_PRIVATE);
        // "needreadguild" defaults to true, so the guide appears when the preference has never
        // been written. This fragment only reads it.
        boolean readGuild = sp.getBoolean("needreadguild", true);
        if (readGuild) {
            showGuildFragment();
            return;
        }
        if (ConfigManager.getInstance().isLoggedIn()) {
            fetchConfig();
        } else {
            // The login notification is shown only on API 26 and above. Older devices go straight
            // to the main screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.getInstance().showStatusNotification(requireContext(), "请登录");
            }
            showMainFragment();
        }
    }

    private void fetchConfig() {
        ConfigInfo configInfo = ConfigManager.getInstance().getConfigInfo();
        // The stored token is sent with the third argument set to true, and the answer arrives in
        // onResult.
        configTask = new UserInfoTask(requireActivity(), configInfo.getToken(), true);
        configTask.setCallback(SplashFragment.this);
        configTask.execute();
    }

    @Override
    public void onResult(int errCode, String errMsg) {
        // errCode is not checked here. Notifications are refreshed and the main screen is shown
        // whether or not the user info request succeeded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.getInstance().refreshNotification(requireContext());
        } else {
            OngoingNotifier.getInstance().showOngoingNotifications(requireContext());
        }
        showMainFragment();
    }

    private void showGuildFragment() {
        if (guildFragment == null) {
            guildFragment = new GuideFragment();
        }

        if (!guildFragment.isAdded()) {
            // The current occupant of fragment_container is replaced with no back stack entry.
            // commitAllowingStateLoss keeps a commit made from an async callback from throwing
            // after the activity has saved its state.
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .remove(requireActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .add(R.id.fragment_container, guildFragment, "guildFragment")
                    .commitAllowingStateLoss();
        } else {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .remove(requireActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .show(guildFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void showMainFragment() {
        // Created once and reused, following the same replace-without-back-stack pattern as the
        // guide.
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }

        if (!mainFragment.isAdded()) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .remove(requireActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .add(R.id.fragment_container, mainFragment, "mainFragment")
                    .commitAllowingStateLoss();
        } else {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .remove(requireActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                    .show(mainFragment)
                    .commitAllowingStateLoss();
        }
    }


    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        Log.i(TAG, "bitmap=" + (bitmap == null));
        // A null bitmap leaves the service config icon unchanged.
        if (bitmap != null) {
            // resize to the current device
            Bitmap sample = BitmapFactory.decodeResource(app.getResources(), R.drawable.splash);
            int w = sample.getWidth(), h = sample.getHeight();
            Log.i(TAG, "" + w + "," + h);
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
            app.getServiceConfig().setIcon(new BitmapDrawable(app.getResources(), bitmap));
        }

    }
}
