/*
 * Shows the account's details from the application object in two lists sized to their rows. It
 * lets the user pick an image, shows a scaled preview and keeps the image as Base64 JPEG text,
 * then uploads that text through SyncDataTask. Picker results, error-dialog buttons and the upload
 * outcome come back through onActivityResult or onSyncDone. Those callbacks decide whether to
 * stay, open network settings, or reset the user info, post to BooleanNotifier and pop back to the
 * target fragment. The dialogFragment field links a dialog opened in showErrorDialog to its
 * dismissal in onActivityResult.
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
import android.text.TextUtils;
import android.util.Base64;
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

import app.model.BooleanNotifier;
import app.task.SyncDataTask;
import app.util.ClickThrottle;
import app.util.NetworkUtils;
import app.download.DownloadHelper;
import listener.ResultListener;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Upload results arrive through onSyncDone, and this screen reports its own outcome to the target
 * fragment and request code set by whoever opened it.
 */
public class AccountInfoFragment extends Fragment implements SyncDataTask.SyncCallback, ResultListener {

    private final static String TAG = AccountInfoFragment.class.getSimpleName();

    WxhApplication application;
    /**
     * Row maps for the account list; the adapter built in initViews keeps this same list object,
     * so loadInfo refills it in place instead of assigning a new list.
     */
    List<Map<String, Object>> infoItems = new ArrayList<>();
    /**
     * Row maps for the card list, shared with cardAdapter in the same way as infoItems.
     */
    List<Map<String, Object>> cardItems = new ArrayList<>();
    TextView titleView;
    ImageView photoView;
    Button uploadButton;
    ListView infoListView;
    SimpleAdapter infoAdapter;
    ListView cardListView;
    SimpleAdapter cardAdapter;
    /**
     * Holds the dialog last opened by showErrorDialog so onActivityResult can dismiss it when
     * request 1000 or 1100 comes back; it is null until a sync has failed.
     */
    AlertDialogFragment dialogFragment;
    /**
     * Base64 JPEG of the last picked image, set by the 10000 branch of onActivityResult; it stays
     * null until a pick succeeds, which is why the upload button starts disabled.
     */
    String photoBase64;

    /**
     * Builds one row under the "key" and "value" names that both SimpleAdapters map onto R.id.key
     * and R.id.value; SimpleAdapter shows a null value as empty text.
     */
    private Map<String, Object> buildItem(String key, String value) {
        Map<String, Object> item = new HashMap<>();
        item.put("key", key);
        item.put("value", value);

        return item;
    }

    public AccountInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_accountinfo, container, false);

        // The application object supplies every displayed value and the user info that is reset
        // after a successful sync or a closing error dialog.
        application = ((WxhApplication) getContext().getApplicationContext());

        // Adapters are created over the item lists first, then loadInfo fills those lists, and
        // only then are heights measured, because setListHeightByContent sizes each list from the
        // rows its adapter holds at that moment.
        initViews(root);

        loadInfo();

        setListHeightByContent(infoListView);
        setListHeightByContent(cardListView);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Reports a cancel with an empty Intent to the fragment that opened this one, then leaves
        // the back stack; the 1100 dialog branch and a successful sync close the screen with the
        // same two steps.
        Intent data = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, data);

        getFragmentManager().popBackStack();
    }

    private void loadInfo() {

        // Clearing first keeps rows from doubling when the view is created again, since both lists
        // are fields that outlive the view.
        if (infoItems.size() > 0)
            infoItems.clear();

        if (cardItems.size() > 0)
            cardItems.clear();

        // The four account rows come from the main number and from the user info's tag, target
        // name and target price; the two card rows come from its label and subtitle.
        infoItems.add(buildItem("主号码", application.getMainNumber()));
        infoItems.add(buildItem("星通小号", application.getUserInfo().getTag()));
        infoItems.add(buildItem("套餐", application.getUserInfo().getTarget().getName()));
        infoItems.add(buildItem("套餐金额", application.getUserInfo().getTarget().getPrice()));

        cardItems.add(buildItem("身份证名称", application.getUserInfo().getLabel()));
        cardItems.add(buildItem("身份证号码", application.getUserInfo().getSubtitle()));
    }

    private void initViews(View root) {

        //返回按钮
        ImageView back = root.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //用户电话号码
        titleView = root.findViewById(R.id.mobileNo);
        // A marquee needs single-line text and only scrolls while the view is selected or focused,
        // so all of these are set together for a long number to scroll.
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setSingleLine(true);
        titleView.setSelected(true);
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);

        photoView = root.findViewById(R.id.photo);

        infoListView = root.findViewById(R.id.accountinfolist);

        //账户信息列表
        infoAdapter = new SimpleAdapter(getContext(), infoItems, R.layout.fragment_accountinfo_item,
                new String[]{"key", "value"},
                new int[]{R.id.key, R.id.value});

        infoListView.setAdapter(infoAdapter);

        cardListView = root.findViewById(R.id.cardinfolist);
        cardAdapter = new SimpleAdapter(getContext(), cardItems, R.layout.fragment_accountinfo_item,
                new String[]{"key", "value"},
                new int[]{R.id.key, R.id.value});

        cardListView.setAdapter(cardAdapter);

        TextView download = root.findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //下载开户知情牌
                downloadCard();
            }
        });

        Button pickButton = root.findViewById(R.id.pickbutton);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });

        uploadButton = root.findViewById(R.id.uploadButton);
        // Stays disabled until onActivityResult has produced photoBase64, so a tap cannot start an
        // upload with no image.
        uploadButton.setEnabled(false);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a tap that ClickThrottle reports as too soon after the last one, so
                // repeated taps do not start several uploads.
                if (ClickThrottle.isFastClick())
                    return;
                // Each tap builds a new task from the current photoBase64; its result comes back
                // in onSyncDone.
                SyncDataTask syncDataTask = new SyncDataTask(getActivity(), photoBase64);
                syncDataTask.setListener(AccountInfoFragment.this);
                syncDataTask.execute();
            }
        });
    }

    private void openImagePicker() {

        // Asks the system picker for an image document the app can open as a stream; the 10000
        // request code routes the result to the matching branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, 10000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Three request codes are handled: 1000 and 1100 from dialogs set up in showErrorDialog,
        // and 10000 from openImagePicker; any other code is ignored.
        switch (requestCode) {
            case 1000:
                // Only the positive button of a network dialog opens network settings; either way
                // the dialog is dismissed and the screen stays open.
                if (resultCode == Activity.RESULT_OK) {
                    NetworkUtils.openNetworkSettings(getActivity());
                }

                dialogFragment.dismiss();
                break;
            case 1100:
                // Any other error dialog, whichever button closed it, resets the user info, posts
                // true to BooleanNotifier and closes this screen with a cancel result.
                dialogFragment.dismiss();

                application.getUserInfo().reset();
                BooleanNotifier.getInstance().postFlag(true);

                Intent intent = new Intent();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED,
                        intent);

                getFragmentManager().popBackStack();
                break;
            case 10000:
                // A null Intent returns before anything changes, so the upload button and
                // photoBase64 keep their previous state.
                if (data == null)
                    return;

                //根据uri读取所选图片
                Uri uri = data.getData();

                try {
                    ParcelFileDescriptor parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                    Bitmap originalBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    // A document that is no image decodes to null and leaves the upload as it was.
                    if (originalBitmap == null) {
                        parcelFileDescriptor.close();
                        return;
                    }
                    // Scales by the smaller ratio so the image fits inside 640 by 480 with its
                    // aspect kept: 1280 by 960 gives 0.5 and 0.5 and becomes 640 by 480; 1000 by
                    // 500 gives 0.64 and 0.96 and becomes 640 by 320; 320 by 240 gives 2 and is
                    // scaled up to 640 by 480.
                    float targetWidth = 640f;
                    float targetHeight = 480f;
                    float widthRatio = targetWidth / originalBitmap.getWidth();
                    float heightRatio = targetHeight / originalBitmap.getHeight();

                    float ratio = (widthRatio < heightRatio) ? widthRatio : heightRatio;
                    Matrix matrix = new Matrix();
                    matrix.setScale(ratio, ratio);

                    // The scaled copy goes only to photoView; a filter value of true smooths the
                    // resize.
                    Bitmap newBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                            originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

                    parcelFileDescriptor.close();

                    photoView.setImageBitmap(newBitmap);

                    ByteArrayOutputStream output = new ByteArrayOutputStream();

                    // The upload text is encoded from originalBitmap, the full decoded image, as
                    // JPEG at quality 20; NO_WRAP keeps the Base64 on one line with no line
                    // breaks.
                    originalBitmap.compress(Bitmap.CompressFormat.JPEG, 20, output);
                    output.flush();
                    output.close();

                    photoBase64 = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
                } catch (IOException e) {
                    // On a read failure the method returns before the upload button is enabled, so
                    // a failed pick cannot turn uploading on.
                    e.printStackTrace();
                    return;
                }

                // Reached only after photoBase64 was set; the button gets its selector background
                // at the same moment it becomes enabled.
                uploadButton.setEnabled(true);
                uploadButton.setBackgroundResource(R.drawable.button_selector);

                break;
        }
    }

    /**
     * Codes -10001 to -10003 get a network title, a second button and request 1000, which can lead
     * to network settings. Codes -10009, -20001 to -20004 and any unlisted code get request 1100,
     * which closes this screen when the dialog returns. The passed target receives the dialog's
     * result.
     */
    private void showErrorDialog(int errorCode, Fragment target, String message) {
        switch (errorCode) {
            case -10009:
                dialogFragment = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                dialogFragment.setTargetFragment(target, 1100);
                dialogFragment.show(getFragmentManager(), null);
                break;
            case -20004:
                dialogFragment = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                dialogFragment.setTargetFragment(target, 1100);
                dialogFragment.show(getFragmentManager(), null);
                break;
            case -20003:
                dialogFragment = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                dialogFragment.setTargetFragment(target, 1100);
                dialogFragment.show(getFragmentManager(), null);
                break;
            case -20002:
                dialogFragment = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                dialogFragment.setTargetFragment(target, 1100);
                dialogFragment.show(getFragmentManager(), null);
                break;
            case -20001:
                dialogFragment = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
                dialogFragment.setTargetFragment(target, 1100);
                dialogFragment.show(getFragmentManager(), null);
                break;
            case -10003:
                dialogFragment = AlertDialogFragment.newInstance("提醒：网络访问异常", message, "设置网络", "关闭");
                dialogFragment.setTargetFragment(target, 1000);
                dialogFragment.show(getFragmentManager(), null);
                break;
            case -10002:
                dialogFragment = AlertDialogFragment.newInstance("提醒：网络访问超时", message, "设置网络", "关闭");
                dialogFragment.setTargetFragment(target, 1000);
                dialogFragment.show(getFragmentManager(), null);
                break;
            case -10001:
                dialogFragment = AlertDialogFragment.newInstance("提醒：网络异常", message, "设置网络", "关闭");
                dialogFragment.setTargetFragment(target, 1000);
                dialogFragment.show(getFragmentManager(), null);
                break;
            default:
                dialogFragment = AlertDialogFragment.newInstance("失败", message, null, "关闭");
                dialogFragment.setTargetFragment(target, 1100);
                dialogFragment.show(getFragmentManager(), null);
                break;
        }
    }

    private void downloadCard() {

        // Enqueues only when DownloadHelper reports it is ready; otherwise it requests permission,
        // and nothing here retries the download afterwards.
        if (DownloadHelper.getInstance(getActivity().getApplicationContext()).isReady()) {
            DownloadHelper dm = DownloadHelper.getInstance(getContext());

            String url = "https://downloads.example/img-zhiqingpai.png";
            String title = "星通开户知情牌";
            String desc = "下载完成后点击打开";
            String fileName = "zhiqingpai.png";

            // The id returned by enqueue is handed to the application through setLastSyncTime.
            long downloadId = dm.enqueue(url, title, desc, fileName);

            application.setLastSyncTime(downloadId);
        } else
            DownloadHelper.getInstance(getActivity().getApplicationContext()).requestPermission();
    }

    /**
     * Zero means success: user info is reset, BooleanNotifier gets true, and the target receives
     * RESULT_OK before this screen pops. Code 97 ends with no dialog and the screen stays open.
     * Any other code goes to showErrorDialog with this fragment as the dialog target.
     */
    @Override
    public void onSyncDone(int errorCode, String error) {
        if (errorCode == 0) {
            application.getUserInfo().reset();
            BooleanNotifier.getInstance().postFlag(true);

            Intent intent = new Intent();
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

            getFragmentManager().popBackStack();
        } else {
            if (errorCode == 97) {
                // code 97 shows no dialog
            } else {
                showErrorDialog(errorCode, this, error);
            }
        }
    }

    /**
     * Sets the height to the sum of measured row heights plus one divider between each pair of
     * rows, so every row shows without the list scrolling. Each row is built and measured with
     * unspecified size: four 48-pixel rows with a 1-pixel divider give 4 × 48 + 3 = 195. A list
     * with no adapter is left unchanged.
     */
    public void setListHeightByContent(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));

        listView.setLayoutParams(params);
    }
}
