package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCToolBar;

/**
 * Server half of the rich dialog tool bar (client: UIYToolBar). Its input widgets are validated
 * together: subclasses give the container context that ties it to the dialog's validator.
 */
public abstract class ULCYToolBar extends ULCToolBar implements IULCYContainer
{
  private static final long serialVersionUID = 1L;

  public ULCYToolBar()
  {
    super();
  }

  public ULCYToolBar(int orientation)
  {
    super(orientation);
  }

  public ULCYToolBar(String name)
  {
    super(name);
  }

  public ULCYToolBar(String name, int orientation)
  {
    super(name, orientation);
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
    return "ch.veltavan.ivy.ulc.client.UIYToolBar";
  }
}
