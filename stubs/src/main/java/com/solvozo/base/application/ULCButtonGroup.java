// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.ArrayList;
import java.util.List;

/** Of the toggle buttons of a group at most one is selected. */
public class ULCButtonGroup extends ULCProxy
{
  private static final long serialVersionUID = 1L;

  private final List<ULCToggleButton> buttons = new ArrayList<>();

  public void add(ULCToggleButton button)
  {
    buttons.add(button);
    button.setGroup(this);
    if (button.isSelected())
    {
      selected(button);
    }
  }

  public void remove(ULCToggleButton button)
  {
    if (buttons.remove(button))
    {
      button.setGroup(null);
    }
  }

  public ULCToggleButton[] getButtons()
  {
    return buttons.toArray(new ULCToggleButton[0]);
  }

  /** the selected button, or null */
  public ULCToggleButton getSelection()
  {
    for (ULCToggleButton button : buttons)
    {
      if (button.isSelected())
      {
        return button;
      }
    }
    return null;
  }

  /** the button was selected: the others are deselected */
  void selected(ULCToggleButton selectedButton)
  {
    for (ULCToggleButton button : buttons)
    {
      if (button != selectedButton && button.isSelected())
      {
        button.setSelected(false);
      }
    }
  }
}
