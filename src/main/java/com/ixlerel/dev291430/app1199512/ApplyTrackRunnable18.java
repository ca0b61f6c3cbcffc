/*
 * Runnable that fills the outer player's track fields from one AudioItem alone: after removing
 * dialog 3 and calling two outer helpers, it copies title and path, blanks artist, album, genre
 * and year, calls one more helper, sets infoLoaded and shows dialog 2.
 */
package com.ixlerel.dev291430.app1199512;

final class ApplyTrackRunnable18 implements Runnable {
    final Audioplayer_1613938365_f83d9d72cb outer;
    final AudioItem item;

    ApplyTrackRunnable18(final Audioplayer_1613938365_f83d9d72cb outer,
                         final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1613938365_f83d9d72cb.access$5300(outer);
        Audioplayer_1613938365_f83d9d72cb.access$5500(outer);
        outer.title = item.title;
        outer.artist = "";
        outer.album = "";
        outer.genre = "";
        outer.year = "";
        outer.path = item.path;
        Audioplayer_1613938365_f83d9d72cb.access$5100(outer);
        outer.infoLoaded = true;
        outer.showDialog(2);
    }
}
