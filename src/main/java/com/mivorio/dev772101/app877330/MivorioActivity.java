/*
 * Gives every screen the same start-up: onCreate applies the detail style when isDetailActivity is
 * true, builds the layout through the subclass's setContentView, then hides or keeps the action
 * bar and turns on Up from isParentReachable. It finally posts onDelayedAdLoad to the decor view,
 * so that call runs from the main message queue after onCreate returns. Up is handled in
 * onOptionsItemSelected, which asks ActivityHelper for the first parent class that loads, starts
 * it with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. Subclasses supply the layout, flags,
 * parent class names and analytics strings.
 */
package com.mivorio.dev772101.app877330;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of every screen: sets the screen's layout, its bar with title and Up, and the detail
 * screens' theme overrides.
 */
public abstract class MivorioActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Applied before any view is made, so the detail style takes effect.
    if (isDetailActivity()) {
      // Passing true lets the detail style's values win over attributes the theme already sets.
      getTheme().applyStyle(getDetailOverridesResId(), true);
    }
    super.onCreate(savedInstanceState);
    // This is the abstract no-argument form, so each subclass chooses its own layout; the action
    // bar is read only after it.
    setContentView();
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (!isToolbarEnabled()) {
        actionBar.hide();
      }
      // Up shows only when isParentReachable is true, and onOptionsItemSelected checks the same
      // method before acting on home.
      actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
    }
    // Runs once the screen is up.
    getWindow().getDecorView().post(new Runnable() {
      @Override
      public void run() {
        onDelayedAdLoad();
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Other items, or home when no parent is reachable, go to the superclass; if the lookup below
    // returns null, home goes there too.
    if (item.getItemId() == android.R.id.home && isParentReachable()) {
      Class parentClass = ActivityHelper.findParentClass(this);
      if (parentClass != null) {
        Intent intent = new Intent(this, parentClass);
        // If the parent is already in the task, the screens above it are closed rather than a
        // second copy stacked; finish then removes this one as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Sets this screen's layout.
   */
  protected abstract void setContentView();

  protected abstract boolean isToolbarEnabled();

  /**
   * Does nothing when the theme gives no action bar.
   */
  protected void setToolbarTitle(int resId) {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(resId);
    }
  }

  protected abstract boolean isDetailActivity();

  /**
   * The style applied to a detail screen's theme.
   */
  protected int getDetailOverridesResId() {
    // Read by onCreate only for detail screens; a subclass overrides it to choose another style.
    return R.style.DetailOverrides_UnpinnedNoImage;
  }

  protected abstract boolean isParentReachable();

  /**
   * Class names of the screens that Up may return to, the first that loads being taken.
   */
  public abstract String[] getParentClassNamesArray();

  /**
   * Called once, after the screen is up; screens reload their ad here.
   */
  public void onDelayedAdLoad() {
  }

  protected abstract boolean getHandleCustomWindowColor();

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  /**
   * Tells whether a screen has a parent to go Up to.
   */
  public static class ActivityHelper {

    /**
     * True when one of the activity's parent classes loads. The style names the Up affordance;
     * "material" is the one this app draws.
     */
    public boolean isParentReachable(MivorioActivity activity, String style) {
      // Uses the same lookup as findParentClass, so a name list that is null, empty or has no
      // loadable class gives false.
      return findParentClass(activity) != null;
    }

    static Class findParentClass(MivorioActivity activity) {
      // Names are tried in order and the first that Class.forName loads wins; for {"a.Missing",
      // "b.Home"} the result is b.Home.
      String[] names = activity.getParentClassNamesArray();
      if (names != null) {
        for (String name : names) {
          try {
            return Class.forName(name);
          } catch (ClassNotFoundException e) {
            // Try the next one.
          }
        }
      }
      // Reached when the array is null or empty, or when no name loads.
      return null;
    }
  }
}
