package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCBoxLayoutPane;

/**
 * Server half of the rich dialog box layout pane (client: UIYBoxLayoutPane). Its input widgets are validated
 * together: subclasses give the container context that ties it to the dialog's validator.
 */
public abstract class ULCYBoxLayoutPane extends ULCBoxLayoutPane implements IULCYContainer
{
  private static final long serialVersionUID = 1L;

  public ULCYBoxLayoutPane()
  {
    super();
  }

  public ULCYBoxLayoutPane(int axis)
  {
    super(axis);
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
    return "ch.veltavan.ivy.ulc.client.UIYBoxLayoutPane";
  }
}
