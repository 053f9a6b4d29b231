/*
 * Hosts four discovery pages in a ViewPager, with a row of four tab layouts above them. Tab index
 * i and page index i refer to the same screen, so tapping a tab moves the pager, and a page change
 * highlights the matching tab. onCreate must build the page list and find the views before the
 * pager adapter is set up.
 */
package cn.galbelor.ting.ui.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galbelor.ting.R;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.discovery.announcer.AnnouncerListFragment;

import java.util.ArrayList;
import java.util.List;

public class ActivityDiscovery extends BaseActivity implements View.OnClickListener {
    private ViewPager pager;
    /**
     * Its order fixes the page order, which must match the rela_navigation0 to 3 tabs.
     */
    private List<Fragment> pages = new ArrayList<>();
    /**
     * Indexed like pages; selectTab uses each layout's first two children.
     */
    private List<RelativeLayout> navLayouts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);

        // Pages must exist before setupPager hands the list to the pager adapter.
        addFragments();
        bindViews();
        setupPager();
    }

    private void addFragments() {
        pages.add(new AlbumGridFragment());
        pages.add(new CategoryFragment());
        pages.add(new SortFragment());
        pages.add(new AnnouncerListFragment());
    }

    private void bindViews() {
        pager = (ViewPager) findViewById(R.id.viewPager);

        RelativeLayout rela_navigation0 = (RelativeLayout) findViewById(R.id.rela_navigation0);
        rela_navigation0.setOnClickListener(this);
        navLayouts.add(rela_navigation0);

        RelativeLayout rela_navigation1 = (RelativeLayout) findViewById(R.id.rela_navigation1);
        rela_navigation1.setOnClickListener(this);
        navLayouts.add(rela_navigation1);

        RelativeLayout rela_navigation2 = (RelativeLayout) findViewById(R.id.rela_navigation2);
        rela_navigation2.setOnClickListener(this);
        navLayouts.add(rela_navigation2);

        RelativeLayout rela_navigation3 = (RelativeLayout) findViewById(R.id.rela_navigation3);
        rela_navigation3.setOnClickListener(this);
        navLayouts.add(rela_navigation3);
    }

    private void setupPager() {
        pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), pages));
        pager.setOnPageChangeListener(new DiscoveryPageListener());

        // The page listener is not told about the starting page, so the first tab is highlighted
        // directly.
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        // Tapping a tab only moves the pager, and only when that page is not already showing. The
        // highlight then follows through onPageSelected.
        switch (v.getId()) {
            case R.id.rela_navigation0:
                if (pager.getCurrentItem() != 0) {
                    pager.setCurrentItem(0);
                }
                break;
            case R.id.rela_navigation1:
                if (pager.getCurrentItem() != 1) {
                    pager.setCurrentItem(1);
                }
                break;
            case R.id.rela_navigation2:
                if (pager.getCurrentItem() != 2) {
                    pager.setCurrentItem(2);
                }
                break;
            case R.id.rela_navigation3:
                if (pager.getCurrentItem() != 3) {
                    pager.setCurrentItem(3);
                }
                break;
        }
    }

    // highlights icon and label of the tab at index, clears the others
    private void selectTab(int index) {
        // Assumes each tab layout has at least two children, the icon and the label, as the
        // comment above says.
        for (int i = 0; i < navLayouts.size(); i++) {
            if (i == index) {
                navLayouts.get(i).getChildAt(0).setSelected(true);
                navLayouts.get(i).getChildAt(1).setSelected(true);
            } else {
                navLayouts.get(i).getChildAt(0).setSelected(false);
                navLayouts.get(i).getChildAt(1).setSelected(false);
            }
        }
    }

    private class DiscoveryPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab highlight in step with the page, whether the page changed by swipe or
            // by a tab tap.
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
