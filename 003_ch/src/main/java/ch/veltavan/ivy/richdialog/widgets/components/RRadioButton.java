package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpandAspect;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconButtonWidget;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;

import com.solvozo.base.application.IAction;
import com.solvozo.base.application.ULCRadioButton;
import com.solvozo.base.application.util.ULCIcon;

/**
 * ULC radio button whose style and four icon URIs are all handled by a RichComponentImpl bound to
 * this instance.
 */
public class RRadioButton extends ULCRadioButton implements IRichComponent, IStylableWidget,
        IIconButtonWidget {
  private static final long serialVersionUID = 1L;
  /**
   * Set by initialize() in every constructor. Each getter and setter below dereferences it without
   * a null check.
   */
  private IRichComponentAPI fImpl;

  public RRadioButton() {
    super();
    initialize();
  }

  public RRadioButton(ULCIcon aIcon) {
    super(aIcon);
    initialize();
  }

  public RRadioButton(ULCIcon aIcon, boolean aSelected) {
    super(aIcon, aSelected);
    initialize();
  }

  public RRadioButton(String aText) {
    super(aText);
    initialize();
  }

  public RRadioButton(String aText, boolean aSelected) {
    super(aText, aSelected);
    initialize();
  }

  public RRadioButton(String aText, ULCIcon aIcon) {
    super(aText, aIcon);
    initialize();
  }

  public RRadioButton(String aText, ULCIcon aIcon, boolean aSelected) {
    super(aText, aIcon, aSelected);
    initialize();
  }

  public RRadioButton(IAction aAction) {
    super(aAction);
    initialize();
  }

  /**
   * Must run after super(...) in each of the eight constructors, so any added constructor has to
   * call it too.
   */
  private void initialize() {
    fImpl = new RichComponentImpl<>(this);
  }

  /**
   * Returns the same object as getRichComponentAPI(), typed as the panel-level interface.
   */
  public IPanelComponentAPI getPanelComponentAPI() {
    return getRichComponentAPI();
  }

  @Override
  public IRichComponentAPI getRichComponentAPI() {
    return fImpl;
  }

  /**
   * Gets the current icon URI of this component.
   * 
   * @return the icon URI of this component
   */
  @Override
  public String getIconUri() {
    return fImpl.getIconUri();
  }

  /**
   * Sets the icon URI of this component. The URI may contain macro expansions.
   * 
   * @param aIconUri the new icon URI of this component
   */
  @Override
  public void setIconUri(String aIconUri) {
    // All four icon setters expand macros first, so fImpl never receives an unexpanded URI.
    fImpl.setIconUri(expandMacros(aIconUri));
  }

  /**
   * Gets the current pressed icon URI of this component.
   * 
   * @return the pressed icon URI of this component
   */
  @Override
  public String getPressedIconUri() {
    return fImpl.getPressedIconUri();
  }

  /**
   * Sets the pressed icon URI of this component. The URI may contain macro expansions.
   * 
   * @param aIconUri the new pressed icon URI of this component
   */
  @Override
  public void setPressedIconUri(String aIconUri) {
    fImpl.setPressedIconUri(expandMacros(aIconUri));
  }

  /**
   * Gets the current rollover icon URI of this component.
   * 
   * @return the rollover icon URI of this component
   */
  @Override
  public String getRolloverIconUri() {
    return fImpl.getRolloverIconUri();
  }

  /**
   * Sets the rollover icon URI of this component. The URI may contain macro expansions.
   * 
   * @param aIconUri the new rollover icon URI of this component
   */
  @Override
  public void setRolloverIconUri(String aIconUri) {
    fImpl.setRolloverIconUri(expandMacros(aIconUri));
  }

  /**
   * Gets the current selected icon URI of this component.
   * 
   * @return the selected icon URI of this component
   */
  @Override
  public String getSelectedIconUri() {
    return fImpl.getSelectedIconUri();
  }

  /**
   * Sets the selected icon URI of this component. The URI may contain macro expansions.
   * 
   * @param aIconUri the new selected icon URI of this component
   */
  @Override
  public void setSelectedIconUri(String aIconUri) {
    fImpl.setSelectedIconUri(expandMacros(aIconUri));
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
    // As with the icon URIs, macros are expanded before the value is passed to fImpl.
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

  /**
   * Not declared as an override here. It forwards to fImpl in the same way as setupStyle().
   */
  public void setupLayoutStyle() {
    fImpl.setupLayoutStyle();
  }

  @Override
  public void setupStyle() {
    fImpl.setupStyle();
  }

  // Expands the macros contained in the given value
  private static String expandMacros(String aValue) {
    // Calls macroExpand on the single aspect instance returned by aspectOf() and casts the result
    // to String. Every setter that expands macros goes through here.
    return (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
            MacroExpandAspect.aspectOf(), aValue);
  }
}
