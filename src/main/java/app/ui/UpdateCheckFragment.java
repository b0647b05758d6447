/*
 * Shows the app version and, on request, runs a VersionCheckTask whose result arrives in
 * onVersionResult. That method compares the installed version first with the minimum supported
 * version and then with the latest one. It then shows a forced update dialog, an optional one or a
 * toast, and sends failures to showNetworkError. Every dialog carries a request code that comes
 * back to onActivityResult, which dismisses it and, on a positive answer, opens network settings
 * or starts the APK download through ActivityReporter and DownloadHelper. onActivityResult also
 * scales a picked image into the preview.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.download.ActivityReporter;
import app.download.DownloadHelper;
import listener.ResultListener;
import app.task.VersionCheckTask;
import app.util.AppInfoUtils;
import app.util.NetworkUtils;

import com.zennelia.chinaunicom.wxh.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UpdateCheckFragment
        extends Fragment
        implements ResultListener, VersionCheckTask.VersionCallback {
    private static final String TAG = UpdateCheckFragment.class.getSimpleName();
    /**
     * Set when an update dialog is shown, and read when that dialog's answer arrives in
     * onActivityResult to start the download.
     */
    String downloadUrl;
    ImageView backButton;
    ImageView previewImage;
    TextView versionText;
    TextView serialText;
    Button checkButton;
    /**
     * The dialog last shown. onActivityResult dismisses this one.
     */
    AlertDialogFragment dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * onCreate(Bundle) and onActivityCreated(Bundle).
     *
     * <p>If you return a View from here, you will later be called in
     * onDestroyView() when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewParent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_check, viewParent, false);
        this.bindViews( view);
        // bindViews runs first because bindActions sets listeners and text on the views it finds.
        this.bindActions( view);
        return view;
    }

    /**
     * 界面刷新
     * @param view  上级view
     */
    private void bindActions(View view) {
        this.backButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                UpdateCheckFragment.this.onBackPressed();
            }
        });
        this.versionText.setText(AppInfoUtils.getVersionName(this.getContext()));
        this.serialText.setText("20260227150636389");
        this.checkButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                // A new task is built on each tap, with this fragment set as its callback before
                // execute.
                VersionCheckTask task = new VersionCheckTask(UpdateCheckFragment.this.getActivity());
                task.setCallback(UpdateCheckFragment.this);
                task.execute();
            }
        });
    }

    /**
     * 界面定义
     * @param view  上级view
     */
    private void bindViews(View view) {
        backButton = view.findViewById(R.id.back_button);
        previewImage = view.findViewById(R.id.user_information_list);
        versionText = view.findViewById(R.id.version_label);
        serialText = view.findViewById(R.id.software_serial);
        checkButton = view.findViewById(R.id.check_update_button);
    }

    private void showNetworkError(int code) {
        // Codes -10001 to -10003 get network dialogs with a settings button and request 1000,
        // which opens network settings on a positive answer. Any other code gets a fixed
        // system-error dialog with 1100. The task's own message is not shown in either case.
        switch (code) {
            case -10003: {
                this.dialog = AlertDialogFragment.newInstance("提醒：网络访问异常", "网络访问异常，请检查您的网络", "设置网络", "关闭");
                this.dialog.setTargetFragment(this, 1000);
                this.dialog.show(this.getParentFragmentManager(), null);
                break;
            }
            case -10002: {
                this.dialog = AlertDialogFragment.newInstance("提醒：网络访问超时", "网络访问超时，请检查您的网络", "设置网络", "关闭");
                this.dialog.setTargetFragment(this, 1000);
                this.dialog.show(this.getParentFragmentManager(), null);
                break;
            }
            case -10001: {
                this.dialog = AlertDialogFragment.newInstance("提醒：网络异常", "网络未打开，请检查您的网络", "设置网络", "关闭");
                this.dialog.setTargetFragment(this, 1000);
                this.dialog.show(this.getParentFragmentManager(), null);
                break;
            }
            default: {
                this.dialog = AlertDialogFragment.newInstance("提醒：系统异常", "系统异常，请稍后再试", null, "关闭");
                this.dialog.setTargetFragment(this, 1100);
                this.dialog.show(this.getParentFragmentManager(), null);
            }
        }
    }

    @Override
    public void onVersionResult(int result, String errMsg, String latestVersion, String url, String appContent, String minimalSupport) {
        // Zero means the check succeeded. Any other value is treated as an error code.
        if (result == 0) {
            String localVersion = AppInfoUtils.getVersionName(this.getContext());
            //当前版本号小于最低版本号，强制更新并退出应用
            if(AppInfoUtils.compareVersion(localVersion, minimalSupport) < 0){
                this.downloadUrl = url;
                this.dialog = AlertDialogFragment.newInstanceWithFocus(
                        "强制更新",
                        "此版本为重要升级，必须更新后方能正常使用",
                        "示例应用当前有新版本:"+ latestVersion + "版本。",
                        "现在更新",
                        "退出应用"
                );
                // Not cancellable, so back and outside taps do not close it and its answer arrives
                // under request 1300.
                this.dialog.setCancelable(false);
                this.dialog.setTargetFragment(this,1300);
                this.dialog.show(this.getParentFragmentManager(), null);
            }else{
                //当前版本号小于最新号，普通更新
                if (AppInfoUtils.compareVersion(localVersion, latestVersion) < 0) {
                    this.downloadUrl = url;
                    this.dialog = AlertDialogFragment.newInstance("更新", "示例应用当前有新版本:" + latestVersion + "版本。", "现在更新", "稍后再说");
                    this.dialog.setCancelable(false);
                    this.dialog.setTargetFragment(this,1200);
                    this.dialog.show(this.getParentFragmentManager(), null);
                }else{
                    Toast.makeText(this.getActivity(), "当前版本已经是最新版本。", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            this.showNetworkError(result);
        }
    }

    /**
     * 处理选图结果和各对话框的返回。
     * @param n     请求代码
     * @param resultCode    是否成功的标志
     * @param intent        返回的文件信息
     */
    @Override
    public void onActivityResult(int n, int resultCode, Intent intent) {
        super.onActivityResult(n, resultCode, intent);
        switch (n) {
            // Request 2 returns early on a null intent and otherwise does nothing further.
            case 2: {
                if (intent == null) return;
                break;
            }
            case 1: {
                if (intent == null) return;
                Uri uri = intent.getData();

                try {
                    ParcelFileDescriptor descriptor = this.getActivity().getContentResolver().openFileDescriptor(uri, "r");
                    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
                    // Fits the image within 640 by 480 while keeping its aspect ratio, by taking
                    // the smaller factor. 1280x960 gives 0.5 and 640x480, and 2000x1000 gives 0.32
                    // and 640x320. A smaller image is enlarged.
                    float scaleWidth = 640.0f / bitmap.getWidth();
                    float scaleHeight = 480.0f / bitmap.getHeight();
                    float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    descriptor.close();
                    this.previewImage.setImageBitmap(newbitmap);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The unscaled bitmap, not the preview, is compressed as JPEG at quality 20
                    // and then Base64-encoded without line breaks.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
                    baos.flush();
                    baos.close();
                    byte[] imageBytes = baos.toByteArray();
                    String string = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                    break;
                }
                catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
            case 1000: {
                // RESULT_OK is taken as the settings button. The dialog is dismissed either way.
                if (resultCode == Activity.RESULT_OK) {
                    NetworkUtils.openNetworkSettings(this.getActivity());
                }
                this.dialog.dismiss();
                break;
            }
            case 1100: {
                this.dialog.dismiss();
                break;
            }
            case 1200: {
                this.dialog.dismiss();
                if (resultCode == Activity.RESULT_OK) {
                    ActivityReporter.removePrevious(this.getContext());
                    ActivityReporter.forgetPrevious(this.getContext());
                    // The download uses the downloadUrl stored by onVersionResult. If
                    // DownloadHelper is not ready, permission is requested instead and no download
                    // starts from this answer.
                    if (DownloadHelper.getInstance(this.getActivity().getApplicationContext()).isReady() ){
                        ActivityReporter.downloadApk(this.getActivity().getApplicationContext(), this.downloadUrl, "示例应用更新", "wxh");
                    } else {
                        DownloadHelper.getInstance(this.getActivity().getApplicationContext()).requestPermission();
                    }
                }
                break;
            }
            // Same download path as 1200, but any other answer finishes the activity, since this
            // is the forced-update dialog.
            case 1300: {
                this.dialog.dismiss();
                if (resultCode == Activity.RESULT_OK) {
                    ActivityReporter.removePrevious(this.getContext());
                    ActivityReporter.forgetPrevious(this.getContext());
                    if (DownloadHelper.getInstance(this.getActivity().getApplicationContext()).isReady() ){
                        ActivityReporter.downloadApk(this.getActivity().getApplicationContext(), this.downloadUrl, "示例应用更新", "wxh");
                    } else {
                        DownloadHelper.getInstance(this.getActivity().getApplicationContext()).requestPermission();
                    }
                } else {
                    this.getActivity().finish();//退出应用。
                }

                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        this.getParentFragmentManager().popBackStack();
    }
}
