package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.IAction;
import com.solvozo.base.application.ULCButton;
import com.solvozo.base.application.util.ULCIcon;

/**
 * Server half of the rich dialog push button (client: UIYButton).
 */
public class ULCYButton extends ULCButton
{
  private static final long serialVersionUID = 1L;

  public ULCYButton()
  {
    super();
  }

  public ULCYButton(ULCIcon icon)
  {
    super(icon);
  }

  public ULCYButton(String text)
  {
    super(text);
  }

  public ULCYButton(String text, ULCIcon icon)
  {
    super(text, icon);
  }

  public ULCYButton(IAction action)
  {
    super(action);
  }

  /**
   * The client half is created with its badge: not shown, number 0, no icon (the icon follows as state).
   */
  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    createStateUI(new Object[] {Boolean.FALSE, 0, null});
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYButton";
  }
}
