package com.mivorio.dev397326.app1035927;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/**
 * General Glide configuration.
 */
public class GlideConfiguration implements a {
    @Override
    public final void a(GlideBuilder builder) {
        // Change the default decode format
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
