/*
 * Template for screens with a navigation bar above a single list. onCreate inflates the shared
 * layout, then calls the subclass hooks in a fixed order: initData, createContentView,
 * getTitleText, onContentReady and initAfterViews. The list from createContentView is added to the
 * frame before onContentReady runs. Tapping the bar's left view finishes the activity.
 */
package cn.galbelor.ting.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.galbelor.ting.R;
import cn.galbelor.ting.ui.widget.BaseListView;
import cn.galbelor.ting.ui.widget.NavigationBar;

public abstract class ListContainerActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout container;

    private NavigationBar navigationBar;

    private BaseListView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_listview_container);

        // initData runs before createContentView, so the list can be built from data prepared
        // here.
        initData();
        initViews();
        setupNavigation();
        bindNavigationClick();
        initAfterViews();
    }

    private void initViews() {
        container = (FrameLayout)findViewById(R.id.frameContainer);
        navigationBar = (NavigationBar)findViewById(R.id.navBar);
        contentView = createContentView();
    }

    private void setupNavigation() {
        container.addView(contentView);
        navigationBar.setLeftTextView(getTitleText());
        onContentReady();
    }

    private void bindNavigationClick() {
        navigationBar.getLeftView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the left navigation area is handled; other ids fall through with no effect.
            case R.id.vgNavbarLeft:
                finish();
                break;
        }
    }

    protected abstract void initData();

    protected abstract BaseListView createContentView();

    protected abstract String getTitleText();

    protected abstract void onContentReady();

    protected abstract void initAfterViews();
}
