/*
 * A password field that adds the rich dialog component API and styling to the ULC password field.
 * Every constructor runs initialize after the superclass constructor, and all style and layout
 * methods delegate to the RichComponentImpl created there.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;

import com.solvozo.base.application.ULCPasswordField;

public class RPasswordField extends ULCPasswordField implements IRichComponent, IStylableWidget {

  private static final long serialVersionUID = 1L;

  private IRichComponentAPI fImpl;

  public RPasswordField() {
    super();
    initialize();
  }

  public RPasswordField(int columns) {
    super(columns);
    initialize();
  }

  public RPasswordField(String text) {
    super(text);
    initialize();
  }

  public RPasswordField(String text, int columns) {
    super(text, columns);
    initialize();
  }

  /**
   * This is the only place fImpl is assigned, so style calls made before it completes would find
   * null.
   */
  private void initialize() {
    fImpl = new RichComponentImpl<>(this);
  }

  public IPanelComponentAPI getPanelComponentAPI() {
    return getRichComponentAPI();
  }

  /*
   * Implementation of the rich component API
   */
  @Override
  public IRichComponentAPI getRichComponentAPI() {
    return fImpl;
  }

  @Override
  public String getStyle() {
    return fImpl.getStyle();
  }

  public void setStyle(String style) {
    fImpl.setStyle(style);
  }

  @Override
  public String getStyleProperties() {
    return fImpl.getStyleProperties();
  }

  public void setStyleProperties(String styleProperties) {
    fImpl.setStyleProperties(styleProperties);
  }

  public void setupLayoutStyle() {
    fImpl.setupLayoutStyle();
  }

  @Override
  public void setupStyle() {
    fImpl.setupStyle();
  }

  /**
   * @return the client side widget class
   */
  protected String typeString() {
    // Overrides the client class name, so the client side creates this widget type instead of the
    // one the superclass names.
    return "ch.veltavan.ivy.ulc.client.UIYPasswordField";
  }

}
