/*
 * Callback through which a SlotPicker reports its new page index.
 */
package com.ralnotia.pool.menu;

public interface PageListener
{
  void onPageChanged(SlotPicker picker, int index);
}
