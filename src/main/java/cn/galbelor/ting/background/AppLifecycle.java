package cn.galbelor.ting.background;

/**
 * application lifecycle
 */
public interface AppLifecycle {
    /**
     * Callbacks for the app moving to background, to foreground, and exiting.
     */
    public void onEnterBackground();
    public void onEnterForeground();
    public void onExit();
}
