/*
 * Shows rich dialog panels as collapsible task panes inside a task pane container, wrapping each
 * panel in its own pane. Two structures are kept in step with the container's children.
 * fTaskPaneRegistry maps a panel's component name to its pane. fTitleList holds the titles in use,
 * so that new titles can be made unique. Additions and removals must go through addPanel and
 * removePanel, or the map, the title list and the container drift apart.
 */
package ch.veltavan.ivy.richdialog.exec.display.impl;

import ch.veltavan.ivy.richdialog.exec.display.DisplayAPIFactory;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.ulc.server.ULCXTaskPane2;
import ch.veltavan.ivy.ulc.server.ULCXTaskPaneContainer2;

import com.valnevo.ulc.community.ulcswingx.server.ExpansionEvent;
import com.valnevo.ulc.community.ulcswingx.server.ULCXTaskPane;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.ULCIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskPaneDisplay extends ULCXTaskPaneContainer2 implements IPanelDisplay
{
  private static final long serialVersionUID = 1L;

  private IPanelDisplayAPI fImpl;

  /**
   * The key is the panel's component name. HashMap iteration order is unrelated to the order in
   * which panels were added.
   */
  private Map<String, ULCXTaskPane2> fTaskPaneRegistry = new HashMap<String, ULCXTaskPane2>();
  /**
   * Only titles given by addPanel are kept here, and removePanel drops them again, so a freed
   * title can be reused.
   */
  private List<String> fTitleList = new ArrayList<String>();
  
  public TaskPaneDisplay(String displayId)
  {
    // Uses no fixed size and capacity 0, and passes true as the single-open flag to the container.
    this(displayId, null, 0, true);
  }

  public TaskPaneDisplay(String displayId, Dimension size, int capacity, boolean singleTaskPaneOpenAtOnce)
  {
    super(singleTaskPaneOpenAtOnce);
    fImpl = DisplayAPIFactory.getPanelDisplayAPI(this, displayId);
    fImpl.setCapacity(capacity);
    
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
    if (!containsPanel(componentName))
    {
      ULCXTaskPane2 taskPane = new ULCXTaskPane2();

      // Uniqueness is checked against this list rather than against the container's children,
      // which is why the list must match the registered panes.
      String [] titles = fTitleList.toArray(new String[fTitleList.size()]);
      String title = PanelDisplayUtil.getUniqueDisplayName(panel, titles);
      fTitleList.add(title);
      
      taskPane.setTitle(title);
      ULCIcon icon = panel.getDisplayIcon();
      if(icon != null)
      {
        taskPane.setIcon(icon);
      }
      taskPane.add(RichDialogUtil.getUlcComponent(panel));
      // The registry entry is made before the pane is added to the container, so lookups by name
      // find it by the time the expansion event is fired.
      fTaskPaneRegistry.put(componentName, taskPane);
      add(taskPane);
      //notify the container that the new task pane is expanded
      ExpansionEvent event = new ExpansionEvent(taskPane, true);
      // A pane created here is treated as expanded, and the container is told so directly through
      // stateChanged with an ExpansionEvent carrying true.
      stateChanged(event);
      return true;
    }
    return false;
  }

  public List<IRichDialogPanel> getPanels()
  {
    List<IRichDialogPanel> list = new ArrayList<IRichDialogPanel>();
    Iterator<ULCXTaskPane2> iterator = fTaskPaneRegistry.values().iterator();
    while (iterator.hasNext())
    {
      ULCXTaskPane taskPane = iterator.next();
      // Panels come back in HashMap order, not in display or insertion order.
      list.add(extractPanel(taskPane));
    }
    return list;
  }

  public IRichDialogPanel getPanel(String componentName)
  {
    ULCXTaskPane2 taskPane = fTaskPaneRegistry.get(componentName);
    return (taskPane != null ? extractPanel(taskPane) : null);
  }

  public boolean containsPanel(String componentName)
  {
    return fTaskPaneRegistry.containsKey(componentName);
  }

  public boolean selectPanel(String componentName)
  {
    ULCXTaskPane2 taskPane = fTaskPaneRegistry.get(componentName);
    if (taskPane != null)
    {
      // Selecting means expanding the pane. Whether other panes collapse is left to the container.
      taskPane.setCollapsed(false);
      return true;
    }
    return false;
  }

  public IRichDialogPanel getSelectedPanel()
  {
    Iterator<ULCXTaskPane2> iterator = fTaskPaneRegistry.values().iterator();
    while (iterator.hasNext())
    {
      ULCXTaskPane taskPane = iterator.next();
      // The first expanded pane found in HashMap order wins, so when several are expanded, which
      // one is returned does not follow their on-screen order.
      if (!taskPane.isCollapsed())
      {
        return extractPanel(taskPane);
      }
    }
    return null;
  }

  private IRichDialogPanel extractPanel(ULCXTaskPane taskPane)
  {
    // The assertions only run with assertions enabled. Otherwise an empty pane yields null and a
    // non-panel first child fails at the cast.
    assert taskPane.getComponentCount() == 1 : "TaskPaneDisplay's task panes must contain exactly 1 component";
    if (taskPane.getComponentCount() > 0)
    {
      ULCComponent firstComponent = taskPane.getComponents()[0];
      assert (firstComponent instanceof IRichDialogPanel) : "Task pane content must be a RichDialogPanel";
      return (IRichDialogPanel)firstComponent;
    }
    return null;
  }

  public IRichDialogPanel removePanel(String componentName)
  {
    // Removing from the registry first means a second call for the same name returns null and
    // leaves the container and the title list untouched.
    ULCXTaskPane2 taskPane = fTaskPaneRegistry.remove(componentName);
    if (taskPane != null)
    {
      remove(taskPane);
      // Removes one occurrence equal to the pane's title, so the list keeps one entry per pane
      // still shown.
      fTitleList.remove(taskPane.getTitle());
      return extractPanel(taskPane);
    }
    return null;
  }

  public int getPanelCount()
  {
    return fTaskPaneRegistry.size();
  }
  
  @Override
  public String toString()
  {
    return fImpl.toString();
  }
}
