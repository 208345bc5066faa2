/*
 * Panel display that shows each loaded panel as a closeable tab carrying the panel's display icon.
 * As in the card display, the constructor creates the display API via the factory and registers it
 * as the pane's selection listener. Tabs are found by scanning children for a matching component
 * name, not by tab title, because the title is made unique among existing titles and may differ
 * from the name. The close icons for active and inactive tabs are sent to the client whenever the
 * UI state is uploaded.
 */
package ch.veltavan.ivy.richdialog.exec.display.impl;

import ch.veltavan.ivy.richdialog.exec.display.DisplayAPIFactory;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ulc.vwidget.server.ULCVCloseableTabbedPane;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.event.ISelectionChangedListener;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.ULCIcon;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Closeable tabbed display.
 */
public class CloseableTabbedDisplay extends ULCVCloseableTabbedPane
                                    implements IPanelDisplay
{
  private static final long serialVersionUID = 1L;
  private IPanelDisplayAPI fImpl;

  public CloseableTabbedDisplay(String displayId)
  {
    this(displayId, null, 1, 0);
  }

  /**
   * The tab placement is set before the API is created; the one-argument constructor uses
   * placement 1, a null size and capacity 0.
   */
  public CloseableTabbedDisplay(String displayId, Dimension size, int tabLocation, int capacity)
  {
    setTabPlacement(tabLocation);
    fImpl = DisplayAPIFactory.getPanelDisplayAPI(this, displayId);
    fImpl.setCapacity(capacity);
    addSelectionChangedListener((ISelectionChangedListener) fImpl);
    setMinimumSize(size);
    setPreferredSize(size);
    setMaximumSize(size);
  }

  protected void setDisplayId(String displayId)
  {
    fImpl.setDisplayId(displayId);
  }

  public IPanelDisplayAPI getPanelDisplayAPI()
  {
    return fImpl;
  }

  public boolean addPanel(IRichDialogPanel panel)
  {
    String componentName = panel.getName();
    if (!containsPanel(componentName))
    {
      // Collects the current tab titles so the new title can be made unique against them.
      String[] tabNames = PanelDisplayUtil.getTabNames(this);
      String tabName = PanelDisplayUtil.getUniqueDisplayName(panel, tabNames);
      ULCIcon icon = panel.getDisplayIcon();
      addTab(tabName, icon, RichDialogUtil.getUlcComponent(panel));
      return true;
    }
    return false;
  }

  public List<IRichDialogPanel> getPanels()
  {
    List<IRichDialogPanel> panels = new ArrayList<IRichDialogPanel>();
    for (ULCComponent component : getComponents())
    {
      panels.add((IRichDialogPanel) component);
    }
    return panels;
  }

  public IRichDialogPanel getPanel(String componentName)
  {
    // Lookup goes through getTabIndex, which matches the component name; a result of -1 means no
    // such tab.
    int i = getTabIndex(componentName);
    if (i >= 0)
    {
      return (IRichDialogPanel) getComponentAt(i);
    }
    return null;
  }

  public boolean containsPanel(String componentName)
  {
    if (getPanel(componentName) != null)
    {
      return true;
    }
    return false;
  }

  public boolean selectPanel(String componentName)
  {
    int i = getTabIndex(componentName);
    if (i >= 0)
    {
      setSelectedIndex(i);
      return true;
    }
    return false;
  }

  public IRichDialogPanel getSelectedPanel()
  {
    return (IRichDialogPanel) getSelectedComponent();
  }

  public IRichDialogPanel removePanel(String componentName)
  {
    IRichDialogPanel panel = getPanel(componentName);
    if (panel != null)
    {
      // The index is searched again here; it matches the one getPanel found, since nothing changes
      // between the two scans.
      int i = getTabIndex(componentName);
      removeTabAt(i);
      return panel;
    }
    return null;
  }

  public int getPanelCount()
  {
    return getComponentCount();
  }

  private int getTabIndex(String componentName)
  {
    // Linear scan over the children in tab order: the first child whose name equals componentName
    // wins, and -1 is returned when none does.
    for (int i = 0; i < getComponentCount(); i++)
    {
      if (componentName.equals(getComponentAt(i).getName()))
      {
        return i;
      }
    }
    return -1;
  }

  @Override
  public String toString()
  {
    return fImpl.toString();
  }

  /**
   * Uploads the close icons for active and inactive tabs to the client.
   */
  @Override
  protected void uploadStateUI()
  {
    // The superclass state is uploaded first, then the two close icons are added to it.
    super.uploadStateUI();

    setStateUI("tabCloseIcon", null, fCloseIcon);
    setStateUI("inactiveTabCloseIcon", null, fInactiveCloseIcon);
  }
}
