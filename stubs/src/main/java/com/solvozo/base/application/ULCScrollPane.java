// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** A pane that shows its view component in a scrollable area. */
public class ULCScrollPane extends ULCContainer
{
  private static final long serialVersionUID = 1L;

  public static final int VERTICAL_SCROLLBAR_AS_NEEDED = 20;
  public static final int VERTICAL_SCROLLBAR_NEVER = 21;
  public static final int VERTICAL_SCROLLBAR_ALWAYS = 22;
  public static final int HORIZONTAL_SCROLLBAR_AS_NEEDED = 30;
  public static final int HORIZONTAL_SCROLLBAR_NEVER = 31;
  public static final int HORIZONTAL_SCROLLBAR_ALWAYS = 32;

  private ULCComponent view;
  private int verticalScrollBarPolicy = VERTICAL_SCROLLBAR_AS_NEEDED;
  private int horizontalScrollBarPolicy = HORIZONTAL_SCROLLBAR_AS_NEEDED;

  public ULCScrollPane()
  {
  }

  public ULCScrollPane(ULCComponent view)
  {
    setViewPortView(view);
  }

  public void setViewPortView(ULCComponent newView)
  {
    if (view != null)
    {
      remove(view);
    }
    view = newView;
    if (newView != null)
    {
      add(newView);
    }
  }

  public int getVerticalScrollBarPolicy() { return verticalScrollBarPolicy; }
  public void setVerticalScrollBarPolicy(int policy) { verticalScrollBarPolicy = policy; setStateUI("verticalScrollBarPolicy", policy); }
  public int getHorizontalScrollBarPolicy() { return horizontalScrollBarPolicy; }
  public void setHorizontalScrollBarPolicy(int policy) { horizontalScrollBarPolicy = policy; setStateUI("horizontalScrollBarPolicy", policy); }
}
