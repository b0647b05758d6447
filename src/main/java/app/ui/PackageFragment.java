package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.product.ProductCodeParser;
import app.task.ParameterizedRequestTask;
import app.task.SerialNumberTask;
import app.task.ServiceRequestTask;
import app.task.UserInfoQueryTask;
import listener.ResultListener;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

/**
 * Choosing the package and the new minor number for the pending application. Free numbers come
 * from SerialNumberTask (an optional digit filter narrows them). ServiceRequestTask sends a
 * validation code to the main number; ParameterizedRequestTask checks the typed code, and only then
 * are the chosen number and package reserved through UserInfoQueryTask. The target fragment gets
 * RESULT_OK once the number is reserved, RESULT_CANCELED on back.
 */
public class PackageFragment extends Fragment implements ResultListener, SerialNumberTask.SerialNumberCallback, UserInfoQueryTask.UserInfoQueryListener,
        ServiceRequestTask.ServiceRequestListener, ParameterizedRequestTask.ParameterizedRequestListener {
    /**
     * Product codes of the package with the AI assistant and of the plain package.
     */
    static final String PRODUCT_CODE_AI = "WXHAI10";
    static final String PRODUCT_CODE_BASIC = "WXH5";

    WxhApplication app;
    RadioGroup productGroup;
    EditText filterInput;
    TextView queryCountView;
    EditText validCodeInput;
    ListView numberList;
    String[] numbers = new String[0];

    public PackageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_package, container, false);
        app = (WxhApplication) getActivity().getApplication();

        ((ImageView) view.findViewById(R.id.package_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The two package texts come from the version check (productdescSupportAI and
        // productdescNoSupportAI).
        productGroup = view.findViewById(R.id.package_product_group);
        ((RadioButton) view.findViewById(R.id.package_product_ai)).setText(app.getProductDescSupportAi());
        ((RadioButton) view.findViewById(R.id.package_product_basic)).setText(app.getProductDescNoSupportAi());
        filterInput = view.findViewById(R.id.package_filter);
        queryCountView = view.findViewById(R.id.package_query_count);
        numberList = view.findViewById(R.id.package_number_list);
        numberList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        validCodeInput = view.findViewById(R.id.package_valid_code);

        ((Button) view.findViewById(R.id.package_query)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryNumbers();
            }
        });
        ((Button) view.findViewById(R.id.package_send_code)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendValidCode();
            }
        });
        ((Button) view.findViewById(R.id.package_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNumber();
            }
        });
        queryNumbers();
        return view;
    }

    /**
     * The order id set by HomeFragment.applyMinor is the request code of this application.
     */
    private void queryNumbers() {
        SerialNumberTask task = new SerialNumberTask(getActivity(), filterInput.getText().toString(), app.getUserInfo().getOrderId());
        task.setCallback(this);
        task.execute();
    }

    /**
     * The code goes by SMS to the main number, for the request code of this application.
     */
    private void sendValidCode() {
        ServiceRequestTask task = new ServiceRequestTask(getActivity());
        task.setListener(this);
        task.execute();
    }

    private void selectNumber() {
        int position = numberList.getCheckedItemPosition();
        if (position == ListView.INVALID_POSITION || position >= numbers.length) {
            Toast.makeText(getActivity(), "请选择号码", Toast.LENGTH_SHORT).show();
            return;
        }
        int productId = productGroup.getCheckedRadioButtonId();
        if (productId == -1) {
            Toast.makeText(getActivity(), "请选择套餐", Toast.LENGTH_SHORT).show();
            return;
        }
        String productCode = productId == R.id.package_product_ai ? PRODUCT_CODE_AI : PRODUCT_CODE_BASIC;
        app.getUserInfo().setTag(numbers[position]);
        app.getUserInfo().setTarget(ProductCodeParser.parseProductCode(productCode));
        ParameterizedRequestTask task = new ParameterizedRequestTask(getActivity(), validCodeInput.getText().toString());
        task.setListener(this);
        task.execute();
    }

    @Override
    public void onServiceResult(int code, String err) {
        Toast.makeText(getActivity(), code == 0 ? "验证码已发送" : err, Toast.LENGTH_SHORT).show();
    }

    /**
     * The number is reserved only once the server has accepted the validation code.
     */
    @Override
    public void onParamResult(int code, String err) {
        if (code != 0) {
            Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
            return;
        }
        UserInfoQueryTask task = new UserInfoQueryTask(getActivity());
        task.setListener(this);
        task.execute();
    }

    @Override
    public void onSerialNumberResult(int errCode, int countNumber, String serialNumbers, String errMsg) {
        if (errCode != 0) {
            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        queryCountView.setText("今日剩余查询次数：" + countNumber);
        numbers = serialNumbers.isEmpty() ? new String[0] : serialNumbers.split(",");
        numberList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, numbers));
    }

    @Override
    public void onUserInfoResult(int code, String err) {
        if (code != 0) {
            Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
            return;
        }
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        getParentFragmentManager().popBackStack();
    }
}
