package cn.galbelor.ting.background.account;

import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.favor.sync.album.FavorSync;

/**
 * Told after a login; starts the syncs the new account needs: followed announcers and favourite
 * albums.
 */
public class LoginNotifier {
    private final FavorSync favorSync = new FavorSync();

    public void notifyLogin(){
        Services.getAttentionManager().sync();
        favorSync.syncFavors(0, null);
    }
}
