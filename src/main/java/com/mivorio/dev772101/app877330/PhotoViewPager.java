/*
 * A ViewPager that adds only a public activeView field; both constructors pass straight to
 * ViewPager's, and the second is the one used when a layout inflates the pager.
 */
package com.mivorio.dev772101.app877330;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The detail screens' pager; activeView is the page view being touched, and is cleared when
 * another page is selected.
 */
public class PhotoViewPager extends ViewPager {

  public View activeView;

  public PhotoViewPager(Context context) {
    super(context);
  }

  public PhotoViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
