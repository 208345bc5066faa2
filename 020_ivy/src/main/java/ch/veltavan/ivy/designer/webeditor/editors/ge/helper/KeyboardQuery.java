package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import com.sun.javafx.webkit.KeyCodeMap;
import com.sun.webkit.dom.KeyboardEventImpl;

import javafx.scene.input.KeyCode;

import org.eclipse.jface.bindings.Trigger;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.ui.keys.IBindingService;

/**
 * 
 * Keyboard-operations and test for key mapping.
 * 
 *
 */
public final class KeyboardQuery {

  /**
   * Constructor.
   */
  private KeyboardQuery() {
  }

  /**
   * Is arrow key.
   * 
   * @param vKey
   * @return boolean
   */
  public static boolean isArrowKey(int vKey) {
    // The Windows virtual key codes for LEFT, UP, RIGHT and DOWN are consecutive, so this range
    // covers all four arrows.
    if (vKey <= lookupWindowsVirtualKeyCode(KeyCode.DOWN) && vKey >= lookupWindowsVirtualKeyCode(KeyCode.LEFT)) {
      return true;
    }
    return false;
  }

  /**
   * Is delete key.
   * 
   * @param vKey
   * @return boolean
   */
  public static boolean isDeleteKey(int vKey) {
    if (lookupWindowsVirtualKeyCode(KeyCode.DELETE) == vKey) {
      return true;
    }
    return false;
  }

  /**
   * Is backspace key.
   * 
   * @param vKey
   * @return boolean
   */
  public static boolean isBackspaceKey(int vKey) {
    if (lookupWindowsVirtualKeyCode(KeyCode.BACK_SPACE) == vKey) {
      return true;
    }
    return false;
  }

  /**
   * Is enter key.
   * 
   * @param vKey
   * @return boolean
   */
  public static boolean isEnterKey(int vKey) {
    if ((lookupWindowsVirtualKeyCode(KeyCode.ENTER) == vKey) || (16777296 == vKey)) {// SWT keypad enter
      return true;
    }
    return false;
  }

  /**
   * Is ESC.
   * 
   * @param vKey
   * @return boolean
   */
  public static boolean isEsc(int vKey) {
    if (lookupWindowsVirtualKeyCode(KeyCode.ESCAPE) == vKey) {
      return true;
    }
    return false;
  }

  /**
   * Is white space.
   * 
   * @param vKey
   * @return boolean
   */
  public static boolean isWhitespace(int vKey) {
    if (lookupWindowsVirtualKeyCode(KeyCode.SPACE) == vKey) {
      return true;
    }
    return false;
  }

  /**
   * Is Ctrl-Key.
   * 
   * @param vKey
   * @return boolean
   */
  public static boolean isCtrlKey(int vKey) {
    if (lookupWindowsVirtualKeyCode(KeyCode.CONTROL) == vKey) {
      return true;
    }
    return false;
  }

  /**
   * Looks up the Windows virtual key code of a JavaFX key code.
   * 
   * @param keyCode
   * @return int
   */
  public static int lookupWindowsVirtualKeyCode(KeyCode keyCode) {
    // DOM keyboard events carry Windows virtual key codes, so JavaFX key codes are converted
    // before being compared.
    return KeyCodeMap.lookup(keyCode).getWindowsVirtualKeyCode();
  }

  /**
   * Test : undo-Key definition is equal to Designer-defined undo-Key or not.
   * 
   * @param bindingService
   * @param keyCombination
   * @return boolean
   */
  public static boolean isUndo(IBindingService bindingService, String keyCombination) {
    try {
      // A keyCombination that KeyStroke cannot parse is reported as no match.
      return isMatch(bindingService.getActiveBindingsFor("org.eclipse.ui.edit.undo"), keyCombination);
    } catch (ParseException e) {
    }
    return false;
  }

  /**
   * Test : redo-Key definition is equal to Designer-defined redo-Key or not.
   * 
   * @param bindingService
   * @param keyCombination
   * @return boolean
   */
  public static boolean isRedo(IBindingService bindingService, String keyCombination) {
    try {
      return isMatch(bindingService.getActiveBindingsFor("org.eclipse.ui.edit.redo"), keyCombination);
    } catch (ParseException e) {
    }
    return false;
  }

  /**
   * Test if the TriggerSequence is defined as a specific key.
   * 
   * @param triggerSequences
   * @param keyCombination
   * @return boolean
   * @throws ParseException
   */
  private static boolean isMatch(TriggerSequence[] triggerSequences, String keyCombination) throws ParseException {
    for (TriggerSequence sq : triggerSequences) {
      Trigger[] triggers = sq.getTriggers();
      // Only a bound sequence of exactly one trigger counts, so one stroke of a multi-stroke
      // binding does not match.
      if (triggers.length == 1 && triggers[0].compareTo(KeyStroke.getInstance(keyCombination)) == 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is CutOrCopyPaste.
   * 
   * @param keydownEvent
   * @return boolean
   */
  public static boolean isCutOrCopyPaste(KeyboardEventImpl keydownEvent) {
    // Only the Ctrl modifier is checked; C, V or X without Ctrl is ordinary typing.
    if ((keydownEvent == null) || !keydownEvent.getCtrlKey()) {
      return false;
    }
    if ((lookupWindowsVirtualKeyCode(KeyCode.C) == keydownEvent.getKeyCode())
            || (lookupWindowsVirtualKeyCode(KeyCode.V) == keydownEvent.getKeyCode())
            || (lookupWindowsVirtualKeyCode(KeyCode.X) == keydownEvent.getKeyCode())) {
      return true;
    }

    return false;
  }

  /**
   * Test : Open declaration-Key definition is equal to Designer-defined open declaration-Key or not.
   * 
   * @param bindingService
   * @param keyCombination
   * @return boolean
   */
  public static boolean isOpenDeclaration(IBindingService bindingService, String keyCombination) {
    try {
      return isMatch(bindingService.getActiveBindingsFor("org.eclipse.wst.sse.ui.open.file.from.source"),
              keyCombination);
    } catch (ParseException e) {
    }
    return false;
  }
}
