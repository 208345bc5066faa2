package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCGridLayoutPane;

/**
 * Server half of the rich dialog grid layout pane (client: UIYGridLayoutPane). Its input widgets are validated
 * together: subclasses give the container context that ties it to the dialog's validator.
 */
public abstract class ULCYGridLayoutPane extends ULCGridLayoutPane implements IULCYContainer
{
  private static final long serialVersionUID = 1L;

  public ULCYGridLayoutPane()
  {
    super();
  }

  public ULCYGridLayoutPane(int rows, int columns)
  {
    super(rows, columns);
  }

  public ULCYGridLayoutPane(int rows, int columns, int hgap, int vgap)
  {
    super(rows, columns, hgap, vgap);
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
    return "ch.veltavan.ivy.ulc.client.UIYGridLayoutPane";
  }
}
