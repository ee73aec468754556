package com.ralnotia.pool.menu;

public abstract interface PageListener
{
  /**
   * Called with the picker whose slot changed and its new slot index.
   */
  public abstract void onPageChanged(SlotPicker picker, int index);
}
