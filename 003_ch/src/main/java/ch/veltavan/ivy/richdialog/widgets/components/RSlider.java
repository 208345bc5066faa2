package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpandAspect;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;

import com.solvozo.base.application.ULCSlider;

/**
 * ULC slider that delegates style handling to a RichComponentImpl bound to this instance.
 */
public class RSlider extends ULCSlider implements IRichComponent, IStylableWidget {
  private static final long serialVersionUID = 1L;
  /**
   * Set by initialize() in each constructor. The style methods dereference it without a null
   * check.
   */
  private IRichComponentAPI fImpl;

  public RSlider() {
    super();
    initialize();
  }

  public RSlider(int aOrientation) {
    super(aOrientation);
    initialize();
  }

  public RSlider(int aMin, int aMax) {
    super(aMin, aMax);
    initialize();
  }

  public RSlider(int aMin, int aMax, int aInitialValue) {
    super(aMin, aMax, aInitialValue);
    initialize();
  }

  public RSlider(int aOrientation, int aMin, int aMax, int aInitialValue) {
    super(aOrientation, aMin, aMax, aInitialValue);
    initialize();
  }

  /**
   * Runs after super(...) in all five constructors. An added constructor must call it too, or
   * every style method fails on a null fImpl.
   */
  private void initialize() {
    fImpl = new RichComponentImpl<>(this);
  }

  /**
   * Same object as getRichComponentAPI(), returned as the panel-level interface.
   */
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
    // Macros are expanded before the style reaches fImpl.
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
    // Calls macroExpand on the aspect instance from aspectOf() and casts the result to String.
    return (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
            MacroExpandAspect.aspectOf(), aValue);
  }
}
