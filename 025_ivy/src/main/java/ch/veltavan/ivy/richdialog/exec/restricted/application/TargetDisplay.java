/*
 * Parses and holds the place where a rich dialog is displayed: a kind plus a display id that is
 * kept only for the EXISTING kind. parse turns text such as "existing:main" or "self" into an
 * instance, and the factory methods build the same shapes directly. expandMacros rewrites the id
 * in place, and toString appends ":id" only for EXISTING.
 */
package ch.veltavan.ivy.richdialog.exec.restricted.application;

import ch.veltavan.ivy.macro.IStatefulMacroExpander;
import ch.veltavan.ivy.macro.MacroException;

import org.apache.commons.lang.StringUtils;

public class TargetDisplay {

  public static enum DisplayKind {
    
    THIS("SELF"),
    TOP,
    ROOT,
    EXISTING,
    UNDEFINED;
    
    private String[] fSynonyms;
    
    DisplayKind(String... synonyms) {
      this.fSynonyms = synonyms;
    }
    
    /**
     * Compares the text against the constant name and then its synonyms, ignoring case, so "self"
     * and "This" both match THIS.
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
     * UNDEFINED is skipped, so no text, not even "undefined", can match it; unknown or null text
     * falls back to it.
     */
    public static DisplayKind getMatchFor(String kind) {
      for (DisplayKind dk : values()) {
        if (dk == UNDEFINED) {
          continue;
        }
        
        if (dk.matches(kind)) {
          return dk;
        }
      }
      
      return UNDEFINED;
    }
    
  }
  
  private DisplayKind fDisplayKind;
  private String fDisplayId;
  
  private TargetDisplay(DisplayKind displayKind, String displayId) {
    this.fDisplayKind = displayKind;
    
    // An id given with any kind other than EXISTING is dropped, and a blank id is stored as null.
    switch(displayKind) {
      case EXISTING:
        if (!StringUtils.isBlank(displayId)) {
          this.fDisplayId = displayId;
        }
        break;
      default:
        break;
    }
  }
  
  public static TargetDisplay createForExisting(String displayId) {
    return new TargetDisplay(DisplayKind.EXISTING, displayId);
  }
  
  public static TargetDisplay createForSelf() {
    return new TargetDisplay(DisplayKind.THIS, null);
  }
  
  public static TargetDisplay createForTop() {
    return new TargetDisplay(DisplayKind.TOP, null);
  }
  
  public static TargetDisplay createForRoot() {
    return new TargetDisplay(DisplayKind.ROOT, null);
  }
  
  public static TargetDisplay parse(String targetDisplayDef) {
    if (StringUtils.isBlank(targetDisplayDef)) {
      return new TargetDisplay(DisplayKind.UNDEFINED, null);
    }
    
    DisplayKind displayKind = null;
    String displayId = null;
    
    int index = targetDisplayDef.indexOf(':');
    // Only a non-empty prefix before the first colon counts as a kind, so "existing:a:b" keeps
    // "a:b" as the id and ":main" goes to the else branch.
    if (index > 0) {
      displayKind = DisplayKind.getMatchFor(targetDisplayDef.substring(0, index));
      displayId = targetDisplayDef.substring(index + 1);
    } else {
      displayKind = DisplayKind.getMatchFor(targetDisplayDef);
      // A bare word that names no kind becomes an existing display id, e.g. "main" gives EXISTING
      // with id "main".
      if (displayKind == DisplayKind.UNDEFINED) {
        displayKind = DisplayKind.EXISTING;
        displayId = targetDisplayDef;
      }
    }
    
    return new TargetDisplay(displayKind, displayId);
  }
  
  public DisplayKind getDisplayKind() {
    return this.fDisplayKind;
  }
  
  public String getDisplayId() {
    return this.fDisplayId;
  }
  
  public void expandMacros(IStatefulMacroExpander macroExpander) throws MacroException {
    if (this.fDisplayId != null) {
      this.fDisplayId = macroExpander.expandMacros(this.fDisplayId);
    }
  }
  
  @Override
  public String toString() {
    String toStr = this.fDisplayKind.name();
    
    if (this.fDisplayKind == DisplayKind.EXISTING) {
      toStr += ":";
      if (this.fDisplayId != null) {
        toStr += this.fDisplayId;
      }
    }
    
    return toStr;
  }
  
}
