// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.ulcswingx.server;

import com.solvozo.base.application.IAction;
import com.solvozo.base.application.ULCButton;
import com.solvozo.base.application.util.ULCIcon;

/** A button shown as hyperlink; its action gives text, tool tip and icon. Clicks are told to clicked listeners. */
public class ULCXHyperlink extends ULCButton
{
  private static final long serialVersionUID = 1L;

  private IAction action;

  public ULCXHyperlink()
  {
  }

  public ULCXHyperlink(IAction action)
  {
    setAction(action);
  }

  public IAction getAction()
  {
    return action;
  }

  /** takes text, tool tip, icon and command of the action; clicks run the action */
  public void setAction(IAction newAction)
  {
    if (action != null)
    {
      removeActionListener(action);
    }
    action = newAction;
    if (newAction != null)
    {
      setText((String) newAction.getValue(IAction.NAME));
      setToolTipText((String) newAction.getValue(IAction.SHORT_DESCRIPTION));
      Object icon = newAction.getValue(IAction.SMALL_ICON);
      setIcon(icon instanceof ULCIcon ulcIcon ? ulcIcon : null);
      Object command = newAction.getValue(IAction.ACTION_COMMAND_KEY);
      setActionCommand(command == null ? null : command.toString());
      setEnabled(newAction.isEnabled());
      addActionListener(newAction);
    }
  }

  public void addClickedListener(IClickedListener listener)
  {
    addListener(IClickedListener.class, listener);
  }

  @Override
  protected void fireActionPerformed(String command, int modifiers)
  {
    ClickedEvent event = new ClickedEvent(this);
    distributeToListeners(IClickedListener.class, l -> l.stateChanged(event));
    super.fireActionPerformed(command, modifiers);
  }
}
