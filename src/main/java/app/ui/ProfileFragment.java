/*
 * Shows the main and minor numbers for one sub-account, lets the user pick an image, and uploads
 * it as Base64 JPEG text through a QueryTask. onCreateView reads the application object and subMdn
 * before bindViews and fillItems, since both rely on them. The picker result arrives in
 * onActivityResult under request 10000, which decodes the image, shows a scaled preview, stores
 * base64Image and only then enables the upload button. The task's answer comes back in onResult,
 * which either opens an error dialog or sets the sub-account status to 0, posts a true flag and
 * leaves the screen.
 */
package app.ui;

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
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import listener.ResultListener;
import app.model.BooleanNotifier;
import app.task.QueryTask;
import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileFragment extends Fragment implements ResultListener, QueryTask.DetailedTaskCallback {
    private static final String TAG = ProfileFragment.class.getSimpleName();

    ImageView photoView;
    ListView listView;
    Button uploadButton;
    String subMdn;
    /**
     * Set only after a successful decode and encode, in the same step that enables the upload
     * button.
     */
    String base64Image;
    AlertDialogFragment dialog;
    WxhApplication app;
    /**
     * Shared with the adapter created in bindViews, so rows added by fillItems afterwards appear
     * without a new adapter.
     */
    List<Map<String, Object>> items = new ArrayList<>();
    SimpleAdapter adapter;

    /**
     * 新建listview显示数据
     */
    private Map<String, Object> buildItem(String key, String value) {
        Map<String, Object> mapCharges = new HashMap<String, Object>();
        mapCharges.put("key", key);
        mapCharges.put("value", value);
        return mapCharges;
    }

    /**
     * 打开系统文件选择器
     */
    private void openImagePicker() {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the choice to images that can be
        // opened as a stream; the result returns under request code 10000.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 10000);
    }

    private void fillItems() {
        // The list outlives the view, so a rebuilt view starts it afresh.
        items.clear();
        items.add(buildItem("主号码", app.getMainNumber()));
        items.add(buildItem("联通小号", subMdn));
    }

    private void bindViews(View view) {
        ImageView backBtn = (ImageView) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        photoView = (ImageView) view.findViewById(R.id.iv_chinaunicom_sevice_member_photo_view);
        listView = (ListView) view.findViewById(R.id.lv_chinaunicom_sevice_config);
        adapter = new SimpleAdapter(
                getContext(),
                items,
                R.layout.item_rcs_profile,
                new String[]{"key", "value"},
                new int[]{R.id.item_key, R.id.item_value});
        listView.setAdapter(adapter);

        Button btn = (Button) view.findViewById(R.id.btn_open_picker);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker();
            }
        });

        uploadButton = (Button) view.findViewById(R.id.btn_upload);
        // Stays disabled until onActivityResult has a Base64 image ready.
        uploadButton.setEnabled(false);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current subMdn and base64Image; the outcome arrives in onResult.
                QueryTask task = new QueryTask(getActivity(), subMdn, base64Image);
                task.setCallback(ProfileFragment.this);
                task.execute();
            }
        });
    }

    public static ProfileFragment newInstance(String subMdn) {
        Bundle args = new Bundle();
        args.putString("subMdn", subMdn);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 显示错误提示dialog
     */
    private void showErrorDialog(final int errorCode, Fragment callbackFragment, String errorMsg) {
        // Every case shows errorMsg from the task as the message; the three network codes add a
        // settings button and request code 1000, the rest use 1100 with only a close button, and
        // the default case uses a different title.
        switch (errorCode) {
            case -10009:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：系统异常",
                        errorMsg,
                        null,
                        "关闭");
                dialog.setTargetFragment(callbackFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -20004:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：系统异常",
                        errorMsg,
                        null,
                        "关闭");
                dialog.setTargetFragment(callbackFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -20003:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：系统异常",
                        errorMsg,
                        null,
                        "关闭");
                dialog.setTargetFragment(callbackFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -20002:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：系统异常",
                        errorMsg,
                        null,
                        "关闭");
                dialog.setTargetFragment(callbackFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -20001:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：系统异常",
                        errorMsg,
                        null,
                        "关闭");
                dialog.setTargetFragment(callbackFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
            case -10003:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：网络访问异常",
                        errorMsg,
                        "设置网络",
                        "关闭");
                dialog.setTargetFragment(callbackFragment, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            case -10002:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：网络访问超时",
                        errorMsg,
                        "设置网络",
                        "关闭");
                dialog.setTargetFragment(callbackFragment, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            case -10001:
                dialog = AlertDialogFragment.newInstance(
                        "提醒：网络异常",
                        errorMsg,
                        "设置网络",
                        "关闭");
                dialog.setTargetFragment(callbackFragment, 1000);
                dialog.show(getFragmentManager(), null);
                break;
            default:
                dialog = AlertDialogFragment.newInstance(
                        "失败",
                        errorMsg,
                        null,
                        "关闭");
                dialog.setTargetFragment(callbackFragment, 1100);
                dialog.show(getFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onResult(int code, String bizNumber, String errorMsg) {
        if (code != 0) {
            showErrorDialog(code, this, errorMsg);
        } else {
            // On success the sub-account found by bizNumber gets status 0 and a true flag is
            // posted on the shared notifier before returning to the previous screen.
            app.findSubAccountByNumber(bizNumber).setStatus((short) 0);
            BooleanNotifier.getInstance().postFlag(true);
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both dialog request codes only dismiss here, so the settings button on a network
            // error closes the dialog just as the close button does.
            case 1000:
                dialog.dismiss();
                break;
            case 1100:
                dialog.dismiss();
                break;
            case 10000:
                // A null intent means the picker returned nothing, so the previous image and
                // button state remain.
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                try {
                    ParcelFileDescriptor parcelFileDescriptor =
                            getActivity().getContentResolver().openFileDescriptor(uri, "r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    // A document that is no image decodes to null and leaves the upload as it was.
                    if (image == null) {
                        parcelFileDescriptor.close();
                        return;
                    }
                    // Get the dimensions of the bitmap
                    float bmWidth = image.getWidth();
                    float bmHeight = image.getHeight();

                    // Each ratio is the factor that fits one side into a 640 by 480 box.
                    float scaleX = 640.0f / bmWidth;
                    float scaleY = 480.0f / bmHeight;

                    // 确保图像不变形
                    float scale = scaleX < scaleY ? scaleX : scaleY;

                    // The smaller ratio fits both sides: a 1280 by 720 image gives 0.5 and 0.667,
                    // so 0.5 yields a 640 by 360 preview; an image smaller than the box gets a
                    // ratio above 1 and is enlarged.
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);

                    // Recreate the new Bitmap
                    Bitmap output = Bitmap.createBitmap(image, 0, 0, (int)bmWidth, (int)bmHeight, matrix, true);
                    parcelFileDescriptor.close();
                    // Only the preview uses the scaled bitmap.
                    photoView.setImageBitmap(output);

                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    // The upload data is compressed from the full-size decoded image, not the
                    // scaled preview, at JPEG quality 20.
                    image.compress(Bitmap.CompressFormat.JPEG, 20, o);
                    o.flush();
                    o.close();

                    // toByteArray still returns the bytes after close, since closing a
                    // ByteArrayOutputStream has no effect.
                    byte[] buffer = o.toByteArray();

                    // NO_WRAP keeps the Base64 text on one line with no line breaks.
                    base64Image = Base64.encodeToString(buffer, Base64.NO_WRAP);
                } catch (IOException e) {
                    // A failed open or read returns early, leaving the upload button in its prior
                    // state.
                    e.printStackTrace();
                    return;
                }

                // Reached only after base64Image was set from a decoded image.
                uploadButton.setEnabled(true);
                uploadButton.setBackgroundResource(R.drawable.bg_button_enabled);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Expects the arguments from newInstance; fillItems later reads the main number from the
        // application object set here.
        app = (WxhApplication) getContext().getApplicationContext();
        subMdn = getArguments().getString("subMdn");
        bindViews(view);
        fillItems();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }
}
