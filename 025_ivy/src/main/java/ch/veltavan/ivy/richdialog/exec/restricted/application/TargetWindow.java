/*
 * Parses and holds the place where a rich dialog window opens: a kind, a window type, a window id
 * and a hint component. The constructor normalizes these values per kind, and parse reads text
 * such as "new:card:w1". expandMacros rewrites the id in place, and toString rebuilds a
 * kind-prefixed form. IWindowTypeManager takes instances to open windows and look up their
 * configuration.
 */
package ch.veltavan.ivy.richdialog.exec.restricted.application;

import ch.veltavan.ivy.macro.IStatefulMacroExpander;
import ch.veltavan.ivy.macro.MacroException;

import com.solvozo.base.application.ULCComponent;

import org.apache.commons.lang.StringUtils;

public class TargetWindow {

  public static enum WindowKind {
    NEW,
    MODAL_DIALOG,
    DEFAULT,
    THIS("SELF"),
    EXISTING,
    APPLET,
    UNDEFINED;
    
    private String[] fSynonyms;
    
    WindowKind(String... synonyms) {
      this.fSynonyms = synonyms;
    }
    
    /**
     * Matches the constant name and then its synonyms, ignoring case, so "self" gives THIS.
     */
    private boolean matches(String kind) {
      if (name().equalsIgnoreCase(kind)) {
        return true;
      }
      
      for (String synonym : fSynonyms) {
        if (synonym.equalsIgnoreCase(kind)) {
          return true;
        }
      }
      
      return false;
    }
    
    /**
     * UNDEFINED is never matched by text; an unknown or null kind falls back to it.
     */
    static WindowKind getMatchFor(String kind) {
      for (WindowKind wk : values()) {
        if (wk == UNDEFINED) {
          continue;
        }
        
        if (wk.matches(kind)) {
          return wk;
        }
      }
      
      return UNDEFINED;
    }
    
  }
  
  private WindowKind fWindowKind;
  private String fWindowType;
  private String fWindowId;
  
  private ULCComponent fHint;
  
  /**
   * For NEW or APPLET, a blank type becomes "card", the default system type. DEFAULT always gets
   * "default" whatever was passed. Blank ids become null, and ids for THIS, MODAL_DIALOG, DEFAULT
   * and UNDEFINED are dropped.
   */
  private TargetWindow(WindowKind windowKind, String windowType, String windowId) {
    this.fWindowKind = windowKind;
    
    switch(windowKind) {
      case NEW:
      case APPLET:
        if (!StringUtils.isBlank(windowType)) {
          this.fWindowType = windowType;
        } else {
          this.fWindowType = IWindowTypeManager.SystemWindowType.getDefaultSystemWindowType().toString();
        }
        
        if (!StringUtils.isBlank(windowId)) {
          this.fWindowId = windowId;
        }
        break;
      case DEFAULT:
        this.fWindowType = IWindowTypeManager.SystemWindowType.DEFAULT.toString();
        break;
      case EXISTING:
        if (!StringUtils.isBlank(windowId)) {
          this.fWindowId = windowId;
        }
        break;
      default:
        break;
    }
  }
  
  public static TargetWindow createForExisting(String windowId) {
    return new TargetWindow(WindowKind.EXISTING, null, windowId);
  }
  
  public static TargetWindow createForNewWindow(String windowType, String windowId) {
    return new TargetWindow(WindowKind.NEW, windowType, windowId);
  }
  
  public static TargetWindow createForApplet(String windowType) {
    return new TargetWindow(WindowKind.APPLET, windowType, null);
  }
  
  public static TargetWindow createForSelf(ULCComponent hint) {
    TargetWindow targetWindow = new TargetWindow(WindowKind.THIS, null, null);
    targetWindow.setHint(hint);
    
    return targetWindow;
  }
  
  public static TargetWindow createForModalDialog(ULCComponent hint) {
    TargetWindow targetWindow = new TargetWindow(WindowKind.MODAL_DIALOG, null, null);
    targetWindow.setHint(hint);
    
    return targetWindow;
  }
  
  public static TargetWindow createForDefault() {
    return new TargetWindow(WindowKind.DEFAULT, null, null);
  }
  
  public static TargetWindow parse(String targetWindowDef, ULCComponent hint) {
    if (StringUtils.isBlank(targetWindowDef)) {
      return new TargetWindow(WindowKind.UNDEFINED, null, null);
    }
    
    String windowId = null;
    String windowType = null;
    
    int index = targetWindowDef.indexOf(':');
    WindowKind windowKind;
    // Text with no colon, or with a leading colon, is matched whole, so "main" gives UNDEFINED
    // here rather than an existing window as in TargetDisplay.parse.
    if (index > 0) {
      windowKind = WindowKind.getMatchFor(targetWindowDef.substring(0, index));
      switch(windowKind) {
        case NEW:
        case APPLET:
          String rest = targetWindowDef.substring(index + 1);
  
          // The rest is split at its first colon: "new:tabbed:w1" gives type "tabbed" and id "w1",
          // "new::w1" gives a blank type that becomes "card", and "new:tabbed" leaves the id null.
          index = rest.indexOf(':');
          if (index >= 0) {
            windowType = rest.substring(0, index);
            windowId = rest.substring(index + 1);
          } else {
            windowType = rest;
          }
          break;
        case EXISTING:
          windowId = targetWindowDef.substring(index + 1);
          break;
        // For THIS, MODAL_DIALOG, DEFAULT or an unknown prefix, the text after the colon is
        // ignored.
        default:
          break;
      }

    } else {
      windowKind = WindowKind.getMatchFor(targetWindowDef);
    }
    
    TargetWindow targetWindow = new TargetWindow(windowKind, windowType, windowId);
    // setHint keeps the hint only for THIS and MODAL_DIALOG.
    targetWindow.setHint(hint);
    
    return targetWindow;
  }
  
  public WindowKind getWindowKind() {
    return this.fWindowKind;
  }
  
  public String getWindowId() {
    return this.fWindowId;
  }
  
  public String getWindowType() {
    return this.fWindowType;
  }
  
  public ULCComponent getHint() {
    return this.fHint;
  }

  /**
   * A second call throws once a non-null hint is held; a null hint leaves the field settable
   * again.
   */
  public void setHint(ULCComponent hint) {
    WindowKind kind = getWindowKind();

    if ((kind == WindowKind.THIS) || (kind == WindowKind.MODAL_DIALOG)) {
      if (this.fHint != null) {
        throw new IllegalStateException("Hint was already set");
      }
      this.fHint = hint;
    }
  }
  
  public void expandMacros(IStatefulMacroExpander macroExpander) throws MacroException {
    if (this.fWindowId != null) {
      this.fWindowId = macroExpander.expandMacros(this.fWindowId);
    }
  }
  
  @Override
  public String toString() {
    String toStr = this.fWindowKind.name();
    
    // For example, NEW with type "card" and id "w1" prints "NEW:card:w1", NEW without an id prints
    // "NEW:card:", and EXISTING prints "EXISTING:" plus its id.
    switch(this.fWindowKind) {
      case NEW:
      case APPLET:
        toStr += ":";
        if (this.fWindowType != null) {
          toStr += this.fWindowType;
        }
        break;
      default:
        break;
    }

    switch(this.fWindowKind) {
      case NEW:
      case EXISTING:
        toStr += ":";
        if (this.fWindowId != null) {
          toStr += this.fWindowId;
        }
        break;
      default:
        break;
    }

    return toStr;
  }

}
