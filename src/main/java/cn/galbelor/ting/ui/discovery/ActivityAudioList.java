/*
 * Shows one program ranking as a list of audio rows inside the ListContainerActivity frame.
 * start() leaves the rank type in a static field, and initData turns it into a RankList loader.
 * The loader is passed to an AudioListView built for the ranking context, and a fetch is started
 * only when the loader is empty.
 */
package cn.galbelor.ting.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.galbelor.ting.background.album.RankList;
import cn.galbelor.ting.ui.ListContainerActivity;
import cn.galbelor.ting.ui.adapter.AudioAdapter;
import cn.galbelor.ting.ui.view.AudioListView;
import cn.galbelor.ting.ui.widget.BaseListView;

public class ActivityAudioList extends ListContainerActivity
    implements View.OnClickListener {
    // handed over from start() to the new activity instance
    private static RankList.RankType pendingRankType;

    private RankList.RankType rankType;
    private RankList audioLoader;
    private AudioListView audioView;

    public static void start(Context context,
                             RankList.RankType rankType) {
        // The type is carried to the new instance through this static field, not through the
        // intent extras.
        ActivityAudioList.pendingRankType = rankType;
        context.startActivity(new Intent(context, ActivityAudioList.class));
    }

    @Override
    protected void initData() {
        this.rankType = pendingRankType;
        this.audioLoader = new RankList(this.rankType);
    }

    @Override
    protected BaseListView createContentView() {
        // kInRank tells every audio row in this list that it is shown on a ranking screen.
        audioView = new AudioListView(this, AudioAdapter.ListPlace.kInRank);
        return audioView;
    }

    @Override
    protected String getTitleText() {
        String title = null;
        // Three rank types have titles. Any other value leaves the title null.
        if (rankType == RankList.RankType.kCollectCount) {
            title = "节目收藏榜";
        } else if (rankType == RankList.RankType.kHot) {
            title = "热门节目榜";
        } else if (rankType == RankList.RankType.kPlayoutCount) {
            title = "节目播放榜";
        }
        return title;
    }

    @Override
    protected void onContentReady() {
        // The activity is passed along with the loader; the true flag goes to loadData unchanged.
        audioView.loadData(this, true, audioLoader);
    }

    @Override
    protected void initAfterViews() {
        // refresh() runs only when the loader holds no entries yet.
        if (audioLoader.getCount() == 0) {
            audioView.refresh();
        }
    }
}
