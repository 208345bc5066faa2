// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import com.solvozo.base.client.util.IEnablingSource;
import com.solvozo.base.client.util.IEnablingTarget;

/** Client half of a check box; it enables its targets while it is selected. */
public class UICheckBox extends UIToggleButton implements IEnablingSource
{
  private final List<IEnablingTarget> enablingTargets = new ArrayList<>();

  /** the swing check box of a client check box */
  public static class BasicCheckBox extends JCheckBox implements IComponentTemplate
  {
    private static final long serialVersionUID = 1L;

    private final UICheckBox owner;

    public BasicCheckBox(UICheckBox owner)
    {
      this.owner = owner;
    }

    @Override
    public UICheckBox getUIComponent()
    {
      return owner;
    }
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new BasicCheckBox(this);
  }

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();
    getBasicAbstractButton().addItemListener(event -> {
      for (IEnablingTarget target : getEnablingTargets())
      {
        target.setEnabled(isEnabling());
      }
    });
  }

  @Override
  public boolean isEnabling()
  {
    return isSelected();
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
}
