/*
 * Deletes files under a directory tree whose last-modified time is older than a cutoff, on a
 * background thread. The cutoff is set once in the constructor as the current time minus the given
 * duration, so a task created now with one day's worth of milliseconds removes files last changed
 * more than a day earlier. startCleaning launches doInBackground, which walks the tree
 * recursively, deleting only plain files and leaving directories in place even when empty. As with
 * any AsyncTask, each instance can be started only once.
 */
package cn.cydevex.util.cache;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import cn.cydevex.util.CommonUtil;
import cn.cydevex.util.Logger;

import java.io.File;

public class CacheCleaner extends AsyncTask<Void, Void, Void> {
    private final String path;
    private final long expireTime;

    public CacheCleaner(final String path, final long cacheDurationMs) {
        this.path = path;
        expireTime = System.currentTimeMillis() - cacheDurationMs;
        Logger.info("path: " + path
                + ", cache_time_ms: " + cacheDurationMs
                + ", threshold: " + CommonUtil.formatDateTime(expireTime));
    }

    @Override
    protected Void doInBackground(Void... arg) {
        deleteExpiredIn(new File(path));
        return null;
    }

    private void deleteExpiredIn(File dir) {
        File[] fsObjs = dir.listFiles();
        if (null != fsObjs) {
            for (File fsObj : fsObjs) {
                if (fsObj.isDirectory()) {
                    deleteExpiredIn(fsObj);
                } else {
                    final long lastModified = fsObj.lastModified();
                    Logger.verbose("file: " + fsObj.getPath()
                            + ", lastModified: " + CommonUtil.formatDateTime(lastModified));
                    // Files changed exactly at the cutoff are kept, and the result of delete is
                    // not checked.
                    if (lastModified < expireTime) {
                        Logger.info("delete expire file: " + fsObj.getPath());
                        fsObj.delete();
                    }
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void startCleaning() {
        // Below Honeycomb, execute is used; on later versions the thread pool executor is chosen
        // so cleaning can run alongside other tasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            super.execute();
        } else {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
