/*
 * Base for one download: it holds a DownloadState starting at kDownloadWaiting, a byte total and
 * progress, and a set of listeners. setState and setProgress store the new values first and then
 * call every registered listener, so a listener reads the updated values through the getters.
 * Subclasses supply the title and the creator name.
 */
package cn.galbelor.ting.background.download;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * One download with a state and a byte progress. Listeners hear of every state or progress change.
 */
public abstract class DownloadTask {
    public enum DownloadState {
        kDownloadWaiting,
        kDownloadRunning,
        kDownloadPaused,
        kDownloadFail,
        kDownloadSucc,
    }

    public interface DownloadListener {
        void onStateChanged();

        void onProgressChanged();
    }

    /**
     * A HashSet, so adding the same listener twice registers it once, and the call order is
     * unspecified.
     */
    private final HashSet<DownloadListener> listeners = new HashSet<DownloadListener>();
    private DownloadState state = DownloadState.kDownloadWaiting;
    private int total;
    private int progress;

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
        // The loop runs over a copy, so a listener may add or remove listeners, itself included,
        // during the callback without a ConcurrentModificationException.
        for (DownloadListener listener : new ArrayList<DownloadListener>(listeners)) {
            listener.onStateChanged();
        }
    }

    public int getTotal() {
        return total;
    }

    public int getProgress() {
        return progress;
    }

    protected void setProgress(int total, int progress) {
        this.total = total;
        this.progress = progress;
        for (DownloadListener listener : new ArrayList<DownloadListener>(listeners)) {
            listener.onProgressChanged();
        }
    }

    public abstract String getTitle();

    public abstract String getCreatorName();
}
