/*
 * Generic offset-paged list backed by a JSON API: refresh reloads from offset 0, and loadMore asks
 * from the current item count. Only one request runs at a time. Callers waiting on it are
 * collected in pageListeners and told once through notifyPageLoaded, while DataSource listeners
 * hear about every applied page. Subclasses supply the URL, the extra parameters and item parsing.
 */
package cn.galbelor.ting.background.model;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PagedList<T> extends DataSource<T> {
	public interface PagedListener {
		void onPageLoaded(boolean succeeded, boolean more, String errMsg);
	}

	protected int offset;

	private int total;
	private final ArrayList<T> items = new ArrayList<T>();

	private final HashSet<PagedListener> pageListeners
            = new HashSet<PagedListener>();

	BaseRequest request;

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	public boolean contains(T item) {
		return items.contains(item);
	}
	
	/**
	 * An in-flight loadMore is cancelled, which also drops its waiting listeners; an in-flight
	 * refresh is joined instead of restarted.
	 */
	public void refresh(PagedListener listener) {
		if (this.request != null && this.offset != 0) {
			this.cancelRequest();
		}

		if (listener != null) {
            // 无论如何，都加上listener
			pageListeners.add(listener);
		}

		if (this.request == null) {
            // 请求数据
			this.offset = 0;
			this.requestPage();
		}
	}

	/**
	 * The new offset is the current count, so with 20 items loaded it asks from offset 20. An
	 * in-flight refresh is left running and this listener waits on it.
	 */
	public void loadMore(PagedListener listener) {
		if (this.request != null && this.offset == 0) {
			this.cancelRequest();
		}

		if (listener != null) {
			pageListeners.add(listener);
		}

		if (this.request == null) {
			this.offset = items.size();
			this.requestPage();
		}
	}

	public void cancelRequest() {
		this.pageListeners.clear();
		if (this.request != null) {
			this.request.cancel();
			this.request = null;
		}
	}

	/**
	 * Uses total from the latest response; total 666 with 20 items gives true.
	 */
	public boolean hasMore() {
		return items.size() < total;
	}

	public void reset() {
		offset = 0;
        total = 0;
		items.clear();
        cancelRequest();
		notifyListeners();
	}

	protected boolean hasOffset() {
		return offset != 0;
	}

	protected abstract T parseItem(JSONObject object);

	protected abstract String getUrl();

	protected void addRequestParams(JSONObject params) throws JSONException {
		params.put("offset", this.offset);
	}

	// json: { "total": 666, "list": [...] }
	protected void applyResponse(JSONObject object) {
		if (this.offset == 0) {
			this.items.clear();
		}

		total = object.optInt("total");
		JSONArray array = object.optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); ++i) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					T value = parseItem(item);
					if (value != null) {
						this.items.add(value);
					}
				}
			}
		}

		this.notifyListeners();
	}

	private void requestPage() {
		JSONObject params = new JSONObject();
		try {
			this.addRequestParams(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiUrls.addCommonParams(params);
		String url = this.getUrl();
		NetworkClient client = Services.getNetworkClient();
		this.request = new JsonTask(url, client, params, new PagedResponseHandler(this));
		request.start();
	}

	/**
	 * Copies and clears the set before calling out, so a listener may start another page from its
	 * callback. more reports hasOffset(), which is true for a page requested past the start; it
	 * does not report hasMore().
	 */
	final void notifyPageLoaded(boolean succeeded, String errMsg) {
		ArrayList<PagedListener> listeners = new ArrayList<PagedListener>(pageListeners);
		pageListeners.clear();
		boolean more = this.hasOffset();
		for (PagedListener listener : listeners) {
			listener.onPageLoaded(succeeded, more, errMsg);
		}
	}
}
