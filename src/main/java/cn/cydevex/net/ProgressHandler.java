/*
 * Delivers queued progress messages to the task's listener on the handler's thread, skipping them
 * once handler is cleared or the listener is removed.
 */
package cn.cydevex.net;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {

    final DownloadTask task;

    ProgressHandler(DownloadTask task)
    {
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        if (null != task.handler && null != task.progressListener)
        {
            task.progressListener.onProgress(msg.arg1, msg.arg2);
        }
    }
}
