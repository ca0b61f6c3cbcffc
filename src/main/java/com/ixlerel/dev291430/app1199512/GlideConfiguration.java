package com.ixlerel.dev291430.app1199512;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

@SuppressWarnings("unused")
public class GlideConfiguration implements a {

    @Override
    public final void a(GlideBuilder builder) {
        // Decode images as full 32-bit ARGB_8888 instead of a smaller format.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
    
}
