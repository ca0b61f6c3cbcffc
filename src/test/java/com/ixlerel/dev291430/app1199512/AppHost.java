/*
 * Test helper that stands in for Android under Robolectric. The constructor maps every asset file
 * descriptor to one fake audio source. It also creates AudioCacheService and AudioService and
 * registers their binders for their bind intents, so bindService calls get the real service
 * objects. pump alternates between running the main looper and taking the next started service
 * intent. It calls onHandleIntent directly for IntentServices and onStartCommand for other
 * services. Build the host before the activity that binds, call pump after the activity is set up,
 * and call stop at the end.
 */
package com.ixlerel.dev291430.app1199512;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays Android's part for the app's services under Robolectric: binds return the real services,
 * every started service intent is handed to its real service (IntentServices on this thread), and
 * every asset reads as the data source "asset" (for MediaPlayer and MediaMetadataRetriever), 1.5 s
 * of audio.
 */
final class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance per service class, reused for every later intent. It holds both the bound
     * services and those first created by pump.
     */
    final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    /**
     * Kept so that pump can tell binds apart from real starts in Robolectric's started-service
     * list.
     */
    private final List<Intent> bindIntents = new ArrayList<Intent>();

    AppHost() {
        // Every file descriptor, at any offset, becomes the same source, so every asset plays as
        // the same audio.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset"), new ShadowMediaPlayer.MediaInfo(1500, 0));
        bindable(AudioCacheService.class, new Intent(app, AudioCacheService.class));
        // The app's bind intent must match this one, action and component included, for the
        // registered binder to be returned.
        bindable(AudioService.class, new Intent("com.ixlerel.dev291430.app1199512.audio.action.START", null, app,
                AudioService.class));
    }

    private void bindable(Class<? extends Service> type, Intent bindIntent) {
        // The service is created before onBind is called. onBind is called once here, and that one
        // binder answers every matching bind.
        Service service = Robolectric.buildService(type).create().get();
        services.put(type, service);
        bindIntents.add(bindIntent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
                new ComponentName(app, type), service.onBind(bindIntent));
    }

    /** Runs the main looper and hands every started service intent to its real service, until all is done. */
    void pump() {
        // The cap of 200 rounds stops services that keep starting each other; running out of
        // rounds throws the AssertionError below.
        for (int round = 0; round < 200; round++) {
            // Posted work runs first, so services started from callbacks are in the list before it
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // Taking an intent removes it from the list; null means nothing is left to run.
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                return;
            }
            if (isBind(started)) {
                continue; // Robolectric lists binds with the started services
            }
            Class<?> type;
            try {
                // Started intents must name their component; the class is loaded from it.
                type = Class.forName(started.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            Service service = services.get(type);
            if (service == null) {
                // A service that was not registered in the constructor is created on its first
                // start.
                service = Robolectric.buildService(type.asSubclass(Service.class)).create().get();
                services.put(type, service);
            }
            if (service instanceof IntentService) {
                try {
                    // getDeclaredMethod only finds onHandleIntent when the service's own class
                    // declares it, not when it only inherits it. The call runs on the test thread,
                    // not on the IntentService worker thread.
                    java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, started);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            } else {
                // The round number is passed as the start id.
                service.onStartCommand(started, 0, round);
            }
        }
        throw new AssertionError("services keep starting");
    }

    private boolean isBind(Intent intent) {
        for (Intent bind : bindIntents) {
            // filterEquals compares action, data, type, component and categories but not extras,
            // so a start that differs from a bind only in its extras counts as the bind.
            if (bind.filterEquals(intent)) {
                return true;
            }
        }
        return false;
    }

    /** Ends the services (and the worker threads of the IntentServices). */
    void stop() {
        // onDestroy is called directly on each created service.
        for (Service service : services.values()) {
            service.onDestroy();
        }
    }
}
