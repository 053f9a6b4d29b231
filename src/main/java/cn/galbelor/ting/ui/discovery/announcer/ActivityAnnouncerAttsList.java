/*
 * Lists the accounts an announcer follows, for the id that start() puts into the Intent. The
 * ListContainerActivity hooks supply the model, view and title: initData builds a follows-type
 * AnnouncerList for that id, onContentReady binds it to the list view, and initAfterViews starts
 * loading.
 */
package cn.galbelor.ting.ui.discovery.announcer;

import android.content.Context;
import android.content.Intent;

import cn.galbelor.ting.background.album.AnnouncerList;
import cn.galbelor.ting.ui.ListContainerActivity;
import cn.galbelor.ting.ui.view.AnnouncerListView;
import cn.galbelor.ting.ui.widget.BaseListView;

public class ActivityAnnouncerAttsList extends ListContainerActivity
{
	private static final String EXTRA_ANNOUNCER_ID = "key_atts_announcer_id";
	private AnnouncerList listModel;
	private AnnouncerListView listView;
	private long announcerId;

	public static void start(Context context,long announcerId)
	{
		Intent intent = new Intent(context,ActivityAnnouncerAttsList.class);
		intent.putExtra(EXTRA_ANNOUNCER_ID,announcerId);
		context.startActivity(intent);
	}

	@Override
	protected void initData()
	{
		listModel = new AnnouncerList(AnnouncerList.AnnouncerListType.KAnnouncerAtts);
		// This needs a launch through start(): getExtras() is null on a bare Intent, and getLong
		// gives 0 when the key is absent.
		announcerId = getIntent().getExtras().getLong(EXTRA_ANNOUNCER_ID);
		listModel.setAnnouncerId(announcerId);
	}

	@Override
	protected BaseListView createContentView()
	{
		listView = new AnnouncerListView(this);
		return listView;
	}

	@Override
	protected String getTitleText()
	{
		return "他的关注";
	}

	@Override
	protected void onContentReady()
	{
		// The list view pages through listModel and uses this activity as its host.
		listView.bindData(this, true, listModel);
	}

	@Override
	protected void initAfterViews()
	{
		listView.refresh();
	}
}
