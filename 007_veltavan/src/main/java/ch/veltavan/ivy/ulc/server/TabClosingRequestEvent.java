package ch.veltavan.ivy.ulc.server;

import java.util.EventObject;

/**
 * The user asked to close a tab of a closeable tabbed pane (the source). Listeners may veto it.
 */
public class TabClosingRequestEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private final int fTabIndex;

  public TabClosingRequestEvent(Object source, int tabIndex)
  {
    super(source);
    fTabIndex = tabIndex;
  }

  /**
   * @return the index of the tab to close
   */
  public int getTabIndex()
  {
    return fTabIndex;
  }
}
