package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCContainer;

/**
 * Server half of the rich dialog collapsible pane (client: UIYCollapsiblePane): a pane that
 * collapses vertically or horizontally, with an optional container that lays out its content. Its
 * input widgets are validated together: subclasses give the container context that ties it to
 * the dialog's validator.
 */
public abstract class ULCYCollapsiblePane extends ULCContainer implements IULCYContainer
{
  private static final long serialVersionUID = 1L;

  /** the pane collapses from bottom to top */
  public static final int VERTICAL = 1;
  /** the pane collapses from right to left */
  public static final int HORIZONTAL = 0;

  private final int fOrientation;
  private final ULCContainer fLayoutContainer;
  private boolean fCollapsed;

  public ULCYCollapsiblePane()
  {
    this(VERTICAL, null);
  }

  public ULCYCollapsiblePane(int orientation)
  {
    this(orientation, null);
  }

  public ULCYCollapsiblePane(ULCContainer layoutContainer)
  {
    this(VERTICAL, layoutContainer);
  }

  public ULCYCollapsiblePane(int orientation, ULCContainer layoutContainer)
  {
    super();
    fOrientation = orientation;
    fLayoutContainer = layoutContainer;
  }

  public int getOrientation()
  {
    return fOrientation;
  }

  public boolean isCollapsed()
  {
    return fCollapsed;
  }

  public void setCollapsed(boolean collapsed)
  {
    boolean old = fCollapsed;
    fCollapsed = collapsed;
    setStateUI("collapsed", old, collapsed);
  }

  /**
   * The client half gets the container context, which ties it to the dialog's validator, and the
   * container that lays out the content.
   */
  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    createStateUI(new Object[] {getContainerContext()});
    setStateUI("orientation", fOrientation);
    if (fLayoutContainer != null)
    {
      setStateUI("layoutContainer", fLayoutContainer);
    }
    setStateUI("collapsed", fCollapsed);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYCollapsiblePane";
  }
}
