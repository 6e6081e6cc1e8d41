/*
 * Builds one pager page from its fragment arguments. newInstance packs the asset path, title,
 * caption and caption visibility into a Bundle and hands over an ImageCache directly. onCreateView
 * reads these back to fill the photo and text views. It gives the cache an ImageLoadTask for the
 * same view and path, and when a drawable comes back at once the photo shows it straight away.
 * setCaptionsVisible writes the choice into the arguments as well as onto the view, so a page
 * rebuilt later from its arguments keeps it.
 */
package com.mivorio.dev772101.app877330;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a detail screen: an asset's photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {

  /**
   * These argument keys are shared by newInstance and onCreateView, and setCaptionsVisible
   * rewrites CAPTIONS_VISIBLE.
   */
  private static final String ASSET_PATH = "asset_path";
  private static final String TITLE = "title";
  private static final String CAPTION = "caption";
  private static final String CAPTIONS_VISIBLE = "captions_visible";

  /**
   * Held in a field rather than in the arguments, so only the instance that newInstance built
   * starts with it.
   */
  private ImageCache imageCache;
  /**
   * Kept so setCaptionsVisible can change the view later; it is null until onCreateView runs.
   */
  private View captionsView;

  public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                boolean captionsVisible, ImageCache cache) {
    PhotoViewerFragment fragment = new PhotoViewerFragment();
    Bundle args = new Bundle();
    args.putString(ASSET_PATH, assetPath);
    args.putString(TITLE, title);
    args.putString(CAPTION, caption);
    args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
    fragment.setArguments(args);
    fragment.imageCache = cache;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
    Bundle args = getArguments();
    // A page restored by the pager after recreation was not made by newInstance.
    if (imageCache == null) {
      imageCache = ImageCache.getInstance(getActivity());
    }
    String assetPath = args.getString(ASSET_PATH);
    ImageView photo = (ImageView) view.findViewById(R.id.photo);
    // A long press opens the screen's context menu with its wallpaper and share items.
    registerForContextMenu(photo);
    // The path is tagged before the lookup and cleared below only when a drawable came back at
    // once, so a tag still set means none did.
    photo.setTag(assetPath);
    BitmapDrawable drawable = imageCache.getDrawable(assetPath, new ImageLoadTask(photo, assetPath));
    if (drawable != null) {
      photo.setImageDrawable(drawable);
      photo.setTag(null);
    }
    ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
    ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(CAPTION));
    captionsView = view.findViewById(R.id.photo_captions);
    // Taken from the arguments, which setCaptionsVisible keeps current, so a page rebuilt after a
    // toggle starts in the toggled state.
    captionsView.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
    return view;
  }

  /**
   * Shows or hides the title and caption; the menu's toggle and a page change both land here.
   */
  public void setCaptionsVisible(boolean visible, boolean isOptionsOrContextMenuUpdate) {
    // Written to the arguments first, so a view built later matches: after hiding captions, a page
    // created afterwards also starts GONE. Before onCreateView runs, only the argument changes.
    getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
    if (captionsView != null) {
      captionsView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }
}
