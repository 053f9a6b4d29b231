package cn.galbelor.ting.background.api;

public interface NotifyFlagManager {
    public interface NotifyListener {
        void onChanged();
    }

    void setListener(NotifyListener listener);

    void setEnabled(boolean enabled);

    boolean isEnabled();

    /**
     * Turns the flag off when no account is logged in. Otherwise it is left unchanged.
     */
    void disableIfNotLoggedIn();

    /**
     * Sets the flag when a favourite album has unheard new programmes, clears it otherwise.
     */
    void refresh();

    void refresh(boolean hasNew);
}
