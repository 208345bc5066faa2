// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.solvozo.base.application.border.ULCAbstractBorder;
import com.solvozo.base.application.event.FocusEvent;
import com.solvozo.base.application.event.IFocusListener;
import com.solvozo.base.application.event.IKeyListener;
import com.solvozo.base.application.event.KeyEvent;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.Font;

/**
 * Server half of a visible component: name, parent, colors, font, sizes, border, enabled and visible state;
 * focus and key listeners.
 */
public class ULCComponent extends ULCProxy
{
  private static final long serialVersionUID = 1L;

  private final Map<String, Object> properties = new HashMap<>();
  private String name;
  private ULCContainer parent;
  private boolean enabled = true;
  private boolean visible = true;

  /** sends name, enabled and visible state and the stored properties to the client */
  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    if (name != null)
    {
      setStateUI("name", name);
    }
    setStateUI("enabled", enabled);
    setStateUI("visible", visible);
    for (Map.Entry<String, Object> property : properties.entrySet())
    {
      setStateUI(property.getKey(), property.getValue());
    }
  }

  /** stores a property; sends it to the client if it changed */
  protected void setProperty(String property, Object value)
  {
    Object old = properties.put(property, value);
    if (!Objects.equals(old, value))
    {
      setStateUI(property, value);
    }
  }

  protected Object getProperty(String property)
  {
    return properties.get(property);
  }

  protected Object getProperty(String property, Object defaultValue)
  {
    return properties.containsKey(property) ? properties.get(property) : defaultValue;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
    setStateUI("name", name);
  }

  public ULCContainer getParent()
  {
    return parent;
  }

  /** set by the container the component is added to or removed from */
  protected void setParent(ULCContainer parent)
  {
    this.parent = parent;
  }

  private ULCPopupMenu componentPopupMenu;

  public ULCPopupMenu getComponentPopupMenu() { return componentPopupMenu; }

  public void setComponentPopupMenu(ULCPopupMenu popupMenu)
  {
    componentPopupMenu = popupMenu;
    setStateUI("componentPopupMenu", popupMenu);
  }

  /** the nearest root pane (window, applet pane) that holds this component, or null */
  public ULCRootPane getRootPane()
  {
    ULCComponent current = this;
    while (current != null && !(current instanceof ULCRootPane))
    {
      current = current.getParent();
    }
    return (ULCRootPane) current;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public void setEnabled(boolean enabled)
  {
    boolean old = this.enabled;
    this.enabled = enabled;
    setStateUI("enabled", old, enabled);
  }

  public boolean isVisible()
  {
    return visible;
  }

  public void setVisible(boolean visible)
  {
    boolean old = this.visible;
    this.visible = visible;
    setStateUI("visible", old, visible);
  }

  public Color getBackground()
  {
    return (Color) getProperty("background");
  }

  public void setBackground(Color color)
  {
    setProperty("background", color);
  }

  public Color getForeground()
  {
    return (Color) getProperty("foreground");
  }

  public void setForeground(Color color)
  {
    setProperty("foreground", color);
  }

  public Font getFont()
  {
    return (Font) getProperty("font");
  }

  public void setFont(Font font)
  {
    setProperty("font", font);
  }

  public boolean isOpaque()
  {
    return (Boolean) getProperty("opaque", Boolean.FALSE);
  }

  public void setOpaque(boolean opaque)
  {
    setProperty("opaque", opaque);
  }

  public String getToolTipText()
  {
    return (String) getProperty("toolTipText");
  }

  public void setToolTipText(String text)
  {
    setProperty("toolTipText", text);
  }

  public ULCAbstractBorder getBorder()
  {
    return (ULCAbstractBorder) getProperty("border");
  }

  public void setBorder(ULCAbstractBorder border)
  {
    setProperty("border", border);
  }

  public float getAlignmentX()
  {
    return (Float) getProperty("alignmentX", 0.5f);
  }

  public void setAlignmentX(float alignment)
  {
    setProperty("alignmentX", alignment);
  }

  public float getAlignmentY()
  {
    return (Float) getProperty("alignmentY", 0.5f);
  }

  public void setAlignmentY(float alignment)
  {
    setProperty("alignmentY", alignment);
  }

  public Dimension getMinimumSize()
  {
    return (Dimension) getProperty("minimumSize");
  }

  public void setMinimumSize(Dimension size)
  {
    setProperty("minimumSize", size);
  }

  public Dimension getPreferredSize()
  {
    return (Dimension) getProperty("preferredSize");
  }

  public void setPreferredSize(Dimension size)
  {
    setProperty("preferredSize", size);
  }

  public Dimension getMaximumSize()
  {
    return (Dimension) getProperty("maximumSize");
  }

  public void setMaximumSize(Dimension size)
  {
    setProperty("maximumSize", size);
  }

  /** cursor type as in java.awt.Cursor */
  public int getCursor()
  {
    return (Integer) getProperty("cursor", 0);
  }

  public void setCursor(int cursor)
  {
    setProperty("cursor", cursor);
  }

  public void requestFocus()
  {
    invokeUI("requestFocus");
  }

  /** asks the client to scroll the component into the visible area of its scroll pane */
  public void scrollToVisible()
  {
    invokeUI("scrollToVisible");
  }

  public void addFocusListener(IFocusListener listener)
  {
    addListener(IFocusListener.class, listener);
  }

  public void removeFocusListener(IFocusListener listener)
  {
    removeListener(IFocusListener.class, listener);
  }

  public void addKeyListener(IKeyListener listener)
  {
    addListener(IKeyListener.class, listener);
  }

  public void removeKeyListener(IKeyListener listener)
  {
    removeListener(IKeyListener.class, listener);
  }

  /** the client reports that the component gained (true) or lost (false) the focus */
  protected void handleFocus(boolean gained)
  {
    FocusEvent event = new FocusEvent(this, gained);
    distributeToListeners(IFocusListener.class, l -> {
      if (gained)
      {
        l.focusGained(event);
      }
      else
      {
        l.focusLost(event);
      }
    });
  }

  /** the client reports a typed key */
  protected void handleKeyTyped(char keyChar, int modifiers)
  {
    KeyEvent event = new KeyEvent(this, keyChar, modifiers);
    distributeToListeners(IKeyListener.class, l -> l.keyTyped(event));
  }

  /** dispatches the requests of the client half of a component */
  public static class ULCComponentDispatcher extends ULCProxyDispatcher
  {
    private static final long serialVersionUID = 1L;

    public ULCComponentDispatcher(ULCComponent component)
    {
      super(component);
    }

    protected ULCComponent getComponent()
    {
      return (ULCComponent) getProxy();
    }

    public final void focusGained()
    {
      getComponent().handleFocus(true);
    }

    public final void focusLost()
    {
      getComponent().handleFocus(false);
    }

    public final void keyTyped(Character keyChar, Integer modifiers)
    {
      getComponent().handleKeyTyped(keyChar, modifiers);
    }

    /**
     * an event of the client (category, listener method, arguments): focus changes reach the focus listeners;
     * the value of a changed input arrives by updateState, which fires the value-changed event
     */
    public void processEvent(String category, String listenerMethod, Object[] arguments)
    {
      if ("focusGained".equals(listenerMethod) || "focusLost".equals(listenerMethod))
      {
        getComponent().handleFocus("focusGained".equals(listenerMethod));
      }
    }
  }

  @Override
  protected com.solvozo.base.server.IDispatcher createDispatcher()
  {
    return new ULCComponentDispatcher(this);
  }
}
