/*
 * Wraps a tabbed pane so that it acts as a rich container. The superclass does the tab widget
 * work. Container context, post-add handling, enabled state, style and style properties go to one
 * RichContainerImpl held in fImpl. Each constructor builds the superclass first and then creates
 * fImpl, and the accessors return that same object under three interface types.
 */
package ch.veltavan.ivy.richdialog.widgets.containers;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichContainerImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;
import ch.veltavan.ivy.ulc.server.ULCYTabbedPane;

import com.solvozo.base.application.ULCComponent;

public class RTabbedPane extends ULCYTabbedPane implements IRichContainer, IStylableWidget {

  private IRichContainerAPI fImpl;

  public RTabbedPane() {
    super();
    initialize();
  }

  public RTabbedPane(int tabPlacement) {
    super(tabPlacement);
    initialize();
  }

  private void initialize() {
    fImpl = new RichContainerImpl<>(this);
  }

  public ULCYContainerContext getContainerContext() {
    return fImpl.getContainerContext();
  }

  @Override
  protected ULCComponent addImpl(ULCComponent comp, Object constraints) {
    // The superclass adds the child first. Its result and the original constraints then go through
    // fImpl.postAdding, whose return value becomes the result of this call.
    return fImpl.postAdding(super.addImpl(comp, constraints), constraints);
  }

  public IPanelComponentAPI getPanelComponentAPI() {
    return fImpl;
  }

  @Override
  public IRichComponentAPI getRichComponentAPI() {
    return fImpl;
  }

  @Override
  public IRichContainerAPI getRichContainerAPI() {
    return fImpl;
  }

  @Override
  public void setEnabled(boolean enabled) {
    // The superclass state is updated before fImpl, so both sides end with the same enabled flag.
    super.setEnabled(enabled);
    fImpl.setEnabled(enabled);
  }

  @Override
  public String getStyle() {
    return fImpl.getStyle();
  }

  public void setStyle(String style) {
    // the style is macro-expanded by the woven MacroExpandAspect
    fImpl.setStyle(style);
  }

  @Override
  public String getStyleProperties() {
    return fImpl.getStyleProperties();
  }

  public void setStyleProperties(String styleProperties) {
    fImpl.setStyleProperties(styleProperties);
  }

  @Override
  public void setupStyle() {
    fImpl.setupStyle();
  }

  public void setupLayoutStyle() {
    fImpl.setupLayoutStyle();
  }

}
