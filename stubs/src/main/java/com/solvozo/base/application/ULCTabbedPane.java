// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.ArrayList;
import java.util.List;

import com.solvozo.base.application.event.ISelectionChangedListener;
import com.solvozo.base.application.event.SelectionChangedEvent;
import com.solvozo.base.application.util.ULCIcon;

/** A pane that shows one of its components at a time, chosen by tabs with titles. */
public class ULCTabbedPane extends ULCContainer
{
  private static final long serialVersionUID = 1L;

  private final List<String> titles = new ArrayList<>();
  private final List<ULCIcon> icons = new ArrayList<>();
  private int selectedIndex = -1;
  private int tabPlacement = IDefaults.TOP;

  public ULCTabbedPane()
  {
  }

  public ULCTabbedPane(int tabPlacement)
  {
    this.tabPlacement = tabPlacement;
  }

  public int getTabPlacement() { return tabPlacement; }
  public void setTabPlacement(int placement) { int old = tabPlacement; tabPlacement = placement; setStateUI("tabPlacement", old, placement); }

  public void addTab(String title, ULCComponent component)
  {
    insertTab(title, null, component, getTabCount());
  }

  public void addTab(String title, ULCIcon icon, ULCComponent component)
  {
    insertTab(title, icon, component, getTabCount());
  }

  public void insertTab(String title, ULCIcon icon, ULCComponent component, int index)
  {
    add(component, title, index);
    titles.add(index, title);
    icons.add(index, icon);
    if (selectedIndex < 0)
    {
      selectedIndex = 0;
    }
  }

  public void removeTabAt(int index)
  {
    remove(getComponent(index));
  }

  @Override
  public void remove(ULCComponent component)
  {
    int index = indexOf(component);
    if (index >= 0)
    {
      titles.remove(index);
      icons.remove(index);
      super.remove(component);
      if (selectedIndex >= getTabCount())
      {
        selectedIndex = getTabCount() - 1;
      }
    }
  }

  public int getTabCount()
  {
    return getComponentCount();
  }

  public ULCComponent getComponentAt(int index)
  {
    return getComponent(index);
  }

  public String getTitleAt(int index)
  {
    return titles.get(index);
  }

  public void setTitleAt(int index, String title)
  {
    titles.set(index, title);
    invokeUI("setTitleAt", new Object[] {index, title});
  }

  public ULCIcon getIconAt(int index)
  {
    return icons.get(index);
  }

  public int getSelectedIndex()
  {
    return selectedIndex;
  }

  public void setSelectedIndex(int index)
  {
    if (index != selectedIndex)
    {
      selectedIndex = index;
      invokeUI("setSelectedIndex", new Object[] {index});
      fireSelectionChanged();
    }
  }

  public ULCComponent getSelectedComponent()
  {
    return selectedIndex < 0 ? null : getComponent(selectedIndex);
  }

  public void setSelectedComponent(ULCComponent component)
  {
    setSelectedIndex(indexOf(component));
  }

  public void addSelectionChangedListener(ISelectionChangedListener listener)
  {
    addListener(ISelectionChangedListener.class, listener);
  }

  public void removeSelectionChangedListener(ISelectionChangedListener listener)
  {
    removeListener(ISelectionChangedListener.class, listener);
  }

  protected void fireSelectionChanged()
  {
    SelectionChangedEvent event = new SelectionChangedEvent(this);
    distributeToListeners(ISelectionChangedListener.class, l -> l.selectionChanged(event));
  }
}
