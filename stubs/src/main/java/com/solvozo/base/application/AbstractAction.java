// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.solvozo.base.application.util.ULCIcon;

/** Base of actions: keeps the values and the enabled state and tells property change listeners of changes. */
public abstract class AbstractAction implements IAction, Serializable
{
  private static final long serialVersionUID = 1L;

  private final Map<String, Object> values = new HashMap<>();
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
  private boolean enabled = true;

  public AbstractAction()
  {
  }

  public AbstractAction(String name)
  {
    putValue(NAME, name);
  }

  public AbstractAction(String name, ULCIcon icon)
  {
    putValue(NAME, name);
    putValue(SMALL_ICON, icon);
  }

  @Override
  public Object getValue(String key)
  {
    return values.get(key);
  }

  @Override
  public void putValue(String key, Object value)
  {
    Object old = values.put(key, value);
    changeSupport.firePropertyChange(key, old, value);
  }

  @Override
  public boolean isEnabled()
  {
    return enabled;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    boolean old = this.enabled;
    this.enabled = enabled;
    changeSupport.firePropertyChange("enabled", old, enabled);
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    changeSupport.removePropertyChangeListener(listener);
  }
}
