/*
 * A card pane that gives its rich-container behaviour to one RichContainerImpl tied to this
 * instance. That behaviour covers the container context, post-add handling, enabled state and
 * style strings. It also implements the gap-aware layout interface shared with the border layout
 * pane. Each constructor builds the base pane, then creates the delegate. The same delegate is
 * returned as the panel, component and container API.
 */
package ch.veltavan.ivy.richdialog.widgets.containers;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichContainerImpl;
import ch.veltavan.ivy.richdialog.widgets.style.ILayoutPaneWithGaps;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYCardPane;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;

import com.solvozo.base.application.ULCComponent;

@SuppressWarnings("restriction")
public class RCardPane extends ULCYCardPane implements IRichContainer, IStylableWidget, ILayoutPaneWithGaps
{

  private static final long serialVersionUID = 1L;
  /**
   * This is the delegate assigned once by initialize, which every forwarding method below uses.
   */
  private IRichContainerAPI fImpl;

  public RCardPane()
  {
    super();
    initialize();
  }

  /**
   * The horizontal and vertical gaps go to the base card pane before the delegate is created.
   */
  public RCardPane(int aHgap, int aVgap)
  {
    super(aHgap, aVgap);
    initialize();
  }

  private void initialize()
  {
    fImpl = new RichContainerImpl<RCardPane>(this);
  }

  public ULCYContainerContext getContainerContext()
  {
    return fImpl.getContainerContext();
  }

  @Override
  protected ULCComponent addImpl(ULCComponent comp, Object constraints)
  {
    // The base pane adds the child as a card first. The added component and its constraints then
    // pass through postAdding, whose result is returned.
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
    // The base enabled state changes first, then the delegate is updated with the same flag.
    super.setEnabled(enabled);
    fImpl.setEnabled(enabled);
  }

  @Override
  public String getStyle()
  {
    return fImpl.getStyle();
  }

  /**
   * The style name lives in the delegate, and getStyle returns it from there.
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

  /**
   * The property string is kept by the delegate and returned by getStyleProperties.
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
   * This is forwarded apart from setupStyle, so layout styling runs only when called.
   */
  public void setupLayoutStyle()
  {
    fImpl.setupLayoutStyle();
  }
}
