package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpandAspect;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;

import com.solvozo.base.application.ULCScrollBar;

/**
 * ULC scroll bar that hands all style handling to a RichComponentImpl bound to this instance.
 */
public class RScrollBar extends ULCScrollBar implements IRichComponent, IStylableWidget {
  private static final long serialVersionUID = 1L;
  /**
   * Set by initialize() in each constructor. The style methods dereference it without a null
   * check.
   */
  private IRichComponentAPI fImpl;

  public RScrollBar() {
    super();
    initialize();
  }

  public RScrollBar(int aOrientation) {
    super(aOrientation);
    initialize();
  }

  public RScrollBar(int aOrientation, double aPosition) {
    super(aOrientation, aPosition);
    initialize();
  }

  /**
   * Runs after super(...) in all three constructors, so an added constructor must call it as well.
   */
  private void initialize() {
    fImpl = new RichComponentImpl<>(this);
  }

  public IPanelComponentAPI getPanelComponentAPI() {
    return getRichComponentAPI();
  }

  @Override
  public IRichComponentAPI getRichComponentAPI() {
    return fImpl;
  }

  /**
   * Gets the current style of this component.
   * 
   * @return the style of this component
   */
  @Override
  public String getStyle() {
    return fImpl.getStyle();
  }

  /**
   * Sets the style of this component. The style may contain macro expansions.
   * 
   * @param aStyle the new style of this component.
   */
  public void setStyle(String aStyle) {
    // fImpl receives the expanded style, never the raw macro text.
    fImpl.setStyle(expandMacros(aStyle));
  }

  /**
   * Gets the current styleProperties of this component.
   * 
   * @return the styleProperties of this component
   */
  @Override
  public String getStyleProperties() {
    return fImpl.getStyleProperties();
  }

  /**
   * Sets the styleProperties of this component. Unlike the style, no macros are expanded.
   * 
   * @param aStyleProperties the new styleProperties of this component
   */
  public void setStyleProperties(String aStyleProperties) {
    fImpl.setStyleProperties(aStyleProperties);
  }

  public void setupLayoutStyle() {
    fImpl.setupLayoutStyle();
  }

  @Override
  public void setupStyle() {
    fImpl.setupStyle();
  }

  // Expands the macros contained in the given value
  private static String expandMacros(String aValue) {
    // Invokes macroExpand on the aspect instance from aspectOf(). The cast assumes a String
    // result.
    return (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
            MacroExpandAspect.aspectOf(), aValue);
  }
}
