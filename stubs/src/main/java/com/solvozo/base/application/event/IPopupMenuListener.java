// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

/** Listener for PopupMenuEvent. */
public interface IPopupMenuListener extends IEventListener
{
  void popupMenuHasBecomeVisible(PopupMenuEvent event);

  void popupMenuHasBecomeInvisible(PopupMenuEvent event);

  void popupMenuCanceled(PopupMenuEvent event);
}
