/*
 * A Glide module that makes Glide prefer full 32-bit ARGB_8888 when decoding bitmaps rather than a
 * smaller format, and registers no extra components.
 */
package com.mivorio.dev772101.app877330;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
	@Override
	public final void applyOptions(Context context, GlideBuilder builder) {
		builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
		// Nothing to register.
	}
}
