/*
 * Drives a phone-number login screen: it loads a captcha image through a config task when the view
 * is created, requests an SMS code with the phone number, typed captcha and stored captchaId, and
 * sends phone plus SMS code to a device-registration task. Each task reports back through a
 * callback on this fragment. The callback shows a toast, starts a 60-second resend countdown, or
 * on success posts a RESULT_LOGIN event and pops the fragment off the back stack. Input lengths
 * gate the submit button, while policy agreement is checked only when login is tapped. Policy
 * links open in-app web pages stacked above this fragment.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import listener.ResultListener;
import event.EventMessage;
import app.helper.CaptchaDecoder;
import app.helper.CaptchaRateLimiter;
import app.task.ConfigLoadTask;
import app.task.DeviceRegisterTask;
import app.task.SmsQueryTask;
import app.util.PhoneValidator;
import app.util.StringUtils;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import com.zennelia.chinaunicom.wxh.android.view.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements ResultListener, TextWatcher, SmsQueryTask.QueryCallback, DeviceRegisterTask.RegisterCallback, ConfigLoadTask.ConfigCallback {
    ImageView backButton;

    WxhApplication app;
    EditText smsCodeInput;
    TextView sendCodeButton;
    ClearEditText phoneInput;
    private static final String TAG = LoginFragment.class.getSimpleName();
    Button submitButton;

    EditText captchaInput;
    ImageView captchaImage;
    /**
     * Mirrors the agreement checkbox; onAgreeToggled flips it, and onLoginClicked refuses to
     * register while it is false.
     */
    boolean agreed = false;
    /**
     * Null until the first successful SMS request; stopCountDown cancels the timer but keeps the
     * reference.
     */
    SmsCodeTimer countDownTimer;
    /**
     * Id of the captcha image on screen, set by onConfigLoaded and sent with each SMS request
     * alongside the typed captcha; it is null before the first config load succeeds.
     */
    String captchaId;
    String captchaStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        app = (WxhApplication) requireContext().getApplicationContext();
        initViews(view);
        // The captcha is fetched as soon as the view exists. Its result arrives later in
        // onConfigLoaded, which writes into captchaImage, so initViews must run first.
        loadCaptcha();
        return view;
    }

    /**
     * Each call starts a new config task that replaces captchaId and the image when it succeeds;
     * it runs at startup and again on image taps.
     */
    private void loadCaptcha(){
        ConfigLoadTask configTask = new ConfigLoadTask(getActivity());
        configTask.setCallback(LoginFragment.this);
        configTask.execute();
    }

    private void initViews(View view) {
        backButton = view.findViewById(R.id.back_btn);
        backButton.setOnClickListener(v -> onBackClicked(v));
        captchaInput = view.findViewById(R.id.code);
        captchaImage = view.findViewById(R.id.captcha_image);
        captchaImage.setOnClickListener(v ->
                onCaptchaClicked(v));
        sendCodeButton = view.findViewById(R.id.send_code);
        sendCodeButton.setOnClickListener(v -> onSendCodeClicked(v));

        ImageView bannerImage = view.findViewById(R.id.banner);
        com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.RoundedCornersTransformation(45, 0,
                jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.ALL)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
        com.bumptech.glide.Glide.with(app)
                .load(R.drawable.banner)
                .apply(options)
                .into(bannerImage);
        phoneInput = view.findViewById(R.id.phone);
        smsCodeInput = view.findViewById(R.id.sms_code);
        // Both fields share this watcher, so editing either one re-evaluates the submit button in
        // onTextChanged.
        phoneInput.addTextChangedListener(this);
        smsCodeInput.addTextChangedListener(this);

        CheckBox agreement = view.findViewById(R.id.agreement);
        agreement.setOnClickListener(v -> {
            onAgreeToggled(agreement, v);
        });

        submitButton = view.findViewById(R.id.btn_next);
        // Starts disabled with the inactive background; onTextChanged is the only place that
        // enables it.
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.login_btn_bg_1);
        submitButton.setOnClickListener(v -> onLoginClicked(v));

        TextView policyText = view.findViewById(R.id.policy);
        String policyOri = "我已经阅读并同意" +
                "<a style=\"text-decoration:none;\"" + "href='userAgreement'>" + "《服务协议》 " + "</a>" +
                "和" +
                "<a style=\"color:blue;text-decoration:none;\"" + " href='privacyPolicy'> " + "《隐私政策》" + "</a>";
        policyText.setText(Html.fromHtml(policyOri));
        // setMovementMethod makes the TextView keep its text as a Spannable, which the cast below
        // relies on, and lets the spans receive taps.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = policyText.getText();
        int ori_length = text.length();
        Spannable spannable = (Spannable) policyText.getText();
        // Html.fromHtml turned each anchor into a URLSpan whose URL is the href value, either
        // userAgreement or privacyPolicy.
        URLSpan[] spans = spannable.getSpans(0, ori_length, URLSpan.class);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // clearSpans drops the copied URLSpans so only the AgreementSpans set below react to a
        // tap. The characters are unchanged, so offsets read from the old spannable still fit ssb.
        ssb.clearSpans();
        // Replace the HTML links with spans that open the pages in-app
        for (URLSpan span : spans) {
            AgreementSpan myUrlSpan = new AgreementSpan(span.getURL());
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            ssb.setSpan(myUrlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        policyText.setText(ssb);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onCaptchaClicked(View v){
        // A tap reloads the captcha only when the rate limiter allows it; otherwise the tap is
        // ignored without feedback.
        if(!CaptchaRateLimiter.isRateLimited()){
            loadCaptcha();
        }
    }

    private void onSendCodeClicked(View v) {
        // Checks run in order: non-blank phone, valid mobile format, non-blank captcha. The first
        // failure shows a toast and no request is sent.
        if (StringUtils.isNotBlank(phoneInput.getText().toString())) {
            if (!PhoneValidator.isMobile(phoneInput.getText().toString())) {
                Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtils.isBlank(captchaInput.getText().toString())) {
                Toast.makeText(getActivity(), "请输入图形验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            SmsQueryTask query = new SmsQueryTask(getActivity(), phoneInput.getText().toString(), captchaInput.getText().toString(), captchaId);
            query.setCallback(LoginFragment.this);
            query.execute();
        } else {
            Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    private void onAgreeToggled(CheckBox agreement, View v) {
        // The click has already toggled the box; setting it from the flag keeps the checkbox and
        // agreed in step.
        if (!agreed) {
            agreement.setChecked(true);
            agreed = true;
        } else {
            agreement.setChecked(false);
            agreed = false;
        }
    }

    private void onLoginClicked(View v) {
        if (StringUtils.isNotBlank(phoneInput.getText().toString())) {
            if (!PhoneValidator.isMobile(phoneInput.getText().toString())) {
                Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtils.isBlank(smsCodeInput.getText().toString())) {
                Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Agreement is enforced only here, not by the button's enabled state.
            if (!agreed) {
                Toast.makeText(getActivity(), "请阅读并同意《用户协议》和《隐私保护协议》", Toast.LENGTH_SHORT).show();
                return;
            }
            DeviceRegisterTask reg = new DeviceRegisterTask(getActivity(), phoneInput.getText().toString(), smsCodeInput.getText().toString());
            reg.setCallback(LoginFragment.this);
            reg.execute();
        } else {
            Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The countdown is cancelled before leaving so its ticks stop updating sendCodeButton.
        stopCountDown();
        getParentFragmentManager().popBackStack();
    }

    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCountDown();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only lengths gate the button, not content. The phone needs at least 11 characters and
        // the SMS code at least 6. An 11-digit phone with a 6-digit code enables it; dropping the
        // code to 5 digits disables it again.
        if (phoneInput.getText().length() > 10 && smsCodeInput.getText().length() > 5) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.login_btn_bg);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.login_btn_bg_1);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onQueryResult(JSONObject data) {
        try {
            // On code 0 the resend button stays disabled until SmsCodeTimer finishes; any other
            // code shows the server's msg.
            if (data.getInt("code") == 0) {
                Toast.makeText(getActivity(), "短信发送成功", Toast.LENGTH_SHORT).show();
                countDownTimer = new SmsCodeTimer();
                countDownTimer.start();
                sendCodeButton.setEnabled(false);
            } else {
                String msg = data.getString("msg");
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Reached when code, or msg on a failure, is missing; the user is told the captcha was
            // wrong.
            e.printStackTrace();
            Toast.makeText(getActivity(), "图形验证码错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRegistered(JSONObject data) {
        try {
            // Success is code 0 here, whereas onConfigLoaded expects 200.
            if (data.getInt("code") == 0) {
                Toast.makeText(getActivity(), "登录中", Toast.LENGTH_SHORT).show();
                String masked = data.getString("data");
                // The result string reaches subscribers through EventBus under RESULT_LOGIN before
                // this fragment pops itself.
                EventBus.getDefault().post(new EventMessage("RESULT_LOGIN", masked));
                getParentFragmentManager().popBackStack();
                stopCountDown();
            } else if (data.getInt("code") == 1000) {
                Toast.makeText(getActivity(), "验证码校验失败", Toast.LENGTH_SHORT).show();
            } else if (data.getInt("code") == 1001) {
                Toast.makeText(getActivity(), "验证码已过期，请重新获取", Toast.LENGTH_SHORT).show();
            } else {
                // Other codes show msg, or the network-error text when msg is absent.
                String msg = data.optString("msg", "网络异常，请稍后再试");
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException ex) {
            // A missing code field lands here.
            Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfigLoaded(JSONObject data) {
        try {
            if(data.getInt("code") == 200){
                JSONObject json = data.getJSONObject("data");
                // The id and the decoded image are replaced in the same pass, so the stored id
                // belongs to the image being displayed.
                captchaId = json.getString("captchaId");
                captchaStr = json.getString("captchaStr");
                Bitmap bitmap = CaptchaDecoder.decode(captchaStr);
                captchaImage.setImageBitmap(bitmap);
            }else{
                Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click handler for one policy link. The url given in initViews decides which web page it
     * opens; that page fragment is created on the first click and reused afterwards.
     */
    private class AgreementSpan extends ClickableSpan {
        WebPageFragment privacyFragment;
        WebPageFragment agreementFragment;
        private String url;

        public AgreementSpan(String url) {
            this.url = url;
        }

        /**
         * Hides this fragment, then adds the page on first use or shows it again later. Both paths
         * go on the back stack, so back returns to the login screen.
         */
        private void showPage(WebPageFragment f) {
            if (!f.isAdded()) {
                getParentFragmentManager().beginTransaction()
                        .hide(LoginFragment.this)
                        .addToBackStack(null)
                        .add(R.id.fragment_container, f, "webViewFragment")
                        .commit();
            } else {
                getParentFragmentManager().beginTransaction()
                        .hide(LoginFragment.this)
                        .addToBackStack(null)
                        .show(f)
                        .commit();
            }
        }

        @Override
        public void onClick(View widget) {
            if (url.equals("userAgreement")) {
                if (agreementFragment == null) {
                    agreementFragment = WebPageFragment.newInstance(R.layout.fragment_web_view, "服务协议", "https://service.example/terms/agreement.html");
                }
                showPage(agreementFragment);
            } else if (url.equals("privacyPolicy")) {
                if (privacyFragment == null) {
                    privacyFragment = WebPageFragment.newInstance(R.layout.fragment_web_view, "隐私政策", "https://service.example/terms/privacy.html");
                }
                showPage(privacyFragment);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws links in the primary_100 color without an underline, replacing the default
            // link style.
            ds.setColor(app.getResources().getColor(R.color.primary_100));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Counts down 60 seconds in 1-second ticks for the resend button.
     */
    private class SmsCodeTimer extends CountDownTimer {
        public SmsCodeTimer() {
            super(1 * 60 * 1000L, 1000L);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setTextColor(getResources().getColor(R.color.primary_100));
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setEnabled(true);
            // Cancelling after the finish has no further effect, and the timer reference stays
            // set.
            stopCountDown();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setTextColor(getResources().getColor(R.color.primary_100));
            // Integer division truncates: with 59,400 ms remaining, the label shows 59.
            sendCodeButton.setText((millisUntilFinished / 1000) + "s后重新获取");
        }
    }
}
