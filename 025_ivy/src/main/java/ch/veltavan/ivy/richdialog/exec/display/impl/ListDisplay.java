/*
 * Panel display that lays all loaded panels out in a scrollable column or row instead of showing
 * one at a time. Panels go into a box layout pane nested in a border layout viewport of the scroll
 * pane. Every lookup, count and removal therefore works on that inner pane, not on the scroll
 * pane's own children. Names are unique, and selecting a panel only scrolls it into view; no
 * selected panel is tracked. Unlike the card and tabbed displays, the constructor does not
 * register the API as a selection listener.
 */
package ch.veltavan.ivy.richdialog.exec.display.impl;

import ch.veltavan.ivy.richdialog.exec.display.DisplayAPIFactory;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;

import com.solvozo.base.application.ULCBorderLayoutPane;
import com.solvozo.base.application.ULCBoxLayoutPane;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCScrollPane;
import com.solvozo.base.application.util.Dimension;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * List display.
 */
public class ListDisplay extends ULCScrollPane implements IPanelDisplay
{
  private static final long serialVersionUID = -8790625929853932472L;
  private IPanelDisplayAPI fImpl;
  private ULCBoxLayoutPane fContentPane;
  private boolean fIsVertical; // true for a vertical list, false for a horizontal one

  public ListDisplay(String displayId)
  {
    this(displayId, true, null, 0);
  }

  /**
   * The one-argument constructor gives a vertical list, a null size and capacity 0.
   */
  public ListDisplay(String displayId, boolean verticalOrientation, Dimension size, int capacity)
  {
    fImpl = DisplayAPIFactory.getPanelDisplayAPI(this, displayId);
    fImpl.setCapacity(capacity);
    setMinimumSize(size);
    setMaximumSize(size);
    setPreferredSize(size);
    fIsVertical = verticalOrientation;
    ULCBorderLayoutPane viewPort = new ULCBorderLayoutPane();
    fContentPane = new ULCBoxLayoutPane(fIsVertical ? 1 : 0);
    // Docked at NORTH in a vertical list so panels stack at the top instead of stretching over the
    // height; docked at WEST in a horizontal list so panels line up from the left.
    viewPort.add(fContentPane, fIsVertical ? ULCBorderLayoutPane.NORTH : ULCBorderLayoutPane.WEST);
    setVerticalScrollBarPolicy(20);
    setHorizontalScrollBarPolicy(30);
    setViewPortView(viewPort);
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
      fContentPane.add(RichDialogUtil.getUlcComponent(panel));
      // Revalidates the content pane so its changed children are laid out again; removePanel does
      // the same after removing.
      fContentPane.revalidate();
      return true;
    }
    return false;
  }

  public List<IRichDialogPanel> getPanels()
  {
    List<IRichDialogPanel> panels = new ArrayList<IRichDialogPanel>();
    for (ULCComponent comp : fContentPane.getComponents())
    {
      // Children that are not rich dialog panels are skipped instead of cast, so only panels are
      // returned.
      if (comp instanceof IRichDialogPanel)
      {
        panels.add((IRichDialogPanel) comp);
      }
    }
    return panels;
  }

  public IRichDialogPanel getPanel(String componentName)
  {
    for (ULCComponent comp : fContentPane.getComponents())
    {
      // Both the name and the type must match; a same-named child that is not a panel is ignored.
      if (componentName.equals(comp.getName()) && comp instanceof IRichDialogPanel)
      {
        return (IRichDialogPanel) comp;
      }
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
    // Selecting only scrolls the panel into view; it does not change what getSelectedPanel
    // returns.
    IRichDialogPanel panel = getPanel(componentName);
    if (panel != null)
    {
      ((ULCComponent) panel).scrollToVisible();
      return true;
    }
    return false;
  }

  public IRichDialogPanel getSelectedPanel()
  {
    // The list shows every panel at once and keeps no selection, so this always returns null.
    return null;
  }

  public IRichDialogPanel removePanel(String componentName)
  {
    IRichDialogPanel panel = getPanel(componentName);
    if (panel != null)
    {
      fContentPane.remove((ULCComponent) panel);
      fContentPane.revalidate();
      return panel;
    }
    return null;
  }

  public int getPanelCount()
  {
    // Counts every child of the content pane, including any that getPanels would skip as
    // non-panels.
    return fContentPane.getComponentCount();
  }

  @Override
  public String toString()
  {
    return fImpl.toString();
  }
}
