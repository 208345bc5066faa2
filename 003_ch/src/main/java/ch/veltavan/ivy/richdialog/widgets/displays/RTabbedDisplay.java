/*
 * Wraps a TabbedDisplay so it can act as a rich container with styles, handing that behaviour to a
 * single RichContainerImpl bound to this display. The display id and style are expanded through
 * MacroExpandAspect's macroExpand before being set. Style properties, the setup calls and the
 * container context go to the helper unchanged.
 */
package ch.veltavan.ivy.richdialog.widgets.displays;

import ch.veltavan.ivy.richdialog.exec.display.impl.TabbedDisplay;
import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpandAspect;
import ch.veltavan.ivy.richdialog.widgets.internal.RichContainerImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;

public class RTabbedDisplay extends TabbedDisplay
  implements IRichContainer, IStylableWidget
{
  /**
   * One helper serves the container, component and panel APIs plus all style methods. It is
   * created just after the superclass constructor.
   */
  private IRichContainerAPI fImpl;

  public RTabbedDisplay()
  {
    super("default_display");
    // The helper wraps this instance, so it can only be created after the superclass is
    // constructed.
    initialize();
  }

  private void initialize() {
    this.fImpl = new RichContainerImpl(this);
  }
  /**
   * Returning the same helper for each API keeps every view of this widget on one shared state.
   */
  public IPanelComponentAPI getPanelComponentAPI() {
    return this.fImpl;
  }

  public IRichComponentAPI getRichComponentAPI() {
    return this.fImpl;
  }

  public IRichContainerAPI getRichContainerAPI() {
    return this.fImpl;
  }

  /**
   * The id is fetched from the panel display API because nothing here stores it.
   */
  public String getDisplayId() {
    return getPanelDisplayAPI().getDisplayId();
  }

  public void setDisplayId(String id) {
    // The raw id is replaced by its expanded form before it is passed on.
    String s = (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
        MacroExpandAspect.aspectOf(), id);
    super.setDisplayId(s);
  }

  public String getStyle() {
    return this.fImpl.getStyle();
  }

  public void setStyle(String style) {
    String s = (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
        MacroExpandAspect.aspectOf(), style);
    this.fImpl.setStyle(s);
  }

  public String getStyleProperties() {
    return this.fImpl.getStyleProperties();
  }

  public void setStyleProperties(String styleProperties) {
    // Style properties are forwarded as given, with no macro expansion.
    this.fImpl.setStyleProperties(styleProperties);
  }

  public void setupStyle() {
    this.fImpl.setupStyle();
  }

  public void setupLayoutStyle() {
    this.fImpl.setupLayoutStyle();
  }

  public ULCYContainerContext getContainerContext() {
    return this.fImpl.getContainerContext();
  }
}
