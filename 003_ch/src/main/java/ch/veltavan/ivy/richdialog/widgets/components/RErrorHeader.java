package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichContainer;
import ch.veltavan.ivy.richdialog.widgets.IRichContainerAPI;
import ch.veltavan.ivy.richdialog.widgets.internal.RichContainerImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYContainerContext;
import ch.veltavan.ivy.ulc.server.ULCYErrorHeader;
import ch.veltavan.ivy.ulc.server.validation.IValidatorManager;

import com.solvozo.base.application.ULCComponent;

/**
 * Rich error header.
 */
public class RErrorHeader extends ULCYErrorHeader implements IRichContainer, IStylableWidget
{
  /**
   * Single delegate behind every API getter below, so the panel, component and container views all
   * share one state.
   */
  private IRichContainerAPI fImpl;

  /**
   * Constructs a error header
   */
  public RErrorHeader()
  {
    super();
    initialize();
  }

  private void initialize()
  {
    // If addImpl runs while the superclass constructor is still executing, it creates the delegate
    // first; this check keeps that instance instead of replacing it.
    if (fImpl == null)
    {
      fImpl = new RichContainerImpl<RErrorHeader>(this);
    }
  }

  public ULCYContainerContext getContainerContext()
  {
    return fImpl.getContainerContext();
  }

  @Override
  protected ULCComponent addImpl(ULCComponent component, Object constraints)
  {
    // A child can be added before the constructor body has run initialize().
    if (fImpl == null)
    {
      initialize();
    }
    // The given constraints are passed on to both the superclass and postAdding.
    return fImpl.postAdding(super.addImpl(component, constraints), constraints);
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
    // The superclass state changes first, then the delegate is told about it.
    super.setEnabled(enabled);
    getRichContainerAPI().setEnabled(enabled);
  }

  @Override
  public String getStyle()
  {
    return getRichContainerAPI().getStyle();
  }

  public void setStyle(String style)
  {
    getRichContainerAPI().setStyle(style);
  }

  @Override
  public String getStyleProperties()
  {
    return getRichContainerAPI().getStyleProperties();
  }

  public void setStyleProperties(String styleProperties)
  {
    getRichContainerAPI().setStyleProperties(styleProperties);
  }

  @Override
  public void setupStyle()
  {
    getRichContainerAPI().setupStyle();
  }

  public void setupLayoutStyle()
  {
    getRichContainerAPI().setupLayoutStyle();
  }

  /**
   * This method returns the {@link IValidatorManager} associated with this error header. Hence keep in mind, that
   * the {@link IValidatorManager} is only valid when the error header is integrated into a panel.
   * 
   * @return {@link IValidatorManager}
   */
  public IValidatorManager getValidatorManager()
  {
    // Throws NullPointerException if the container context has no validation manager yet.
    return fImpl.getContainerContext().getValidationManager();
  }
}
