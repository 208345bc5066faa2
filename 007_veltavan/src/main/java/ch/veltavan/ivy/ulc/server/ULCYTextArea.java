package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCTextArea;

/**
 * Server half of the rich dialog text area (client: UIYTextArea).
 */
public class ULCYTextArea extends ULCTextArea
{
  private static final long serialVersionUID = 1L;

  public ULCYTextArea()
  {
    super();
  }

  public ULCYTextArea(String text)
  {
    super(text);
  }

  public ULCYTextArea(int rows, int columns)
  {
    super(rows, columns);
  }

  public ULCYTextArea(String text, int rows, int columns)
  {
    super(text, rows, columns);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYTextArea";
  }
}
