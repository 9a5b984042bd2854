package com.garrotor.advert.adattribution;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The Android service that runs the SDK's {@link SupportService}: starts it on create, hands it the
 * actions it is started with (alarms from {@link VerveSupportReceiver}) and destroys it with the
 * service.
 */
public final class VerveSupportService extends Service {
    private static volatile boolean running;

    private SupportService supportService;

    /**
     * True while a support service has reported ready and was not destroyed since.
     */
    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        supportService = new SupportService(getApplication());
        supportService.start(new SupportService.InitCallback() {
            @Override
            public void onReady() {
                running = true;
            }

            @Override
            public void onFailed() {
                stopSelf();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null && supportService != null) {
            supportService.handleIntent(intent, intent.getAction());
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        if (supportService != null) {
            supportService.destroy();
            supportService = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AppStateBinder(this);
    }
}
