/*
 * Reuses the JSF view configuration unchanged except for reporting the JSFOffline identifier, so
 * dialogs are still detected by their .xhtml file.
 */
package ch.veltavan.ivy.dialog.jsf.config;

public class JsfOfflineViewTechnologyConfiguration extends JsfViewTechnologyConfiguration {
  public static final String TECHNOLOGY_IDENTIFIER_OFFLINE = "JSFOffline";

  @Override
  public String getIdentifier() {
    return TECHNOLOGY_IDENTIFIER_OFFLINE;
  }
}
