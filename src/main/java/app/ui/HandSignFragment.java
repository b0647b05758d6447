/*
 * Shows a hand-signature confirmation screen: two key/value lists filled from the application's
 * user info, a signature preview and a submit button. Signature data arrives as an EventBus event
 * of type "HANDWRITTEN_MESSAGE_CALLBACKS" and is parsed by handleSignatureData into the image and
 * coordinate fields. Submit then sends those fields with DataSyncTask, or opens SignDialogFragment
 * if no image is stored yet. DataSyncTask answers through onSyncResult, whose failures open
 * dialogs that report back through onActivityResult with request code 1000 or 1100. Every exit
 * path calls getTargetFragment(), so the fragment must be shown with a target fragment set.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WebViewHandSignedActivity;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

import annotation.EventBinding;
import event.EventMessage;
import app.helper.CaptchaDecoder;
import listener.ResultListener;
import app.model.BooleanNotifier;
import app.task.DataSyncTask;
import app.util.ClickThrottle;
import app.util.NetworkUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@EventBinding
public class HandSignFragment extends BaseFragment implements DataSyncTask.SyncCallback, ResultListener {

	private static final String TAG = HandSignFragment.class.getSimpleName();
	WxhApplication app;

	ListView infoList;
	ListView signInfoList;
	SimpleAdapter infoAdapter;
	SimpleAdapter signInfoAdapter;
	Button submitButton;
	Button closeButton;
	/**
	 * Last dialog opened by showErrorDialog; onActivityResult dismisses this one for request codes
	 * 1000 and 1100.
	 */
	AlertDialogFragment messageDialog;
	TextView titleText;
	ImageView signatureImage;
	TextView hintText;

	/**
	 * Local asset page passed to the web signing screen and to SignDialogFragment.
	 */
	String signUrl = "file:///android_asset/html/index.html";
	/**
	 * Payload part of the signature image; a non-blank value makes submit send data instead of
	 * prompting for a signature.
	 */
	String imageBase64;
	String coordinate;
	String resolutionX;
	String resolutionY;

    /**
     * The adapters built in initViews keep these same list objects, so loadUserInfo fills them in
     * place.
     */
    List<Map<String, Object>> infoItems = new ArrayList<>();
    List<Map<String, Object>> signInfoItems = new ArrayList<>();

	/**
	 * Picks a dialog title, and whether a network-settings button is offered, from the result
	 * code. Request code 1000 only dismisses the dialog, opening network settings if the positive
	 * button was pressed. Request code 1100 ends the flow: it resets user info and pops with
	 * RESULT_CANCELED. Example: -10002 gets the timeout title, the settings button and request
	 * code 1000. Any code not listed falls to default and uses 1100.
	 */
	private void showErrorDialog(final int code, final Fragment fragment, final String message) {
		switch (code) {
			case -10009:
				messageDialog = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
				messageDialog.setTargetFragment(fragment, 1100);
				messageDialog.show(getFragmentManager(), null);
				break;
			case 24:
				messageDialog = AlertDialogFragment.newInstance("提醒：开通失败", message, null, "关闭");
				messageDialog.setTargetFragment(fragment, 1000);
				messageDialog.show(getFragmentManager(), null);
				break;
			case -20001:
				messageDialog = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
				messageDialog.setTargetFragment(fragment, 1100);
				messageDialog.show(getFragmentManager(), null);
				break;
			case -20002:
				messageDialog = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
				messageDialog.setTargetFragment(fragment, 1100);
				messageDialog.show(getFragmentManager(), null);
				break;
			case -20003:
				messageDialog = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
				messageDialog.setTargetFragment(fragment, 1100);
				messageDialog.show(getFragmentManager(), null);
				break;
			case -20004:
				messageDialog = AlertDialogFragment.newInstance("提醒：系统异常", message, null, "关闭");
				messageDialog.setTargetFragment(fragment, 1100);
				messageDialog.show(getFragmentManager(), null);
				break;
			case -10001:
				messageDialog = AlertDialogFragment.newInstance("提醒：网络异常", message, "设置网络", "关闭");
				messageDialog.setTargetFragment(fragment, 1000);
				messageDialog.show(getFragmentManager(), null);
				break;
			case -10002:
				messageDialog = AlertDialogFragment.newInstance("提醒：网络访问超时", message, "设置网络", "关闭");
				messageDialog.setTargetFragment(fragment, 1000);
				messageDialog.show(getFragmentManager(), null);
				break;
			case -10003:
				messageDialog = AlertDialogFragment.newInstance("提醒：网络访问异常", message, "设置网络", "关闭");
				messageDialog.setTargetFragment(fragment, 1000);
				messageDialog.show(getFragmentManager(), null);
				break;
			case 30:
				messageDialog = AlertDialogFragment.newInstance("尊敬的用户您好，请您在下方签名处，签正楷，再确认激活。", message, null, "关闭");
				messageDialog.setTargetFragment(fragment, 1000);
				messageDialog.show(getFragmentManager(), null);
				break;
			case 31:
				messageDialog = AlertDialogFragment.newInstance("提醒：签名信息同步失败", message, null, "关闭");
				messageDialog.setTargetFragment(fragment, 1000);
				messageDialog.show(getFragmentManager(), null);
				break;
			case 32:
				messageDialog = AlertDialogFragment.newInstance("提醒：订单信息同步失败", message, null, "关闭");
				messageDialog.setTargetFragment(fragment, 1000);
				messageDialog.show(getFragmentManager(), null);
				break;
			default:
				messageDialog = AlertDialogFragment.newInstance("失败", message, null, "关闭");
				messageDialog.setTargetFragment(fragment, 1100);
				messageDialog.show(getFragmentManager(), null);
				break;
		}
	}

	/**
	 * The "key" and "value" names must match the from array given to both SimpleAdapters.
	 */
	private Map<String, Object> buildItem(String key, String value) {
		Map<String, Object> item = new HashMap<>();
		item.put("key", key);
		item.put("value", value);
		return item;
	}

	/**
	 * Clearing first keeps repeated calls from duplicating rows; the main list gets four rows and
	 * the signer list two.
	 */
	private void loadUserInfo() {
		if (infoItems.size() > 0)
			infoItems.clear();
		if (signInfoItems.size() > 0)
			signInfoItems.clear();
		infoItems.add(buildItem("主号码", app.getMainNumber()));
		infoItems.add(buildItem("联通小号", app.getUserInfo().getTag()));
		infoItems.add(buildItem("套餐", app.getUserInfo().getTarget().getName()));
		infoItems.add(buildItem("套餐金额", app.getUserInfo().getTarget().getPrice()));
		signInfoItems.add(buildItem("身份证名称", app.getUserInfo().getLabel()));
		signInfoItems.add(buildItem("身份证号码", app.getUserInfo().getSubtitle()));
	}

	private void initViews(final View view) {
		signatureImage = view.findViewById(R.id.img_sign_hint);
		signatureImage.setOnClickListener(this::onSignImageClick);
		hintText = view.findViewById(R.id.txt_sign_hint);
		TextView signHintText = view.findViewById(R.id.txt_sign_hint2);
		signHintText.setOnClickListener(this::onSignHintClick);

		ImageView backButton = view.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleText = view.findViewById(R.id.txt_title);
		// Marquee scrolling needs a single line plus the selected and focused state, so all five
		// settings go together.
		titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleText.setSingleLine(true);
		titleText.setSelected(true);
		titleText.setFocusable(true);
		titleText.setFocusableInTouchMode(true);

		infoList = view.findViewById(R.id.info_list);
		// Each row maps "key" to R.id.txt_key and "value" to R.id.txt_value in R.layout.item_pair.
		infoAdapter = new SimpleAdapter(getContext(), infoItems, R.layout.item_pair, new String[]{"key", "value"}, new int[]{R.id.txt_key, R.id.txt_value});
		infoList.setAdapter(infoAdapter);
		signInfoList = view.findViewById(R.id.sign_info_list);
		signInfoAdapter = new SimpleAdapter(getContext(), signInfoItems, R.layout.item_pair, new String[]{"key", "value"}, new int[]{R.id.txt_key, R.id.txt_value});
		signInfoList.setAdapter(signInfoAdapter);

		TextView infoHintText = view.findViewById(R.id.txt_info_hint);
		// Reads getTarget() on the user info, which must already be set when the view is created.
		infoHintText.setText(app.getUserInfo().getTarget().getDescription());
		closeButton = view.findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		submitButton = view.findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickThrottle.isFastClick())
					return;
				// A stored image sends the signature; without one the user is first shown the
				// dialog that opens the signing page.
				if (StringUtils.isNotBlank(imageBase64)) {
					DataSyncTask dataSyncTask = new DataSyncTask(getActivity(), imageBase64, coordinate, resolutionX, resolutionY);
					dataSyncTask.setCallback(HandSignFragment.this);
					dataSyncTask.execute();
				} else {
					SignDialogFragment dialogFragment = SignDialogFragment.newInstance(signUrl);
					dialogFragment.setTargetFragment(HandSignFragment.this, 1);
					dialogFragment.show(getFragmentManager(), null);
				}
			}
		});
	}

	/**
	 * Opens the web signing screen. The signature itself comes back only when onEvent receives a
	 * matching event.
	 */
	private void onSignImageClick(View v) {
		WebViewHandSignedActivity.start(getActivity(), R.layout.activity_web_view, "请在下方签字", signUrl);
	}

	private void onSignHintClick(View v) {
		WebViewHandSignedActivity.start(getActivity(), R.layout.activity_web_view, "请在下方签字", signUrl);
	}

	/**
	 * Code 0 is success, 97 is ignored without a dialog, and every other code goes to
	 * showErrorDialog.
	 */
	@Override
	public void onSyncResult(int code, String message) {
		switch (code) {
			case 0:
                // Success resets user info and posts true through BooleanNotifier before RESULT_OK
                // goes to the target fragment and this fragment is popped.
                app.getUserInfo().reset();
				BooleanNotifier.getInstance().postFlag(true);
				Intent data = new Intent();
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
				getFragmentManager().popBackStack();
				break;
			case 97:
				// no dialog for this result code
				break;
			default:
				showErrorDialog(code, this, message);
		}
	}

	/**
	 * "image64" is required: if it is missing, getString throws before any field changes and the
	 * exception is only printed. The optString fields become "" when absent.
	 */
	public void handleSignatureData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			final String base64Data = json.getString("image64");
			// Keeps the second comma-separated piece, so "data:image/png;base64,AAAA" gives
			// "AAAA".
			imageBase64 = base64Data.split(",")[1];
			coordinate = json.optString("coordinate");
			if (StringUtils.isNotBlank(coordinate)) {
				// add a zero z value to the coordinate JSON
				coordinate = coordinate.replace("]}", "],\"z\":\"0\"}");
			}
			resolutionX = json.optString("resolutionX");
			resolutionY = json.optString("resolutionY");
			// The preview decodes the full string, prefix included, while imageBase64 keeps only
			// the payload.
			Bitmap signatureBitmap = CaptchaDecoder.decode(base64Data);
			hintText.setVisibility(View.GONE);
			signatureImage.setImageBitmap(signatureBitmap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the list height to the sum of its rows plus the dividers between them, so all rows show
	 * at full height. Example: 4 rows of 48px with a 1px divider give 4*48 + 3 = 195.
	 */
	public void fitListHeight(ListView list) {
		ListAdapter listAdapter = list.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, list);
			// measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
			// height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = list.getLayoutParams();
		// There is one divider fewer than the number of rows.
		params.height = totalHeight + (list.getDividerHeight() * (listAdapter.getCount() - 1));
		list.setLayoutParams(params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request codes 1000 and 1100 are only ever set on dialogs opened by showErrorDialog.
			case 1000:
				if (resultCode == Activity.RESULT_OK) {
					NetworkUtils.openNetworkSettings(getActivity());
				}
				messageDialog.dismiss();
				break;
			case 1100:
				messageDialog.dismiss();
                // Same exit steps as a successful sync, but the target gets RESULT_CANCELED.
                app.getUserInfo().reset();
				BooleanNotifier.getInstance().postFlag(true);
				Intent intent = new Intent();
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
				getFragmentManager().popBackStack();
				break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_handsign, container, false);
		app = (WxhApplication) getContext().getApplicationContext();
		initViews(view);
		// Runs after initViews has bound the adapters and before fitListHeight measures, so the
		// measured rows contain the user data.
		loadUserInfo();
		fitListHeight(infoList);
		fitListHeight(signInfoList);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Unlike the 1100 path, leaving this way does not reset user info or post through
	 * BooleanNotifier.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
		getFragmentManager().popBackStack();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final EventMessage event) {
		// Other event types are ignored; for this type the data must be a String, or the cast
		// throws.
		if (event != null && "HANDWRITTEN_MESSAGE_CALLBACKS".equals(event.getType())) {
			handleSignatureData((String)event.getData());
		}
	}
}
