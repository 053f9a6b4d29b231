/*
 * Shows a two-page screen whose tabs and swipeable pages stay in step. onCreate builds the two
 * fragments, looks up the two tab groups, and then attaches the pager and marks tab 0. A tab tap
 * marks that tab and moves the pager. A swipe reaches onPageSelected, which marks the tab, so both
 * routes end in selectTab. The fragments list and navigationGroups share indices: page i goes with
 * tab i.
 */
package cn.galbelor.ting.ui.download;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.ting.R;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.discovery.FragmentListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityDownload extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<>();
    private List<ViewGroup> navigationGroups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        initFragments();
        initViews();

        // Runs last because it needs both fragments in the list and viewPager already found by
        // initViews.
        setupPager();
    }

    private void initFragments() {
        fragments.add(new DownloadedFragment());
        fragments.add(new DownloadingFragment());
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Setup navigation tabs.
        ViewGroup vg = (ViewGroup) findViewById(R.id.navigation0);
        vg.setOnClickListener(this);
        // Tabs are added in page order, since onClick and selectTab take a tab's list index to be
        // its page index.
        navigationGroups.add(vg);
        vg = (ViewGroup) findViewById(R.id.navigation1);
        vg.setOnClickListener(this);
        navigationGroups.add(vg);
    }

    private void setupPager() {
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new PageChangeListener());
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        // Stays -1 for any other view id, and the check below then does nothing.
        int i = -1;
        switch (v.getId()) {
            case R.id.navigation0:
                i = 0;
                break;
            case R.id.navigation1:
                i = 1;
                break;
        }

        if (i >= 0) {
            selectTab(i);
            // If the pager does move, onPageSelected calls selectTab again with the same index,
            // which repeats the same marking.
            if (viewPager.getCurrentItem() != i) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    private void selectTab(int index) {
        // Marks children 0 and 1 of the chosen group and clears them in every other group, so each
        // group needs at least two children. An index outside 0..size-1 leaves every tab unmarked.
        for (int i = 0; i < navigationGroups.size(); i++) {
            if (i == index) {
                navigationGroups.get(i).getChildAt(0).setSelected(true);
                navigationGroups.get(i).getChildAt(1).setSelected(true);
            } else {
                navigationGroups.get(i).getChildAt(0).setSelected(false);
                navigationGroups.get(i).getChildAt(1).setSelected(false);
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
