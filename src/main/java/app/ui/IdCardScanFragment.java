/*
 * Guides the user through photographing both sides of an identity card, sending each photo for
 * recognition and showing the recognized fields before moving on. The int state drives the flow.
 * The capture button launches the camera with request 1 or 2, onActivityResult turns the picture
 * into JPEG bytes and starts an UploadTask, and onUploadResult fills the result rows and advances
 * the state or marks it failed. Confirm either moves from the front side to the back side or
 * starts a ProductQueryTask2, whose answer opens a face-verify fragment or a main menu. Results
 * from those fragments and from dialogs come back through onActivityResult and are forwarded to
 * this fragment's own target before the back stack is popped.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.camera.CameraLauncher;
import app.dialog.MessageDialog;
import app.task.ProductQueryTask2;
import app.task.UploadTask;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import app.util.DateUtils;
import app.util.NetworkUtils;
import app.util.PrefsUtils;
import app.verify.VerifyHelper;

import compat.database.PermissionChecker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardScanFragment extends BaseFragment implements UploadTask.UploadCallback, ProductQueryTask2.ProductQueryCallback, BackPressHost.OnBackPressedListener
{
    private static final String logTag = IdCardScanFragment.class.getSimpleName();
    /**
     * JPEG bytes of the front side, set for request 1 or 1001 and uploaded as side 1.
     */
    private byte[] frontImage;
    /**
     * JPEG bytes of the back side, set for request 2 or 1501 and uploaded as side 2.
     */
    private byte[] backImage;
    private TextView tipText;
    private TextView hintText;

    private ImageView photoView;
    private TextView headerText;
    private Button captureButton;
    private Button confirmButton;

    private RelativeLayout frontPanel;
    private RelativeLayout resultPanel;
    private ImageView backButton;
    /**
     * Holds the last failure text from onUploadResult, which is what the error dialog shows.
     */
    private String errorMessage;

    /**
     * Name and citizen id from the front-side recognition; confirm writes them into the user info
     * again before moving to the back side.
     */
    private String userName;
    private String citizenId;

    /**
     * Current step, one of 10, 15, 16, 20, 25 or 26. The capture and confirm handlers read it, and
     * so does the 11100 branch that redraws the view after a dialog.
     */
    private int state;
    WxhApplication app;
    /**
     * Citizen id from the front-side recognition; verifyCitizenId sends it.
     */
    String idNumber;
    private TextView label1;
    private TextView label2;
    private TextView label3;
    private TextView label4;
    private TextView label5;
    private TextView label6;

    private TextView value1;
    private TextView value2;
    private TextView value3;
    private TextView value4;
    private TextView value5;
    private TextView value6;

    private RelativeLayout row1;
    private RelativeLayout row2;
    private RelativeLayout row3;
    /**
     * Holds whichever alert is open, so the 11100 and 10000 branches can dismiss it.
     */
    AlertDialogFragment messageDialog;
    FaceVerifyFragment idCompFragment;
    MainMenuFragment menuFragment;
    /**
     * Created only when a camera permission request is actually sent; onRequestPermissionsResult
     * dismisses it.
     */
    MessageDialog permissionRequest;

    /**
     * Sends the front-side id number and the current order id. The answer arrives in
     * onProductQueryResult because this fragment is registered as the callback.
     */
    private void verifyCitizenId()
    {
        ProductQueryTask2 productQueryTask = new ProductQueryTask2(getActivity(), idNumber, 1, app.getUserInfo().getOrderId());
        productQueryTask.setCallback(this);
        productQueryTask.execute();
    }


    /**
     * Reuses a single FaceVerifyFragment. Target request 12000 routes its result back into
     * onActivityResult, which passes it up the chain.
     */
    private void showIdCompFragment()
    {
        if(idCompFragment == null) idCompFragment = new FaceVerifyFragment();
        idCompFragment.setTargetFragment(this, 12000);

        // Hides whatever currently fills fragment_container. The fragment is added only the first
        // time and just shown after that; addToBackStack lets Back undo the hide.
        if(!idCompFragment.isAdded())
        {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, idCompFragment,"idCompFragment").addToBackStack(null).commit();
        }
        else
        {
            getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(idCompFragment).addToBackStack(null).commit();
        }
    }



    // States: 10/20 front/back side waiting for a photo, 15/25 recognition failed, 16/26 recognized
    private void updateStateView(int newState)
    {
        // States 10 and 20 clear the photo and show the placeholder for that side. The failure
        // states keep the last photo and only relabel capture as a retake. The recognized states
        // swap in the result panel and enable confirm. An unknown value changes nothing.
        if(newState == 10)
        {
            headerText.setText("上传身份证头像面");
            photoView.setImageBitmap(null);
            photoView.setBackgroundResource(R.drawable.id_card_scan_id_front_bg);
            frontPanel.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.GONE);
            captureButton.setText("点击拍照");
            confirmButton.setBackgroundResource(R.drawable.dialog_button_bg_grey);
            confirmButton.setEnabled(false);
        }
        else if(newState == 20)
        {
            headerText.setText("上传证件国徽面");
            photoView.setImageBitmap(null);
            photoView.setBackgroundResource(R.drawable.id_card_scan_id_back_bg);
            frontPanel.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.GONE);
            captureButton.setText("点击拍照");
            confirmButton.setBackgroundResource(R.drawable.dialog_button_bg_grey);
            confirmButton.setEnabled(false);
        }
        else if(newState == 15)
        {
            frontPanel.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.GONE);
            captureButton.setText("重新拍照");
            confirmButton.setBackgroundResource(R.drawable.dialog_button_bg_grey);
            confirmButton.setEnabled(false);
        }
        else if(newState == 25)
        {
            frontPanel.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.GONE);
            captureButton.setText("重新拍照");
            confirmButton.setBackgroundResource(R.drawable.dialog_button_bg_grey);
            confirmButton.setEnabled(false);
        }
        else if(newState == 16)
        {
            frontPanel.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);
            captureButton.setText("重新拍照");
            confirmButton.setBackgroundResource(R.drawable.dialog_button_bg_blue);
            confirmButton.setEnabled(true);
        }
        else if(newState == 26)
        {
            frontPanel.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);
            captureButton.setText("重新拍照");
            confirmButton.setBackgroundResource(R.drawable.dialog_button_bg_blue);
            confirmButton.setEnabled(true);
        }
    }

    private void initViews(View view)
    {
        app = (WxhApplication)getActivity().getApplication();
        // Builds a hint whose tail is coloured. The first append is 16 characters and the second
        // is 8, so the span from 16 to 24 covers exactly the second append.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        spannableBuilder.append("请确认以下信息,如有误请重新拍摄");
        spannableBuilder.append("如有误请重新拍摄");
        spannableBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c7)), 16, 24, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        backButton = (ImageView)view.findViewById(R.id.back_button);
        tipText = (TextView)view.findViewById(R.id.tip_text);
        // A marquee only scrolls while the TextView is single-line and selected, which is why the
        // flags below are set.
        tipText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tipText.setSingleLine(true);
        tipText.setSelected(true);
        tipText.setFocusable(true);
        tipText.setFocusableInTouchMode(true);
        hintText = (TextView)view.findViewById(R.id.hint_text);
        hintText.setText(spannableBuilder);

        photoView = (ImageView)view.findViewById(R.id.photo_view);
        headerText = (TextView)view.findViewById(R.id.header_text);
        captureButton = (Button)view.findViewById(R.id.capture_button);
        confirmButton = (Button)view.findViewById(R.id.confirm_button);

        label1 = (TextView)view.findViewById(R.id.label1);
        label2 = (TextView)view.findViewById(R.id.label2);
        label3 = (TextView)view.findViewById(R.id.label3);
        label4 = (TextView)view.findViewById(R.id.label4);
        label5 = (TextView)view.findViewById(R.id.label5);
        label6 = (TextView)view.findViewById(R.id.label6);

        value1 = (TextView)view.findViewById(R.id.value1);
        value2 = (TextView)view.findViewById(R.id.value2);
        value3 = (TextView)view.findViewById(R.id.value3);
        value4 = (TextView)view.findViewById(R.id.value4);
        value5 = (TextView)view.findViewById(R.id.value5);
        value6 = (TextView)view.findViewById(R.id.value6);

        row1 = (RelativeLayout)view.findViewById(R.id.row1);
        row2 = (RelativeLayout)view.findViewById(R.id.row2);
        row3 = (RelativeLayout)view.findViewById(R.id.row3);

        frontPanel = (RelativeLayout)view.findViewById(R.id.front_panel);
        resultPanel = (RelativeLayout)view.findViewById(R.id.result_panel);

        // Every new view starts at the front side waiting for a photo, whatever progress was made
        // before.
        state = 10;
        updateStateView(10);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        captureButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A retake from a recognized or failed state reuses that side's request code, so
                // the new photo replaces the same side.
                if(state == 10 || state == 16 || state == 15)
                {
                    CameraLauncher.from(IdCardScanFragment.this).start(1);
                }
                else if(state == 20 || state == 26 || state == 25)
                {
                    CameraLauncher.from(IdCardScanFragment.this).start(2);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Confirm is enabled only in states 16 and 26. State 16 stores the id and name and
                // moves to the back side; state 26 starts the product query.
                if(state == 16)
                {
                    app.getUserInfo().setSubtitle(citizenId);
                    app.getUserInfo().setLabel(userName);
                    state = 20;
                    updateStateView(state);
                }
                else if(state == 26)
                {
                    verifyCitizenId();
                }
            }
        });
    }

    /**
     * Only dialogMessage and targetFragment shape the dialog. Request 11100 makes closing it call
     * targetFragment.onActivityResult, which redraws the view for state 15 or 25.
     */
    private void showErrorDialog(int code, Fragment targetFragment, String dialogMessage)
    {
        messageDialog = AlertDialogFragment.newInstance("失败", dialogMessage, null, "关闭");
        messageDialog.setTargetFragment(targetFragment, 11100);
        messageDialog.show(getFragmentManager(), null);
    }

    /**
     * Asks only for the camera, and only when it is neither granted nor flagged as denied earlier.
     * The MessageDialog is shown alongside the system prompt.
     */
    private void requestCameraPermission()
    {
        ArrayList<String> permissions = new ArrayList<String>();
        addIfNotGranted(permissions, Manifest.permission.CAMERA);
        if(permissions.size() > 0)
        {
            requestPermissions(permissions.toArray(new String[permissions.size()]), 100);
            permissionRequest = new MessageDialog(activity, permissions);
            permissionRequest.show();
        }
    }

    private void addIfNotGranted(ArrayList<String> permissions, String permission)
    {
        // Once PrefsUtils.setFlag has recorded a denial, the permission is skipped from then on,
        // so the user is not asked again from here.
        if(PermissionChecker.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED)
        {
            if(!PrefsUtils.getFlag(getContext(), permission)) permissions.add(permission);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1)
        {
            // The camera result counts as a success when it equals CameraLauncher.RESULT_CODE, not
            // Activity.RESULT_OK.
            if (resultCode == CameraLauncher.RESULT_CODE)
            {
                String path = CameraLauncher.getResultPath(data);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Re-encodes the decoded bitmap as JPEG at quality 100, and these bytes are what
                // gets uploaded, not the file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                frontImage = bos.toByteArray();
                // Width and height are scaled separately, which stretches the photo to exactly the
                // view's size. For a 600x400 view, a 3000x2000 photo gets 0.2 and 0.2, but a
                // 3000x1000 photo gets 0.2 and 0.4 and is distorted.
                float scaleWidth  =(float)photoView.getWidth() / (float)bitmap.getWidth();
                float scaleHeight = (float)photoView.getHeight() / (float)bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                photoView.setImageBitmap(bitmap2);

                Map<String, Object> post = new HashMap();
                post.put("side", frontImage);
                post.put("requestCode", app.getUserInfo().getOrderId());
                String now = DateUtils.format2(new Date(), "yyyyMMddHHmmssSSS");
                post.put("time", now);

                // Side 1 comes back as requestCode in onUploadResult and selects the front-side
                // parsing.
                UploadTask upt = new UploadTask(getActivity(), app.getUserInfo().getOrderId(), 1, frontImage);
                upt.setCallback(this);
                upt.execute();
            }
            else
            {
                // A cancelled front capture returns to state 10 even from a recognized or failed
                // state, and updateStateView then clears the shown photo.
                state = 10;
                updateStateView(state);
            }
        }
        else if(requestCode == 2)
        {
            if (resultCode == CameraLauncher.RESULT_CODE)
            {
                String path = CameraLauncher.getResultPath(data);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                backImage = bos.toByteArray();
                float scaleWidth  =(float)photoView.getWidth() / (float)bitmap.getWidth();
                float scaleHeight = (float)photoView.getHeight() / (float)bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                photoView.setImageBitmap(bitmap2);

                Map<String, Object> post = new HashMap();
                post.put("side", backImage);
                post.put("requestCode", app.getUserInfo().getOrderId());
                String now = DateUtils.format2(new Date(), "yyyyMMddHHmmssSSS");
                post.put("time", now);

                // Side 2 selects the back-side parsing in onUploadResult.
                UploadTask upt = new UploadTask(getActivity(), app.getUserInfo().getOrderId(), 2, backImage);
                upt.setCallback(this);
                upt.execute();
            }
            else
            {
                // A cancelled back capture returns to state 20 and clears the photo.
                state = 20;
                updateStateView(state);
            }
        }
        else if (requestCode == 1501)
        {
            // Request 1501 delivers the image as the "idcardImg" byte extra rather than a file
            // path. It is treated as the back side, with the same display and upload as request 2.
            if (resultCode == Activity.RESULT_OK) {
                byte[] idcardImg = data.getByteArrayExtra("idcardImg");
                Bitmap bitmap = BitmapFactory.decodeByteArray(idcardImg, 0, idcardImg.length);
                float scaleWidth  =(float)photoView.getWidth() / (float)bitmap.getWidth();
                float scaleHeight = (float)photoView.getHeight() / (float)bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                backImage = idcardImg;
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                photoView.setImageBitmap(bitmap2);
                Map<String, Object> post = new HashMap();
                post.put("side", backImage);
                post.put("requestCode", app.getUserInfo().getOrderId());
                String now = DateUtils.format2(new Date(), "yyyyMMddHHmmssSSS");
                post.put("time", now);

                UploadTask upt = new UploadTask(getActivity(), app.getUserInfo().getOrderId(), 2, backImage);
                upt.setCallback(this);
                upt.execute();
            }
            else
            {
                state = 20;
                updateStateView(state);
            }
        }
        else if (requestCode == 1001)
        {
            // Request 1001 is the same byte-extra path, applied to the front side.
            if (resultCode == Activity.RESULT_OK) {
                byte[] idcardImg = data.getByteArrayExtra("idcardImg");
                Bitmap bitmap = BitmapFactory.decodeByteArray(idcardImg, 0, idcardImg.length);
                float scaleWidth  =(float)photoView.getWidth() / (float)bitmap.getWidth();
                float scaleHeight = (float)photoView.getHeight() / (float)bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                frontImage = idcardImg;
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                photoView.setImageBitmap(bitmap2);
                Map<String, Object> post = new HashMap();
                post.put("side", frontImage);
                post.put("requestCode", app.getUserInfo().getOrderId());
                String now = DateUtils.format2(new Date(), "yyyyMMddHHmmssSSS");
                post.put("time", now);

                UploadTask upt = new UploadTask(getActivity(), app.getUserInfo().getOrderId(), 1, frontImage);
                upt.setCallback(this);
                upt.execute();
            }
            else
            {
                state = 10;
                updateStateView(state);
            }
        }
        else if(requestCode == 11100)
        {
            // The error dialog was closed. The view is redrawn for the state onUploadResult set,
            // and only now does the retake label appear.
            messageDialog.dismiss();
            updateStateView(state);
        }
        else if(requestCode == 10000)
        {
            // OK opens the network settings; the dialog is dismissed in either case.
            if(resultCode == Activity.RESULT_OK)
            {
                NetworkUtils.openNetworkSettings(getActivity());
            }
            messageDialog.dismiss();
        }
        else if(requestCode == 11101)
        {
            // The busy dialog shown after a failed product query was closed. The result code is
            // reported to this fragment's target, and this screen is left.
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, new Intent());
            getFragmentManager().popBackStack();
        }
        else if(requestCode == 12121)
        {
            // Result from the main menu, forwarded the same way.
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, new Intent());
            getFragmentManager().popBackStack();
        }
        else if(requestCode == 12000)
        {
            // Result from face verification, forwarded the same way.
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, new Intent());
            getFragmentManager().popBackStack();
        }

    }

    @Override
    public void onCreate(Bundle s)
    {
        super.onCreate(s);
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
    {
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.c2));
        View v = pInflater.inflate(R.layout.id_card_scan_fragment, pContainer, false); //注意要返回此处注入的layout，否则视图不会出现
        initViews(v);
        // Runs on every view creation; addIfNotGranted keeps it silent once the permission is
        // granted or denied.
        requestCameraPermission();
        return v;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onUploadResult(int requestCode, JSONObject result)
    {
        if(requestCode == 1)   // front side upload
        {
            try
            {
                // rtn 0 means success with an idcard_ocr_result object. A missing key throws
                // JSONException and ends in the parse-failure dialog with state 15.
                int rtn = result.getInt("rtn");
                if(rtn == 0)
                {
                    JSONObject idcardObj = result.getJSONObject("idcard_ocr_result");
                    label1.setText("姓名：");
                    label2.setText("性别：");
                    label3.setText("民族：");
                    label4.setText("出生日期：");
                    label5.setText("居住地址：");
                    label6.setText("身份证号：");
                    value1.setText(idcardObj.getString("name"));
                    value2.setText(idcardObj.getString("gender"));
                    value3.setText(idcardObj.getString("nation"));
                    value4.setText(idcardObj.getString("birthday"));
                    value5.setText(idcardObj.getString("address"));
                    value6.setText(idcardObj.getString("citizen_id"));
                    idNumber = idcardObj.getString("citizen_id");
                    // The back-side parsing hides these rows, so a front retake after a back
                    // result must show them again.
                    label3.setVisibility(View.VISIBLE);
                    value3.setVisibility(View.VISIBLE);
                    row1.setVisibility(View.VISIBLE);
                    row2.setVisibility(View.VISIBLE);
                    row3.setVisibility(View.VISIBLE);
                    citizenId = idcardObj.getString("citizen_id");
                    userName = idcardObj.getString("name");
                    idcardObj.getString("address");
                    app.getUserInfo().setSubtitle(citizenId);
                    app.getUserInfo().setLabel(userName);
                    state = 16;
                    updateStateView(16);
                }
                else
                {
                    if(result.has("err"))
                    {
                        errorMessage = result.getString("err");
                    }
                    else
                    {
                        errorMessage = "身份证识别头像面结果错误";
                    }
                    // The state is set before the dialog opens, but the view is redrawn only when
                    // the dialog closes through 11100.
                    state = 15;
                    showErrorDialog(rtn, this, errorMessage);
                }
            }
            catch(JSONException e)
            {
                errorMessage = "数据解析失败，请稍后再试。";
                state = 15;
                showErrorDialog(10009, this, "数据解析失败，请稍后再试。");
            }
        }
        if(requestCode == 2)   // back side upload
        {
            try
            {
                int rtn = result.getInt("rtn");
                if(rtn == 0)
                {
                    JSONObject idcardObj = result.getJSONObject("idcard_ocr_result");
                    label1.setText("有效期：");
                    label2.setText("签发机关：");
                    // The validity line joins the begin and end values with " - ".
                    value1.setText(idcardObj.getString("valid_date_begin") + " - " + idcardObj.getString("valid_date_end"));
                    value2.setText(idcardObj.getString("agency"));
                    // The back side fills only two rows, so the third row and the extra rows are
                    // hidden.
                    label3.setVisibility(View.GONE);
                    value3.setVisibility(View.GONE);
                    row1.setVisibility(View.GONE);
                    row2.setVisibility(View.GONE);
                    row3.setVisibility(View.GONE);
                    idcardObj.getString("valid_date_begin");
                    idcardObj.getString("valid_date_end");
                    state = 26;
                    updateStateView(26);
                }
                else
                {
                    if(result.has("err"))
                    {
                        errorMessage = result.getString("err");
                    }
                    else
                    {
                        errorMessage = "身份证识别国徽面结果错误";
                    }
                    state = 25;
                    showErrorDialog(rtn, this, errorMessage);
                }
            }
            catch(JSONException e)
            {
                errorMessage = "数据解析失败，请稍后再试。";
                state = 25;
                showErrorDialog(10009, this, "数据解析失败，请稍后再试。");
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // getTargetFragment must have been set by whoever opened this fragment, because the cancel
        // is reported to it before popping.
        Intent intent = new Intent();
        // RESULT_CANCELED is passed with an empty Intent.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
        getFragmentManager().popBackStack();
    }

    @Override
    public void onProductQueryResult(JSONObject result)
    {
        try
        {
            // Code 0 prepares VerifyHelper and then opens face verification. Any other code opens
            // the main menu with request 12121.
            if(result.getInt("code") == 0)
            {
                VerifyHelper.prepare(getContext());
                showIdCompFragment();
            }
            else
            {
                if(menuFragment == null) menuFragment = new MainMenuFragment();
                menuFragment.setTargetFragment(this, 12121);

                if(!menuFragment.isAdded())
                {
                    getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).add(R.id.fragment_container, menuFragment, "OcrFragment").addToBackStack(null).commit();
                }
                else
                {
                    getActivity().getSupportFragmentManager().beginTransaction().hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).show(menuFragment).addToBackStack(null).commit();
                }
            }
        }
        catch(JSONException e)
        {
            // A missing or non-integer "code" shows the busy dialog. Request 11101 makes closing
            // it forward the result and leave this screen.
            messageDialog = AlertDialogFragment.newInstance("提醒", "尊敬的用户，您好，目前核验系统繁忙，请您10分钟后重新尝试，对于给您带来的不便，我们深感抱歉。", null, "确认");
            messageDialog.setTargetFragment(this, 11101);
            messageDialog.show(getFragmentManager(), null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode == 100)
        {
            // The dialog is dismissed for each result, granted or not, and only denials are
            // recorded. Code 100 comes only from requestCameraPermission, which creates
            // permissionRequest first.
            for(int i = 0; i < permissions.length; i++)
            {
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    permissionRequest.dismiss();
                }
                else
                {
                    permissionRequest.dismiss();
                    PrefsUtils.setFlag(getContext(), permissions[i]);
                }
            }
        }
    }
}
