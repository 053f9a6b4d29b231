/*
 * Serves as the Android application object. It keeps a static reference to itself for code that
 * needs a Context, and it provides a private preferences file, a device ID cached in those
 * preferences, the install channel read from manifest meta-data, and toasts. Through AppLifecycle
 * it runs the start-up and exit steps on the shared objects held by Services.
 */
package cn.galbelor.ting.background;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.cydevex.util.CommonUtil;
import cn.cydevex.util.CommonUtils;
import cn.cydevex.util.Logger;
import cn.galbelor.ting.service.FavorAlbumsInfoUpdateService;

public class AppController extends Application implements AppLifecycle {
    public static final String CHARSET = "GBK";
    public static final String APP_NAME = "kuaiting"; // 英文名称
    public static final String NetworkErrorTip = "网络未连接，请检查后重试！";


    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before anything else, since Services getters such as getNetworkClient and
        // getDatabase read getInstance() and would get null before this.
        mInstance = this;
        Services.getPlayBroadcastReceiver().register(this);
    }

    public static AppController getInstance()
    {
        return mInstance;
    }

    private static AppController mInstance;
    private String mDeviceId;
    private static final String DEVICE_ID_KEY = "device_id";
    public String getAppDeviceId()
    {
        // A cached ID is returned at once. Otherwise the stored ID is read, and an empty one or
        // one shorter than CommonUtils.MIN_ID_LENGTH is replaced by a fresh
        // CommonUtils.getDeviceId value, which commit writes back so later launches reuse it.
        if(!CommonUtil.isEmpty(mDeviceId))
            return mDeviceId;
        else
        {
            SharedPreferences prefs = getPrefs();
            mDeviceId = prefs.getString(DEVICE_ID_KEY, null);
            if(CommonUtil.isEmpty(mDeviceId) || mDeviceId.length() < CommonUtils.MIN_ID_LENGTH)
            {
                mDeviceId = CommonUtils.getDeviceId(this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(DEVICE_ID_KEY, mDeviceId);
                editor.commit();
            }
            return mDeviceId;
        }
    }

    private static final String PREFS_NAME = "common";
    private SharedPreferences mPrefs;
    public SharedPreferences getPrefs()
    {
        if(mPrefs == null)
            mPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return mPrefs;
    }

    public void showToast(String toastText, int duration)
    {
        // Every call is logged, but only non-empty text is shown.
        Logger.info("toast: " + toastText);
        if(!TextUtils.isEmpty(toastText))
            Toast.makeText(this, toastText, duration).show();
    }

    private String _packageChannel;
    public String getChannel()
    {
        if(_packageChannel != null) {
            return _packageChannel;
        }
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data bundle, or the lookup throws, the exception is
            // logged and the channel falls back to "none". The result, including the fallback, is
            // cached for later calls.
            _packageChannel = ai.metaData.getString(
                    "UMENG_CHANNEL");
        }catch (Exception e){
            Logger.error(e.toString());
        }
        if(_packageChannel == null) {
            _packageChannel = "none";
        }
        Logger.info("_packageChannel: " + _packageChannel);
        return _packageChannel;
    }

    private void initServices()
    {
        // Start-up order: relogin, first page of recommended albums, creation of the play history,
        // error-toast listener on the player, and the favourite-album update. Attention sync runs
        // only when the account is logged in.
        Services.getAccount().relogin();
        Services.getRecommendAlbums().requestPage();
        Services.getPlayHistory();
        Services.getPlaybackController().addStatusListener(Services.getToastErrorListener());
        FavorAlbumsInfoUpdateService.startUpdate();
        if(Services.getAccount().isLoggedIn())
            Services.getAttentionManager().sync();
    }

    /**
     * Set after startServices runs initServices, so the next ensureServicesStarted skips a second
     * run. ensureServicesStarted always clears it afterwards.
     */
    private boolean servicesStarted;

    @Override
    public void startServices()
    {
        initServices();
        servicesStarted = true;
    }

    @Override
    public void ensureServicesStarted()
    {
        // Example: startServices followed by ensureServicesStarted runs initServices once, and a
        // second ensureServicesStarted runs it again.
        if(!servicesStarted)
            initServices();
        servicesStarted = false;
    }

    @Override
    public void onExit()
    {
        // An idle player is stopped first. Then stats, actions and favour reports are sent.
        Services.releaseOnExit();
        Services.getStatReporter().sendPending();
        Services.getActionReporter().upload();
        Services.getFavorManager().getReporter().reportFavorites();
    }
}
