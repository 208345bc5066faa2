/*
 * Shows rich dialog panels as tabs of a tabbed pane, one tab per panel. A panel is identified by
 * its component name. Its tab title is taken from its display info and made unique among the
 * current tab titles. Bookkeeping such as capacity and display id is delegated to an
 * IPanelDisplayAPI obtained from DisplayAPIFactory, which also listens for tab selection changes.
 */
package ch.veltavan.ivy.richdialog.exec.display.impl;

import ch.veltavan.ivy.richdialog.exec.display.DisplayAPIFactory;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ulc.vwidget.server.ULCVTabbedPane;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.event.ISelectionChangedListener;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.ULCIcon;

import java.util.ArrayList;
import java.util.List;

public class TabbedDisplay extends ULCVTabbedPane implements IPanelDisplay
{
  private static final long serialVersionUID = 1L;

  private IPanelDisplayAPI fImpl;

  public TabbedDisplay(String displayId)
  {
    // Uses no fixed size, tab location 1 and capacity 0.
    this(displayId, null, 1, 0);
  }

  public TabbedDisplay(String displayId, Dimension size, int tabLocation, int capacity)
  {
    super(tabLocation);
    fImpl = DisplayAPIFactory.getPanelDisplayAPI(this, displayId);
    fImpl.setCapacity(capacity);
    // The API object returned by the factory must also be an ISelectionChangedListener, otherwise
    // this cast throws a ClassCastException while the display is being built.
    addSelectionChangedListener((ISelectionChangedListener)fImpl);
    
    // Setting minimum, preferred and maximum to the same value pins the size. The one-argument
    // constructor passes null here.
    setMinimumSize(size);
    setPreferredSize(size);
    setMaximumSize(size);
  }

  protected void setDisplayId(String displayId)
  {
    fImpl.setDisplayId(displayId);
  }

  @Override
  public IPanelDisplayAPI getPanelDisplayAPI()
  {
    return fImpl;
  }

  public boolean addPanel(IRichDialogPanel panel)
  {
    String componentName = panel.getName();
    // Duplicates are judged by component name, not by tab title, so two panels with the same
    // display name can both be added and get titles such as "X" and "X 1".
    if (!containsPanel(componentName))
    {
      String [] tabNames = PanelDisplayUtil.getTabNames(this);
      String tabName = PanelDisplayUtil.getUniqueDisplayName(panel, tabNames);
      ULCIcon icon = panel.getDisplayIcon();
      // The panel's icon may be null, since PanelDisplayUtil returns null for a missing or
      // unresolvable URI.
      addTab(tabName, icon, RichDialogUtil.getUlcComponent(panel));
      return true;
    }
    return false;
  }

  public List<IRichDialogPanel> getPanels()
  {
    List<IRichDialogPanel> panels = new ArrayList<IRichDialogPanel>();
    for(ULCComponent component : getComponents())
    {
      // Every tab component is cast to IRichDialogPanel, so a tab added by other means that is not
      // such a panel makes this throw a ClassCastException.
      panels.add((IRichDialogPanel) component);
    }
    return panels;
  }

  public IRichDialogPanel getPanel(String componentName)
  {
    int i = getTabIndex(componentName);
    if (i >= 0)
    {
      IRichDialogPanel panel = (IRichDialogPanel) getComponentAt(i);
      return panel;
    }
    return null;
  }

  public boolean containsPanel(String componentName)
  {
    if(getPanel(componentName)!=null)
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
    return (IRichDialogPanel)getSelectedComponent();
  }

  

  public IRichDialogPanel removePanel(String componentName)
  {
    IRichDialogPanel panel = getPanel(componentName);
    if (panel!=null)
    {
      // The index is searched a second time. Between the two lookups the tab set is not changed,
      // so it matches the panel found above.
      int i = getTabIndex(componentName);
      removeTabAt(i);
      return panel;
    }
    return null;
  }


  public int getPanelCount()
  {
    // Counts all child components, which are the tab contents.
    return getComponentCount();
  }

  /**
   * Returns the index of the tab holding the named component, or -1 if there is none.
   */
  private int getTabIndex(String componentName)
  {
    // Matching uses the component's name, not the tab title. A null componentName throws a
    // NullPointerException on the first tab, and an empty display returns -1 without touching it.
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
}
