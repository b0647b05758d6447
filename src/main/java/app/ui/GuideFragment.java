/*
 * Shows a four-page swipe guide and leaves it for the login flow when either skip control is
 * tapped. initViews inflates the pages into a ViewPager, registers this fragment as its page
 * listener and sends both skip controls to goToLogin. onPageScrolled shows exactly one of the two
 * skip controls, depending on the page. goToLogin records in the "wxh" preferences that the guide
 * was read, stamps the time from which inbox messages are later scanned, and replaces this
 * fragment with the main and login screens.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ui2.ViewPagerAdapter;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GuideFragment extends Fragment implements ViewPager.OnPageChangeListener
{

    private static final String TAG = GuideFragment.class.getSimpleName();

    private List<View> pageViews;

    private ViewPager viewPager;

    private ViewPagerAdapter guideAdapter;

    TextView skipText;

    ImageView skipIcon;

    LoginFragment loginFragment;

    private void goToLogin() {
        // Storing the current time under "smslastupdatetime" means a later inbox scan only picks
        // up messages dated from this moment; the next write clears the flag stored under
        // "needreadguild".
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("wxh", Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong("smslastupdatetime", (new Date()).getTime()).commit();
        sharedPreferences.edit().putBoolean("needreadguild", false).commit();
        // Created on the first exit from the guide and reused on later calls.
        if (loginFragment == null)
            loginFragment = new LoginFragment();
        if (! loginFragment.isAdded()) {
            // The main screen goes beneath the login screen, so the pop after a login lands on it.
            MainFragment mainFragment = new MainFragment();
            // The guide is removed outright in this transaction, and the main screen is added
            // under the tag "mainFragment".
            getParentFragmentManager().beginTransaction().remove(this).add(R.id.fragment_container, mainFragment, "mainFragment").commit();
            // Committed separately after the removal, and only this transaction is on the back
            // stack, so a pop undoes the hide and the login add but never brings the guide back.
            getParentFragmentManager().beginTransaction().hide(mainFragment).add(R.id.fragment_container, loginFragment, "loginFragment").addToBackStack(null).commit();
        } else {
            // Login is already attached, so the guide is only hidden, not removed, and no back
            // stack entry is added.
            getParentFragmentManager().beginTransaction().hide(this).show(loginFragment).commit();
        }
    }

    private void initViews(View view) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // The pages are added in display order, so index 3 is the fourth and last page, which
        // onPageScrolled checks for.
        pageViews = new ArrayList<View>();

        pageViews.add(inflater.inflate(R.layout.guide1_layout, null));
        pageViews.add(inflater.inflate(R.layout.guide2_layout, null));
        pageViews.add(inflater.inflate(R.layout.guide3_layout, null));

        View guide4 = inflater.inflate(R.layout.guide4_layout, null);
        pageViews.add(guide4);

        guideAdapter = new ViewPagerAdapter(pageViews, getActivity());

        viewPager = (ViewPager) view.findViewById(R.id.guidePages);

        viewPager.setAdapter(guideAdapter);

        viewPager.addOnPageChangeListener(this);

        // Both skip controls call goToLogin; onPageScrolled keeps only one of them visible at a
        // time.
        skipIcon = (ImageView) view.findViewById(R.id.skipGuideIcon);

        skipText = (TextView) view.findViewById(R.id.skipGuide);

        skipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideFragment.this.goToLogin();
            }
        });

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideFragment.this.goToLogin();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide, container, false);
        // The colour is applied to the hosting activity's window, not just to this fragment's
        // views.
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.guideStatuBar));

        initViews(rootView);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // the last guide page shows the text button instead of the icon
        if (position == 3) {
            // ViewPager reports the leftmost visible page, so swiping from page 2 to page 3 keeps
            // the icon until page 3 settles, while swiping back from 3 switches to the icon as
            // soon as the drag starts.
            skipIcon.setVisibility(View.GONE);
            skipText.setVisibility(View.VISIBLE);
        } else {
            skipIcon.setVisibility(View.VISIBLE);
            skipText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

}
