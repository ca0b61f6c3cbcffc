/*
 * Checks that SetRingtoneService turns a cached track into the notification sound and reports an
 * error for a track with no cached copy. A local broadcast receiver records the short name of each
 * result action in a shared list. The service then gets two requests through direct onHandleIntent
 * calls, cached track first. The test expects a success followed by an error, and reads the new
 * default notification sound back to compare it with the cached bytes.
 */
package com.ixlerel.dev291430.app1199512;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    @Test
    public void setsTheCachedCopyAsNotificationSoundOrReportsAnError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These three bytes are what the ringtone must later contain.
        AudioServiceTest.cacheCopy(AudioServiceTest.CACHED, new byte[]{1, 2, 3});
        final List<String> answers = new ArrayList<String>();
        IntentFilter filter = new IntentFilter(SetRingtoneService.BROADCAST_RINGTONE_SET);
        filter.addAction(SetRingtoneService.BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps only the text after the last dot, so the full action name of the success
                // broadcast becomes "RINGTONE_SET".
                answers.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter);
        SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class).create().get();
        AudioServiceTest.idle(0); // the cache service connects

        // a cached remote track, then one that is not cached
        for (String uri : new String[]{AudioServiceTest.CACHED, AudioServiceTest.STREAM}) {
            Intent intent = new Intent(app, SetRingtoneService.class);
            intent.putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, new AudioItem(uri, "Bell", "", AudioItem.TrackType.FILE));
            intent.putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, "");
            intent.putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            // Direct calls on one created instance handle the requests in loop order, which fixes
            // the order that the assertion below expects.
            service.onHandleIntent(intent);
        }
        AudioServiceTest.idle(0);

        // CACHED succeeds and STREAM, which has no cached copy, fails.
        assertEquals("[RINGTONE_SET, ERROR]", answers.toString());
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        InputStream in = app.getContentResolver().openInputStream(sound);
        // The buffer has one spare byte: a read count of 3 and a 0 left in the last slot show the
        // sound holds exactly the three cached bytes.
        byte[] copy = new byte[4];
        assertEquals(3, in.read(copy));
        assertArrayEquals(new byte[]{1, 2, 3, 0}, copy);
    }
}
