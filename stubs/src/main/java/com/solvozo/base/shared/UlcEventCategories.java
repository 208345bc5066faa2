// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared;

/** Names of the event categories whose delivery mode can be set per component. */
public final class UlcEventCategories
{
  public static final String ACTION_EVENT_CATEGORY = "action";
  public static final String FOCUS_EVENT_CATEGORY = "focus";
  public static final String KEY_EVENT_CATEGORY = "key";
  public static final String SELECTION_CHANGED_EVENT_CATEGORY = "selectionChanged";
  public static final String VALUE_CHANGED_EVENT_CATEGORY = "valueChanged";

  private UlcEventCategories()
  {
  }
}
