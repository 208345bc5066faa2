/*
 * Defines the server side of a process step, a label that names its own client class.
 */
package ch.albevan.ulc.server.widgets;

import com.solvozo.base.application.ULCLabel;
import com.solvozo.base.application.util.ULCIcon;

/**
 * Server half of a process step label (client: UIProcessStep).
 */
public class ULCProcessStep extends ULCLabel
{
  private static final long serialVersionUID = 1L;

  public ULCProcessStep()
  {
    super();
  }

  public ULCProcessStep(String text)
  {
    super(text);
  }

  public ULCProcessStep(ULCIcon icon)
  {
    super(icon);
  }

  /**
   * Names the client class of this label as a string, which must be kept in step with that class
   * by hand.
   */
  @Override
  protected String typeString()
  {
    return "ch.albevan.ulc.client.widgets.UIProcessStep";
  }
}
