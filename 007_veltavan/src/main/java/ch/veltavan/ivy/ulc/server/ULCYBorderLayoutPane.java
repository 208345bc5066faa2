package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCBorderLayoutPane;

/**
 * Server half of the rich dialog border layout pane (client: UIYBorderLayoutPane). Its input widgets are validated
 * together: subclasses give the container context that ties it to the dialog's validator.
 */
public abstract class ULCYBorderLayoutPane extends ULCBorderLayoutPane implements IULCYContainer
{
  private static final long serialVersionUID = 1L;

  public ULCYBorderLayoutPane()
  {
    super();
  }

  public ULCYBorderLayoutPane(int hgap, int vgap)
  {
    super(hgap, vgap);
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
    return "ch.veltavan.ivy.ulc.client.UIYBorderLayoutPane";
  }
}
