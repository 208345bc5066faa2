package ch.veltavan.ivy.ulc.server;

import ch.veltavan.ulc.vwidget.server.ULCVTabbedPane;

/**
 * Server half of the rich dialog tabbed pane (client: UIYTabbedPane). Its input widgets are validated
 * together: subclasses give the container context that ties it to the dialog's validator.
 */
public abstract class ULCYTabbedPane extends ULCVTabbedPane implements IULCYContainer
{
  private static final long serialVersionUID = 1L;

  public ULCYTabbedPane()
  {
    super();
  }

  public ULCYTabbedPane(int tabPlacement)
  {
    super(tabPlacement);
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
    return "ch.veltavan.ivy.ulc.client.UIYTabbedPane";
  }
}
