// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import com.solvozo.base.client.util.IEnablingSource;
import com.solvozo.base.client.util.IEnablingTarget;

/** Client half of a combo box: the selected index is sent to the server; it enables its targets while an entry is selected. */
public class UIComboBox extends UIComponent implements IEnablingSource
{
  private final List<IEnablingTarget> enablingTargets = new ArrayList<>();

  /** the swing combo box of a client combo box */
  public class BasicComboBox extends JComboBox<Object> implements IComponentTemplate
  {
    private static final long serialVersionUID = 1L;

    @Override
    public UIComboBox getUIComponent()
    {
      return UIComboBox.this;
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicComboBox();
  }

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();
    getBasicComboBox().addActionListener(event -> {
      updateStateULC("selectedIndex", getBasicComboBox().getSelectedIndex());
      updateTargets();
    });
  }

  @SuppressWarnings("unchecked")
  public JComboBox<Object> getBasicComboBox()
  {
    return (JComboBox<Object>) getBasicObject();
  }

  /** enabling while an entry is selected */
  @Override
  public boolean isEnabling()
  {
    return getBasicComboBox() != null && getBasicComboBox().getSelectedIndex() >= 0;
  }

  @Override
  public void addTarget(IEnablingTarget target)
  {
    enablingTargets.add(target);
    target.setEnabled(isEnabling());
  }

  @Override
  public void removeTarget(IEnablingTarget target)
  {
    enablingTargets.remove(target);
  }

  public List<IEnablingTarget> getEnablingTargets()
  {
    return new ArrayList<>(enablingTargets);
  }

  protected void updateTargets()
  {
    boolean enabling = isEnabling();
    for (IEnablingTarget target : getEnablingTargets())
    {
      target.setEnabled(enabling);
    }
  }
}
