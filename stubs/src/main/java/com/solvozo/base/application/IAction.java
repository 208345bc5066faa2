// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.beans.PropertyChangeListener;

import com.solvozo.base.application.event.IActionListener;

/** An action that buttons and menu items share: its values (name, icon, ...) and its enabled state. */
public interface IAction extends IActionListener
{
  String NAME = "Name";
  String SHORT_DESCRIPTION = "ShortDescription";
  String SMALL_ICON = "SmallIcon";
  String ACTION_COMMAND_KEY = "ActionCommandKey";
  String MNEMONIC_KEY = "MnemonicKey";

  Object getValue(String key);

  void putValue(String key, Object value);

  boolean isEnabled();

  void setEnabled(boolean enabled);

  void addPropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);
}
