package com.ixlerel.dev291430.app1199512;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/** The first screen, run with its real services; remote tracks come from a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1613937300_a908cc9760Test {

    private static final String PLAYLIST_FILE = "Audioplayer_1613937300_a908cc9760_playlist.json";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    private final java.util.List<Intent> bindIntents = new java.util.ArrayList<Intent>();
    private HttpServer server;
    private String base;
    private volatile int statusPageHits;
    private ActivityController<Audioplayer_1613937300_a908cc9760> controller;
    private Audioplayer_1613937300_a908cc9760 screen;

    @Before
    public void startServicesAndServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MediaPlayer and MediaMetadataRetriever stand-ins: every asset reads as 1.5 s of audio.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset"), new ShadowMediaPlayer.MediaInfo(1500, 0));
        bindable(AudioCacheService.class, new Intent(app, AudioCacheService.class));
        bindable(AudioService.class, new Intent("com.ixlerel.dev291430.app1199512.audio.action.START", null, app,
                AudioService.class));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            if (path.equals("/7.html")) {
                statusPageHits++;
                body = "<html><body>12,1,30,100,9,128,Artist - Song</body></html>".getBytes("UTF-8");
            } else if (path.equals("/song.ogg")) {
                InputStream in = app.getAssets().open("Audioplayer_1613937300_a908cc9760/playlist_2/high_tone.ogg");
                body = new byte[in.available()];
                in.read(body);
                in.close();
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".ogg") ? "audio/ogg" : "text/html");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServicesAndServer() {
        if (controller != null) {
            controller.pause().stop().destroy(); // its receivers leave the app-wide broadcast manager
        }
        for (Service service : services.values()) {
            service.onDestroy(); // ends the worker threads of the IntentServices
        }
        server.stop(0);
    }

    private void bindable(Class<? extends Service> type, Intent bindIntent) {
        Service service = Robolectric.buildService(type).create().get();
        services.put(type, service);
        bindIntents.add(bindIntent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
                new ComponentName(app, type), service.onBind(bindIntent));
    }

    /** Runs the main looper and hands every started service intent to its real service, until all is done. */
    private void pump() {
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                return;
            }
            if (isBind(started)) {
                continue; // Robolectric lists binds with the started services
            }
            Class<?> type;
            try {
                type = Class.forName(started.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            Service service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type.asSubclass(Service.class)).create().get();
                services.put(type, service);
            }
            if (service instanceof IntentService) {
                try {
                    java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, started);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            } else {
                service.onStartCommand(started, 0, round);
            }
        }
        throw new AssertionError("services keep starting");
    }

    private boolean isBind(Intent intent) {
        for (Intent bind : bindIntents) {
            if (bind.filterEquals(intent)) {
                return true;
            }
        }
        return false;
    }

    /** Pumps until the condition holds (background tasks and the local server answer meanwhile). */
    private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            pump();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(Audioplayer_1613937300_a908cc9760.class, intent).setup();
        screen = controller.get();
        pump();
    }

    private RecyclerView list() {
        return (RecyclerView) screen.findViewById(R.id.recycler);
    }

    private String rowTitle(int position) {
        View row = list().findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.row_title)).getText().toString();
    }

    private AudioService audio() {
        return (AudioService) services.get(AudioService.class);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        pump();
    }

    /** Long-tap menu of a row, as the row builds it; returns the entry with the given title. */
    private MenuItem contextEntry(int position, int titleRes) {
        View row = list().findViewHolderForAdapterPosition(position).itemView;
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        row.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (screen.getString(titleRes).contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private void select(int position, int titleRes) {
        MenuItem entry = contextEntry(position, titleRes);
        assertNotNull(screen.getString(titleRes) + " at " + position, entry);
        screen.onContextItemSelected(entry);
        pump();
    }

    /** Hands the screen a saved playlist with an asset, a remote file and a live stream, through its manager. */
    private void loadRemotePlaylist() throws Exception {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(screen);
        expander.id = Audioplayer_1613937300_a908cc9760.class.getName();
        expander.folder = "Audioplayer_1613937300_a908cc9760/playlist_2";
        Playlist saved = expander.expand(new String[]{"low_tone.ogg", base + "/song.ogg", base + "/;stream.mp3"},
                new String[]{"Low tone", "Song", "Radio"}, new String[]{"", "A remote song.", "A station."},
                new String[]{"asset", "file", "stream"}).build();
        new Playlist.PlaylistLoader(saved).save(app, PLAYLIST_FILE);
        screen.startService(Audioplayer_1613937300_a908cc9760_PlaylistManager.createLoadIntent(app, PLAYLIST_FILE));
        pump();
        assertEquals(3, list().getAdapter().getItemCount());
    }

    /** The launcher's intent for this screen (a tap on its entry), or a plain one while it lists none. */
    private Intent fromLauncher() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.widget.ListView entries = (android.widget.ListView)
                ((android.view.ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        String title = app.getString(R.string.Audioplayer_1613937300_a908cc9760_activity_title);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (title.equals(entries.getAdapter().getItem(i))) {
                entries.performItemClick(null, i, i);
                return shadowOf(launcher).getNextStartedActivity();
            }
        }
        return new Intent(app, Audioplayer_1613937300_a908cc9760.class);
    }

    @Test
    public void opensFromTheLauncherWithItsPlaylist() {
        open(fromLauncher());
        String title = app.getString(R.string.Audioplayer_1613937300_a908cc9760_activity_title);

        assertEquals(title, screen.getSupportActionBar().getTitle());
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Low tone", rowTitle(0));
        assertEquals("High tone", rowTitle(1));
    }
}
