/*
 * Shows a home screen with three tappable option panels and a status picture. onCreateView
 * inflates the layout, makes this fragment the click listener of each panel, and picks the status
 * picture from the application's sub-account list. A tap is passed on by view id to the
 * OptionClickListener set from outside.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WxhApplication;

public class IdCardHomeFragment extends Fragment implements View.OnClickListener {
    private ImageView statusImage;
    /**
     * Receives the resource id of the tapped panel: first_option, second_option or third_option.
     */
    public interface OptionClickListener
    {
        void onOptionClick(int viewId);
    }

    private OptionClickListener listener;
    private RelativeLayout firstOption;
    private RelativeLayout secondOption;
    private RelativeLayout thirdOption;

    public IdCardHomeFragment()
    {

    }

    /**
     * Must run before setStatusImage, because this is where statusImage is assigned.
     */
    private void initViews(View v)
    {
        firstOption = (RelativeLayout)v.findViewById(R.id.first_option);
        secondOption = (RelativeLayout)v.findViewById(R.id.second_option);
        thirdOption = (RelativeLayout)v.findViewById(R.id.third_option);

        firstOption.setOnClickListener(this);
        secondOption.setOnClickListener(this);
        thirdOption.setOnClickListener(this);

        statusImage = (ImageView)v.findViewById(R.id.status_image);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
    {
        View v = pInflater.inflate(R.layout.id_card_home_fragment, pContainer, false); //注意要返回此处注入的layout，否则视图不会出现
        initViews(v);

        WxhApplication app = (WxhApplication)getActivity().getApplication();
        // Only a list of exactly one sub-account gives a specific status; zero or several entries
        // fall back to "-1", the unused picture.
        if(app.getSubAccounts().size() == 1)
            setStatusImage(app.getSubAccounts().get(0).getId());
        else
            setStatusImage("-1");

        return v;
    }

    @Override
    public void onClick(View view)
    {
        // There is no null check, so setListener must have been called before any panel is tapped.
        listener.onOptionClick(view.getId());
    }

    public void setListener(OptionClickListener l)
    {
        listener = l;
    }

    public void setStatusImage(String id)
    {
        // id must be non-null; any value other than "-1" through "4" leaves the current picture
        // unchanged.
        if(id.equals("-1"))
            statusImage.setImageResource(R.drawable.register_index_id_status_unused);
        else if(id.equals("0"))
            statusImage.setImageResource(R.drawable.register_index_id_status_phone);
        else if(id.equals("1"))
            statusImage.setImageResource(R.drawable.register_index_id_status_now);
        else if(id.equals("2"))
            statusImage.setImageResource(R.drawable.register_index_id_status_history);
        else if(id.equals("3"))
            statusImage.setImageResource(R.drawable.register_index_id_status_canceled);
        else if(id.equals("4"))
            statusImage.setImageResource(R.drawable.register_index_id_status_breached);
    }
}
