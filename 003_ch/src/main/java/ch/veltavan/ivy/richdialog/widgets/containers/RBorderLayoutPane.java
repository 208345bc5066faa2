/*
 * A border-layout pane that passes its rich-container behaviour to one RichContainerImpl built for
 * it. That behaviour covers the container context, work done after a child is added, enabled state
 * and style strings. Each constructor calls initialize after super, and every delegating method
 * relies on fImpl being set by then. The same delegate object is returned for the panel,
 * rich-component and rich-container API views.
 */
package ch.veltavan.ivy.richdialog.widgets.containers;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichContainerImpl;
import ch.veltavan.ivy.richdialog.widgets.style.ILayoutPaneWithGaps;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYBorderLayoutPane;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;

import com.solvozo.base.application.ULCComponent;

@SuppressWarnings("restriction")
public class RBorderLayoutPane extends ULCYBorderLayoutPane implements IRichContainer, IStylableWidget, ILayoutPaneWithGaps
{
  /**
   * This is the single delegate for every rich-container call, set once in initialize and never
   * replaced.
   */
  private IRichContainerAPI fImpl;
  public RBorderLayoutPane()
  {
    super();
    initialize();
  }
  /**
   * The gaps go to the base layout, and the delegate is created the same way as in the no-argument
   * constructor.
   */
  public RBorderLayoutPane(int aHgap, int aVgap)
  {
    super(aHgap, aVgap);
    initialize();
  }
  private void initialize()
  {
    fImpl = new RichContainerImpl<RBorderLayoutPane>(this);
  }
  public ULCYContainerContext getContainerContext()
  {
    return fImpl.getContainerContext();
  }
  @Override
  protected ULCComponent addImpl(ULCComponent comp, Object constraints)
  {
    // The base class adds the child first. Its return value and the same constraints then go to
    // postAdding, whose result is what callers receive.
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
    // The base component's enabled state changes before the delegate is told, so both agree after
    // the call.
    super.setEnabled(enabled);
    fImpl.setEnabled(enabled);
  }

  @Override
  public String getStyle()
  {
    return fImpl.getStyle();
  }

  /**
   * The name is kept by the delegate, and getStyle reads it back from there, not from this class.
   */
  public void setStyle(String aElementName)
  {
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
  
  public void setupLayoutStyle()
  {
    fImpl.setupLayoutStyle();
  }
}
