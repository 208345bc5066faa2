/*
 * Server half of the rich dialog toggle button. Each constructor hands its arguments unchanged to
 * ULCToggleButton: an action, an icon, a text, or a combination with an initial selected state.
 * The class adds no state of its own; it only names UIYToggleButton as its client class.
 */
package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.IAction;
import com.solvozo.base.application.ULCToggleButton;
import com.solvozo.base.application.util.ULCIcon;

/**
 * Server half of the rich dialog toggle button (client: UIYToggleButton).
 */
public class ULCYToggleButton extends ULCToggleButton
{
  private static final long serialVersionUID = 1L;

  public ULCYToggleButton()
  {
    super();
  }

  public ULCYToggleButton(IAction action)
  {
    super(action);
  }

  public ULCYToggleButton(ULCIcon icon)
  {
    super(icon);
  }

  public ULCYToggleButton(ULCIcon icon, boolean selected)
  {
    super(icon, selected);
  }

  public ULCYToggleButton(String text)
  {
    super(text);
  }

  public ULCYToggleButton(String text, ULCIcon icon)
  {
    super(text, icon);
  }

  public ULCYToggleButton(String text, ULCIcon icon, boolean selected)
  {
    super(text, icon, selected);
  }

  public ULCYToggleButton(String text, boolean selected)
  {
    super(text, selected);
  }

  @Override
  protected String typeString()
  {
    // The name of the client class that is built for this button; it must match the client half.
    return "ch.veltavan.ivy.ulc.client.UIYToggleButton";
  }
}
