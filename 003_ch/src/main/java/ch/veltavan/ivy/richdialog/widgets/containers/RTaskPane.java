/*
 * Wraps a task pane as a rich container that also carries an icon URI. The superclass handles the
 * pane itself, and container context, post-add handling, enabled state, icon and style calls are
 * forwarded to one RichContainerImpl in fImpl. Its single constructor builds the superclass and
 * then creates fImpl, and the three API getters all return that same delegate.
 */
package ch.veltavan.ivy.richdialog.widgets.containers;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconWidget;
import ch.veltavan.ivy.richdialog.widgets.internal.RichContainerImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;
import ch.veltavan.ivy.ulc.server.ULCYTaskPane;

import com.solvozo.base.application.ULCComponent;

public class RTaskPane extends ULCYTaskPane implements IRichContainer, IStylableWidget, IIconWidget {

  /**
   * The delegate created in initialize and returned by all three API getters. Icon and style reads
   * and writes both go through it, so a value set here is read back from fImpl.
   */
  private IRichContainerAPI fImpl;

  public RTaskPane() {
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
    // The child is added by the superclass before fImpl.postAdding sees the added component and
    // its constraints, and postAdding's result is what this call returns.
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
    super.setEnabled(enabled);
    fImpl.setEnabled(enabled);
  }

  @Override
  public void setIconUri(String uri) {
    // the uri is macro-expanded by the woven MacroExpandAspect
    fImpl.setIconUri(uri);
  }

  @Override
  public String getIconUri() {
    return fImpl.getIconUri();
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
