/*
 * Defines the interface for a registry of window types, along with a nested enum of built-in
 * system window types. Each enum constant pairs a rich dialog id with a short name that is used
 * both for persistence and by toString. Callers can list and test type names, open a window of a
 * type for a TargetWindow and task, and resolve its configuration.
 */
package ch.veltavan.ivy.richdialog.exec.restricted.application;

import ch.veltavan.ivy.richdialog.exec.application.IWindowConfiguration;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Set;

public interface IWindowTypeManager {

  enum SystemWindowType {
    DEFAULT("ch.veltavan.ivy.richdialog.rdpanels.basic.DefaultWindow", "default"),
    CARD("ch.veltavan.ivy.richdialog.rdpanels.basic.CardDisplay", "card"),
    TABBED("ch.veltavan.ivy.richdialog.rdpanels.basic.TabbedDisplay", "tabbed");
    
    private String fRichDialogId;
    private String fPersistentName;
    
    private SystemWindowType(String richDialogId, String persistentName) {
      this.fRichDialogId = richDialogId;
      this.fPersistentName = persistentName;
    }
    
    public String getRichDialogId() {
      return this.fRichDialogId;
    }
    
    @Override
    public String toString() {
      return this.fPersistentName;
    }
    
    public boolean matches(String persistentName) {
      return this.fPersistentName.equals(persistentName);
    }
    
    /**
     * Looks up a constant by exact, case-sensitive persistent name: "card" gives CARD, while
     * "Card" or null gives null.
     */
    public static SystemWindowType getMatchFor(String persistentName) {
      for (SystemWindowType swt : values()) {
        if (swt.matches(persistentName)) {
          return swt;
        }
      }
      
      return null;
    }
    
    /**
     * TargetWindow falls back to CARD, not DEFAULT, when a new or applet window is given a blank
     * type.
     */
    public static SystemWindowType getDefaultSystemWindowType() {
      return SystemWindowType.CARD;
    }
  }
  
  Set<String> getWindowTypeNames();
  
  boolean isWindowType(String windowType);
  
  String openWindowType(TargetWindow window, IWindowConfiguration configuration, ITask task);
  
  IWindowConfiguration getWindowConfig(TargetWindow window, IWindowConfiguration configuration);

}
