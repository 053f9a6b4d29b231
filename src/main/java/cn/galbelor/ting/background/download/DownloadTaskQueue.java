/*
 * Abstract, raw DataSource of pending track downloads whose implementations add tasks for an
 * album, start, pause or remove one task or all of them, report whether the queue runs, and react
 * to a finished task or a restored network connection.
 */
package cn.galbelor.ting.background.download;

import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.background.model.Track;

import java.util.ArrayList;

/**
 * The tracks being downloaded. Finished tracks move on to the DownloadAlbumList.
 */
public abstract class DownloadTaskQueue extends DataSource {
    public abstract void addTask(Album album, Track audio);

    public abstract void addTasks(Album album, ArrayList<Track> audios);

    public abstract boolean containsTask(Track audio);

    public abstract void startTask(DownloadTask task);

    public abstract void pauseTask(DownloadTask task);

    public abstract void removeTask(DownloadTask task);

    public abstract void onTaskFinished(DownloadTask task);

    public abstract void startAll();

    public abstract void pauseAll();

    public abstract void removeAll();

    public abstract boolean isRunning();

    public abstract void onNetworkConnected();
}
