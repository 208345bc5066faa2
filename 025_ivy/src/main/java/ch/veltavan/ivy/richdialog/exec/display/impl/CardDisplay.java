/*
 * Panel display that shows loaded panels as cards of a card pane, keyed by each panel's component
 * name. The constructor creates the display API through the factory and registers it as a
 * selection listener of this pane, so card selection changes reach that API. Adding, finding,
 * selecting and removing panels all look up cards by name, and a duplicate name is refused.
 */
package ch.veltavan.ivy.richdialog.exec.display.impl;

import ch.veltavan.ivy.richdialog.exec.display.DisplayAPIFactory;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplayAPI;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;

import com.solvozo.base.application.ULCCardPane;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.event.ISelectionChangedListener;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.shared.UlcEventCategories;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Card display.
 */
public class CardDisplay extends ULCCardPane implements IPanelDisplay
{
  private static final long serialVersionUID = -8790625929853930172L;
  private IPanelDisplayAPI fImpl;

  public CardDisplay(String displayId)
  {
    this(displayId, null, 0, 0);
  }

  /**
   * The size is applied as minimum, maximum and preferred size alike; the one-argument constructor
   * passes a null size, no padding and capacity 0.
   */
  public CardDisplay(String displayId, Dimension size, int padding, int capacity)
  {
    super(padding, padding);
    fImpl = DisplayAPIFactory.getPanelDisplayAPI(this, displayId);
    fImpl.setCapacity(capacity);
    // The cast requires the API object from the factory to implement ISelectionChangedListener;
    // otherwise construction throws a ClassCastException.
    addSelectionChangedListener((ISelectionChangedListener) fImpl);
    setMinimumSize(size);
    setMaximumSize(size);
    setPreferredSize(size);
  }

  protected void setDisplayId(String displayId)
  {
    fImpl.setDisplayId(displayId);
  }

  public IPanelDisplayAPI getPanelDisplayAPI()
  {
    return fImpl;
  }

  public void addSelectionChangedListener(ISelectionChangedListener listener)
  {
    addListener(UlcEventCategories.SELECTION_CHANGED_EVENT_CATEGORY, listener);
  }

  public void removeSelectionChangedListener(ISelectionChangedListener listener)
  {
    removeListener(UlcEventCategories.SELECTION_CHANGED_EVENT_CATEGORY, listener);
  }

  public boolean addPanel(IRichDialogPanel panel)
  {
    String componentName = panel.getName();
    // A name already present returns false and leaves the existing card untouched, so names stay
    // unique within the display.
    if (!containsPanel(componentName))
    {
      addCard(componentName, RichDialogUtil.getUlcComponent(panel));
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
    for (ULCComponent comp : getComponents())
    {
      // Comparing from the argument side means a null componentName throws a NullPointerException
      // instead of matching nothing.
      if (componentName.equals(comp.getName()))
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
    IRichDialogPanel panel = getPanel(componentName);
    if (panel != null)
    {
      setSelectedComponent((ULCComponent) panel);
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
      // The card is removed by the same name it was added under in addPanel.
      removeCard(componentName);
      return panel;
    }
    return null;
  }

  public int getPanelCount()
  {
    // Counts every child of the card pane; when children are added only through addPanel, this
    // equals the number of panels.
    return getComponentCount();
  }

  @Override
  public String toString()
  {
    return fImpl.toString();
  }
}
