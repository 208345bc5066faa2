package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCTextField;

/**
 * Server half of the rich dialog text field (client: UIYTextField).
 */
public class ULCYTextField extends ULCTextField
{
  private static final long serialVersionUID = 1L;

  public ULCYTextField()
  {
    super();
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYTextField";
  }
}
