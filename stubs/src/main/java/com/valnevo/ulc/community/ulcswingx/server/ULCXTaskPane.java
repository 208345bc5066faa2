// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.ulcswingx.server;

import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.util.ULCIcon;

/** A pane with a title that can be collapsed; expansion changes are told to expansion listeners. */
public class ULCXTaskPane extends ULCContainer
{
  private static final long serialVersionUID = 1L;

  private String title;
  private ULCIcon icon;
  private boolean collapsed;

  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; setStateUI("title", title); }
  public ULCIcon getIcon() { return icon; }
  public void setIcon(ULCIcon icon) { this.icon = icon; setStateUI("icon", icon); }

  public boolean isCollapsed()
  {
    return collapsed;
  }

  public void setCollapsed(boolean collapsed)
  {
    if (this.collapsed != collapsed)
    {
      this.collapsed = collapsed;
      setStateUI("collapsed", collapsed);
      ExpansionEvent event = new ExpansionEvent(this, !collapsed);
      distributeToListeners(IExpansionListener.class, l -> l.stateChanged(event));
    }
  }

  public void addExpansionListener(IExpansionListener listener)
  {
    addListener(IExpansionListener.class, listener);
  }

  public void removeExpansionListener(IExpansionListener listener)
  {
    removeListener(IExpansionListener.class, listener);
  }
}
