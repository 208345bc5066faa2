package ch.veltavan.ivy.richdialog.exec.panel;

import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction.Type;

/**
 * Maps only a subset of IWidgetEventAction.Type. Types without a constant, such as KEY or FOCUS,
 * give null from getValueFor.
 */
public enum UiEventKind
{
  /**
   * Widget is fired if any field value has been changed.
   */
  VALUE_CHANGED(Type.VALUE_CHANGED),

  /**
   * Widget is fired if a selected field value has been changed.
   */
  SELECTION_CHANGED(Type.SELECTION_CHANGED),

  /**
   * Widget is fired if selection of a list has been changed.
   */
  LIST_SELECTION(Type.LIST_SELECTION),

  /**
   * Widget is fired if selection of a tree node has been changed.
   */
  TREE_SELECTION(Type.TREE_SELECTION),

  /**
   * Widget is fired if expansion state of a tree node has been changed, e.g. a node has been expanded/collapsed.
   */
  TREE_EXPANSION(Type.TREE_EXPANSION),

  /**
   * Widget is fired if expansion state of an accordion panel has been changed, e.g. a panel has been expanded/collapsed.
   */
  EXPANSION(Type.EXPANSION),

  /**
   * Default widget action.
   */
  ACTION(Type.ACTION),
  ;
  
  private Type widgetEventType;

  private UiEventKind(Type widgetEventType)
  {
    this.widgetEventType = widgetEventType;
  }
  
  public Type getWidgetEventType()
  {
    return widgetEventType;
  }

  public static UiEventKind getValueFor(Type type)
  {
    // Linear search returning the first match. A null or unmapped type returns null.
    for (UiEventKind event : values())
    {
      if (event.getWidgetEventType().equals(type))
      {
        return event;
      }
    }
    return null;
  }
}
