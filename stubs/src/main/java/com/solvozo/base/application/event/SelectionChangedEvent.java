// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

import java.util.EventObject;

/** The selection of a component (e.g. the selected tab) changed. */
public class SelectionChangedEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private final String category;

  public SelectionChangedEvent(Object source, String category)
  {
    super(source);
    this.category = category;
  }

  public SelectionChangedEvent(Object source)
  {
    this(source, com.solvozo.base.shared.UlcEventCategories.SELECTION_CHANGED_EVENT_CATEGORY);
  }

  public String getCategory()
  {
    return category;
  }
}
