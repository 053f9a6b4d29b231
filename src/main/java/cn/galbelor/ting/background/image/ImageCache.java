/*
 * Hands out one CachedImage per type and id for as long as some caller still holds it, using a map
 * of weak references. Entries whose images were collected are pruned lazily at the next getImage
 * call, signalled by the reference queue.
 */
package cn.galbelor.ting.background.image;

import android.graphics.Bitmap;

import cn.cydevex.net.TaskQueue;
import cn.cydevex.util.Logger;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageCache extends TaskQueue implements ImageFactory {
	private final ReferenceQueue<CachedImage> queue = new ReferenceQueue<CachedImage>();
	private final HashMap<String, WeakReference<CachedImage>> cache = new HashMap<String, WeakReference<CachedImage>>();

	public ImageCache() {
		super(2);
	}

	/**
	 * The key is the type's ordinal followed by the id, e.g. kAlbumCover with id 7 gives "17".
	 */
	private static String keyOf(ImageSource.ImageType type, long id) {
		return Integer.toString(type.ordinal()) + id;
	}

	private void cleanCache() {
		// A polled reference only signals that something was cleared; the whole map is then
		// scanned for empty references, because queued references are not matched back to keys.
		if (queue.poll() != null) {
			// drain queue
			while (queue.poll() != null) {
			}

			// clean cache
			ArrayList<String> toBeRemoved = new ArrayList<String>();
			for (Map.Entry<String, WeakReference<CachedImage>> entry : cache.entrySet()) {
				if (entry.getValue().get() == null) {
					toBeRemoved.add(entry.getKey());
				}
			}
			Logger.info("clean count: " + toBeRemoved.size());
			for (String key : toBeRemoved) {
				cache.remove(key);
			}
		}
	}

	@Override
	public ImageSource getImage(ImageSource.ImageType type, long id) {
		cleanCache();

		String key = keyOf(type, id);
		WeakReference<CachedImage> ref = cache.get(key);
		CachedImage image = ref == null ? null : ref.get();
		if (image == null) {
			image = new CachedImage(type, id);
			// Registering with queue lets cleanCache notice when this image is collected.
			cache.put(key, new WeakReference<CachedImage>(image, queue));
		}
		return image;
	}

	@Override
	public Bitmap getCachedBitmap(ImageSource.ImageType type) {
		return null;
	}
}
