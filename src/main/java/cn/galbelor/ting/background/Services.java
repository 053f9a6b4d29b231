/*
 * Acts as the app-wide registry of shared objects, with one static field per object, so every
 * caller works with the same instance. Several getters hand out one object through different
 * interfaces. For example, getImageFactory and getTaskQueue both return a single ImageCache.
 * Objects that need a Context take it from AppController.getInstance(), so those getters only work
 * after the application's onCreate has run. On exit, releaseOnExit stops the player only if it is
 * idle.
 */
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

    private static RequestHubImpl requestHub;
    /**
     * The concrete RequestHubImpl is kept in the field, but callers see only the RequestHub
     * interface.
     */
    public static cn.galbelor.ting.background.account.RequestHub getRequestHub()
    {
        if(requestHub == null)
            requestHub = new RequestHubImpl();
        return requestHub;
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

    private static StorageDirs storageDirs;
    public static StorageDirs getStorageDirs()
    {
    if(storageDirs == null)
        storageDirs = new StorageDirs();
    return storageDirs;
}

    private static NetworkClient networkClient;
    public static NetworkClient getNetworkClient()
    {
        // The client gets the application context. getInstance() must already have been set by
        // AppController.onCreate, or this call throws a NullPointerException.
        if(networkClient == null)
            networkClient = new NetworkClient(
                    AppController.getInstance().getApplicationContext());
        return networkClient;
    }


    /**
     * The player lives here. stopPlayerUnlessPlaying reads it directly and never creates it.
     */
    private static AlbumPlayer player;
    /**
     * Creates the AlbumPlayer on first call and returns it as a PlaybackController. This is the
     * only place the player field is assigned.
     */
    public static cn.galbelor.ting.background.player.PlaybackController getPlaybackController()
    {
        if(player == null)
            player = new AlbumPlayer();
        return player;
    }

    private static cn.galbelor.ting.ui.play.ToastErrorListener
            toastErrorListener;
    /**
     * AppController.initServices adds this listener to the playback controller, so the instance
     * here is the one registered there.
     */
    public static cn.galbelor.ting.ui.play.ToastErrorListener getToastErrorListener()
    {
        if(toastErrorListener == null)
            toastErrorListener =
                    new cn.galbelor.ting.ui.play.ToastErrorListener();
        return toastErrorListener;
    }

    private static cn.galbelor.ting.background.history.AlbumPlayHistory playHistory;
    /**
     * AppController.initServices calls this only to force the history object into existence at
     * start-up.
     */
    public static cn.galbelor.ting.background.history.PlayHistory getPlayHistory()
    {
        if(playHistory == null)
            playHistory = new cn.galbelor.ting.background.history.AlbumPlayHistory();
        return playHistory;
    }

    private static RecentPlayHistory
            recentPlayHistory;
    /**
     * Returns the recent-play history as a HistoryBase. It is a separate object from the one
     * getPlayHistory returns.
     */
    public static HistoryBase getHistoryBase()
    {
        if(recentPlayHistory == null)
            recentPlayHistory = new RecentPlayHistory();
        return recentPlayHistory;
    }

    private static DownloadManager downloadManager;
    /**
     * A DownloadManager is created and handed out through its DownloadAlbumList interface.
     */
    public static DownloadAlbumList getDownloadAlbumList()
    {
        if(downloadManager == null)
            downloadManager = new DownloadManager();
        return downloadManager;
    }

    private static DownloadQueue downloadQueue;
    public static cn.galbelor.ting.background.download.DownloadTaskQueue getDownloadTaskQueue()
    {
        if(downloadQueue == null)
            downloadQueue = new DownloadQueue();
        return downloadQueue;
    }

    private static ImageCache imageCache;
    /**
     * getImageFactory and getTaskQueue share imageCache, so whichever runs first creates the one
     * ImageCache that both return, as an ImageFactory and as a TaskQueue.
     */
    public static cn.galbelor.ting.background.image.ImageFactory getImageFactory()
    {
        if(imageCache == null)
            imageCache = new cn.galbelor.ting.background.image.ImageCache();
        return imageCache;
    }

    public static cn.cydevex.net.TaskQueue getTaskQueue()
    {
        if(imageCache == null)
            imageCache = new cn.galbelor.ting.background.image.ImageCache();
        return imageCache;
    }

    private static cn.galbelor.ting.background.album.RecommendAlbums recommendAlbums;
    public static cn.galbelor.ting.background.album.RecommendAlbums getRecommendAlbums()
    {
        if(recommendAlbums == null)
            recommendAlbums = new cn.galbelor.ting.background.album.RecommendAlbums();
        return recommendAlbums;
    }

    private static CategoryManager categoryManager;
    public static CategoryManager getCategoryManager()
    {
        if(categoryManager == null)
            categoryManager = new CategoryManager();
        return categoryManager;
    }

    private static cn.galbelor.ting.background.api.StatReporter
            statReporter;
    /**
     * AppController.onExit sends the pending stats through this getter.
     */
    public static cn.galbelor.ting.background.api.StatReporter getStatReporter()
    {
        if(statReporter == null)
            statReporter = new cn.galbelor.ting.background.api.StatReporter();
        return statReporter;
    }

    private static cn.galbelor.ting.background.api.ActionReporter
            actionReporter;
    public static cn.galbelor.ting.background.api.ActionReporter getActionReporter()
    {
        // init() runs once, right after construction and before the reporter is first returned, so
        // no caller gets an ActionReporter that has not been initialised.
        if(actionReporter == null)
        {
            actionReporter = new cn.galbelor.ting.background.api.ActionReporter();
            actionReporter.init();
        }
        return actionReporter;
    }

    private static cn.galbelor.ting.background.album2.FavorAlbumStore favorAlbumStore;
    /**
     * Shares favorAlbumStore with getFavorAlbumStore, so both return one FavorAlbumStore.
     */
    public static cn.galbelor.ting.background.album2.FavorManager getFavorManager()
    {
        if(favorAlbumStore == null)
            favorAlbumStore = new cn.galbelor.ting.background.album2.FavorAlbumStore();
        return favorAlbumStore;
    }

    public static cn.galbelor.ting.background.album2.FavorAlbumStore getFavorAlbumStore()
    {
        if(favorAlbumStore == null)
            favorAlbumStore = new cn.galbelor.ting.background.album2.FavorAlbumStore();
        return favorAlbumStore;
    }

    private static cn.galbelor.ting.background.api.NotifyFlagManagerImpl
            notifyFlagManager;
    public static cn.galbelor.ting.background.api.NotifyFlagManager getNotifyFlagManager()
    {
        if(notifyFlagManager == null)
            notifyFlagManager = new cn.galbelor.ting.background.api.NotifyFlagManagerImpl();
        return notifyFlagManager;
    }

    private static PlayBroadcastReceiver
            playBroadcastReceiver;
    /**
     * AppController.onCreate registers this receiver, so it is created during application
     * start-up.
     */
    public static PlayBroadcastReceiver getPlayBroadcastReceiver()
    {
        if(playBroadcastReceiver == null)
            playBroadcastReceiver = new PlayBroadcastReceiver();
        return playBroadcastReceiver;
    }


    private static PlayTimer playTimer;
    public static PlayTimer getPlayTimer()
    {
        if(playTimer == null)
            playTimer = new PlayTimer();
        return playTimer;
    }

    private static cn.galbelor.ting.background.account.AttentionManager attentionManager;
    public static cn.galbelor.ting.background.account.AttentionManager getAttentionManager()
    {
        if(attentionManager == null)
            attentionManager = new cn.galbelor.ting.background.account.AttentionManager();
        return attentionManager;
    }

    private static cn.galbelor.ting.background.account.LoginNotifier loginNotifier;
    public static cn.galbelor.ting.background.account.LoginNotifier getLoginNotifier()
    {
        if(loginNotifier == null)
            loginNotifier = new cn.galbelor.ting.background.account.LoginNotifier();
        return loginNotifier;
    }

    private static cn.galbelor.ting.background.api.ShareHelper shareHelper;
    public static cn.galbelor.ting.background.api.ShareHelper getShareHelper()
    {
        if(shareHelper == null)
            shareHelper = new cn.galbelor.ting.background.api.ShareHelper();
        return shareHelper;
    }
    // @return database for application
    private static SQLiteDatabase database;
    public static SQLiteDatabase getDatabase()
    {
        // The first call opens the database through DatabaseHelper, which creates any missing
        // tables. TableUtils calls this on every access, and later calls return the same database
        // object.
        if(database == null)
            database = new DatabaseHelper(
                    AppController.getInstance()).getWritableDatabase();
        return database;
    }

    private static void stopPlayerUnlessPlaying()
    {
        // Only a player that exists and is not playing is stopped. A player that is still playing
        // keeps going after exit.
        if(player != null && !player.isPlaying())
            player.stop();
    }

    public static void releaseOnExit()
    {
        // AppController.onExit calls this before it sends the pending reports.
        stopPlayerUnlessPlaying();
    }
}
