/*
 * A closeable tabbed pane whose rich-container behaviour runs through a RichContainerImpl created
 * for this instance. That behaviour covers the container context, handling after each tab
 * component is added, enabled state and style settings. Both constructors let the base pane finish
 * before initialize creates the delegate. The delegate is returned for all three API views.
 */
package ch.veltavan.ivy.richdialog.widgets.containers;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichContainerImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYCloseableTabbedPane;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;

import com.solvozo.base.application.ULCComponent;

@SuppressWarnings("restriction")
public class RCloseableTabbedPane extends ULCYCloseableTabbedPane implements IRichContainer, IStylableWidget
{
  /**
   * This is the delegate used by every forwarding method, assigned once in initialize.
   */
  private IRichContainerAPI fImpl;
  /**
   * The tab placement is handled by the base pane, and the delegate is created afterwards.
   */
  public RCloseableTabbedPane(int aTabPlacement)
  {
    super(aTabPlacement);
    initialize();
  }
  public RCloseableTabbedPane()
  {
    super();
    initialize();
  }
  private void initialize()
  {
    fImpl = new RichContainerImpl<RCloseableTabbedPane>(this);
  }
  public ULCYContainerContext getContainerContext()
  {
    return fImpl.getContainerContext();
  }
  @Override
  protected ULCComponent addImpl(ULCComponent comp, Object constraints)
  {
    // The base pane adds the component first. The delegate's postAdding then gets it with the
    // original constraints, and its return value goes back to the caller.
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
    // The base pane's enabled state is set before the delegate is informed, so both match.
    super.setEnabled(enabled);
    fImpl.setEnabled(enabled);
  }

  @Override
  public String getStyle()
  {
    return fImpl.getStyle();
  }

  /**
   * The name is stored by the delegate, which getStyle reads back.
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
   * The property string is held by the delegate and read back through getStyleProperties.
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
   * Layout styling is forwarded on its own, separately from setupStyle.
   */
  public void setupLayoutStyle()
  {
    fImpl.setupLayoutStyle();
  }
}
