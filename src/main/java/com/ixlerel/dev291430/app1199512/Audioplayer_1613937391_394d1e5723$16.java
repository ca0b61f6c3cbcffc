/*
 * Callback for loading one audio item's stream info. On success it hands the item and the received
 * info to an outer-class helper. For error codes -3 and -1 it saves the error message in the outer
 * player's lastBadHtml field, and it ignores any other code.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937391_394d1e5723$16 implements AudioLoader.LoadCallback {

    final com.ixlerel.dev291430.app1199512.Audioplayer_1613937391_394d1e5723 outer;

    final com.ixlerel.dev291430.app1199512.AudioItem                      item;

    Audioplayer_1613937391_394d1e5723$16(com.ixlerel.dev291430.app1199512.Audioplayer_1613937391_394d1e5723 enclosingInst0, com.ixlerel.dev291430.app1199512.AudioItem item)
    {
        outer = enclosingInst0;
        this.item = item;
    }

    @Override
    public final void onLoaded(ShoutcastInfo info)
    {
        // The item captured in the constructor goes along with the info, so the outer class knows
        // which entry the result belongs to.
        com.ixlerel.dev291430.app1199512.Audioplayer_1613937391_394d1e5723.access$3300(outer, item, info);
    }

    @Override
    public final void onError(String message, int code)
    {
        if (code == -3 || code == -1)
        {
            outer.lastBadHtml = message;
            return;
        } else
        {
            return;
        }
    }


}
