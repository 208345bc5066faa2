package ch.albevan.ulc.server.widgets;

import com.solvozo.base.application.ULCComponent;

/**
 * Server half of the outlook bar separator (client: UIOutlookSeparator). Without a height the
 * client keeps its default height.
 */
public class ULCOutlookSeparator extends ULCComponent
{
  private static final long serialVersionUID = 1L;

  public ULCOutlookSeparator()
  {
    super();
  }

  public ULCOutlookSeparator(int height)
  {
    super();
    setProperty("separatorHeight", height);
  }

  @Override
  protected String typeString()
  {
    return "ch.albevan.ulc.client.widgets.UIOutlookSeparator";
  }
}
