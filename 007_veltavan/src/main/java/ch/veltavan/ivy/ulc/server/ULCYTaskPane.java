package ch.veltavan.ivy.ulc.server;

/**
 * Server half of the rich dialog task pane (client: UIYTaskPane). Its input widgets are validated
 * together: subclasses give the container context that ties it to the dialog's validator.
 */
public abstract class ULCYTaskPane extends ULCXTaskPane2 implements IULCYContainer
{
  private static final long serialVersionUID = 1L;

  public ULCYTaskPane()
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
    return "ch.veltavan.ivy.ulc.client.UIYTaskPane";
  }
}
