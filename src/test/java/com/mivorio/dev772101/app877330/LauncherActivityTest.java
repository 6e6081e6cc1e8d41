/*
 * Checks that the launcher's list has eight entries, that entry 1 carries Gallery180887's title
 * and opens that gallery, and that entry 6 opens Gallery180896_Content directly. Each started
 * intent is then used to build the opened screen, which must set up without throwing.
 */
package com.mivorio.dev772101.app877330;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

  @Test
  public void listsTheEightGalleriesAndOpensTheChosenOne() {
    LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    ListView galleries = launcher.findViewById(R.id.galleries);
    assertEquals(8, galleries.getAdapter().getCount());
    assertEquals(launcher.getString(R.string.Gallery180887_activity_title), galleries.getAdapter().getItem(1));

    // The row view passed is null, with position and id both 1, so the launcher's click listener
    // must work from the position alone.
    galleries.performItemClick(null, 1, 1);
    Intent opened = shadowOf(launcher).getNextStartedActivity();
    assertEquals(Gallery180887.class.getName(), opened.getComponent().getClassName());
    // Every screen opens from the launcher as a user would reach it.
    Robolectric.buildActivity(Gallery180887.class, opened).setup();

    // 180896 has no index screen: its photos open directly.
    galleries.performItemClick(null, 6, 6);
    // getNextStartedActivity removes each intent as it returns it, so this is the second click's
    // intent and not the first one again.
    opened = shadowOf(launcher).getNextStartedActivity();
    assertEquals(Gallery180896_Content.class.getName(), opened.getComponent().getClassName());
    Robolectric.buildActivity(Gallery180896_Content.class, opened).setup();
  }
}
