/*
 * Entry screen that lists the galleries and opens the one the user taps. Two parallel arrays drive
 * it: GALLERY_TITLES gives the row labels and GALLERY_CLASSES gives the activity for the same row.
 * The two arrays must keep the same length and order. Activities start through Navigator, not
 * through a direct startActivity call.
 */
package com.mivorio.dev772101.app877330;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start: lists the galleries by title and opens the chosen one.
 */
public class LauncherActivity extends MivorioActivity implements AdapterView.OnItemClickListener {

  /**
   * Entry i must name the gallery whose activity is entry i of GALLERY_CLASSES, because
   * onItemClick uses one list position for both arrays.
   */
  private static final int[] GALLERY_TITLES = {
      R.string.Gallery180876_activity_title,
      R.string.Gallery180887_activity_title,
      R.string.Gallery180889_activity_title,
      R.string.Gallery180891_activity_title,
      R.string.Gallery180894_activity_title,
      R.string.Gallery180895_activity_title,
      R.string.Gallery180896_activity_title,
      R.string.Gallery180897_activity_title,
  };

  // Gallery 180896 has no index screen: its photos open directly.
  private static final Class[] GALLERY_CLASSES = {
      Gallery180876.class,
      Gallery180887.class,
      Gallery180889.class,
      Gallery180891.class,
      Gallery180894.class,
      Gallery180895.class,
      Gallery180896_Content.class,
      Gallery180897.class,
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.app_name);
    // The titles are resolved once, in array order, so each row's list position equals its array
    // index.
    String[] titles = new String[GALLERY_TITLES.length];
    for (int i = 0; i < titles.length; i++) {
      titles[i] = getString(GALLERY_TITLES[i]);
    }
    ListView galleries = (ListView) findViewById(R.id.galleries);
    galleries.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    galleries.setOnItemClickListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // position indexes GALLERY_CLASSES directly, so the fourth row (position 3) opens
    // Gallery180891.
    Navigator.startActivity(this, new Intent(this, GALLERY_CLASSES[position]));
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.launcher_main);
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    // Reports no reachable parent, and getParentClassNamesArray below returns an empty list to
    // match.
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return new String[0];
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    // Analytics uses the app name as this screen's title.
    return getString(R.string.app_name);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Launcher";
  }
}
