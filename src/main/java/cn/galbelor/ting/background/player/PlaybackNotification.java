/*
 * Shows and refreshes a foreground playback notification with a small and an expanded layout. bind
 * connects to PlayService; once connected, and on every play-state change after that,
 * showNotification fills fresh views from the PlaybackController and starts the service in the
 * foreground. Buttons send broadcasts whose extra holds an action code, and handleAction maps that
 * code to controller calls. A cover that is not yet decoded is shown as a default icon while this
 * object listens on the image.
 */
package cn.galbelor.ting.background.player;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import cn.cydevex.version.SdkVersion;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.PlayBroadcastReceiver;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.image.ImageSource;
import cn.galbelor.ting.service.PlayService;
import cn.galbelor.ting.ui.launcher.ActivityLauncher;
import cn.galbelor.ting.ui.launcher.ActivityLauncher.ActivityType;

/**
 * Keeps a foreground notification up to date while the PlayService is bound. Views and the
 * Notification are built anew and filled on every play-state change.
 */
public class PlaybackNotification implements
		ServiceConnection, ImageSource.Listener, PlaybackController.PlayStateListener {
	/**
	 * Extra key read by handleAction; its value is one of the ACTION_ codes below, and a missing
	 * or unknown value does nothing.
	 */
	public static final String ACTION_EXTRA_KEY = "pct";
	private static final int ACTION_PREV = 1;
	private static final int ACTION_NEXT = 2;
	private static final int ACTION_TOGGLE = 3;
	private static final int ACTION_STOP = 4;
	private static final int NOTIFICATION_ID = 1409058551;
	private RemoteViews smallView, bigView;
	private Notification notification;
	/**
	 * Non-null only between onServiceConnected and unbind; onPlayStateChanged uses it to decide
	 * whether to show anything.
	 */
	private PlayService service;
	/**
	 * The image currently being waited on; there is at most one, because each refresh and each
	 * unbind detaches the previous one first.
	 */
	private ImageSource coverImage;
	/**
	 * Records that unbind was called, so a connection that arrives afterwards is dropped instead
	 * of showing the notification.
	 */
	private boolean stopped;

	public static PendingIntent buildActionIntent(int action) {
		Intent intent = new Intent(PlayBroadcastReceiver.ACTION_PLAY_CONTROL);
		intent.putExtra(PlaybackNotification.ACTION_EXTRA_KEY, action);
		// The action code doubles as the request code, so each button gets its own PendingIntent.
		// Intents that differ only in extras, sharing one request code, would resolve to the same
		// PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its extra.
		return PendingIntent.getBroadcast(AppController.getInstance(), action, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void handleAction(Intent intent) {
		switch (intent.getIntExtra(ACTION_EXTRA_KEY, 0)) {
			case ACTION_PREV:
				Services.getPlaybackController().playPrevious();
				break;
			case ACTION_NEXT:
				Services.getPlaybackController().playNext();
				break;
			case ACTION_TOGGLE:
				if (Services.getPlaybackController().isPlaying()) {
					Services.getPlaybackController().pause();
				} else {
					Services.getPlaybackController().play();
				}
				break;
			case ACTION_STOP:
				Services.getPlaybackController().stop();
				break;
		}
	}

	@Override
	public void onLoaded(ImageSource image, boolean ok, String error) {
		if (ok) {
			bigView.setImageViewBitmap(R.id.imgAlbumCover, image.getBitmap());
		}
		// The listener is detached after any result, so a failed load is not retried until the
		// next refresh; on failure the default icon stays.
		unbindCoverListener();
	}

	private void unbindCoverListener() {
		if (coverImage != null) {
			coverImage.removeListener(this);
			coverImage = null;
		}
	}

	@Override
	public void onPlayStateChanged() {
		if (service != null) {
			showNotification();
		}
	}

	public void bind() {
		stopped = false;
		// When already connected, bind only clears stopped.
		if (service == null) {
			Context context = AppController.getInstance();
			context.bindService(new Intent(context, PlayService.class), this, Context.BIND_AUTO_CREATE);
		}
	}

	public void unbind() {
		stopped = true;
		unbindCoverListener();
		if (service != null) {
			service = null;
			AppController.getInstance().unbindService(this);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = ((PlayService.PlayBinder) binder).getService();
		// unbind was requested while the connection was pending, so the new connection is released
		// at once.
		if (stopped) {
			unbind();
		} else {
			showNotification();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// service is cleared first, so unbind only marks stopped and detaches the cover listener
		// without calling unbindService.
		service = null;
		unbind();
	}

	/**
	 * The build steps run on every call, since a RemoteViews keeps each setter call and reused
	 * views would grow update after update. The update steps follow because they write into the
	 * views that the build steps create.
	 */
	private void showNotification() {
		// Nulling first makes the null checks in the build methods create fresh objects.
		smallView = null;
		bigView = null;
		notification = null;
		buildSmallViews();
		buildBigViews();
		buildNotification();
		updateSmallViews();
		updateBigViews();
		service.startForeground(NOTIFICATION_ID, notification);
	}

	private void buildSmallViews() {
		if (smallView == null) {
			smallView = new RemoteViews(AppController.getInstance().getPackageName(), R.layout.notify_player);
			// Below Honeycomb the small view hides its control buttons and shows only text.
			if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
				smallView.setOnClickPendingIntent(R.id.imgNotifyStopPlay, buildActionIntent(ACTION_STOP));
				smallView.setOnClickPendingIntent(R.id.imgNotifyPlayNext, buildActionIntent(ACTION_NEXT));
				smallView.setOnClickPendingIntent(R.id.imgNotifyPlayOrPause, buildActionIntent(ACTION_TOGGLE));
			} else {
				smallView.setViewVisibility(R.id.llPlayControl, View.GONE);
			}
			// no pre
		}
	}

	private void buildBigViews() {
		if (bigView == null) {
			bigView = new RemoteViews(AppController.getInstance().getPackageName(), R.layout.notify_player_big);
			bigView.setOnClickPendingIntent(R.id.imgNotifyPlayPrev, buildActionIntent(ACTION_PREV));
			bigView.setOnClickPendingIntent(R.id.imgNotifyPlayNext, buildActionIntent(ACTION_NEXT));
			bigView.setOnClickPendingIntent(R.id.imgNotifyPlayOrPause, buildActionIntent(ACTION_TOGGLE));
			bigView.setOnClickPendingIntent(R.id.imgNotifyStopPlay, buildActionIntent(ACTION_STOP));
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void buildNotification() {
		if (notification == null) {
			notification = new Notification();
			notification.icon = R.drawable.app_icon;
			notification.tickerText = AppController.getInstance().getResources().getString(R.string.app_name);
			// when is reset on every refresh because the notification object is rebuilt each time.
			notification.when = System.currentTimeMillis();
			notification.contentView = smallView;
			if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
				notification.bigContentView = bigView;
			}
			PendingIntent pendingIntent = ActivityLauncher.buildPendingIntent(ActivityType.kActivityPlay);
			notification.contentIntent = pendingIntent;
		}
	}

	private void updateSmallViews() {
		PlaybackController controller = Services.getPlaybackController();
		// A null track or album leaves the text empty rather than failing.
		String audioName = controller.getCurrentAudio() != null ? controller.getCurrentAudio().name : null;
		smallView.setTextViewText(R.id.textAudioName, audioName);
		String name = controller.getCurrentAlbum() != null ? controller.getCurrentAlbum().categoryName : null;
		smallView.setTextViewText(R.id.textCreatorName, name);
		// INVISIBLE keeps the button's space, so the layout does not shift when there is no next
		// track.
		smallView.setViewVisibility(R.id.imgNotifyPlayNext, controller.hasNext() ? View.VISIBLE : View.INVISIBLE);
		// The icon shows what a tap will do: pause while playing, play otherwise.
		smallView.setImageViewResource(R.id.imgNotifyPlayOrPause,
				controller.isPlaying() ? R.drawable.notify_pause : R.drawable.notify_play);
	}

	private void updateBigViews() {
		// Detaches any cover listener from the previous refresh, so a late onLoaded cannot write
		// into views that have been replaced.
		unbindCoverListener();
		PlaybackController controller = Services.getPlaybackController();
		Album album = controller.getCurrentAlbum();
		String audioName = controller.getCurrentAudio() != null ? controller.getCurrentAudio().name : null;
		bigView.setTextViewText(R.id.textAudioName, audioName);
		String creatorName = album != null ? album.categoryName : null;
		bigView.setTextViewText(R.id.textCreatorName, creatorName);
		bigView.setViewVisibility(R.id.imgNotifyPlayPrev, controller.hasPrevious() ? View.VISIBLE : View.INVISIBLE);
		bigView.setViewVisibility(R.id.imgNotifyPlayNext, controller.hasNext() ? View.VISIBLE : View.INVISIBLE);
		bigView.setImageViewResource(R.id.imgNotifyPlayOrPause,
				controller.isPlaying() ? R.drawable.notify_pause : R.drawable.notify_play);

		// A cover is used only for albums with a positive coverId; otherwise the default icon
		// is shown.
		if (album != null && album.coverId > 0) {
			// A null bitmap means the cover file is not on disk yet, so a download starts and a
			// placeholder is shown meanwhile.
			if (album.getCoverImage().getBitmap() == null) {
				coverImage = album.getCoverImage();
				coverImage.addListener(this);
				coverImage.load();
				bigView.setImageViewResource(R.id.imgAlbumCover, R.drawable.notify_icon_big);
			} else {
				bigView.setImageViewBitmap(R.id.imgAlbumCover, album.getCoverImage().getBitmap());
			}
		} else {
			bigView.setImageViewResource(R.id.imgAlbumCover, R.drawable.notify_icon_big);
		}
	}
}
