// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.JTabbedPane;

/** Client half of a tabbed pane: the selected tab is sent to the server. */
public class UITabbedPane extends UIContainer
{
  /** the swing tabbed pane of a client tabbed pane */
  public static class BasicTabbedPane extends JTabbedPane implements IComponentTemplate
  {
    private static final long serialVersionUID = 1L;

    private final UITabbedPane owner;

    public BasicTabbedPane(UITabbedPane owner)
    {
      this.owner = owner;
    }

    @Override
    public UITabbedPane getUIComponent()
    {
      return owner;
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicTabbedPane(this);
  }

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();
    getBasicTabbedPane().addChangeListener(event -> updateStateULC("selectedIndex",
            getBasicTabbedPane().getSelectedIndex()));
  }

  public JTabbedPane getBasicTabbedPane()
  {
    return (JTabbedPane) getBasicObject();
  }

  @Override
  protected void addComponent(UIComponent component, Object constraints, int index)
  {
    String title = constraints == null ? "" : constraints.toString();
    if (index < 0 || index > getBasicTabbedPane().getTabCount())
    {
      getBasicTabbedPane().addTab(title, component.getBasicComponent());
    }
    else
    {
      getBasicTabbedPane().insertTab(title, null, component.getBasicComponent(), null, index);
    }
  }
}
