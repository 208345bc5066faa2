/*
 * Shows rich dialog panels as tabs of a preference tab widget, one tab per panel name. Each tab
 * gets the panel's display name and icon. Lookup, selection and removal scan the widget's child
 * components by name and cast them back to IRichDialogPanel.
 */
package ch.veltavan.ivy.richdialog.exec.display;

import ch.veltavan.ivy.richdialog.exec.display.impl.PanelDisplayUtil;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ulc.vwidget.server.ULCVPreferenceTab;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.util.ULCIcon;

import java.util.ArrayList;
import java.util.List;

public class PreferenceTabDisplay extends ULCVPreferenceTab implements IPanelDisplay
{
  private static final long serialVersionUID = 5441935693356217072L;
  
  private IPanelDisplayAPI fPaneDis;
  
  /**
   * Constructor
   */
  public PreferenceTabDisplay()
  {
    // Registers this display with the display API under the id "default_display".
    fPaneDis = DisplayAPIFactory.getPanelDisplayAPI(this, "default_display");
  }

  public void setDisplayId(String displayId)
  {
    fPaneDis.setDisplayId(displayId);
  }

  @Override
  public boolean addPanel(IRichDialogPanel panel)
  {
    String componentName = panel.getName();
    // A panel whose name is already present is rejected with false and gets no tab.
    if (!containsPanel(componentName))
    {
      String title = panel.getPanelAPI().getDisplayInfo().getName();
      ULCIcon icon = PanelDisplayUtil.getDisplayIcon(panel);
      addTab(title, icon, RichDialogUtil.getUlcComponent(panel));
      return true;
    }
    return false;
  }

  @Override
  public boolean containsPanel(String componentName)
  {
    return getPanel(componentName) != null;
  }

  @Override
  public int getPanelCount()
  {
    // Counts the tab container's child components.
    return getComponentCount();
  }

  @Override
  public IPanelDisplayAPI getPanelDisplayAPI()
  {
    return fPaneDis;
  }

  @Override
  public List<IRichDialogPanel> getPanels()
  {
    List<IRichDialogPanel> panels = new ArrayList<IRichDialogPanel>();
    for (ULCComponent component : getComponents())
    {
      panels.add((IRichDialogPanel) component);
    }
    return panels;
  }

  @Override
  public IRichDialogPanel getSelectedPanel()
  {
    // A negative index means no tab is selected, so null is returned. Otherwise the index is used
    // directly on the component array.
    int index = getSelectedTabIndex();
    if (index >= 0)
    {
      return (IRichDialogPanel) getComponents()[index];
    }
    return null;
  }

  @Override
  public boolean selectPanel(String componentName)
  {
    // Always returns true; an unknown name passes null to setSelectedTab.
    setSelectedTab((ULCComponent) getPanel(componentName));
    return true;
  }

  @Override
  public IRichDialogPanel removePanel(String componentName)
  {
    IRichDialogPanel p = getPanel(componentName);
    // An unknown name passes null to remove and returns null.
    remove((ULCComponent) p);
    
    return p;
  }

  @Override
  public IRichDialogPanel getPanel(String componentName)
  {
    for (ULCComponent c : getComponents())
    {
      // The first component with a matching name wins.
      if (c.getName().equals(componentName))
      {
        return (IRichDialogPanel) c;
      }
    }
    return null;
  }

}
