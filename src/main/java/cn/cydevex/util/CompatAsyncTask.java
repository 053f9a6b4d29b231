package cn.cydevex.util;

import android.os.AsyncTask;
import android.os.Build;

/**
 * 按系统版本选择执行方式，SDK 11 及以上使用线程池并行执行
 */
public abstract class CompatAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	
	/**
	 * Runs with no params. Below API 11 execute is used; otherwise the thread pool executor is
	 * used, so tasks run in parallel.
	 */
	public void executeCompat() {
		// No params array: an empty one made here would be an Object[], which the subclass's
		// doInBackground(Void...) cannot take.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			super.execute((Params[]) null);
		else
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Params[]) null);
	}
	
}
