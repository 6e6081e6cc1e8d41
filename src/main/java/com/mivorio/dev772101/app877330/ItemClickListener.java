/*
 * A single-method callback, so an anonymous class can implement it.
 */
package com.mivorio.dev772101.app877330;

/**
 * Told which adapter position was clicked.
 */
public interface ItemClickListener {

  void onItemClick(int position);
}
