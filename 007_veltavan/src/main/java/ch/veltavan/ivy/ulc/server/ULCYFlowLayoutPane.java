package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCFlowLayoutPane;

/**
 * Server half of the rich dialog flow layout pane (client: UIYFlowLayoutPane). Its input widgets are validated
 * together: subclasses give the container context that ties it to the dialog's validator.
 */
public abstract class ULCYFlowLayoutPane extends ULCFlowLayoutPane implements IULCYContainer
{
  private static final long serialVersionUID = 1L;

  public ULCYFlowLayoutPane()
  {
    super();
  }

  public ULCYFlowLayoutPane(int alignment)
  {
    super(alignment);
  }

  public ULCYFlowLayoutPane(int alignment, int hgap, int vgap)
  {
    super(alignment, hgap, vgap);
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
    return "ch.veltavan.ivy.ulc.client.UIYFlowLayoutPane";
  }
}
