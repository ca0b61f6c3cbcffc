/*
 * Forwards the result of loading one AudioItem to the owning Audioplayer_1613937740_2bae4c602b
 * through access$3300, and stores the text of messages whose code is -3 or -1 in the owner's
 * statusMessage, ignoring all other codes.
 */
package com.ixlerel.dev291430.app1199512;

final class Audioplayer_1613937740_2bae4c602b$16 implements AudioLoader.LoadCallback
{
    final Audioplayer_1613937740_2bae4c602b this$0;
    final AudioItem item;

    @Override
    public final void onResult(ItemResult itemresult)
    {
        Audioplayer_1613937740_2bae4c602b.access$3300(this$0, item, itemresult);
    }

    @Override
    public final void onMessage(String s, int i)
    {
        if (i == -3 || i == -1)
        {
            this$0.statusMessage = s;
        }
    }

    Audioplayer_1613937740_2bae4c602b$16(Audioplayer_1613937740_2bae4c602b audioplayer_1613937740_2bae4c602b, AudioItem audioitem)
    {
        this$0 = audioplayer_1613937740_2bae4c602b;
        item = audioitem;
    }

}
