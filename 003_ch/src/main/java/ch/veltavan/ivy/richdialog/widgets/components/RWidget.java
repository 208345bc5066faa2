/*
 * Supplies do-nothing defaults for the stylable widget contract: getStyle returns null,
 * getStyleProperties returns an empty string, and every setter and setup method does nothing.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;

public class RWidget implements IStylableWidget {

  @Override
  public String getStyle() {
    return null;
  }

  public void setStyle(String style) {
  }

  @Override
  public String getStyleProperties() {
    return "";
  }

  public void setStyleProperties(String styleProperties) {
  }

  public void setupLayoutStyle() {
  }

  @Override
  public void setupStyle() {
  }

}
