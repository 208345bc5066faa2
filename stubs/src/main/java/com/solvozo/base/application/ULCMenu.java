// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.ArrayList;
import java.util.List;

/** A menu: a menu item that opens its own items. */
public class ULCMenu extends ULCMenuItem
{
  private static final long serialVersionUID = 1L;

  private final List<ULCComponent> items = new ArrayList<>();

  public ULCMenu()
  {
  }

  public ULCMenu(String text)
  {
    super(text);
  }

  public ULCMenu(IAction action)
  {
    super(action);
  }

  public void add(ULCComponent item)
  {
    items.add(item);
    invokeUI("add", new Object[] {item});
  }

  public void addSeparator()
  {
    add(new ULCPopupMenu.ULCSeparator());
  }

  public void remove(ULCComponent item)
  {
    if (items.remove(item))
    {
      invokeUI("remove", new Object[] {item});
    }
  }

  public int getItemCount()
  {
    return items.size();
  }
}
