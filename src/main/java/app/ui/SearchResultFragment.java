/*
 * Shows order search results for the text passed in the "inputText" argument. onCreateView binds
 * the views and then starts an OrderTask. Its callback, onOrderResult, maps the JSON reply with
 * Gson and then either fills the RecyclerView through PairListAdapter or shows the empty-state
 * icon and text.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listener.ResultListener;
import app.model.ItemHolder;
import app.task.OrderTask;
import app.ui2.PairListAdapter;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchResultFragment extends BaseFragment implements OrderTask.OrderCallback, ResultListener {

  private static final String TAG = SearchResultFragment.class.getSimpleName();
  WxhApplication app;

  ImageView backButton;
  ImageView emptyIcon;
  TextView emptyText;
  RecyclerView resultList;

  String inputText;

  private void loadData() {
    // Without arguments inputText stays null, and the task still runs with it.
    if (getArguments() != null) {
      inputText = getArguments().getString("inputText");
    }

    // The order id comes from the application's user info, so that info must be set before this
    // view is created.
    OrderTask searchTask = new OrderTask(getActivity(), inputText, 1, 100, app.getUserInfo().getOrderId());
    searchTask.setCallback(this);
    searchTask.execute();
  }

  private void initViews(final View view) {
    backButton = view.findViewById(R.id.btn_back);
    backButton.setOnClickListener(this::onBackClick);
    emptyIcon = view.findViewById(R.id.img_nomatch_icon);
    emptyText = view.findViewById(R.id.txt_nomatch_hint);
    resultList = view.findViewById(R.id.product_list);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    // A RecyclerView lays out nothing until a layout manager is set, so it is attached here before
    // onOrderResult sets an adapter.
    resultList.setLayoutManager(linearLayoutManager);
  }

  private void onBackClick(View v) {
    onBackPressed();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_search_result, container, false);
    app = (WxhApplication) getContext().getApplicationContext();
    initViews(view);
    loadData();
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // Only pops the back stack; no result is sent to a target fragment.
    getFragmentManager().popBackStack();
  }

  @Override
  public void onOrderResult(final JSONObject data) {
    // Gson fills ItemHolder by matching JSON field names, and fields that are missing stay null.
    ItemHolder itemHolder = new Gson().fromJson(data.toString(), ItemHolder.class);
    List<ItemHolder.Item.ItemDetail> items = new ArrayList<>();
    if (itemHolder != null) {
      items = itemHolder.getItem() == null ? items : itemHolder.getItem().getList(); // an error reply has no item
    }
    // An empty or missing list hides the RecyclerView and shows the empty-state views.
    if (items.size() > 0) {
      emptyIcon.setVisibility(View.GONE);
      emptyText.setVisibility(View.GONE);

      PairListAdapter pairListAdapter = new PairListAdapter(items, getContext());
      resultList.setAdapter(pairListAdapter);
    } else {
      emptyIcon.setVisibility(View.VISIBLE);
      emptyText.setVisibility(View.VISIBLE);
      resultList.setVisibility(View.GONE);
    }
  }

}
