package cn.galbelor.ting.background.player;

import android.os.Handler;
import android.os.Message;

/**
 * what 1 equals AlbumPlayer.MSG_PROGRESS; each message drives one progress tick.
 */
class PlayerHandler extends Handler {
    final AlbumPlayer player;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // progress tick
                player.updateProgress();
                break;
        }
    }

    PlayerHandler(AlbumPlayer player) {
        this.player = player;
    }
}
