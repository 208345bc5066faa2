package ch.veltavan.ulc.vwidget.server;

import ch.veltavan.ivy.ulc.server.IVetoableTabClosingListener;
import ch.veltavan.ivy.ulc.server.TabClosingRequestEvent;

import com.solvozo.base.application.ULCTabbedPane;
import com.solvozo.base.application.util.ULCIcon;
import com.solvozo.base.server.IDispatcher;

/**
 * Server half of a tabbed pane whose tabs the user can close (client: UICloseableTabbedPane).
 * When the user closes a tab, the vetoable tab closing listeners are told first; if there are
 * none, the tab is closed. A listener that lets the tab close calls
 * {@link #closeCloseableTab(int)}.
 */
public class ULCVCloseableTabbedPane extends ULCTabbedPane
{
  private static final long serialVersionUID = 1L;

  /** the icon of the close button of the selected tab, <code>null</code> for the default */
  protected ULCIcon fCloseIcon;
  /** the icon of the close button of the other tabs, <code>null</code> for the default */
  protected ULCIcon fInactiveCloseIcon;

  public ULCVCloseableTabbedPane()
  {
    super();
  }

  public ULCVCloseableTabbedPane(int tabPlacement)
  {
    super(tabPlacement);
  }

  public void setTabCloseIcon(ULCIcon icon)
  {
    ULCIcon old = fCloseIcon;
    fCloseIcon = icon;
    setStateUI("tabCloseIcon", old, icon);
  }

  public void setTabInactiveCloseIcon(ULCIcon icon)
  {
    ULCIcon old = fInactiveCloseIcon;
    fInactiveCloseIcon = icon;
    setStateUI("inactiveTabCloseIcon", old, icon);
  }

  /**
   * @return whether the tab at the index can be closed: every existing tab can
   */
  public boolean isCloseable(int tabIndex)
  {
    return tabIndex >= 0 && tabIndex < getTabCount();
  }

  public void addVetoableTabClosingListener(IVetoableTabClosingListener listener)
  {
    addListener(IVetoableTabClosingListener.class, listener);
  }

  public void removeVetoableTabClosingListener(IVetoableTabClosingListener listener)
  {
    removeListener(IVetoableTabClosingListener.class, listener);
  }

  /**
   * Closes the tab at the index if it can be closed.
   */
  public void closeCloseableTab(int tabIndex)
  {
    closeCloseableTabInternal(tabIndex);
  }

  /**
   * Removes the tab at the index if it can be closed.
   */
  protected void closeCloseableTabInternal(int tabIndex)
  {
    if (isCloseable(tabIndex))
    {
      removeTabAt(tabIndex);
    }
  }

  /**
   * Tells the selection changed listeners that closing the tab at the index changed the selected
   * tab.
   */
  protected void notifyTabCloseListeners(int tabIndex)
  {
    fireSelectionChanged();
  }

  /**
   * The user asked to close the tab at the index.
   */
  protected void handleTabClosing(int tabIndex)
  {
    if (getListeners(IVetoableTabClosingListener.class).isEmpty())
    {
      closeCloseableTabInternal(tabIndex);
    }
    else
    {
      TabClosingRequestEvent event = new TabClosingRequestEvent(this, tabIndex);
      distributeToListeners(IVetoableTabClosingListener.class, l -> l.tabCloseRequest(event));
    }
  }

  @Override
  protected String typeString()
  {
    return "com.valnevo.ulc.community.closeabletabbedpane.client.UICloseableTabbedPane";
  }

  @Override
  protected IDispatcher createDispatcher()
  {
    return new ULCVCloseableTabbedPaneDispatcher(this);
  }

  /**
   * Takes the close requests of the client.
   */
  protected static class ULCVCloseableTabbedPaneDispatcher extends ULCComponentDispatcher
  {
    private static final long serialVersionUID = 1L;

    protected ULCVCloseableTabbedPaneDispatcher(ULCVCloseableTabbedPane pane)
    {
      super(pane);
    }

    public void tabClosing(Integer tabIndex)
    {
      ((ULCVCloseableTabbedPane) getComponent()).handleTabClosing(tabIndex);
    }
  }
}
