/*
 * Represents one avatar or album-cover image, identified by type and id and backed by a file on
 * disk. getBitmap decodes that file once and keeps the result; when id is not positive it decodes
 * a bundled default drawable instead. load queues a single download to that file, and
 * CachedImageCallback then clears loadTask and notifies the registered listeners. Avatars are also
 * passed through ImageUtils.processAvatar.
 */
package cn.galbelor.ting.background.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.DownloadTask;
import cn.cydevex.net.NetworkClient;
import cn.cydevex.util.Logger;
import cn.cydevex.util.image.ImageUtils;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;

import java.io.File;
import java.util.HashSet;

public class CachedImage implements ImageSource {
	private ImageType type;
	private long id;
	/**
	 * Non-null while a download is queued; package-visible so CachedImageCallback can reset it.
	 */
	BaseRequest loadTask;
	/**
	 * A set, so adding the same listener twice registers it once.
	 */
	final HashSet<Listener> listeners = new HashSet<Listener>();
	/**
	 * Memoized result of getBitmap; once set, later calls return it without touching disk.
	 */
	private Bitmap cachedBitmap;

	public CachedImage(ImageType type, long id) {
		this.type = type;
		this.id = id;
	}

	@Override
	protected void finalize() throws Throwable {
		cachedBitmap = null;
		super.finalize();
	}

	/**
	 * Target size passed to ImageUtils.decodeFile; every type currently yields 200.
	 */
	private int getSize() {
		switch (type) {
			case kAvatar:
				return 200;
			default:
				return 200;
		}
	}

	@Override
	public String getUrl() {
		String ret = null;
		switch (type) {
			case kAvatar:
				ret = ApiUrls.avatarUrl(id);
				break;
			case kAlbumCover:
				ret = ApiUrls.coverUrl(id);
				break;
			default:
				Logger.error("unhandled type: " + type);
				break;
		}
		return ret;
	}

	private int getDefaultResId() {
		int ret = 0;
		switch (type) {
			case kAvatar:
				ret = R.drawable.default_avatar;
				break;
			case kAlbumCover:
				ret = R.drawable.default_album_cover;
				break;
			default:
				Logger.error("unhandled type: " + type);
				break;
		}
		return ret;
	}

	@Override
	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public String getFilePath() {
		// The path is the type's storage directory with the id appended directly, e.g. id 42 gives
		// the avatar directory followed by 42.
		String path = "";
		switch (type) {
			case kAvatar:
				path = Services.getStorageDirs().getAvatarDir() + id;
				break;
			case kAlbumCover:
				path = Services.getStorageDirs().getAlbumCoverDir() + id;
				break;
			default:
				Logger.error("unhandled type: " + type);
				break;
		}
		return path;
	}

	@Override
	public Bitmap getBitmap() {
		// A null result is not remembered, so the file is checked again on each call until a
		// download writes it.
		if (cachedBitmap != null) {
			return cachedBitmap;
		}

		// Positive ids read the downloaded file; zero or negative ids use the type's bundled
		// default image.
		if (id > 0) {
			String path = getFilePath();
			File file = new File(path);
			if (file.exists()) {
				cachedBitmap = ImageUtils.decodeFile(path, getSize());
			}
		} else {
			int defaultResId = getDefaultResId();
			if (defaultResId != 0) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// less memory
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				cachedBitmap = BitmapFactory.decodeResource(AppController.getInstance().getResources(),
						defaultResId, options);
			}
		}

		// The processed avatar replaces the cached bitmap, so processing runs once per instance.
		if (cachedBitmap != null && ImageType.kAvatar == type) {
			cachedBitmap = ImageUtils.processAvatar(cachedBitmap, true);
		}
		return cachedBitmap;
	}

	@Override
	public Bitmap getCachedBitmap() {
		// Delegates to the shared ImageFactory, which is keyed by type, not id.
		ImageFactory factory = Services.getImageFactory();
		return factory.getCachedBitmap(type);
	}

	@Override
	public void load() {
		// Only one download per instance at a time; further calls are ignored until the callback
		// clears loadTask.
		if (loadTask != null) {
			return;
		}

		// Nothing is loaded for non-positive ids, and no listener is notified in that case.
		if (id > 0) {
			String filePath = getFilePath();
			String url = getUrl();
			NetworkClient client = Services.getNetworkClient();
			loadTask = new DownloadTask(url, client, filePath, new CachedImageCallback(this));
			Services.getTaskQueue().addTask(loadTask);
		}
	}
}
