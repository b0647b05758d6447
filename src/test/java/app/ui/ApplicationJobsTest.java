/*
 * Drives the whole sub-number application in the app under Robolectric against a local test
 * server. Each test signs a user in through Host, launches MainActivity and then acts only through
 * views, dialogs, activity results and the server backend's state. The helpers at the bottom play
 * the user's steps in the order the flow needs (apply, chooseNumber, agreeToTerms, scanIdCard,
 * passFaceCheck), and each step expects the screen the one before it left on top. The helpers idle
 * the Host after acting, so queued work has run before the next assertion. activity and token are
 * replaced by apply and by relaunches, and top, view and click read the activity field afresh on
 * every call.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.megvii.livenesslib.LivenessActivity;
import com.zennelia.chinaunicom.wxh.android.Host;
import com.zennelia.chinaunicom.wxh.android.MainActivity;
import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WebViewHandSignedActivity;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.api.CustCheckApi;
import app.camera.CameraLauncher;
import server.Server;

/**
 * Applying for a sub-number, each step from the launcher on as a user goes through it: the limit check
 * and number choice, the ID card photos, the face check, the paperless agreement with the hand
 * signature, the order confirmation without it, and the AI upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationJobsTest {

    /**
     * The activity under test. apply and some tests replace it after a relaunch, and every helper
     * reads it at call time.
     */
    MainActivity activity;
    /**
     * Session token from Host.signIn. One test uses it to call the customer check API as the same
     * user.
     */
    String token;

    @Before
    public void startHost() throws Exception {
        // Each test gets a fresh host, which the @After method stops again.
        Host.start();
        // Each test's app has its own cache folder; the provider keeps the first one it saw.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of FileProvider, so reflection opens it and get(null)
        // reads the shared map.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopHost() {
        Host.stop();
    }

    @Test
    public void applyingChecksTheLimitHoldsTheChosenNumberAndShowsTheTerms() throws Exception {
        apply("18600000001");
        assertTrue(top() instanceof PackageFragment);
        ListView numbers = view(R.id.package_number_list);
        // 18600000001 is offered a full first page of ten numbers.
        assertEquals("a page of the server's free numbers", 10, numbers.getCount());
        // After one page is loaded, the screen shows nine lookups left for today, so loading the
        // list is expected to use one of them.
        assertTrue(Host.screenTexts(activity).contains("今日剩余查询次数：9"));

        String chosen = chooseNumber();
        // chooseNumber must both hold the number on the server for this user and store it as the
        // app's user tag.
        assertEquals(chosen, Server.backend().heldNumber("18600000001"));
        assertEquals(chosen, app().getUserInfo().getTag());
        assertTrue(Host.screenTexts(activity).contains("同意"));
        WebView terms = ShadowDialog.getLatestDialog().findViewById(R.id.wv_content);
        // The shadow WebView does not finish page loads itself, so onPageFinished is called by
        // hand. This lets the dialog decide that terms which fit need no scrolling before OK is
        // enabled.
        shadowOf(terms).getWebViewClient().onPageFinished(terms, shadowOf(terms).getLastLoadedUrl());
        assertTrue("terms that fit the dialog need no scroll", ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).isEnabled());
        agreeToTerms();
        // Agreeing and allowing the camera lead straight to the ID card scan.
        assertTrue(top() instanceof IdCardScanFragment);
    }

    @Test
    public void bothIdCardSidesAreReadAndConfirmedBeforeTheFaceCheck() throws Exception {
        apply("18600000001");
        chooseNumber();
        agreeToTerms();
        click(R.id.capture_button);
        takePhoto();
        List<String> texts = Host.screenTexts(activity);
        // The server's OCR answer for the portrait side is shown for the user to confirm: name, ID
        // number and address.
        assertTrue(texts.contains("张三") && texts.contains("110101199001011234") && texts.contains("北京市东城区测试路1号"));
        click(R.id.confirm_button);
        // Confirming the first side moves the same screen on to the emblem side.
        assertTrue(Host.screenTexts(activity).contains("上传证件国徽面"));

        click(R.id.capture_button);
        takePhoto();
        texts = Host.screenTexts(activity);
        // The emblem side shows validity dates and the issuing office.
        assertTrue(texts.contains("20200101 - 20400101") && texts.contains("北京市公安局东城分局"));
        click(R.id.confirm_button);
        // Under the server's default limit the scan leads on to the face check.
        assertTrue("the ID holds fewer numbers than allowed", top() instanceof FaceVerifyFragment);
    }

    @Test
    public void anIdHoldingTooManyNumbersLeadsToTheBusinessHallsOfItsProvince() throws Exception {
        // Lowering the server's per-ID limit to 2 makes the scanned ID count as full. After the
        // scan the app sends the user to the main menu instead of the face check.
        Server.backend().set("certLimit", "2");
        apply("18600000001");
        chooseNumber();
        agreeToTerms();
        scanIdCard();
        assertTrue(top() instanceof MainMenuFragment);

        click(R.id.card_get_service);
        assertTrue(top() instanceof CardAddressSearchFragment);
        search("营业厅");
        List<String> texts = Host.screenTexts(activity);
        assertTrue(texts.contains("东城营业厅") && texts.contains("西城营业厅"));
        // The search is limited to the province of the ID's address, so a hall outside it is not
        // listed even though it matches the keyword.
        assertFalse("only halls of the ID's province", texts.contains("黄浦营业厅"));
        assertTrue(view(R.id.txt_nomatch_hint).getVisibility() != View.VISIBLE);

        activity.onBackPressed();
        Host.idle();
        search("黄浦");
        // A keyword that matches only another province's hall lists nothing, so both the no-match
        // hint and its icon appear.
        assertEquals(View.VISIBLE, view(R.id.txt_nomatch_hint).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_nomatch_icon).getVisibility());
    }

    @Test
    public void theFaceCheckPassesWithTheLivenessImageAndTheOcrIdentity() throws Exception {
        apply("18600000001");
        chooseNumber();
        agreeToTerms();
        scanIdCard();
        click(R.id.action);
        // The action button starts the liveness activity for a result, and answer() runs that
        // activity and returns its result.
        answer(LivenessActivity.class);
        assertTrue(Host.screenTexts(activity).contains("第 3步:实名认证完成"));
        // State 2 marks a checked identity. Later tests rely on it surviving a cancelled
        // agreement.
        assertEquals(2, app().getUserInfo().getState());
    }

    @Test
    public void aSignedPaperlessAgreementCreatesTheNumberOnTheHomeList() throws Exception {
        apply("18600000001");
        // Choosing the AI package here is what later leaves tagAI set to "1" on the server.
        String number = chooseNumber(R.id.package_product_ai);
        agreeToTerms();
        scanIdCard();
        passFaceCheck();
        assertTrue(top() instanceof PdfFragment);
        PDFView pdf = view(R.id.artPdf);
        // A page count above zero shows the agreement's bytes were decoded into a PDF.
        assertTrue("the agreement was decoded", pdf.getPageCount() > 0);

        click(R.id.btn_confirm);
        assertTrue(top() instanceof HandSignFragment);
        assertTrue(Host.screenTexts(activity).contains(number));
        Thread.sleep(1100); // a person's pace: quicker taps are dropped
        click(R.id.btn_submit);
        // Submitting before signing keeps the page and offers 去签名.
        assertTrue("not signed yet", Host.screenTexts(activity).contains("去签名"));
        // The dialog's sign button starts the signature page as a plain activity, which sign()
        // picks up.
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_dialog).performClick();
        Host.idle();
        sign();
        assertEquals(View.GONE, view(R.id.txt_sign_hint).getVisibility());

        Thread.sleep(1100);
        click(R.id.btn_submit);
        assertTrue(top() instanceof MainFragment);
        assertNotNull(app().findSubAccountByNumber(number));
        // This user already has two sub-numbers (the upgrade test lists two), so the new one makes
        // three.
        assertTrue(Host.screenTexts(activity).contains("已有3个小号"));
        ListView home = activity.findViewById(R.id.minor_list_view);
        assertEquals(3, home.getAdapter().getCount());
        assertEquals("bought with AI", "1", Server.backend().sub("18600000001", number).getString("tagAI"));
        // Row 2 is the new number. Because it was bought with AI, its upgrade button is hidden.
        assertEquals("so not offered it again", View.GONE, home.getAdapter().getView(2, null, home).findViewById(R.id.item_minor_ai).getVisibility());
    }

    @Test
    public void withoutPaperlessTheOrderIsConfirmedWithoutThePhoto() throws Exception {
        // For 18600000004 the face check leads to AccountInfoFragment2, which confirms the order
        // from the checked identity without any photo.
        apply("18600000004");
        String number = chooseNumber();
        agreeToTerms();
        scanIdCard();
        passFaceCheck();
        assertTrue(top() instanceof AccountInfoFragment2);
        assertTrue(Host.screenTexts(activity).contains("李四"));
        click(R.id.btn_submit);
        assertTrue(top() instanceof MainFragment);
        assertNotNull(app().findSubAccountByNumber(number));
    }

    @Test
    public void withoutPaperlessTheOrderIsConfirmedWithTheInformedCardPhoto() throws Exception {
        // For 18600000002 the face check leads to AccountInfoFragment, which needs a picked card
        // photo before upload is enabled.
        apply("18600000002");
        String number = chooseNumber();
        agreeToTerms();
        scanIdCard();
        passFaceCheck();
        assertTrue(top() instanceof AccountInfoFragment);
        assertFalse("no photo yet", view(R.id.uploadButton).isEnabled());

        click(R.id.pickbutton);
        // answerPicker expects an ACTION_OPEN_DOCUMENT request and returns a fresh JPEG file.
        AccountSteps.answerPicker(activity);
        assertTrue(view(R.id.uploadButton).isEnabled());
        click(R.id.uploadButton);
        assertTrue(top() instanceof MainFragment);
        assertNotNull(app().findSubAccountByNumber(number));
    }

    @Test
    public void aSubNumberIsUpgradedToAiFromTheBannerOrItsRow() throws Exception {
        // This test signs in and launches directly, without applying, so token is not set here.
        Host.signIn("18600000001");
        activity = Host.launch().get();
        View banner = activity.findViewById(R.id.home_upgrade_Layout);
        assertTrue("the user's numbers support AI", banner.isShown());
        banner.performClick();
        Host.idle();
        assertTrue(top() instanceof UpgradeFragment);
        ListView numbers = view(R.id.upgrade_number_list);
        assertEquals(2, numbers.getCount());
        // The banner opens the upgrade list with nothing checked, and the second row (17000000002)
        // is then chosen by hand.
        assertEquals("the banner leaves the choice open", ListView.INVALID_POSITION, numbers.getCheckedItemPosition());
        numbers.performItemClick(numbers.getChildAt(1), 1, 1);
        click(R.id.upgrade_confirm);
        assertEquals("升级成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Server.backend().sub("18600000001", "17000000002").getString("tagAI"));
        assertTrue(top() instanceof MainFragment);

        ListView rows = activity.findViewById(R.id.minor_list_view);
        View first = rows.getAdapter().getView(0, null, rows);
        first.findViewById(R.id.item_minor_ai).performClick();
        Host.idle();
        numbers = view(R.id.upgrade_number_list);
        // After the first upgrade, only 17000000001 is left. Coming from its own row, it is listed
        // alone and already checked.
        assertEquals("only the number not yet upgraded, chosen by its row", 1, numbers.getCount());
        assertEquals(0, numbers.getCheckedItemPosition());
        click(R.id.upgrade_confirm);
        assertEquals("1", Server.backend().sub("18600000001", "17000000001").getString("tagAI"));

        // 18600000002's numbers do not support AI, so the row button is hidden and the banner
        // leads to an apology.
        Host.signIn("18600000002");
        activity = Host.launch().get();
        rows = activity.findViewById(R.id.minor_list_view);
        assertEquals("an account without AI support is offered no upgrade", View.GONE,
                rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_minor_ai).getVisibility());
        activity.findViewById(R.id.home_upgrade_Layout).performClick();
        Host.idle();
        assertTrue(Host.screenTexts(activity).contains("非常抱歉，您当前没有可升级的小号。"));
    }

    // ---- rules and error paths ----

    @Test
    public void applyingIsRefusedOverTheLimitTooSoonAfterARemovalOrWithALostLogin() throws Exception {
        // 18600000005 is at its sub-number limit, so applying stops on the main screen with a
        // notice.
        apply("18600000005");
        assertTrue(top() instanceof MainFragment);
        assertTrue(Host.screenTexts(activity).contains("您的小号数量已达上限"));

        // A removal recorded just now with delaytime 5 blocks a new application. The keys live in
        // the "wxh" preferences.
        activity.getSharedPreferences("wxh", 0).edit().putLong("lastremovetime", System.currentTimeMillis())
                .putInt("delaytime", 5).commit();
        tapApply();
        assertTrue(Host.screenTexts(activity).contains("当前无法申请小号"));

        // delaytime 0 lifts the wait. Restarting the server drops the session, so the next attempt
        // is sent to login.
        activity.getSharedPreferences("wxh", 0).edit().putInt("delaytime", 0).commit();
        Server.stop();
        Server.start(); // the server has forgotten the session
        tapApply();
        assertTrue(top() instanceof LoginFragment);
    }

    @Test
    public void leavingTheNumberChoiceOrDecliningTheTermsEndsTheApplication() throws Exception {
        apply("18600000002");
        click(R.id.package_confirm);
        // Confirming with no number chosen only shows a toast and stays on the screen.
        assertEquals("请选择号码", ShadowToast.getTextOfLatestToast());
        click(R.id.package_back);
        assertTrue(top() instanceof MainFragment);
        // Backing out of the number choice leaves no order id.
        assertEquals(null, app().getUserInfo().getOrderId());

        tapApply();
        String number = chooseNumber();
        // Declining the terms returns home and clears the held number from the user tag.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        Host.idle();
        assertTrue(top() instanceof MainFragment);
        assertEquals(null, app().getUserInfo().getTag());
        // Relaunching reloads the home screen. The declined number must not appear as waiting for
        // activation, and the count stays at one.
        activity = Host.launch().get();
        assertFalse("a number held before the ID and face checks is no order waiting",
                Host.screenTexts(activity).contains("待激活" + number));
        assertTrue(Host.screenTexts(activity).contains("已有1个小号"));
    }

    @Test
    public void aWrongValidationCodeIsRefusedAndHoldsNothing() throws Exception {
        apply("18600000001");
        ListView list = view(R.id.package_number_list);
        // The steps of chooseNumber are done by hand here so that a wrong code can be typed.
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(R.id.package_product_basic);
        click(R.id.package_send_code);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The server keeps the code it sent under the order id. Appending "0" makes the typed code
        // wrong.
        String sent = Server.backend().validMsg(app().getUserInfo().getOrderId());
        ((EditText) view(R.id.package_valid_code)).setText(sent + "0");
        click(R.id.package_confirm);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof PackageFragment);
        // A refused code must leave no number held on the server.
        assertEquals(null, Server.backend().heldNumber("18600000001"));
    }

    @Test
    public void aCancelledPhotoAsksForTheSameSideAgain() throws Exception {
        apply("18600000001");
        chooseNumber();
        agreeToTerms();
        click(R.id.capture_button);
        // A cancelled camera keeps the same side requested and leaves confirm disabled, on both
        // the first and the second side.
        takePhoto(false);
        assertTrue(Host.screenTexts(activity).contains("上传身份证头像面"));
        assertFalse(view(R.id.confirm_button).isEnabled());
        click(R.id.capture_button);
        takePhoto();
        click(R.id.confirm_button);
        click(R.id.capture_button);
        takePhoto(false);
        assertTrue(Host.screenTexts(activity).contains("上传证件国徽面"));
        assertFalse(view(R.id.confirm_button).isEnabled());
    }

    @Test
    public void aFailedLivenessCheckIsShownAndCanBeRetried() throws Exception {
        apply("18600000001");
        chooseNumber();
        agreeToTerms();
        scanIdCard();
        click(R.id.action);
        ShadowActivity.IntentForResult liveness = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_CANCELED with no data stands for the user backing out of the check.
        shadowOf(activity).receiveResult(liveness.intent, Activity.RESULT_CANCELED, null); // backed out of the check
        Host.idle();
        assertTrue(Host.screenTexts(activity).containsAll(Arrays.asList("活体认证失败，请重试", "重试一下")));
        click(R.id.action);
        liveness = shadowOf(activity).getNextStartedActivityForResult();
        // A cancel carrying a failure result must be handled the same way as one with no data.
        shadowOf(activity).receiveResult(liveness.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("result", "{\"result\":\"检测失败\"}"));
        Host.idle();
        assertTrue(Host.screenTexts(activity).containsAll(Arrays.asList("活体认证失败，请重试", "重试一下")));
        // Failed attempts must not mark the identity as checked.
        assertTrue("not checked", app().getUserInfo().getState() != 2);
        click(R.id.action);
        answer(LivenessActivity.class);
        assertTrue(Host.screenTexts(activity).contains("第 3步:实名认证完成"));
    }

    @Test
    public void anErrorAnswerForTheAgreementIsShownAndEndsTheApplication() throws Exception {
        apply("18600000001");
        chooseNumber();
        agreeToTerms();
        scanIdCard();
        passFaceCheck();
        ((PdfFragment) top()).onProductResult(new JSONObject().put("code", 5).put("err", "申请已失效，请重新申请"));
        Host.idle();
        assertTrue(Host.screenTexts(activity).contains("申请已失效，请重新申请"));
        AccountSteps.tap(activity, "关闭");
        assertTrue(top() instanceof MainFragment);
    }

    @Test
    public void leavingTheAgreementOrTheHallMenuReturnsHome() throws Exception {
        apply("18600000001");
        chooseNumber();
        agreeToTerms();
        scanIdCard();
        passFaceCheck();
        click(R.id.btn_cancel);
        // Cancelling the agreement must unwind every step's fragment, leaving the back stack
        // empty.
        assertTrue("the answer passes back through every step", top() instanceof MainFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("the checked identity is kept", 2, app().getUserInfo().getState());

        Server.backend().set("certLimit", "2");
        tapApply();
        chooseNumber();
        agreeToTerms();
        scanIdCard();
        click(R.id.card_get_service);
        // Clearing the active network makes the app offline just before the hall search.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        search("东城");
        assertEquals("offline, no hall is listed", View.VISIBLE, view(R.id.txt_nomatch_hint).getVisibility());
    }

    @Test
    public void anApplicationReplacedMeanwhileIsNotCreated() throws Exception {
        apply("18600000004");
        String number = chooseNumber();
        agreeToTerms();
        scanIdCard();
        passFaceCheck();
        // The same user starts another application elsewhere; this one's number is given back.
        new CustCheckApi(token).checkCustomer("18600000004", "android1.0.0", "20261216000000000");
        click(R.id.btn_submit);
        assertTrue(Host.screenTexts(activity).contains("申请已失效，请重新申请"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
        Host.idle();
        assertTrue(top() instanceof MainFragment);
        // The refused order leaves no sub-account and no order id behind.
        assertEquals(null, app().findSubAccountByNumber(number));
        assertEquals(null, app().getUserInfo().getOrderId());
    }

    // ---- the user's steps ----

    /** Signs mdn in, starts the app and taps the home card. */
    void apply(String mdn) throws Exception {
        // The token is kept for tests that call the server API as this user.
        token = Host.signIn(mdn);
        activity = Host.launch().get();
        tapApply();
    }

    void tapApply() {
        View entry = activity.findViewById(R.id.home_card_action_sub);
        (entry.isShown() ? entry : activity.findViewById(R.id.home_login_prompt_layout)).performClick();
        Host.idle();
    }

    /** Picks the first number offered with the plain package and types the code sent; returns it. */
    String chooseNumber() {
        return chooseNumber(R.id.package_product_basic);
    }

    /** The same with the package of the radio button product. */
    String chooseNumber(int product) {
        ListView list = view(R.id.package_number_list);
        // The number is read from the adapter before the click, so the returned value is exactly
        // what was held.
        String number = (String) list.getItemAtPosition(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(product);
        click(R.id.package_send_code);
        ((EditText) view(R.id.package_valid_code)).setText(Server.backend().validMsg(app().getUserInfo().getOrderId()));
        click(R.id.package_confirm);
        return number;
    }

    /** Reads the terms to the end, agrees, and allows the camera. */
    void agreeToTerms() {
        Dialog terms = ShadowDialog.getLatestDialog();
        ((WebView) terms.findViewById(R.id.wv_content)).scrollTo(0, 100);
        terms.findViewById(R.id.bt_ok).performClick();
        Host.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The shadow only records the camera request, so it is granted on the application and the
        // result is passed back by hand. 0 is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        Host.idle();
    }

    void scanIdCard() throws Exception {
        // The two rounds cover the portrait side, then the emblem side, each confirmed before the
        // next.
        click(R.id.capture_button);
        takePhoto();
        click(R.id.confirm_button);
        click(R.id.capture_button);
        takePhoto();
        click(R.id.confirm_button);
    }

    void passFaceCheck() {
        click(R.id.action);
        answer(LivenessActivity.class);
        // The second click on the action button moves on from the completed face check to whatever
        // screen the account needs next.
        click(R.id.action);
    }

    /**
     * Plays the camera app: the app's capture screen hands it a file, the camera writes a JPEG there
     * and answers RESULT_OK; the capture screen's answer goes back to the app.
     */
    void takePhoto() throws Exception {
        takePhoto(true);
    }

    void takePhoto(boolean shoot) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // CaptureActivity is built from the app's request. When created, it is expected to start
        // the camera intent read below.
        Activity capture = Robolectric.buildActivity(CameraLauncher.CaptureActivity.class, request.intent).create().get();
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is told where to write through EXTRA_OUTPUT, a provider Uri whose path is
        // resolved below the cache folder.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The provider's "camera" path is the cache folder's camera/.
        try (OutputStream out = new FileOutputStream(new File(activity.getCacheDir(), output.getPath()))) {
            Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A cancelled shot still writes the file, so only the result code differs.
        shadowOf(capture).receiveResult(camera.intent, shoot ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        // The capture screen's own result is forwarded to the main activity, as the system would
        // do when it finishes.
        shadowOf(activity).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Host.idle();
    }

    /** Runs the activity the app started for a result and hands its answer back. */
    void answer(Class<? extends Activity> started) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // This fails at once if the app started a different activity than the step expects.
        assertEquals(started.getName(), request.intent.getComponent().getClassName());
        Activity other = Robolectric.buildActivity(started, request.intent).create().get();
        // The result is read right after create, so the started activity must have set it by then.
        shadowOf(activity).receiveResult(request.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        Host.idle();
    }

    /** Signs on the signature page: its bridge gets what the page's script sends. */
    void sign() throws Exception {
        // The signature page is started without asking for a result, so it is taken from the plain
        // started activities.
        Intent started = shadowOf(activity).getNextStartedActivity();
        WebViewHandSignedActivity page = Robolectric.buildActivity(WebViewHandSignedActivity.class, started).setup().get();
        WebView web = page.findViewById(R.id.web_root);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // Camera or microphone go to the signing page's own origin only.
        List<String> answers = new ArrayList<>();
        for (String origin : new String[] {"https://elsewhere.example/", "file:///"}) {
            shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { answers.add("grant " + resources.length); }
                public void deny() { answers.add("deny"); }
            });
        }
        assertEquals(Arrays.asList("deny", "grant 1"), answers);
        WebViewHandSignedActivity.JsBridge bridge = (WebViewHandSignedActivity.JsBridge)
                shadowOf(web).getJavascriptInterface("AndroidBackH5");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The bridge receives what the page's script would send: a base64 PNG data URL, the stroke
        // coordinates and the canvas size as strings.
        bridge.sendDataToAndroid(new JSONObject()
                .put("image64", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
                .put("coordinate", "{\"x\":[10,20,30],\"y\":[40,50,60]}")
                .put("resolutionX", "300").put("resolutionY", "120").toString());
        // Receiving the signature finishes the page, which hands control back to the app.
        assertTrue(page.isFinishing());
        Host.idle();
    }

    void search(String keyword) {
        ((EditText) view(R.id.et_key_word)).setText(keyword);
        click(R.id.btn_search);
    }

    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    <T extends View> T view(int id) {
        // Only the top fragment's views are searched, never a dialog's, so dialog buttons are
        // clicked through ShadowDialog instead.
        return top().getView().findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        Host.idle();
    }

    WxhApplication app() {
        return (WxhApplication) activity.getApplication();
    }
}
