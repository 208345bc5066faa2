// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.event.IPopupMenuListener;
import com.solvozo.base.application.event.PopupMenuEvent;

/** A popup menu; its invoker is the component it was opened on. */
public class ULCPopupMenu extends ULCContainer
{
  private static final long serialVersionUID = 1L;

  private ULCComponent invoker;
  private String label;

  public ULCPopupMenu()
  {
  }

  public ULCPopupMenu(String label)
  {
    this.label = label;
  }

  public String getLabel()
  {
    return label;
  }

  /** a line between the items of a menu */
  public static class ULCSeparator extends ULCComponent
  {
    private static final long serialVersionUID = 1L;
  }

  public ULCComponent getInvoker()
  {
    return invoker;
  }

  public void addSeparator()
  {
    add(new ULCSeparator());
  }

  public void addPopupMenuListener(IPopupMenuListener listener)
  {
    addListener(IPopupMenuListener.class, listener);
  }

  /** @param state 0 became visible, 1 became invisible, 2 canceled */
  protected void handlePopupMenuEvent(int state)
  {
    PopupMenuEvent event = new PopupMenuEvent(this);
    distributeToListeners(IPopupMenuListener.class, l -> {
      switch (state)
      {
        case 0 -> l.popupMenuHasBecomeVisible(event);
        case 1 -> l.popupMenuHasBecomeInvisible(event);
        default -> l.popupMenuCanceled(event);
      }
    });
  }
}
