// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.event;

import java.util.EventObject;

/** A key was typed; the modifiers are those of java.awt.event.InputEvent. */
public class KeyEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private final char keyChar;
  private final int modifiers;

  public KeyEvent(Object source, char keyChar, int modifiers)
  {
    super(source);
    this.keyChar = keyChar;
    this.modifiers = modifiers;
  }

  public char getKeyChar()
  {
    return keyChar;
  }

  public int getModifiers()
  {
    return modifiers;
  }

  public boolean isShiftDown()
  {
    return (modifiers & java.awt.event.InputEvent.SHIFT_DOWN_MASK) != 0
            || (modifiers & java.awt.event.InputEvent.SHIFT_MASK) != 0;
  }

  public boolean isControlDown()
  {
    return (modifiers & java.awt.event.InputEvent.CTRL_DOWN_MASK) != 0
            || (modifiers & java.awt.event.InputEvent.CTRL_MASK) != 0;
  }

  public boolean isAltDown()
  {
    return (modifiers & java.awt.event.InputEvent.ALT_DOWN_MASK) != 0
            || (modifiers & java.awt.event.InputEvent.ALT_MASK) != 0;
  }
}
