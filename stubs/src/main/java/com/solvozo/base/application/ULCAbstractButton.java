// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.IActionListener;
import com.solvozo.base.application.util.Insets;
import com.solvozo.base.application.util.ULCIcon;

/** Base of buttons and menu items: text, icon, their alignment, action command; fires action events. */
public class ULCAbstractButton extends ULCComponent
{
  private static final long serialVersionUID = 1L;

  private String text;
  private ULCIcon icon;
  private String actionCommand;
  private int mnemonic;
  private int horizontalAlignment = IDefaults.CENTER;
  private int verticalAlignment = IDefaults.CENTER;
  private int horizontalTextPosition = IDefaults.TRAILING;
  private int verticalTextPosition = IDefaults.CENTER;
  private int iconTextGap = 4;
  private Insets margin;
  private ULCIcon pressedIcon;
  private ULCIcon rolloverIcon;
  private ULCIcon selectedIcon;
  private ULCIcon disabledIcon;
  private boolean rolloverEnabled;

  public ULCAbstractButton()
  {
    this(null, null);
  }

  public ULCAbstractButton(String text)
  {
    this(text, null);
  }

  public ULCAbstractButton(ULCIcon icon)
  {
    this(null, icon);
  }

  public ULCAbstractButton(String text, ULCIcon icon)
  {
    this.text = text;
    this.icon = icon;
  }

  /** sends the text and icon given before the client half existed */
  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    setStateUI("text", text);
    setStateUI("icon", icon);
  }

  /** takes name, icon, tool tip, command and enabled state of the action; clicks run the action */
  public ULCAbstractButton(IAction action)
  {
    this((String) action.getValue(IAction.NAME), action.getValue(IAction.SMALL_ICON) instanceof ULCIcon icon
            ? icon : null);
    setToolTipText((String) action.getValue(IAction.SHORT_DESCRIPTION));
    Object command = action.getValue(IAction.ACTION_COMMAND_KEY);
    actionCommand = command == null ? null : command.toString();
    setEnabled(action.isEnabled());
    addActionListener(action);
  }

  public String getText() { return text; }
  public void setText(String text) { String old = this.text; this.text = text; setStateUI("text", old, text); }
  public ULCIcon getIcon() { return icon; }
  public void setIcon(ULCIcon icon) { this.icon = icon; setStateUI("icon", icon); }
  /** the action command; the text if none was set */
  public String getActionCommand() { return actionCommand == null ? text : actionCommand; }
  public void setActionCommand(String command) { actionCommand = command; }
  public int getMnemonic() { return mnemonic; }
  public void setMnemonic(int key) { mnemonic = setStateUI("mnemonic", mnemonic, key); }
  public int getHorizontalAlignment() { return horizontalAlignment; }
  public void setHorizontalAlignment(int alignment) { int old = horizontalAlignment; horizontalAlignment = alignment; setStateUI("horizontalAlignment", old, alignment); }
  public int getVerticalAlignment() { return verticalAlignment; }
  public void setVerticalAlignment(int alignment) { int old = verticalAlignment; verticalAlignment = alignment; setStateUI("verticalAlignment", old, alignment); }
  public int getHorizontalTextPosition() { return horizontalTextPosition; }
  public void setHorizontalTextPosition(int position) { int old = horizontalTextPosition; horizontalTextPosition = position; setStateUI("horizontalTextPosition", old, position); }
  public int getVerticalTextPosition() { return verticalTextPosition; }
  public void setVerticalTextPosition(int position) { int old = verticalTextPosition; verticalTextPosition = position; setStateUI("verticalTextPosition", old, position); }
  public int getIconTextGap() { return iconTextGap; }
  public void setIconTextGap(int gap) { int old = iconTextGap; iconTextGap = gap; setStateUI("iconTextGap", old, gap); }
  public void setPressedIcon(ULCIcon icon) { pressedIcon = icon; setStateUI("pressedIcon", icon); }
  public void setRolloverIcon(ULCIcon icon) { rolloverIcon = icon; setRolloverEnabled(icon != null || rolloverEnabled); setStateUI("rolloverIcon", icon); }
  public ULCIcon getSelectedIcon() { return selectedIcon; }
  public void setSelectedIcon(ULCIcon icon) { selectedIcon = icon; setStateUI("selectedIcon", icon); }
  public ULCIcon getDisabledIcon() { return disabledIcon; }
  public void setDisabledIcon(ULCIcon icon) { disabledIcon = icon; setStateUI("disabledIcon", icon); }
  public void setRolloverEnabled(boolean enabled) { rolloverEnabled = enabled; setStateUI("rolloverEnabled", enabled); }
  public Insets getMargin() { return margin; }
  public void setMargin(Insets margin) { this.margin = margin; setStateUI("margin", margin); }

  public void addActionListener(IActionListener listener)
  {
    addListener(IActionListener.class, listener);
  }

  public void removeActionListener(IActionListener listener)
  {
    removeListener(IActionListener.class, listener);
  }

  public IActionListener[] getActionListeners()
  {
    return getListeners(IActionListener.class).toArray(new IActionListener[0]);
  }

  /** clicks the button as the user would: the action listeners are told if it is enabled */
  public void doClick()
  {
    if (isEnabled())
    {
      fireActionPerformed(getActionCommand(), 0);
    }
  }

  protected void fireActionPerformed(String command, int modifiers)
  {
    ActionEvent event = new ActionEvent(this, command, modifiers);
    distributeToListeners(IActionListener.class, l -> l.actionPerformed(event));
  }

  /** dispatches the action events of the client */
  public static class ULCAbstractButtonDispatcher extends ULCComponentDispatcher
  {
    private static final long serialVersionUID = 1L;

    public ULCAbstractButtonDispatcher(ULCAbstractButton button)
    {
      super(button);
    }

    public final void processEvent(String category, String listenerMethod, Object[] arguments)
    {
      if ("actionPerformed".equals(listenerMethod))
      {
        ((ULCAbstractButton) getComponent()).fireActionPerformed((String) arguments[0], (Integer) arguments[1]);
      }
      else
      {
        super.processEvent(category, listenerMethod, arguments);
      }
    }
  }

  @Override
  protected com.solvozo.base.server.IDispatcher createDispatcher()
  {
    return new ULCAbstractButtonDispatcher(this);
  }
}
