/*
 * A box pane whose rich-container duties go to a RichContainerImpl made for this instance. Those
 * duties are the container context, post-add handling, enabled state and the style settings. There
 * are five constructors, one per alignment and spacing form of the base pane. Each one ends with
 * initialize, so the delegate exists once construction completes. Every API getter returns that
 * same delegate.
 */
package ch.veltavan.ivy.richdialog.widgets.containers;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichContainerImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYBoxPane;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;

import com.solvozo.base.application.ULCComponent;

@SuppressWarnings("restriction")
public class RBoxPane extends ULCYBoxPane implements IRichContainer, IStylableWidget
{
  /**
   * This is the shared delegate for all forwarded methods, created once in initialize.
   */
  private IRichContainerAPI fImpl;
  public RBoxPane()
  {
    super();
    initialize();
  }
  /**
   * Only orientation is given here, and the base pane supplies the remaining settings.
   */
  public RBoxPane(boolean aIsVertical)
  {
    super(aIsVertical);
    initialize();
  }
  public RBoxPane(boolean aIsVertical, int aVerticalAlignment)
  {
    super(aIsVertical, aVerticalAlignment);
    initialize();
  }
  public RBoxPane(int aHorizontalAlignment, int aVerticalAlignment)
  {
    super(aHorizontalAlignment, aVerticalAlignment);
    initialize();
  }
  /**
   * All four values pass straight to the base pane, and the delegate is created afterwards, as in
   * the other constructors.
   */
  public RBoxPane(int aHorizontalAlignment, int aVerticalAlignment, int aHorizontalSpacing, int aVerticalSpacing)
  {
    super(aHorizontalAlignment, aVerticalAlignment, aHorizontalSpacing, aVerticalSpacing);
    initialize();
  }
  private void initialize()
  {
    fImpl = new RichContainerImpl<RBoxPane>(this);
  }
  public ULCYContainerContext getContainerContext()
  {
    return fImpl.getContainerContext();
  }
  @Override
  protected ULCComponent addImpl(ULCComponent comp, Object constraints)
  {
    // The base pane adds the child first. postAdding then receives that component with the same
    // constraints, and its result is returned.
    return fImpl.postAdding(super.addImpl(comp, constraints), constraints);
  }
  public IPanelComponentAPI getPanelComponentAPI()
  {
    // This getter and the next two each return the same delegate under a different interface type.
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
    // The base enabled state is set before the delegate's, keeping the two in step.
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
    // The style name is stored in the delegate, and getStyle reads it back through fImpl.
    fImpl.setStyle(aElementName);
  }
  
  @Override
  public String getStyleProperties()
  {
    return fImpl.getStyleProperties();
  }
 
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
   * Layout styling is a separate call from setupStyle and is likewise forwarded unchanged.
   */
  public void setupLayoutStyle()
  {
    fImpl.setupLayoutStyle();
  }
}
