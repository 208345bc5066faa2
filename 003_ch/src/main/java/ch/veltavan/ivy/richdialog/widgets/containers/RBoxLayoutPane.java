/*
 * A box-layout pane that routes rich-container behaviour through a RichContainerImpl bound to this
 * instance. That behaviour covers the container context, handling after a child is added, enabled
 * state, and style name and properties. Both constructors create the delegate only after the base
 * pane is built. One delegate object serves as the panel, component and container API.
 */
package ch.veltavan.ivy.richdialog.widgets.containers;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichContainerImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYBoxLayoutPane;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;

import com.solvozo.base.application.ULCComponent;

@SuppressWarnings("restriction")
public class RBoxLayoutPane extends ULCYBoxLayoutPane implements IRichContainer, IStylableWidget
{
  /**
   * This is the delegate behind every forwarded call, assigned once by initialize.
   */
  private IRichContainerAPI fImpl;
  public RBoxLayoutPane()
  {
    super();
    initialize();
  }
  /**
   * The axis is passed through to the base pane unchanged, then the delegate is created.
   */
  public RBoxLayoutPane(int aAxis)
  {
    super(aAxis);
    initialize();
  }
  private void initialize()
  {
    fImpl = new RichContainerImpl<RBoxLayoutPane>(this);
  }
  public ULCYContainerContext getContainerContext()
  {
    return fImpl.getContainerContext();
  }
  @Override
  protected ULCComponent addImpl(ULCComponent comp, Object constraints)
  {
    // The child is added by the base pane first. The delegate then sees the added component with
    // its original constraints and supplies the returned component.
    return fImpl.postAdding(super.addImpl(comp, constraints), constraints);
  }
  public IPanelComponentAPI getPanelComponentAPI()
  {
    return fImpl;
  }
  @Override
  public IRichComponentAPI getRichComponentAPI()
  {
    return fImpl;
  }
  @Override
  public IRichContainerAPI getRichContainerAPI()
  {
    return fImpl;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    // The base state is updated before the delegate is called, so both reflect the same flag
    // afterwards.
    super.setEnabled(enabled);
    fImpl.setEnabled(enabled);
  }

  @Override
  public String getStyle()
  {
    return fImpl.getStyle();
  }

  public void setStyle(String aElementName)
  {
    fImpl.setStyle(aElementName);
  }
  
  @Override
  public String getStyleProperties()
  {
    return fImpl.getStyleProperties();
  }
 
  /**
   * The property string is held by the delegate, and getStyleProperties returns it from there.
   */
  public void setStyleProperties(String aArrayString)
  {
    fImpl.setStyleProperties(aArrayString);
  }
  
  @Override
  public void setupStyle()
  {
   fImpl.setupStyle();
  }
  
  /**
   * Layout-specific styling is forwarded separately from setupStyle, so callers choose which to
   * run.
   */
  public void setupLayoutStyle()
  {
    fImpl.setupLayoutStyle();
  }
}
