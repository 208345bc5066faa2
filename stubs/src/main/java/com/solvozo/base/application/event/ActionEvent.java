// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

import java.util.EventObject;

/** A button, menu item, text field or timer was activated. */
public class ActionEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private final String actionCommand;
  private final int modifiers;

  public ActionEvent(Object source, String actionCommand, int modifiers)
  {
    super(source);
    this.actionCommand = actionCommand;
    this.modifiers = modifiers;
  }

  public ActionEvent(Object source, String actionCommand)
  {
    this(source, actionCommand, 0);
  }

  public String getActionCommand()
  {
    return actionCommand;
  }

  public int getModifiers()
  {
    return modifiers;
  }
}
