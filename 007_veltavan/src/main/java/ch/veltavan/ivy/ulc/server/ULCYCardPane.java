package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCCardPane;

/**
 * Server half of the rich dialog card pane (client: UIYCardPane). Its input widgets are validated
 * together: subclasses give the container context that ties it to the dialog's validator.
 */
public abstract class ULCYCardPane extends ULCCardPane implements IULCYContainer
{
  private static final long serialVersionUID = 1L;

  public ULCYCardPane()
  {
    super();
  }

  public ULCYCardPane(int hgap, int vgap)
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
    return "ch.veltavan.ivy.ulc.client.UIYCardPane";
  }
}
