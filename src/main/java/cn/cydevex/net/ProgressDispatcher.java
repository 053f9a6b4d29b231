/*
 * Forwards progress from the download thread to the task's handler as a message with arg1 total
 * and arg2 downloaded bytes.
 */
package cn.cydevex.net;

class ProgressDispatcher implements DownloadTask.ProgressListener
{
    final DownloadTask task;

    ProgressDispatcher(DownloadTask task)
    {
        this.task = task;
    }

    @Override
    public void onProgress(int totalBytes, int downloadedBytes) {

        task.handler.obtainMessage(0, totalBytes, downloadedBytes).sendToTarget();
    }
}
