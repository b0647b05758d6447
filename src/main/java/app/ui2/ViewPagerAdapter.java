/*
 * Shows pre-built views as pages: each view is added to the pager's container when its position is
 * needed, removed when the pager drops it, and itself serves as the page key.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of already inflated views, one view per page.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> pages;
    private FragmentActivity activity;

    public ViewPagerAdapter(List<View> pages, FragmentActivity activity) {
        this.pages = pages;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages rather than throwing.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page, 0);
        // Returning the view makes it the key that isViewFromObject compares by identity and that
        // destroyItem casts back and removes.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
