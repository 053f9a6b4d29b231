/*
 * Handler that turns each queued progress message into one AlbumPlayer.updateProgress call, on the
 * looper thread it was created on. Other message codes are ignored.
 */
package cn.galbelor.ting.background.player;

import android.os.Handler;
import android.os.Message;

/**
 * Each AlbumPlayer.MSG_PROGRESS message drives one progress tick.
 */
class PlayerHandler extends Handler {
    final AlbumPlayer player;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case AlbumPlayer.MSG_PROGRESS: // progress tick
                player.updateProgress();
                break;
        }
    }

    PlayerHandler(AlbumPlayer player) {
        this.player = player;
    }
}
