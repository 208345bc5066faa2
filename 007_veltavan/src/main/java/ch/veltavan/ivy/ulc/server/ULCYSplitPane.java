package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCSplitPane;

/**
 * Server half of the rich dialog split pane (client: UIYSplitPane). Its input widgets are validated
 * together: subclasses give the container context that ties it to the dialog's validator.
 */
public abstract class ULCYSplitPane extends ULCSplitPane implements IULCYContainer
{
  private static final long serialVersionUID = 1L;

  public ULCYSplitPane()
  {
    super();
  }

  public ULCYSplitPane(int orientation)
  {
    super(orientation);
  }

  public ULCYSplitPane(int orientation, boolean continuousLayout)
  {
    super(orientation, continuousLayout);
  }

  public ULCYSplitPane(int orientation, ULCComponent leftComponent, ULCComponent rightComponent)
  {
    super(orientation, leftComponent, rightComponent);
  }

  public ULCYSplitPane(int orientation, boolean continuousLayout, ULCComponent leftComponent, ULCComponent rightComponent)
  {
    super(orientation, continuousLayout, leftComponent, rightComponent);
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
    return "ch.veltavan.ivy.ulc.client.UIYSplitPane";
  }
}
