/*
 * Pull-to-refresh header that inflates its layout and changes its look when setState is called.
 * While dragging it shows the arrow and the initial tip; in the release state the arrow is flipped
 * up with a release tip; while refreshing a spinning progress image is shown; when hidden
 * everything is reset. setState compares the incoming state with the stored one, so the arrow
 * flips back down only when leaving the release state, and then it records the new state.
 */
package cn.cydevex.ui.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.res.ResourceIds;

public class RefreshHeaderView extends LinearLayout implements RefreshHeader {
    private TextView tipsView;
    private ImageView arrowView;
    private ImageView progressView;
    private RotateAnimation flipUpAnimation, flipDownAnimation;
    private RotateAnimation loadingAnimation;

    /**
     * Starts hidden, so the first drag state shows the arrow without flipping it.
     */
    private RefreshState state = RefreshState.kStateHide;

    public RefreshHeaderView(Context context) {
        super(context);

        initView(context);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceIds.Layout.view_refresh_list_header, this, true);
        tipsView = (TextView) findViewById(ResourceIds.Id.head_tipsTextView);
        arrowView = (ImageView) findViewById(ResourceIds.Id.head_arrowImageView);
        progressView = (ImageView) findViewById(ResourceIds.Id.imgRefreshing);

        arrowView.setMinimumWidth(70);
        arrowView.setMinimumHeight(50);

        // Both flips rotate about the view's centre. fillAfter keeps the arrow at its end angle,
        // so a flipped-up arrow stays that way until flipDownAnimation or clearAnimation resets
        // it.
        flipUpAnimation = new RotateAnimation(0f, -180f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);

        // loading animation
        loadingAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn per second, repeated until showHidden clears it.
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);

        tipsView.setText("下拉刷新");

        // Lets this layout run its own onDraw, which ViewGroups skip by default.
        setWillNotDraw(false);
    }

    /**
     * Called with true only when coming from the release state; the arrow then animates back down
     * from -180 degrees. Otherwise the arrow is shown unrotated.
     */
    public void showPullState(boolean fromRelease) {
        tipsView.setVisibility(VISIBLE);
        arrowView.clearAnimation();
        arrowView.setVisibility(VISIBLE);
        if (fromRelease) {
            arrowView.clearAnimation();
            arrowView.startAnimation(flipDownAnimation);
            tipsView.setText("下拉刷新");
        } else {
            tipsView.setText("下拉刷新");
        }
    }

    public void showReleaseState() {
        tipsView.setVisibility(VISIBLE);
        arrowView.clearAnimation();
        arrowView.startAnimation(flipUpAnimation);
        tipsView.setText("松开刷新");
    }

    /**
     * Hides the arrow and starts the endless spin on the progress image; the spin keeps running
     * until showHidden.
     */
    public void showRefreshing() {
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        tipsView.setText("加载中...");
        progressView.setVisibility(VISIBLE);
        progressView.startAnimation(loadingAnimation);
    }

    /**
     * Restores the initial tip and stops the spinner. The arrow's visibility is left as it is;
     * showPullState makes the arrow visible on the next drag.
     */
    public void showHidden() {
        arrowView.clearAnimation();
        tipsView.setText("下拉刷新");
        progressView.clearAnimation();
        progressView.setVisibility(INVISIBLE);
    }

    @Override
    public void setState(RefreshState state) {
        switch (state) {
            case kStateDragToRefresh:
                // The old state is read here before this.state is overwritten below, so these two
                // steps must stay in this order.
                showPullState(this.state == RefreshState.kStateReleaseToRefresh);
                break;
            case kStateReleaseToRefresh:
                showReleaseState();
                break;
            case kStateHide:
                showHidden();
                break;
            case kStateRefreshing:
                showRefreshing();
                break;
        }
        this.state = state;
    }

    @Override
    public RefreshState getState() {
        return state;
    }
}
