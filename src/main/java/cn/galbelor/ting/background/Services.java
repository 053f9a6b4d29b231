package cn.galbelor.ting.background;

import android.database.sqlite.SQLiteDatabase;

import cn.cydevex.net.NetworkClient;
import cn.galbelor.ting.background.album.CategoryManager;
import cn.galbelor.ting.background.account.RequestHubImpl;
import cn.galbelor.ting.background.api.PlayBroadcastReceiver;
import cn.galbelor.ting.background.api.StorageDirs;
import cn.galbelor.ting.background.download.DownloadAlbumList;
import cn.galbelor.ting.background.download.DownloadManager;
import cn.galbelor.ting.background.download.DownloadQueue;
import cn.galbelor.ting.background.image.ImageCache;
import cn.galbelor.ting.background.player.AlbumPlayer;
import cn.galbelor.ting.background.player.PlayTimer;
import cn.galbelor.ting.background.history.HistoryBase;
import cn.galbelor.ting.background.history.RecentPlayHistory;
import cn.galbelor.ting.db.DatabaseHelper;

/**
 * application's services
 */
public class Services {
    /**
     * Every getter builds its object on first call and returns that same object afterwards.
     * getAccount and getAccountStore share this field, so both hand out one AccountStore.
     */
    private static cn.galbelor.ting.background.account.AccountStore accountStore;
    public static cn.galbelor.ting.background.account.Account getAccount()
    {
        if(accountStore == null)
            accountStore = new cn.galbelor.ting.background.account.AccountStore();
        return accountStore;
    }

    private static RequestHubImpl audioDao;
    public static cn.galbelor.ting.background.account.RequestHub getAudioDao()
    {
        if(audioDao == null)
            audioDao = new RequestHubImpl();
        return audioDao;
    }

    /**
     * Shares accountStore with getAccount; whichever is called first creates the instance.
     */
    public static cn.galbelor.ting.background.account.AccountStore getAccountStore()
    {
        if(accountStore == null)
            accountStore = new cn.galbelor.ting.background.account.AccountStore();
        return accountStore;
    }

    private static StorageDirs favorDao;
    public static StorageDirs getFavorDao()
    {
    if(favorDao == null)
        favorDao = new StorageDirs();
    return favorDao;
}

    private static NetworkClient pushClient;
    /**
     * AppController.onCreate must have run first, because the context comes from getInstance.
     */
    public static NetworkClient getPushClient()
    {
        if(pushClient == null)
            pushClient = new NetworkClient(
                    AppController.getInstance().getApplicationContext());
        return pushClient;
    }


    /**
     * The player lives in this field. flushPendingTasks reads it directly and never creates it.
     */
    private static AlbumPlayer downloadManager;
    public static cn.galbelor.ting.background.player.PlaybackController getPlaybackController()
    {
        if(downloadManager == null)
            downloadManager = new AlbumPlayer();
        return downloadManager;
    }

    private static cn.galbelor.ting.ui.play.ToastErrorListener
            playController;
    public static cn.galbelor.ting.ui.play.ToastErrorListener getToastErrorListener()
    {
        if(playController == null)
            playController =
                    new cn.galbelor.ting.ui.play.ToastErrorListener();
        return playController;
    }

    private static cn.galbelor.ting.background.history.AlbumPlayHistory albumService;
    public static cn.galbelor.ting.background.history.PlayHistory getPlayHistory()
    {
        if(albumService == null)
            albumService = new cn.galbelor.ting.background.history.AlbumPlayHistory();
        return albumService;
    }

    private static RecentPlayHistory
            dataService;
    public static HistoryBase getHistoryBase()
    {
        if(dataService == null)
            dataService = new RecentPlayHistory();
        return dataService;
    }

    private static DownloadManager networkManager;
    public static DownloadAlbumList getDownloadAlbumList()
    {
        if(networkManager == null)
            networkManager = new DownloadManager();
        return networkManager;
    }

    private static DownloadQueue settingsManager;
    public static cn.galbelor.ting.background.download.DownloadTaskQueue getDownloadTaskQueue()
    {
        if(settingsManager == null)
            settingsManager = new DownloadQueue();
        return settingsManager;
    }

    private static ImageCache imageCache;
    /**
     * Shares imageCache with getTaskQueue, so both return one ImageCache.
     */
    public static cn.galbelor.ting.background.image.ImageFactory getImageFactory()
    {
        if(imageCache == null)
            imageCache = new cn.galbelor.ting.background.image.ImageCache();
        return imageCache;
    }

    /**
     * Same object as getImageFactory, returned as a task queue.
     */
    public static cn.cydevex.net.TaskQueue getTaskQueue()
    {
        if(imageCache == null)
            imageCache = new cn.galbelor.ting.background.image.ImageCache();
        return imageCache;
    }

    private static cn.galbelor.ting.background.album.RecommendAlbums cacheManager;
    public static cn.galbelor.ting.background.album.RecommendAlbums getRecommendAlbums()
    {
        if(cacheManager == null)
            cacheManager = new cn.galbelor.ting.background.album.RecommendAlbums();
        return cacheManager;
    }

    private static CategoryManager statsManager;
    public static CategoryManager getCategoryManager()
    {
        if(statsManager == null)
            statsManager = new CategoryManager();
        return statsManager;
    }

    private static cn.galbelor.ting.background.api.StatReporter
            syncManager;
    public static cn.galbelor.ting.background.api.StatReporter getStatReporter()
    {
        if(syncManager == null)
            syncManager = new cn.galbelor.ting.background.api.StatReporter();
        return syncManager;
    }

    private static cn.galbelor.ting.background.api.ActionReporter
            updateManager;
    public static cn.galbelor.ting.background.api.ActionReporter getActionReporter()
    {
        if(updateManager == null)
        {
            updateManager = new cn.galbelor.ting.background.api.ActionReporter();
            updateManager.init();
        }
        return updateManager;
    }

    private static cn.galbelor.ting.background.album2.FavorAlbumStore historyManager;
    /**
     * Shares historyManager with getFavorAlbumStore, so both return one FavorAlbumStore.
     */
    public static cn.galbelor.ting.background.album2.FavorManager getFavorManager()
    {
        if(historyManager == null)
            historyManager = new cn.galbelor.ting.background.album2.FavorAlbumStore();
        return historyManager;
    }

    /**
     * Same instance as getFavorManager, returned with its concrete type.
     */
    public static cn.galbelor.ting.background.album2.FavorAlbumStore getFavorAlbumStore()
    {
        if(historyManager == null)
            historyManager = new cn.galbelor.ting.background.album2.FavorAlbumStore();
        return historyManager;
    }

    private static cn.galbelor.ting.background.api.NotifyFlagManagerImpl
            mediaManager;
    public static cn.galbelor.ting.background.api.NotifyFlagManager getNotifyFlagManager()
    {
        if(mediaManager == null)
            mediaManager = new cn.galbelor.ting.background.api.NotifyFlagManagerImpl();
        return mediaManager;
    }

    private static PlayBroadcastReceiver
            uploadManager;
    /**
     * AppController.onCreate registers this receiver, so it exists from startup.
     */
    public static PlayBroadcastReceiver getPlayBroadcastReceiver()
    {
        if(uploadManager == null)
            uploadManager = new PlayBroadcastReceiver();
        return uploadManager;
    }


    private static PlayTimer recordManager;
    public static PlayTimer getPlayTimer()
    {
        if(recordManager == null)
            recordManager = new PlayTimer();
        return recordManager;
    }

    private static cn.galbelor.ting.background.account.AttentionManager recentAlbumManager;
    public static cn.galbelor.ting.background.account.AttentionManager getAttentionManager()
    {
        if(recentAlbumManager == null)
            recentAlbumManager = new cn.galbelor.ting.background.account.AttentionManager();
        return recentAlbumManager;
    }

    private static cn.galbelor.ting.background.account.LoginNotifier loginNotifier;
    public static cn.galbelor.ting.background.account.LoginNotifier getLoginNotifier()
    {
        if(loginNotifier == null)
            loginNotifier = new cn.galbelor.ting.background.account.LoginNotifier();
        return loginNotifier;
    }

    private static cn.galbelor.ting.background.api.ShareHelper taskManager;
    public static cn.galbelor.ting.background.api.ShareHelper getShareHelper()
    {
        if(taskManager == null)
            taskManager = new cn.galbelor.ting.background.api.ShareHelper();
        return taskManager;
    }
    // @return database for application
    private static SQLiteDatabase database;
    /**
     * Opened once with write access and kept for the life of the process. Opening it runs
     * DatabaseHelper, which creates any missing tables. AppController.getInstance must already be
     * set.
     */
    public static SQLiteDatabase getDatabase()
    {
        if(database == null)
            database = new DatabaseHelper(
                    AppController.getInstance()).getWritableDatabase();
        return database;
    }

    private static void flushPendingTasks()
    {
        // Stops the player unless it is playing, so playback in progress is left running. Does
        // nothing if no player was ever created.
        if(downloadManager != null && !downloadManager.isPlaying())
            downloadManager.stop();
    }

    /**
     * Called from AppController.onExit before the reporters are flushed.
     */
    public static void startTasks()
    {
        flushPendingTasks();
    }
}
