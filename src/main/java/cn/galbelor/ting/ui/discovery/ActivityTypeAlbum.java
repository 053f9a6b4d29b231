/*
 * Shows the albums of one category across three pager tabs: default, new and hot. The category
 * travels from start() through a static field. If none is waiting, the activity finishes at once.
 * Otherwise onCreate builds one AlbumListFragment per tab for the category id, finds the tabs and
 * the navigation bar, then wires the pager and click handlers in that order. Tab taps and page
 * swipes both go through selectTab, so the highlight and the current page stay matched.
 */
package cn.galbelor.ting.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galbelor.ting.R;
import cn.galbelor.ting.background.album.AlbumCategory;
import cn.galbelor.ting.background.model.AlbumList;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class ActivityTypeAlbum extends BaseActivity implements View.OnClickListener {
    // handed over from start() to the new activity instance
    private static AlbumCategory pendingCategory;

    private NavigationBar navBar;
    private ViewPager pager;
    private FragmentListPagerAdapter pagerAdapter;
    private List<Fragment> pages = new ArrayList<>();
    private List<RelativeLayout> navLayouts = new ArrayList<>();

    private AlbumCategory category;
    /**
     * Index of the tab and page shown first; it must lie in 0 to 2 to match the three pages.
     */
    private final int initialTab = 0;

    public static void start(Context context, AlbumCategory category) {
        pendingCategory = category;
        context.startActivity(new Intent(context, ActivityTypeAlbum.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_album);

        // Without a category there are no pages or adapter, so the views are never wired and the
        // screen closes.
        boolean dataOK = loadCategory();
        if (dataOK) {
            bindViews();
            setupNavBar();
            bindListeners();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated screen, after a rotation say, takes the category again as from start().
        pendingCategory = category;
    }

    private boolean loadCategory() {
        // False when no category is waiting, for example when this activity is created without
        // start() having run first.
        if (null == pendingCategory) {
            return false;
        }

        category = pendingCategory;
        // Cleared after reading, so only the instance it was meant for picks it up.
        pendingCategory = null;
        // Page order fixes tab order: index 0 is default, 1 is new, 2 is hot, matching
        // rela_navigation0 to 2.
        pages.add(AlbumListFragment.newInstance(category.getId(), AlbumList.AlbumListType.kTypeDefault));
        pages.add(AlbumListFragment.newInstance(category.getId(), AlbumList.AlbumListType.kTypeNew));
        pages.add(AlbumListFragment.newInstance(category.getId(), AlbumList.AlbumListType.kTypeHot));
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), pages);
        return true;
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

        navBar = (NavigationBar) findViewById(R.id.navBar);
    }

    private void setupNavBar() {
        // The category name is shown as the text on the left of the navigation bar.
        navBar.setLeftTextView(category.getCate());

        pager.setAdapter(pagerAdapter);
        selectFirstTab();
    }

    private void selectFirstTab() {
        selectTab(initialTab);
        // Set here explicitly because bindListeners has not yet added the page listener, so no
        // page change is reported for this first selection.
        pager.setCurrentItem(initialTab);
    }

    private void bindListeners() {
        navBar.getLeftView().setOnClickListener(this);

        // Added after the first tab is chosen, so later swipes keep the highlight in step.
        pager.setOnPageChangeListener(new AlbumPageListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rela_navigation0:
                // The tab is highlighted right away. The page change, if any, also reaches
                // selectTab through the listener, which repeats the same selection.
                selectTab(0);
                if (pager.getCurrentItem() != 0) {
                    pager.setCurrentItem(0);
                }
                break;
            case R.id.rela_navigation1:
                selectTab(1);
                if (pager.getCurrentItem() != 1) {
                    pager.setCurrentItem(1);
                }
                break;
            case R.id.rela_navigation2:
                selectTab(2);
                if (pager.getCurrentItem() != 2) {
                    pager.setCurrentItem(2);
                }
                break;
            // The navigation bar's left view was given this activity as its click listener in
            // bindListeners. Tapping it closes the screen.
            case R.id.vgNavbarLeft:
                finish();
                break;
        }
    }

    // highlights icon and label of the tab at index, clears the others
    private void selectTab(int index) {
        // Each tab layout's first two children get the selected state, so each layout must hold at
        // least two children.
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


    private class AlbumPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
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
