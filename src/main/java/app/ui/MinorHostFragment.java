/*
 * Hosts a ViewPager with a single page, a MinorListFragment, and one matching tab title. The pages
 * are built through the child fragment manager. The back arrow in the header calls onBackPressed,
 * which pops the back stack of the fragment manager that holds this host.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import listener.ResultListener;
import app.ui2.TabPagerAdapter;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.ArrayList;

public class MinorHostFragment extends Fragment implements ResultListener
{
	private static final String TAG = MinorHostFragment.class.getSimpleName();

	/**
	 * Kept in a field so a recreated view reuses the same page instance instead of building a new
	 * one.
	 */
	MinorListFragment minorFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_host_minor, container, false);

        initViews(view);

        return view;
    }

    private void initViews(final View view)
    {
        ImageView backImageView = (ImageView)view.findViewById(R.id.iv_back);
        backImageView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        // The child fragment manager is used because the pages live inside this fragment rather
        // than directly in the activity.
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        ArrayList<Fragment> pages = new ArrayList<Fragment>();

        if(minorFragment ==null) {
            minorFragment = new MinorListFragment();
        }
        pages.add(minorFragment);

        ArrayList<String> titles = new ArrayList<String>();
        // Titles match pages by index: one title for the one page added above.
        titles.add("示例小号");

        TabPagerAdapter adapter = new TabPagerAdapter(fm, pages, titles);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Pops the back stack of the manager that holds this host, undoing the transaction that
        // showed it. The back arrow calls this directly.
        getFragmentManager().popBackStack();
    }
}
