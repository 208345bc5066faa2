package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCButtonGroup;

/**
 * Server half of the rich dialog button group (client: UIYButtonGroup).
 */
public class ULCYButtonGroup extends ULCButtonGroup
{
  private static final long serialVersionUID = 1L;

  public ULCYButtonGroup()
  {
    super();
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYButtonGroup";
  }
}
