package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCGridBagLayoutPane;

/**
 * Server half of the rich dialog grid bag layout pane (client: UIYGridBagLayoutPane). Its input widgets are validated
 * together: subclasses give the container context that ties it to the dialog's validator.
 */
public abstract class ULCYGridBagLayoutPane extends ULCGridBagLayoutPane implements IULCYContainer
{
  private static final long serialVersionUID = 1L;

  public ULCYGridBagLayoutPane()
  {
    super();
  }

  /**
   * The client half gets the container context, which ties it to the dialog's validator.
   */
  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    createStateUI(new Object[] {getContainerContext()});
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYGridBagLayoutPane";
  }
}
