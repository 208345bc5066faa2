/*
 * Adapts a process-step widget to the rich component contract by handing API, style and icon state
 * to a helper object that each constructor creates. The icon URI and style setters run their value
 * through macro expansion before storing it, while style properties are stored as given. A null
 * value clears the text instead of reaching the parent's value setter.
 */
package ch.albevan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpandAspect;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconWidget;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.albevan.ulc.server.widgets.ULCProcessStep;

import com.solvozo.base.application.util.ULCIcon;

public class RProcessStep
  extends ULCProcessStep
  implements IRichComponent, IStylableWidget, IIconWidget
{
  private static final long serialVersionUID = 1L;
  /**
   * Helper that holds icon URI, style and style properties; assigned by initialize in all three
   * constructors, so delegating methods depend on construction having finished.
   */
  private IRichComponentAPI fImpl;
  
  public RProcessStep()
  {
    initialize();
  }
  
  public RProcessStep(String text)
  {
    super(text);
    initialize();
  }
  
  public RProcessStep(ULCIcon icon)
  {
    super(icon);
    initialize();
  }
  
  private void initialize()
  {
    // Passes this widget so the helper can act on it.
    fImpl = new RichComponentImpl<>(this);
  }
  
  public IPanelComponentAPI getPanelComponentAPI()
  {
    // The panel API and the rich component API are the same helper object.
    return getRichComponentAPI();
  }
  
  public IRichComponentAPI getRichComponentAPI()
  {
    return fImpl;
  }
  
  public void setIconUri(String iconUri) {
    // expand macros before passing the value on
    iconUri = (String)MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(MacroExpandAspect.aspectOf(), iconUri);
    fImpl.setIconUri(iconUri);
  }
  
  public String getIconUri()
  {
    return fImpl.getIconUri();
  }
  
  public String getStyle()
  {
    return fImpl.getStyle();
  }
  
  public void setStyle(String style) {
    // expand macros before passing the value on
    style = (String)MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(MacroExpandAspect.aspectOf(), style);
    fImpl.setStyle(style);
  }
  
  public String getStyleProperties()
  {
    return fImpl.getStyleProperties();
  }
  
  public void setStyleProperties(String styleProperties) {
    // Unlike setStyle and setIconUri, no macro expansion happens here.
    fImpl.setStyleProperties(styleProperties);
  }
  
  public void setupLayoutStyle()
  {
    fImpl.setupLayoutStyle();
  }
  
  public void setupStyle()
  {
    fImpl.setupStyle();
  }
  
  public void setValue(Object value) {
    // A null value sets the text to an empty string rather than being passed to the parent setter.
    if (value != null) {
      super.setValue(value);
    } else {
      setText("");
    }
  }
}
