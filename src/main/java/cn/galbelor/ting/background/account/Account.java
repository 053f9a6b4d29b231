/*
 * Contract for the current user's account: stored credentials, profile details and counters, the
 * avatar image, guest versus member state with a listener for its changes, password checking, and
 * logout or relogin actions.
 */
package cn.galbelor.ting.background.account;

import cn.galbelor.ting.background.image.ImageSource;
import cn.galbelor.ting.background.model.User;

public interface Account {

    interface AccountListener{
        void onGuestChanged(boolean guest);
    }

    void setListener(AccountListener listener);

    long getUid();
    String getPassword();
    String getToken();
    String getPhone();
    String getName();
    int getAlbumCount();
    int getFansCount();
    ImageSource getAvatar();

    boolean verifyPassword(String hash_code, String nonce, String plain_text);

    boolean isGuest();

    boolean isLoggedIn();

    User getUser();

    void logout();

    void relogin();
}
