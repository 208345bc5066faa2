package ch.veltavan.ulc.vwidget.server;

import com.solvozo.base.application.ULCContainer;

import java.net.URL;

/**
 * The settings a portlet of a liquid portal pane is created with: its component, where it stands
 * (column and row), its title and icon, whether it starts minimized or maximized, the process
 * model it belongs to, its name and whether it can be configured, refreshed and closed.
 */
public class PortletConfigParam
{
  private final ULCContainer fPortletComponent;
  private final int fColumnIndex;
  private final int fRowIndex;
  private final String fTitle;
  private final URL fIconURL;
  private final boolean fMinimized;
  private final boolean fMaximized;
  private final int fProcessModelId;
  private final String fPortletName;
  private final boolean fConfigurable;
  private final boolean fRefreshable;
  private boolean fCloseable = true;

  public PortletConfigParam(ULCContainer portletComponent, int columnIndex, int rowIndex, String title, URL iconURL,
          boolean minimized, boolean maximized, int processModelId, String portletName, boolean configurable,
          boolean refreshable)
  {
    fPortletComponent = portletComponent;
    fColumnIndex = columnIndex;
    fRowIndex = rowIndex;
    fTitle = title;
    fIconURL = iconURL;
    fMinimized = minimized;
    fMaximized = maximized;
    fProcessModelId = processModelId;
    fPortletName = portletName;
    fConfigurable = configurable;
    fRefreshable = refreshable;
  }

  public ULCContainer getPortletComponent()
  {
    return fPortletComponent;
  }

  public int getColumnIndex()
  {
    return fColumnIndex;
  }

  public int getRowIndex()
  {
    return fRowIndex;
  }

  public String getTitle()
  {
    return fTitle;
  }

  /**
   * @return the URL of the icon of the title bar, <code>null</code> for none
   */
  public URL getIconURL()
  {
    return fIconURL;
  }

  public boolean isMinimized()
  {
    return fMinimized;
  }

  public boolean isMaximized()
  {
    return fMaximized;
  }

  /**
   * @return the id of the process model of the portlet, -1 if unknown
   */
  public int getProcessModelId()
  {
    return fProcessModelId;
  }

  public String getPortletName()
  {
    return fPortletName;
  }

  public boolean isConfigurable()
  {
    return fConfigurable;
  }

  public boolean isRefreshable()
  {
    return fRefreshable;
  }

  public boolean isCloseable()
  {
    return fCloseable;
  }

  public void setCloseable(boolean closeable)
  {
    fCloseable = closeable;
  }
}
