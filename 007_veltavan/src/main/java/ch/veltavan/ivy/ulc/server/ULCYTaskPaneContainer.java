package ch.veltavan.ivy.ulc.server;

/**
 * Server half of the rich dialog task pane container (client: UIYTaskPaneContainer). Its input
 * widgets are validated together: subclasses give the container context that ties it to the
 * dialog's validator.
 */
public abstract class ULCYTaskPaneContainer extends ULCXTaskPaneContainer2 implements IULCYContainer
{
  private static final long serialVersionUID = 1L;

  public ULCYTaskPaneContainer()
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
    return "ch.veltavan.ivy.ulc.client.UIYTaskPaneContainer";
  }
}
