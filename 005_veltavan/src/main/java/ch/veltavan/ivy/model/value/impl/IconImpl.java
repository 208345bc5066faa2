/*
 * Holds an icon's CSS class, turning a null class into an empty string and trimming whitespace
 * from any other.
 */
package ch.veltavan.ivy.model.value.impl;

import ch.veltavan.ivy.model.value.Icon;

public record IconImpl(String cssClass) implements Icon {

  public IconImpl(String cssClass) {
    this.cssClass = (cssClass == null) ? "" : cssClass.trim();
  }

  @Override
  public String getCssClass() {
    return cssClass;
  }

  @Override
  public String toString() {
    return cssClass;
  }
}
