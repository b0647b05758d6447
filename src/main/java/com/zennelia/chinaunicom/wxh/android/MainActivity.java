/*
 * Launcher activity that sets up the window, network monitoring and a stored per-install key, then
 * shows either the user-agreement dialog on first use or the splash fragment. onCreate reads the
 * gray-mode and first-use flags from the "wxh" preferences. It then creates or restores an
 * 8-character IV kept Base64-encoded under "id", and passes it to WxhApplication as the account
 * id. The dialog reports back through onChoice; the agreement and privacy web pages report back
 * through onBack, which reopens the dialog. onDestroy stops the activity reporter and unregisters
 * the network callback.
 */
package com.zennelia.chinaunicom.wxh.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AesCrypto;
import app.util.RandomStrings;

import app.ui.NetworkStateCallback;
import app.ui.SplashFragment;
import app.ui.WebPageFragment;

import app.model.BooleanNotifier;
import app.model.EventNotifier;
import app.model.StateNotifier;

import reporter.ActivityReporter;

import listener.ResultListener;

public class MainActivity extends FraBaseActivity implements UserAgreementDialog.AgreementListener, WebPageFragment.BackListener {

	/**
	 * When true, onCreate installs a VM policy that logs and then kills the process on leaked
	 * SQLite or closable objects.
	 */
	private static boolean strictModeEnabled = false;
	private NetworkStateCallback networkCallback;

	/**
	 * Created only on the first-use path in onCreate. onChoice and onBack dereference it, so they
	 * rely on that path having run.
	 */
	UserAgreementDialog guideFragment;
	Fragment titleFragment;
	Fragment currentFragment;
	/**
	 * Created on the first 3333 choice and reused afterwards, so showWebFragment may find it
	 * already added; privacyFragment works the same way for 4444.
	 */
	WebPageFragment agreementFragment;
	WebPageFragment privacyFragment;

	WxhApplication app;

	/**
	 * Adds the page to fragment_container on first display, and otherwise shows the existing
	 * instance. Both paths go on the back stack, so Back pops them. Setting this activity as
	 * listener each time routes the page's back action to onBack.
	 */
	private void showWebFragment(WebPageFragment fragment) {
		fragment.setListener(this);
		if(!fragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.addToBackStack(null).add(R.id.fragment_container, fragment, "webViewFragment").commit();
		} else {
			getSupportFragmentManager().beginTransaction().addToBackStack(null).show(fragment).commit();
		}
	}

	/**
	 * Reports a proxy only when both a host and a port are set. On ICS and later it reads the JVM
	 * http.proxyHost and http.proxyPort properties, and a missing port becomes -1; for example, a
	 * host with no port set yields false. Earlier releases use the android.net.Proxy getters.
	 */
	public static boolean isUsingProxy(Context context) {
		final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		String proxyAddress;
		int proxyPort;
		if (IS_ICS_OR_LATER) {
			proxyAddress = System.getProperty("http.proxyHost");
			String portStr = System.getProperty("http.proxyPort");
			proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
		} else {
			proxyAddress = android.net.Proxy.getHost(context);
			proxyPort = android.net.Proxy.getPort(context);
		}
		boolean result = false;
		if (!TextUtils.isEmpty(proxyAddress) && proxyPort != -1) {
			result = true;
		}
		return result;
	}

	/**
	 * Lazily creates the SplashFragment and adds it under tag "titlefragment", or shows it if it
	 * is already attached. Unlike the web pages, it is not put on the back stack.
	 */
	public void showTitleFragment() {
		if (titleFragment == null) {
			titleFragment = new SplashFragment();
		}
		if(!titleFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, titleFragment, "titlefragment").commit();
		} else {
			getSupportFragmentManager().beginTransaction().show(titleFragment).commit();
		}
	}

	@Override
	public void onChoice(int resultCode) {
		if(resultCode == Activity.RESULT_OK) {
			guideFragment.dismiss();
			// With isfirstuse false, the next launch skips the dialog and starts ActivityReporter;
			// commit() writes synchronously.
			getSharedPreferences("wxh", MODE_PRIVATE).edit().putBoolean("isfirstuse", false).commit();
			showTitleFragment();
		} else if(resultCode == Activity.RESULT_CANCELED) {
			guideFragment.dismiss();
			// Declining the agreement ends the whole process rather than only finishing this
			// activity.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		} else if(resultCode == 3333) {
			guideFragment.dismiss();
			if(agreementFragment == null) {
				agreementFragment = WebPageFragment.newInstance(R.layout.web_fragment_layout, "服务协议", "https://app.example/docs/agreement.html");
			}
			showWebFragment(agreementFragment);
		} else if(resultCode == 4444) {
			guideFragment.dismiss();
			if(privacyFragment == null) {
				privacyFragment = WebPageFragment.newInstance(R.layout.web_fragment_layout, "隐私政策", "https://app.example/docs/privacy.html");
			}
			showWebFragment(privacyFragment);
		}
	}

	@Override
	public void onBack() {
		// Re-shows the same dialog instance after a web page closes. guideFragment is set here
		// because the web pages are reached only through onChoice.
		guideFragment.show(getSupportFragmentManager(), null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back goes to whichever fragment now sits in fragment_container if it implements
		// ResultListener. Otherwise, including when the container is empty, the activity finishes.
		Fragment frg = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		currentFragment = frg;
		if(currentFragment instanceof ResultListener) {
			((ResultListener)currentFragment).onBackPressed();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = (WxhApplication)getApplication();
		SharedPreferences prefs = getSharedPreferences("wxh", MODE_PRIVATE);
		// With enablegray set, the decor view renders through a hardware layer whose paint applies
		// a zero-saturation color matrix, which turns the whole window grayscale.
		if(prefs.getBoolean("enablegray", false)) {
			View v = getWindow().getDecorView();
			Paint grayPaint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			grayPaint.setColorFilter(f);
			v.setLayerType(View.LAYER_TYPE_HARDWARE, grayPaint);
		}

		// Removes every observer from the three process-wide notifier singletons before this
		// activity's UI attaches its own.
		StateNotifier.getInstance().deleteObservers();
		BooleanNotifier.getInstance().deleteObservers();
		EventNotifier.getInstance().deleteObservers();

		//绘制状态栏背景
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
		getWindow().setStatusBarColor(getResources().getColor(R.color.splashBackground));
		if (Build.VERSION.SDK_INT >= 23) {
			// On API 23 and later the status bar icons switch to their dark variant over the light
			// background.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		if(strictModeEnabled) {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
		}
		// Dropping the saved fragment state before super.onCreate keeps the FragmentManager from
		// restoring old fragments. The fragments shown are rebuilt below from the preferences
		// instead.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		boolean isFirstUse = prefs.getBoolean("isfirstuse", true);
		if(!isFirstUse) {
			// ActivityReporter starts only once the agreement was accepted in an earlier run,
			// while onDestroy stops it in every case.
			ActivityReporter.start(this);
		}
		networkCallback = new NetworkStateCallback();
		// The request is built with the builder's defaults; the callback is unregistered in
		// onDestroy.
		NetworkRequest request = new NetworkRequest.Builder().build();
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		if(connMgr != null) {
			connMgr.registerNetworkCallback(request, networkCallback);
		}
		String iv;
		// When "id" is absent, a new random string is made, and any stored phone number and
		// validation message are encrypted with it before the id is saved. When "id" is present,
		// it decodes back to the same string, so the account id stays fixed across launches.
		String desIv_Base64 = prefs.getString("id", "");
		if(desIv_Base64.isEmpty()) {
			iv = RandomStrings.randomString(8);
			desIv_Base64 = Base64.encodeToString(iv.getBytes(), Base64.NO_WRAP);
			String phoneno = prefs.getString("phoneno", "");
			String strValidMsg = prefs.getString("validmsg", "");
			// The validation message is encrypted only together with a non-empty phone number.
			if(!phoneno.isEmpty()) {
				String tempPhoneno = AesCrypto.encrypt(phoneno, iv);
				String tempValidmsg = AesCrypto.encrypt(strValidMsg, iv);
				prefs.edit().putString("phoneno", tempPhoneno).commit();
				prefs.edit().putString("validmsg", tempValidmsg).commit();
			}
			prefs.edit().putString("id", desIv_Base64).commit();
		} else {
			iv = new String(Base64.decode(desIv_Base64, Base64.NO_WRAP));
		}
		app.setAccountId(iv);
		// finish() only schedules the close; onCreate goes on to the code below.
		if(isUsingProxy(this)) { //检测是否使用网络代理，如果使用网络代理，那么可能会导致中间人攻击发生。
			Toast.makeText(MainActivity.this, "您正在使用网络代理模式访问wxh系统，可能导致通信数据被监听和篡改，导致敏感数据泄露。", Toast.LENGTH_SHORT).show();
			MainActivity.this.finish();
		}

		if(isFirstUse) {
			guideFragment = UserAgreementDialog.newInstance();
			guideFragment.setListener(MainActivity.this);
			// Not cancelable, so the user has to pick one of the dialog's choices.
			guideFragment.setCancelable(false);
			guideFragment.show(getSupportFragmentManager(), null);
		} else {
			showTitleFragment();
		}
	}

	@Override
	protected void onDestroy() {
		// The network callback is unregistered only if onCreate got as far as creating it.
		ActivityReporter.stop(this);
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		if(connMgr != null && networkCallback != null) {
			connMgr.unregisterNetworkCallback(networkCallback);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
