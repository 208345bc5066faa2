/*
 * Wraps a toolbar as a rich container. The superclass handles the toolbar itself, and container
 * context, post-add handling, enabled state and style calls are forwarded to one RichContainerImpl
 * in fImpl. The four constructors differ only in the name and orientation they pass to the
 * superclass; each then calls initialize, so fImpl exists once construction returns.
 */
package ch.veltavan.ivy.richdialog.widgets.containers;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichContainerImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;
import ch.veltavan.ivy.ulc.server.ULCYToolBar;

import com.solvozo.base.application.ULCComponent;

public class RToolBar extends ULCYToolBar implements IRichContainer, IStylableWidget {

  private IRichContainerAPI fImpl;

  public RToolBar() {
    super();
    initialize();
  }

  public RToolBar(int orientation) {
    super(orientation);
    initialize();
  }

  public RToolBar(String name) {
    super(name);
    initialize();
  }

  public RToolBar(String name, int orientation) {
    super(name, orientation);
    initialize();
  }

  /**
   * Creates the single delegate bound to this toolbar; the API getters hand out this same
   * instance.
   */
  private void initialize() {
    fImpl = new RichContainerImpl<>(this);
  }

  public ULCYContainerContext getContainerContext() {
    return fImpl.getContainerContext();
  }

  @Override
  protected ULCComponent addImpl(ULCComponent comp, Object constraints) {
    // postAdding gets the child as returned by the superclass add, not the raw argument, together
    // with the original constraints.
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
    // super.setEnabled runs first, then fImpl receives the same flag, keeping the toolbar and its
    // delegate in step.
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
