// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;

import com.solvozo.base.client.util.IEnablingSource;
import com.solvozo.base.shared.UlcEventCategories;

/** Client half of a component: its swing object is a component; focus changes are sent to the server. */
public class UIComponent extends UIProxy implements FocusListener
{
  private IEnablingSource enabler;

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new JComponent()
    {
      private static final long serialVersionUID = 1L;
    };
  }

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();
    if (getBasicObject() instanceof Component component)
    {
      component.addFocusListener(this);
    }
  }

  public Component getBasicComponent()
  {
    return (Component) getBasicObject();
  }

  public boolean isEnabled()
  {
    return getBasicComponent() != null && getBasicComponent().isEnabled();
  }

  public void setEnabled(boolean enabled)
  {
    if (getBasicComponent() != null)
    {
      getBasicComponent().setEnabled(enabled);
    }
  }

  public void setVisible(boolean visible)
  {
    getBasicComponent().setVisible(visible);
  }

  public void setName(String name)
  {
    getBasicComponent().setName(name);
  }

  public void setAlignmentY(float alignment)
  {
    ((javax.swing.JComponent) getBasicComponent()).setAlignmentY(alignment);
  }

  public void setMinimumSize(java.awt.Dimension size)
  {
    getBasicComponent().setMinimumSize(size);
  }

  public void setPreferredSize(java.awt.Dimension size)
  {
    getBasicComponent().setPreferredSize(size);
  }

  public void setMaximumSize(java.awt.Dimension size)
  {
    getBasicComponent().setMaximumSize(size);
  }

  /** @param cursor a cursor type of java.awt.Cursor */
  public void setCursor(int cursor)
  {
    getBasicComponent().setCursor(java.awt.Cursor.getPredefinedCursor(cursor));
  }

  public void requestFocus()
  {
    getBasicComponent().requestFocus();
  }

  /** the enabler that decides whether this component is enabled, or null */
  public IEnablingSource getEnabler()
  {
    return enabler;
  }

  public void setEnabler(IEnablingSource enabler)
  {
    this.enabler = enabler;
  }

  @Override
  public void focusGained(FocusEvent event)
  {
    fireFocusGainedULC();
  }

  @Override
  public void focusLost(FocusEvent event)
  {
    fireFocusLostULC();
  }

  public void fireFocusGainedULC()
  {
    fireEventULC(UlcEventCategories.FOCUS_EVENT_CATEGORY, "focusGained", new Object[0]);
  }

  protected void fireFocusLostULC()
  {
    fireEventULC(UlcEventCategories.FOCUS_EVENT_CATEGORY, "focusLost", new Object[0]);
  }

  public void fireValueChangedULC()
  {
    fireEventULC(UlcEventCategories.VALUE_CHANGED_EVENT_CATEGORY, "valueChanged", new Object[0]);
  }

  public void fireActionPerformedULC(String actionCommand, int modifiers)
  {
    fireEventULC(UlcEventCategories.ACTION_EVENT_CATEGORY, "actionPerformed",
            new Object[] {actionCommand, modifiers});
  }

  public void fireKeyTypedULC(char keyChar, int modifiers)
  {
    fireEventULC(UlcEventCategories.KEY_EVENT_CATEGORY, "keyTyped", new Object[] {keyChar, modifiers});
  }

  /** the component is removed from the screen; subclasses release what they hold */
  public void removeNotify()
  {
  }

  /** releases native resources of the component (e.g. embedded browsers) */
  public void disposeNativePeer()
  {
  }

  @Override
  public void dispose()
  {
    if (getBasicObject() instanceof Component component)
    {
      component.removeFocusListener(this);
    }
    removeNotify();
    super.dispose();
  }
}
