/*
 * Wraps a task pane container as a rich container. The superclass manages the task panes it holds,
 * and container context, post-add handling and style calls are forwarded to one RichContainerImpl
 * in fImpl. The constructor sets up the superclass first and then creates fImpl, and the three API
 * getters return that same delegate. Unlike the tabbed pane, task pane and toolbar wrappers here,
 * setEnabled is not overridden, so enabling reaches the superclass only.
 */
package ch.veltavan.ivy.richdialog.widgets.containers;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichContainerImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;
import ch.veltavan.ivy.ulc.server.ULCYTaskPaneContainer;

import com.solvozo.base.application.ULCComponent;

public class RTaskPaneContainer extends ULCYTaskPaneContainer implements IRichContainer, IStylableWidget {

  private IRichContainerAPI fImpl;

  public RTaskPaneContainer() {
    super();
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
    // The superclass adds the child, then fImpl.postAdding receives that result with the same
    // constraints, and its return value is passed back to the caller.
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

  public void setupLayoutStyle() {
    fImpl.setupLayoutStyle();
  }

  @Override
  public void setupStyle() {
    fImpl.setupStyle();
  }
}
