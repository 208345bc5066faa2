/*
 * Defines the server side of a toggle button for the outlook bar. Its constructors pass text,
 * icon, action and the "active" flag to the toggle button, where active is the selected state.
 */
package ch.albevan.ulc.server.widgets;

import com.solvozo.base.application.IAction;
import com.solvozo.base.application.ULCToggleButton;
import com.solvozo.base.application.util.ULCIcon;

/**
 * Server half of the outlook bar button (client: UIOutlookButton). It is a toggle button; "active"
 * is its selected state.
 */
public class ULCOutlookButton extends ULCToggleButton
{
  private static final long serialVersionUID = 1L;

  public ULCOutlookButton()
  {
    super();
  }

  public ULCOutlookButton(ULCIcon icon)
  {
    super(icon);
  }

  /**
   * Active is passed on as the initial selected state, e.g. true makes the button start pressed.
   */
  public ULCOutlookButton(ULCIcon icon, boolean active)
  {
    super(icon, active);
  }

  public ULCOutlookButton(String text)
  {
    super(text);
  }

  public ULCOutlookButton(String text, boolean active)
  {
    super(text, active);
  }

  public ULCOutlookButton(String text, ULCIcon icon)
  {
    super(text, icon);
  }

  public ULCOutlookButton(String text, ULCIcon icon, boolean active)
  {
    super(text, icon, active);
  }

  public ULCOutlookButton(IAction action)
  {
    super(action);
  }

  /**
   * Fully qualified name of the client class that the class comment pairs with this button. It is
   * a plain string, so the compiler will not notice if that class is renamed or moved.
   */
  @Override
  protected String typeString()
  {
    return "ch.albevan.ulc.client.widgets.UIOutlookButton";
  }
}
