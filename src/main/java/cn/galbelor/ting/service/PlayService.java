/*
 * Bound service whose binder gives in-process clients the service instance itself through
 * PlayBinder.getService, so they can call it directly.
 */
package cn.galbelor.ting.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class PlayService extends Service {
    private PlayBinder binder = new PlayBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }
}
