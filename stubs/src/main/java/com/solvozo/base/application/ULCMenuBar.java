// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** The bar of the menus of a frame. */
public class ULCMenuBar extends ULCContainer
{
  private static final long serialVersionUID = 1L;

  public void add(ULCMenu menu)
  {
    super.add(menu);
  }
}
