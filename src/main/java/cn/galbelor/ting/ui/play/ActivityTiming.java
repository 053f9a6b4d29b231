/*
 * Lets the user choose a sleep timer for playback. Seven text views hold the options: the first
 * cancels the shared PlayTimer, and the other six start it with 5, 10, 20, 30, 45 or 60 minutes.
 * On open, the option whose duration equals the timer's current total is highlighted. A tap on an
 * option or on the navigation bar's left view applies that option, if any, and closes the screen.
 */
package cn.galbelor.ting.ui.play;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.player.PlayTimer;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.widget.NavigationBar;

import java.util.ArrayList;

/**
 * 设置定时播放界面
 *
 */
public class ActivityTiming extends BaseActivity implements View.OnClickListener {

    private PlayTimer playTimer;
    private ArrayList<Long> timingMillis;
    private TextView[] timingOptions;

    private NavigationBar navBar;

    public static void start(Activity ctx) {
        Intent intent = new Intent(ctx, ActivityTiming.class);
        ctx.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing);

        initData();
        bindViews();
        selectCurrentOption();
        bindListeners();
    }

    private void initData() {
        // Index 0 is "off"; index i for 1..6 maps to timingMillis.get(i - 1), so the array needs
        // one more slot than the list.
        timingOptions = new TextView[7];

        timingMillis = new ArrayList<Long>();
        // Durations are in milliseconds; for example, 5 minutes is 1000*60*5 = 300000.
        timingMillis.add(1000L * 60 * 5);
        timingMillis.add(1000L * 60 * 10);
        timingMillis.add(1000L * 60 * 20);
        timingMillis.add(1000L * 60 * 30);
        timingMillis.add(1000L * 60 * 45);
        timingMillis.add(1000L * 60 * 60);

        playTimer = Services.getPlayTimer();
    }

    private void bindViews() {
        timingOptions[0] = (TextView) findViewById(R.id.textView0);
        timingOptions[1] = (TextView) findViewById(R.id.textView1);
        timingOptions[2] = (TextView) findViewById(R.id.textView2);
        timingOptions[3] = (TextView) findViewById(R.id.textView3);
        timingOptions[4] = (TextView) findViewById(R.id.textView4);
        timingOptions[5] = (TextView) findViewById(R.id.textView5);
        timingOptions[6] = (TextView) findViewById(R.id.textView6);

        navBar = (NavigationBar) findViewById(R.id.navBar);
    }


    private void selectCurrentOption() {
        // A total of zero is read as "no timer" and selects the cancel option.
        long totalMillis = playTimer.getTotalMillis();

        if (totalMillis == 0) {
            selectOption(timingOptions[0]);
        } else if (totalMillis == timingMillis.get(0)) {
            selectOption(timingOptions[1]);
        } else if (totalMillis == timingMillis.get(1)) {
            selectOption(timingOptions[2]);
        } else if (totalMillis == timingMillis.get(2)) {
            selectOption(timingOptions[3]);
        } else if (totalMillis == timingMillis.get(3)) {
            selectOption(timingOptions[4]);
        } else if (totalMillis == timingMillis.get(4)) {
            selectOption(timingOptions[5]);
        } else if (totalMillis == timingMillis.get(5)) {
            selectOption(timingOptions[6]);
        }
    }

    private void bindListeners() {
        navBar.getLeftView().setOnClickListener(this);
        for (TextView textView : timingOptions) {
            textView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView0:
                // Cancelling highlights option 0, the same state selectCurrentOption shows for a
                // zero total.
                playTimer.cancel();
                selectOption(v);
                break;
            case R.id.textView1:
                playTimer.start(timingMillis.get(0));
                selectOption(v);
                break;
            case R.id.textView2:
                playTimer.start(timingMillis.get(1));
                selectOption(v);
                break;
            case R.id.textView3:
                playTimer.start(timingMillis.get(2));
                selectOption(v);
                break;
            case R.id.textView4:
                playTimer.start(timingMillis.get(3));
                selectOption(v);
                break;
            case R.id.textView5:
                playTimer.start(timingMillis.get(4));
                selectOption(v);
                break;
            case R.id.textView6:
                playTimer.start(timingMillis.get(5));
                selectOption(v);
                break;
        }
        // This runs for every click, including the navigation bar's left view, so any tap closes
        // the screen.
        finish();
    }

    /**
     * 改变TextView的selected状态，选中那个就其他都是false
     *
     * @param v
     */
    private void selectOption(View v) {
        // Options are matched by view id, and the clicked view is then selected, so exactly one
        // option is selected after a click.
        for (TextView textView : timingOptions) {
            if (textView.getId() != v.getId()) {
                textView.setSelected(false);
            }
        }
        v.setSelected(true);
    }
}
