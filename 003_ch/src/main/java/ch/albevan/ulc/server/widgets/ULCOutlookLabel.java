/*
 * Defines the server side of the heading label of the outlook bar. It is a label that names its
 * own client class.
 */
package ch.albevan.ulc.server.widgets;

import com.solvozo.base.application.ULCLabel;
import com.solvozo.base.application.util.ULCIcon;

/**
 * Server half of the outlook bar heading label (client: UIOutlookLabel).
 */
public class ULCOutlookLabel extends ULCLabel
{
  private static final long serialVersionUID = 1L;

  public ULCOutlookLabel()
  {
    super();
  }

  public ULCOutlookLabel(String text)
  {
    super(text);
  }

  public ULCOutlookLabel(ULCIcon icon)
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
    return "ch.albevan.ulc.client.widgets.UIOutlookLabel";
  }
}
