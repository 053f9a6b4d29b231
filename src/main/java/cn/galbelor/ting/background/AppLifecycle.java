package cn.galbelor.ting.background;

/**
 * application lifecycle
 */
public interface AppLifecycle {
    /**
     * Calls for starting the app's services, from the launch screen or else from the main
     * screen, and for exiting.
     */
    public void startServices();
    public void ensureServicesStarted();
    public void onExit();
}
