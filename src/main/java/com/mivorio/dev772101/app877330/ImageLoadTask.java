/*
 * A Glide target for a single asset. Callers set the view's tag to the asset name, and
 * ImageCache.getDrawable calls start when the cache has no entry for it.
 */
package com.mivorio.dev772101.app877330;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Decodes one asset through Glide, so GlideConfiguration's decode format applies, stores it in
 * ImageCache and shows it in the view if the view still waits for that asset (its tag).
 */
public class ImageLoadTask extends SimpleTarget<Bitmap> {

  private final ImageView view;
  private final String assetName;

  public ImageLoadTask(ImageView view, String assetName) {
    this.view = view;
    this.assetName = assetName;
  }

  void start() {
    // With the application context the request is tied to the app, not to one screen's lifecycle.
    Glide.with(view.getContext().getApplicationContext())
        .load(Uri.parse("file:///android_asset/" + assetName))
        .asBitmap()
        .into(this);
  }

  @Override
  public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
    BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
    ImageCache.getInstance(view.getContext()).put(assetName, drawable);
    // A recycled view may have been bound to another asset meanwhile.
    if (assetName.equals(view.getTag())) {
      view.setImageDrawable(drawable);
      // Clearing the tag marks the view as filled, so a later result for the same asset does not
      // set it again.
      view.setTag(null);
    }
  }
}
