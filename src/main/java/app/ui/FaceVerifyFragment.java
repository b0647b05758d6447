/*
 * Runs the face-liveness step of an ordering flow: it asks for camera and storage permissions,
 * launches a liveness activity, uploads the best captured face image, and then routes the user on.
 * onCreateView binds the views in state 30, requests missing permissions, and starts
 * SimpleQueryTask, whose onResponse records whether real-name verification is already done. The
 * action button launches the liveness activity, and onActivityResult takes its image and starts
 * FileUploadTask, whose onUploaded moves the shared step field to 36 or 35. In state 36 the button
 * opens one of three follow-up screens, and their results are relayed to this fragment's own
 * target fragment before it pops itself.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import listener.ResultListener;
import app.model.BooleanNotifier;
import app.task.FileUploadTask;
import app.task.SimpleQueryTask;
import app.util.DateUtils;
import app.util.NetworkUtils;
import app.util.PrefsUtils;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import com.megvii.livenesslib.LivenessActivity;

import compat.database.PermissionChecker;

import permission.PermissionDialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceVerifyFragment extends Fragment implements FileUploadTask.UploadCallback,SimpleQueryTask.ResponseCallback,ResultListener {
    private static final String TAG = FaceVerifyFragment.class.getSimpleName();
    private ImageView backButton;
    private TextView titleText;
    private ImageView photoView;
    private TextView hintText;
    private TextView resultText;
    private Button actionButton;
    /**
     * Set from the "data" boolean of the SimpleQueryTask response. It stays false if that response
     * has not arrived or fails to parse, and then state 36 leads to one of the account screens
     * rather than the agreement.
     */
    private boolean realNameVerified;
    WxhApplication app;
    /**
     * Text shown in resultText by states 34 and 35; it is set just before either state is entered.
     */
    private String errorMessage;
    /**
     * Current screen state, read by the action button's click handler; only 30, 34, 35 and 36 are
     * ever assigned.
     */
    private int step;
    /**
     * Bytes of the last captured face image, decoded for the preview and passed to FileUploadTask.
     */
    private byte[] faceImage;

    AlertDialogFragment alertDialog;
    /**
     * Follow-up screens are created on first use and kept, so a second visit shows the existing
     * instance instead of adding another.
     */
    AccountInfoFragment confirmFragment;
    AccountInfoFragment2 noCardFragment;
    PdfFragment agreementFragment;

    /**
     * Storage permissions are considered only below Android Q; camera is always considered. When
     * at least one is missing, a dialog from PermissionDialogHelper appears first, and its
     * callback issues the runtime request with code 100. With nothing missing there is neither a
     * dialog nor a request.
     */
    private void requestPermissions() {
        String[] permissions;
        ArrayList<String> whiteList = new ArrayList();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            collectMissingPermission(whiteList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            collectMissingPermission(whiteList, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        collectMissingPermission(whiteList, Manifest.permission.CAMERA);
        if (whiteList.size() > 0) {
            // Sized to the list so that toArray in requestPermissionArray fills this array.
            permissions = new String[whiteList.size()];
        }
        else {
            permissions = null;
        }
        if ( whiteList.size() > 0) {
            PermissionDialogHelper.getInstance().show2(this.getContext(), whiteList, () -> {
                requestPermissionArray(whiteList,permissions);
            });
        }
    }

    /**
     * A permission is collected only when it is not granted and has no PrefsUtils flag.
     * onRequestPermissionsResult sets that flag on denial, so once a denial has been flagged the
     * permission is skipped here.
     */
    private void collectMissingPermission(ArrayList<String> whiteList, String permission) {
        if (PermissionChecker.checkSelfPermission(this.getContext(),permission) != PackageManager.PERMISSION_GRANTED && !PrefsUtils.getFlag(this.getContext(),permission)) {
            whiteList.add(permission);
        }
    }

    // 30: ready to start, 34: liveness check failed, 35: upload rejected, 36: verification done
    private void showStepState(int step){
        // States 34 and 35 look the same on screen and differ only in how they were reached. State
        // 36 keeps the captured photo in view, while the others reset it to the card background.
        // Any other value changes nothing.
        switch (step){
            case 30:
                photoView.setImageBitmap(null);
                photoView.setBackgroundResource(R.drawable.image_background_card);
                actionButton.setText("开始检测");
                resultText.setVisibility(View.GONE);

                break;
            case 34:
                photoView.setImageBitmap(null);
                photoView.setBackgroundResource(R.drawable.image_background_card);
                actionButton.setText("重试一下");
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(errorMessage);
                break;
            case 35:
                photoView.setImageBitmap(null);
                photoView.setBackgroundResource(R.drawable.image_background_card);
                actionButton.setText("重试一下");
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(errorMessage);
                break;
            case 36:
                hintText.setText("第 3步:实名认证完成");
                actionButton.setText("下一步");
                resultText.setVisibility(View.GONE);
                break;
        }
    }
    private void bindViews(View view) {
        // The application object holds the user info (order id, label, subtitle, state) used by
        // the query, the upload and the unlock check.
        app = (WxhApplication)getActivity().getApplication();
        backButton = view.findViewById(R.id.ic_back);
        titleText = view.findViewById(R.id.title);
        // A marquee scrolls only when the text view is single-line and selected, hence the
        // settings that follow setEllipsize.
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setSingleLine(true);
        titleText.setSelected(true);
        titleText.setFocusable(true);
        titleText.setFocusableInTouchMode(true);
        photoView = view.findViewById(R.id.image);
        hintText = view.findViewById(R.id.hint);
        hintText.setText("请在光线明亮处,根据页面提示完成相应动作, 并且请勿遮挡面部。");
        resultText = view.findViewById(R.id.result);
        actionButton = view.findViewById(R.id.action);
        // The field and the view both start in state 30, so the first button press launches the
        // liveness check.
        step = 30;
        showStepState(30);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // States 30, 34 and 35 all relaunch the liveness check with request code 20002,
                // which onActivityResult handles. State 36 picks the next screen: the agreement when real-name
                // verified, else the no-card screen when app.isUnlocked() is false, else order
                // confirmation.
                switch (step){
                    case 30:
                    case 35:
                    case 34:
                        Intent intent = new Intent(getActivity(), LivenessActivity.class);
                        startActivityForResult(intent,20002);
                        break;
                    case 36:
                        if(realNameVerified){
                            if(agreementFragment == null){
                                agreementFragment = new PdfFragment();
                            }
                            // Each follow-up screen uses its own code: 11500, 11400 or 11300. onActivityResult
                            // handles all three the same way, passing the result code on through
                            // getTargetFragment().onActivityResult and then calling getFragmentManager().popBackStack().
                            agreementFragment.setTargetFragment(FaceVerifyFragment.this, 11500);
                            // Adds the screen over the container on first use and otherwise shows
                            // the hidden instance. Either way the current fragment is hidden and a
                            // back-stack entry is pushed; the same pattern repeats for the other
                            // two screens.
                            if(!agreementFragment.isAdded()) {
                                getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, agreementFragment, "orderConfirmAgreementFragment").addToBackStack(null).commit();
                            } else {
                                getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(agreementFragment).addToBackStack(null).commit();
                            }
                        }else
                            if(!app.isUnlocked()){
                            if(noCardFragment == null){
                                noCardFragment = new AccountInfoFragment2();
                            }
                            noCardFragment.setTargetFragment(FaceVerifyFragment.this, 11400);
                            if(!noCardFragment.isAdded()) {
                                getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, noCardFragment, "orderConfirmNoCardFragment").addToBackStack(null).commit();
                            } else {
                                getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(noCardFragment).addToBackStack(null).commit();
                            }
                        }else{
                            if(confirmFragment == null){
                                confirmFragment = new AccountInfoFragment();
                            }
                            confirmFragment.setTargetFragment(FaceVerifyFragment.this, 11300);
                            if(!confirmFragment.isAdded()) {
                                getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, confirmFragment, "orderConfirmFragment").addToBackStack(null).commit();
                            } else {
                                getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(confirmFragment).addToBackStack(null).commit();
                            }
                        }
                        break;
                }
            }
        });
    }
    /**
     * toArray receives an array of exactly the list's size, so it fills and returns it. The
     * results come back to onRequestPermissionsResult with code 100.
     */
    private void requestPermissionArray(ArrayList<String> arrayList,String[] permissions) {
        String[] stringArray = arrayList.toArray(permissions);
        requestPermissions(stringArray,100);
    }
    /**
     * Queries with the order id from the shared user info. The answer arrives in onResponse and
     * sets realNameVerified, which matters only once the flow reaches state 36.
     */
    private void fetchVerifyToken() {
        SimpleQueryTask requestTask = new SimpleQueryTask(getActivity(),  app.getUserInfo().getOrderId());
        requestTask.setCallback(this);
        requestTask.execute();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Dispatches by request code. Codes 20001 and 20002 come from liveness capture, and 11300,
        // 11400 and 11500 from the follow-up screens. Codes 10000 and 11100 both dismiss
        // alertDialog.
        switch (requestCode){
            case 9100:
                if (resultCode== Activity.RESULT_OK && intent!=null) {
                    String decodedContent = intent.getStringExtra("codedContent");
                    Bitmap codedBitmap = intent.getParcelableExtra("codedBitmap");

                    try {
                        JSONObject obj = new JSONObject(decodedContent);
                        if(obj.has("wxh.recomperson.id")){
                            obj.getString("wxh.recomperson.id");
                        }
                    } catch (JSONException e) {
                    }
                }
                break;
            case 11100:
                // Code 11100 always reports RESULT_CANCELED, whatever resultCode holds.
                alertDialog.dismiss();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
                getFragmentManager().popBackStack();
                break;
            case 10000:
                // Only RESULT_OK opens the network settings; the dialog is dismissed in both
                // cases.
                if(resultCode == Activity.RESULT_OK) {
                    NetworkUtils.openNetworkSettings(getActivity());
                }
                alertDialog.dismiss();
                break;
            case 11500:
                getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, new Intent());
                getFragmentManager().popBackStack();
                break;
            case 11300:
                getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, new Intent());
                getFragmentManager().popBackStack();
                break;
            case 11400:
                getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, new Intent());
                getFragmentManager().popBackStack();
                break;
            case 20001:
                // Reads the image straight from the "image" byte-array extra. Only RESULT_OK
                // uploads, and any other result shows state 34.
                if (resultCode == Activity.RESULT_OK) {
                    faceImage = intent.getByteArrayExtra("image");

                    Bitmap bmpImage  = BitmapFactory.decodeByteArray(faceImage, 0, faceImage.length);
                    photoView.setImageBitmap(bmpImage);
                    Map params = new HashMap();
                    params.put("requestCode", app.getUserInfo().getOrderId());
                    params.put("time", DateUtils.format2(new Date(), "yyyyMMddHHmmssSSS"));
                    // The upload carries the order id, label and subtitle from the user info along
                    // with the image bytes. Its result comes back in onUploaded.
                    FileUploadTask uploadTask = new FileUploadTask(getActivity(), app.getUserInfo().getOrderId(),app.getUserInfo().getLabel(), app.getUserInfo().getSubtitle(), faceImage);
                    uploadTask.setCallback(this);
                    uploadTask.execute();
                } else{
                    errorMessage = "活体认证失败，请重试";
                    step = 34;
                    showStepState(step);
                }
                break;
            case 20002:
                // The "result" field of this JSON is compared with the verify_success string
                // resource. Any other value, no answer (backed out), or malformed JSON, moves to
                // state 34.
                String result = intent != null && intent.hasExtra("result") ? intent.getStringExtra("result") : "";

                try {
                    JSONObject res = new JSONObject(result);
                    if(res.getString("result").equals(this.getResources().getString(R.string.verify_success))){
                        // On success the "images" extra is a map of byte arrays, and only its
                        // "image_best" entry is used for the preview and the upload.
                        Map<String, byte[]> images = (Map<String, byte[]>) intent.getExtras().getSerializable("images");
                        faceImage = images.get("image_best");
                        Bitmap bitmap = BitmapFactory.decodeByteArray(faceImage, 0, faceImage.length);
                        photoView.setImageBitmap(bitmap);
                        Map params = new HashMap();
                        params.put("requestCode", app.getUserInfo().getOrderId());
                        params.put("time", DateUtils.format2(new Date(), "yyyyMMddHHmmssSSS"));
                        FileUploadTask uploadTask = new FileUploadTask(getActivity(), app.getUserInfo().getOrderId(),app.getUserInfo().getLabel(), app.getUserInfo().getSubtitle(), faceImage);
                        uploadTask.setCallback(this);
                        uploadTask.execute();
                    }else{
                        errorMessage = "活体认证失败，请重试";
                        step = 34;
                        showStepState(step);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = "活体认证失败，请重试";
                    step = 34;
                    showStepState(step);
                }
                break;


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the status bar color each time the view is created.
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.main));
        View view = inflater.inflate(R.layout.fragment_face_verify, container, false);
        bindViews(view);
        // Permissions and the real-name query start together while the view is built. Neither
        // waits for the other, so the button can be pressed before onResponse arrives.
        requestPermissions();
        fetchVerifyToken();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onUploaded(JSONObject data) {
        // An "rtn" of 0 means success: state 36, the user info's state set to 2, and a true flag
        // posted through BooleanNotifier. Any other value shows the server's "err" text if
        // present, else a default message. A missing "rtn" or another parse error also lands in
        // state 35, with its own message.
        try {
            if(data.getInt("rtn")==0) {
                step = 36;
                showStepState(step);
                app.getUserInfo().setState((short)2);
                BooleanNotifier.getInstance().postFlag(true);
            }else{
                if(data.has("err")){
                    errorMessage = data.getString("err");
                }else{
                    errorMessage = "活体认证未成功，请重新拍摄";
                }
                step = 35;
                showStepState(step);
            }
        } catch (JSONException e) {
            errorMessage = "数据解析失败，请稍后再试。";
            step = 35;
            showStepState(step);
        }
    }
    @Override
    public void onBackPressed() {
        // Backing out reports RESULT_CANCELED with an empty intent to the target fragment before
        // popping.
        Intent intent = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
        getFragmentManager().popBackStack();
    }

    @Override
    public void onResponse(JSONObject data) {
        try {
            // A missing or non-boolean "data" field leaves realNameVerified unchanged.
            realNameVerified = data.getBoolean("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Walks permissions and grantResults in step. Each denial is flagged, and grants leave
        // nothing recorded.
        if (requestCode== 100) {
            for(int i = 0; i < permissions.length; i++) {
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                }else{
                    PrefsUtils.setFlag(this.getContext(), permissions[i]);
                }
            }
        }
    }
}
