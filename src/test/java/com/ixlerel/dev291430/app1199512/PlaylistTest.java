/*
 * Checks how Playlist moves between tracks under each repeat and shuffle mode, and that an
 * AudioItem survives a Parcel round trip. One playlist of two assets and a live stream is built
 * through PlaylistExpander. It is then stepped with next and previous while its public mode fields
 * are changed between steps.
 */
package com.ixlerel.dev291430.app1199512;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Play order rules (repeat, shuffle) and the AudioItem parcel the screens pass around. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Test
    public void nextAndPreviousFollowRepeatAndShuffleModes() {
        String[] files = {"a.mp3", "b.mp3", "http://h/live"};
        // The file names double as titles, and the descriptions array holds three nulls.
        Playlist p = new Playlist.PlaylistExpander("o", "f").expand(files, files, new String[3],
                new String[]{"asset", "asset", "stream"}).build();
        // Manual steps go from 0 to 1 to 2.
        assertTrue(p.next(Playlist.AdvanceReason.MANUAL) && p.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(2, p.getCurrentIndex());
        // With the default repeat mode, an automatic step past the last track returns false and
        // stays put.
        assertFalse(p.next(Playlist.AdvanceReason.AUTOMATIC));
        p.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // One-track repeat keeps an automatic step on index 2. A manual step still wraps to 0, and
        // previous from 0 wraps to 2.
        assertTrue(p.next(Playlist.AdvanceReason.AUTOMATIC));
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, p.getCurrentIndex());
        assertTrue(p.previous());
        assertEquals(2, p.getCurrentIndex());

        p.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        p.shuffle();
        Set<Integer> visited = new HashSet<>();
        // With all-track repeat, three automatic steps from index 2 visit each of the three tracks
        // once and end back on 2, whatever order shuffle chose.
        for (int i = 0; i < 3; i++) {
            assertTrue(p.next(Playlist.AdvanceReason.AUTOMATIC));
            visited.add(p.getCurrentIndex());
        }
        assertEquals(3, visited.size());
        assertEquals(2, p.getCurrentIndex());

        Parcel parcel = Parcel.obtain();
        p.getItem(2).writeToParcel(parcel, 0);
        // Rewinds to the start, since writing left the position at the end of the data.
        parcel.setDataPosition(0);
        AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
        assertTrue(copy.isSameAs(p.getItem(2)) && copy.type.isLiveStream() && copy.isRemote());
    }
}
