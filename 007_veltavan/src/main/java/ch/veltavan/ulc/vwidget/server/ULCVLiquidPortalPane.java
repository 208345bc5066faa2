package ch.veltavan.ulc.vwidget.server;

import com.solvozo.base.application.ULCBorderLayoutPane;
import com.solvozo.base.application.ULCCardPane;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCGridLayoutPane;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A portal: portlets in columns, each column filled from the top. A portlet can be shown
 * maximized, alone in the place of the portal, until the portal view is shown again.
 */
public class ULCVLiquidPortalPane extends ULCCardPane
{
  private static final long serialVersionUID = 1L;

  private static final String PORTAL_CARD = "portal";
  private static final String MAX_CARD = "max";

  /** the columns of the portlets */
  protected final PortalPanel mainPanel;
  private final ULCBorderLayoutPane fMaxPortalPane = new ULCBorderLayoutPane();

  public ULCVLiquidPortalPane()
  {
    this(2);
  }

  public ULCVLiquidPortalPane(int columnCount)
  {
    super();
    mainPanel = new PortalPanel(this, Math.max(1, columnCount));
    addCard(PORTAL_CARD, mainPanel);
    addCard(MAX_CARD, fMaxPortalPane);
    setSelectedComponent(mainPanel);
  }

  public int getColumnCount()
  {
    return mainPanel.fColumns.size();
  }

  /**
   * Adds the portlet to the column (within the columns), at the row (within the column's rows).
   * A portlet that starts maximized is shown maximized.
   */
  public void addPortlet(ULCVPortletPane portlet, int columnIndex, int rowIndex)
  {
    int column = Math.max(0, Math.min(columnIndex, getColumnCount() - 1));
    mainPanel.addPortlet(portlet, column, rowIndex);
    if (portlet.isMaximum())
    {
      maximize(portlet);
    }
  }

  /**
   * @return the portlets, column by column, each column from the top
   */
  public List<ULCVPortletPane> getPortlets()
  {
    List<ULCVPortletPane> portlets = new ArrayList<>();
    for (List<ULCVPortletPane> column : mainPanel.fColumns)
    {
      portlets.addAll(column);
    }
    if (fMaxPortalPane.getComponentCount() > 0 && fMaxPortalPane.getComponent(0) instanceof ULCVPortletPane maximized
            && !portlets.contains(maximized))
    {
      portlets.add(maximized);
    }
    return portlets;
  }

  /**
   * @return the portlet whose component has that name, <code>null</code> if none
   */
  public ULCVPortletPane getPortlet(String name)
  {
    for (ULCVPortletPane portlet : getPortlets())
    {
      if (name != null && name.equals(portlet.getPortletComponent().getName()))
      {
        return portlet;
      }
    }
    return null;
  }

  /**
   * Removes the portlet from the column.
   */
  public void removePortlet(ULCVPortletPane portletPane, int columnIndex)
  {
    mainPanel.remove(portletPane);
    mainPanel.getUIStateManager().handleRemovingPortlet(portletPane, columnIndex);
  }

  /**
   * Shows the portlet alone, in the place of the portal.
   */
  public void maximize(ULCVPortletPane portlet)
  {
    switchToPortalView();
    portlet.setMaximum(true);
    fMaxPortalPane.removeAll();
    fMaxPortalPane.add(portlet, ULCBorderLayoutPane.CENTER);
    setSelectedComponent(fMaxPortalPane);
  }

  /**
   * @return the pane that shows a maximized portlet
   */
  public ULCBorderLayoutPane getMaxPortalPane()
  {
    return fMaxPortalPane;
  }

  /**
   * Shows the portal again; a maximized portlet goes back to its column.
   */
  public void switchToPortalView()
  {
    for (ULCComponent component : fMaxPortalPane.getComponents())
    {
      fMaxPortalPane.remove(component);
      if (component instanceof ULCVPortletPane portlet)
      {
        portlet.setMaximum(false);
        int column = mainPanel.columnOf(portlet);
        if (column < 0)
        {
          mainPanel.addPortlet(portlet, portlet.getColumn(), Integer.MAX_VALUE);
        }
        else
        {
          mainPanel.fColumnPanes.get(column).add(portlet, mainPanel.fColumns.get(column).indexOf(portlet));
        }
      }
    }
    setSelectedComponent(mainPanel);
  }

  public UIStateManager getUiStateManager()
  {
    return mainPanel.getUIStateManager();
  }

  /**
   * The columns of the portlets of a portal.
   */
  public static class PortalPanel extends ULCGridLayoutPane
  {
    private static final long serialVersionUID = 1L;

    private final List<List<ULCVPortletPane>> fColumns = new ArrayList<>();
    private final List<ULCGridLayoutPane> fColumnPanes = new ArrayList<>();
    private final UIStateManager fUIStateManager;

    PortalPanel(ULCVLiquidPortalPane portal, int columnCount)
    {
      super(1, columnCount, 5, 5);
      fUIStateManager = new UIStateManager(this);
      for (int i = 0; i < columnCount; i++)
      {
        fColumns.add(new ArrayList<>());
        ULCGridLayoutPane columnPane = new ULCGridLayoutPane(0, 1, 5, 5);
        fColumnPanes.add(columnPane);
        add(columnPane);
      }
    }

    void addPortlet(ULCVPortletPane portlet, int column, int row)
    {
      List<ULCVPortletPane> portlets = fColumns.get(column);
      int index = Math.max(0, Math.min(row, portlets.size()));
      portlets.add(index, portlet);
      portlet.setColumn(column);
      fColumnPanes.get(column).add(portlet, index);
    }

    int columnOf(ULCVPortletPane portlet)
    {
      for (int i = 0; i < fColumns.size(); i++)
      {
        if (fColumns.get(i).contains(portlet))
        {
          return i;
        }
      }
      return -1;
    }

    /**
     * Removes the portlet from its column.
     */
    @Override
    public void remove(ULCComponent component)
    {
      for (int i = 0; i < fColumns.size(); i++)
      {
        if (fColumns.get(i).remove(component))
        {
          fColumnPanes.get(i).remove(component);
        }
      }
    }

    /**
     * Removes the portlet of that name from its column.
     */
    public void removeLeaf(String name)
    {
      for (List<ULCVPortletPane> column : fColumns)
      {
        for (ULCVPortletPane portlet : new ArrayList<>(column))
        {
          if (name != null && name.equals(portlet.getName()))
          {
            remove(portlet);
          }
        }
      }
    }

    public UIStateManager getUIStateManager()
    {
      return fUIStateManager;
    }
  }

  /**
   * Keeps the layout of the portal consistent as portlets go: after a portlet was removed, the
   * column is laid out again.
   */
  public static class UIStateManager implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private final PortalPanel fPanel;

    UIStateManager(PortalPanel panel)
    {
      fPanel = panel;
    }

    public void handleRemovingPortlet(ULCVPortletPane portlet, int columnIndex)
    {
      if (columnIndex >= 0 && columnIndex < fPanel.fColumnPanes.size())
      {
        fPanel.fColumnPanes.get(columnIndex).revalidate();
      }
    }
  }
}
