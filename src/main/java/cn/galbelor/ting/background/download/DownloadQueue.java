/*
 * Queues track downloads, persists each task in the downloading table, and starts them one at a
 * time. Every path that adds work or may free the running slot ends in startWaitingTasks: adding,
 * pausing, removing, finishing and network return. That method starts the first waiting task only
 * when no task reports running. A successful task leaves the queue and its track goes to the
 * download album list, while failed tasks stay until the network returns or they are restarted.
 * Listeners are notified after each change.
 */
package cn.galbelor.ting.background.download;

import android.widget.Toast;

import cn.galbelor.ting.db.TableUtils;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.StatReporter;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.Track;

import java.util.ArrayList;
import java.util.Collections;

public class DownloadQueue extends DownloadTaskQueue {
    private static final int DEFAULT_PRIORITY = 1;

    /**
     * Loaded in ascending rowId order, with tasks added later appended. List order is therefore
     * the order in which waiting tasks get started.
     */
    private final ArrayList<AudioDownloadTask> tasks = new ArrayList<AudioDownloadTask>();

    public DownloadQueue() {
        loadTasks();
    }

    private void loadTasks() {
        ArrayList<TableUtils.Record> records = TableUtils.loadRecords(TableUtils.DOWNLOADING_AUDIOS_TABLE);
        for (TableUtils.Record record : records) {
            AudioDownloadTask task = new AudioDownloadTask(record.id, record.data);
            tasks.add(task);
        }

        // The constructor does not notify listeners.
        sortTasks(false);
    }

    private void sortTasks(boolean notify) {
        Collections.sort(tasks, new TaskComparator(this));
        if (notify) {
            notifyListeners();
        }
    }

    // 还可以启动的任务数：已有任务在下载时为0，否则为1
    private int countFreeSlots() {
        for (AudioDownloadTask task : tasks) {
            if (DownloadTask.DownloadState.kDownloadRunning == task.getState()) {
                return 0;
            }
        }

        return 1;
    }

    /**
     * Trace: with tasks [A paused, B waiting, C waiting] and none running, there is one slot. B
     * starts, the count drops to 0 and the loop stops, so C waits for the next call.
     */
    private void startWaitingTasks() {
        int freeSlots = countFreeSlots();
        if (freeSlots > 0) {
            for (AudioDownloadTask task : tasks) {
                if (DownloadTask.DownloadState.kDownloadWaiting == task.getState()) {
                    task.start();
                    --freeSlots;
                    if (freeSlots <= 0) {
                        break;
                    }
                }
            }
        }
    }

    private AudioDownloadTask findTask(Track audio) {
        for (AudioDownloadTask task : tasks) {
            // Matches the requested track against each task's track with isSameTrack; the first
            // match wins.
            if (audio.isSameTrack(task.audio)) {
                return task;
            }
        }

        return null;
    }

    @Override
    public void addTask(Album album, Track audio) {
        if (audio != null) {
            // Cached tracks never enter this queue. A downloaded one only gets a toast; anything
            // else goes straight to the download manager.
            if (audio.isCachedLocally()) {
                if (audio.isDownloaded()) {
                    AppController.getInstance().showToast("已下载成功", Toast.LENGTH_SHORT);
                } else {
                    Services.getDownloadAlbumList().addAudio(album, audio);
                    AppController.getInstance().showToast("下载成功", Toast.LENGTH_SHORT);
                }

            } else {
                boolean bNew = false;
                AudioDownloadTask task = findTask(audio);
                if (null == task) {
                    bNew = true;
                    task = new AudioDownloadTask();
                    task.album = album;
                    task.audio = audio;
                    task.setState(DownloadTask.DownloadState.kDownloadWaiting);
                    task.save();
                    tasks.add(task);
                } else {
                    DownloadTask.DownloadState state = task.getState();
                    // An existing task in any state other than running goes back to waiting. A
                    // running task is left alone.
                    if (DownloadTask.DownloadState.kDownloadRunning != state) {
                        task.setState(DownloadTask.DownloadState.kDownloadWaiting);
                    }
                }

                startWaitingTasks();

                notifyListeners();

                if (bNew) {
                    Services.getStatReporter().addItemStat(audio, StatReporter.StatType.kDownload, 1);
                    AppController.getInstance().showToast("加入下载队列成功", Toast.LENGTH_SHORT);
                } else {
                    // This toast is shown for any existing task, whatever its state.
                    AppController.getInstance().showToast("正在下载中", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    public void addTasks(Album album, ArrayList<Track> audios) {
        ArrayList<Track> newAudios = new ArrayList<Track>();
        // All new task rows are saved inside one database transaction, which is committed after
        // the loop.
        Services.getDatabase().beginTransaction();

        for (Track audio : audios)
        {
            if (audio.isCachedLocally())
            {
                // Unlike addTask, a cached track is handed to the download album list even when it
                // is already downloaded, and no toast is shown.
                Services.getDownloadAlbumList().addAudio(album, audio);
            }
            else
            {
                AudioDownloadTask task = findTask(audio);
                if (null == task)
                {
                    newAudios.add(audio);
                    task = new AudioDownloadTask();
                    task.album = album;
                    task.audio = audio;
                    task.setState(DownloadTask.DownloadState.kDownloadWaiting);
                    task.save();
                    tasks.add(task);
                }
                else
                {
                    DownloadTask.DownloadState state = task.getState();
                    if (DownloadTask.DownloadState.kDownloadRunning != state)
                    {
                        task.setState(DownloadTask.DownloadState.kDownloadWaiting);
                    }
                }
            }
        }

        Services.getDatabase().setTransactionSuccessful();
        Services.getDatabase().endTransaction();

        startWaitingTasks();

        notifyListeners();

        // Stats cover only tracks that created a new task, sent in one call.
        if (!newAudios.isEmpty())
        {
            Services.getStatReporter().addItemStats(newAudios, StatReporter.StatType.kDownload, 1);
        }
    }

    @Override
    public boolean containsTask(Track audio) {
        for (AudioDownloadTask task : tasks)
        {
            if (audio.isSameTrack(task.audio))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public Object getItem(int index) {
        return getTask(index);
    }

    @Override
    public void startTask(DownloadTask task) {
        // A running task is ignored. Any other task starts only when nothing is running; otherwise
        // it is set to waiting and listeners are not notified.
        if (DownloadTask.DownloadState.kDownloadRunning != task.getState())
        {
            AudioDownloadTask audioTask = (AudioDownloadTask)task;

            int freeSlots = countFreeSlots();
            if (freeSlots > 0)
            {
                audioTask.start();
                notifyListeners();
            }
            else
            {
                audioTask.setState(DownloadTask.DownloadState.kDownloadWaiting);
            }
        }
    }

    @Override
    public void pauseTask(DownloadTask task) {
        AudioDownloadTask audioTask = (AudioDownloadTask)task;
        audioTask.pause();
        // Pausing may free the running slot, so the next waiting task can start.
        startWaitingTasks();
        notifyListeners();
    }

    @Override
    public void removeTask(DownloadTask task) {
        // 将任务从队列中删除并删除其记录，然后启动等待中的任务
        tasks.remove(task);
        notifyListeners();
        AudioDownloadTask audioTask = (AudioDownloadTask)task;
        // The task is already out of the list at this point, so startWaitingTasks below cannot
        // pick it again.
        audioTask.delete();
        startWaitingTasks();
        notifyListeners();
    }

    @Override
    public void onTaskFinished(DownloadTask task) {
        // Only a successful task leaves the queue, and its track is added to the download album
        // list. Failed tasks stay for onNetworkConnected or a manual restart.
        if (DownloadTask.DownloadState.kDownloadSucc == task.getState())
        {
            removeTask(task);
            AudioDownloadTask audioTask = (AudioDownloadTask)task;
            Services.getDownloadAlbumList().addAudio(audioTask.album, audioTask.audio);
        }

        startWaitingTasks();
        notifyListeners();
    }

    @Override
    public boolean isRunning() {
        for (AudioDownloadTask task : tasks)
        {
            if (DownloadTask.DownloadState.kDownloadRunning == task.getState())
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void startAll() {
        for (AudioDownloadTask task : tasks)
        {
            // Running tasks keep their state and all others become waiting, but startWaitingTasks
            // still starts only one task.
            if (DownloadTask.DownloadState.kDownloadRunning != task.getState())
            {
                task.setState(DownloadTask.DownloadState.kDownloadWaiting);
            }
        }

        startWaitingTasks();
        notifyListeners();
    }

    @Override
    public void pauseAll() {
        // No waiting task is started here, so the queue stays idle until another call starts one.
        for (AudioDownloadTask task : tasks)
        {
            task.pause();
        }

        notifyListeners();
    }

    @Override
    public void removeAll() {
        Services.getDatabase().beginTransaction();
        // Every row is deleted in one transaction before the in-memory list is cleared.
        for (AudioDownloadTask task : tasks)
        {
            task.delete();
        }
        Services.getDatabase().setTransactionSuccessful();
        Services.getDatabase().endTransaction();

        tasks.clear();
        notifyListeners();
    }

    @Override
    public void onNetworkConnected() {
        // Failed tasks are tried again, and a waiting task starts if none is running.
        for (AudioDownloadTask task : tasks)
        {
            if (DownloadTask.DownloadState.kDownloadFail == task.getState())
            {
                task.setState(DownloadTask.DownloadState.kDownloadWaiting);
            }
        }

        startWaitingTasks();
        notifyListeners();
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    public DownloadTask getTask(int index) {
        // An out-of-range index returns null.
        return (index >= 0 && index < tasks.size()) ? tasks.get(index) : null;
    }
}
