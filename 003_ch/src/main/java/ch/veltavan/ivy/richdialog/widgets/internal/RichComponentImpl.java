/*
 * Gives a ULC component the rich-dialog features of styles, icons referenced by URI, and free-form
 * string properties, all kept alongside the wrapped component. Style calls are forwarded to an
 * adapter that exists only for stylable widgets. Each icon-URI setter stores the URI, resolves it
 * to a ULC icon through the global icon provider, and hands the icon to the matching direct
 * setter. The direct setters reach the widget only when it implements the icon interfaces. Lookup
 * or setter failures are reported through ExceptionHelper rather than thrown to the caller.
 */
package ch.veltavan.ivy.richdialog.widgets.internal;

import ch.veltavan.ivy.richdialog.exec.panel.impl.PanelComponentImpl;
import ch.veltavan.ivy.richdialog.icons.IIconProvider;
import ch.veltavan.ivy.richdialog.icons.IconProviderManager;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.WidgetRenderingException;
import ch.veltavan.ivy.richdialog.widgets.components.ExceptionHelper;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconButtonWidget;
import ch.veltavan.ivy.richdialog.widgets.icon.IIconWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.StyleAdapterFactory;
import ch.veltavan.log.Logger;
import ch.veltavan.util.AttributeStore;

import com.solvozo.base.application.GridBagConstraints;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCGridBagLayoutPane;
import com.solvozo.base.application.util.ULCIcon;

public class RichComponentImpl<R extends ULCComponent> extends PanelComponentImpl implements
        IRichComponentAPI {

  /**
   * The same component given to the superclass, kept with its concrete type R so getRichComponent
   * returns it without a cast.
   */
  private R fComponent;
  /**
   * Null unless the component implements IStylableWidget. Every style method checks for null, so
   * on other components they do nothing or return null.
   */
  private IStyleAdapter fStyle;

  /**
   * The last URI requested for each icon state. It is stored before resolving, so the getters
   * return it even when resolving it failed, and it may differ from what the widget actually
   * shows.
   */
  private String fIconUri;
  private String fPressedIconUri;
  private String fRolloverIconUri;
  private String fSelectedIconUri;
  
  /**
   * Created on the first setComponentProperty call and left null until then.
   */
  private AttributeStore<String> fProperties;
  
  private static final Logger LOGGER = Logger.getClassLogger(RichComponentImpl.class);

  public RichComponentImpl(R component) {
    super(component);
    fComponent = component;
    if (component instanceof IStylableWidget) {
      fStyle = StyleAdapterFactory.createStyleAdapter((IStylableWidget) component);
      // Every stylable widget starts with the style named "default" before any caller can choose
      // another.
      fStyle.setStyle("default");
    }
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#getStyle()
   */
  @Override
  public String getStyle() {
    return fStyle == null ? null : fStyle.getStyle();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#setStyle(java.lang.String)
   */
  @Override
  public void setStyle(String style) {
    if (fStyle != null) {
      fStyle.setStyle(style);
    }
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#reapplyStyle()
   */
  @Override
  public void reapplyStyle() {
    if (fStyle != null) {
      fStyle.reapply();
    }
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#getIconUri()
   */
  @Override
  public String getIconUri() {
    return fIconUri;
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#setIconUri(java.lang.String)
   */
  @Override
  public void setIconUri(String iconUri) {
    // The assert only runs when assertions are enabled. Without them, a non-icon widget still gets
    // the URI stored and resolved, and setIcon then ignores the result.
    assert (fComponent instanceof IIconWidget) : "widget must be an instance of IIconWidget";

    this.fIconUri = iconUri;
    // The provider is fetched from the manager singleton on every call, so the icon always comes
    // from whichever provider is current at that moment.
    IIconProvider iconProvider = IconProviderManager.getInstance().getIconProvider();
    try {
      setIcon(iconProvider.getUlcIcon(fIconUri));
    }
    catch (Exception ex) {
      // Any exception from the lookup or from the widget's setter is caught and reported here, so
      // setIconUri itself never fails for the caller.
      handlingException(fIconUri, ex);
    }
  }

  /**
   * Wraps the failure in a WidgetRenderingException whose message names the URI and the component,
   * then passes it to ExceptionHelper together with the component it belongs to.
   */
  private void handlingException(String iconUri, Exception ex) {
    WidgetRenderingException exception = new WidgetRenderingException("Could not evaluate icon ("
            + iconUri + ") for [" + fComponent + "]", ex);
    ExceptionHelper.handleException(fComponent, "Rich component icon rendering error", exception);
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#setIcon(com.solvozo.base.application.util.ULCIcon)
   */
  @Override
  public void setIcon(ULCIcon icon) {
    // A component that is not an IIconWidget is skipped silently, with no log or exception.
    if (fComponent instanceof IIconWidget) {
      ((IIconWidget) fComponent).setIcon(icon);
    }
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#getPressedIconUri()
   */
  @Override
  public String getPressedIconUri() {
    return fPressedIconUri;
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#setPressedIconUri(java.lang.String)
   */
  @Override
  public void setPressedIconUri(String pressedIconUri) {
    // Works like setIconUri, but requires an IIconButtonWidget and targets the pressed state. The
    // rollover and selected setters below follow the same steps.
    assert (fComponent instanceof IIconButtonWidget) : "widget must be an instance of IIconButtonWidget";

    this.fPressedIconUri = pressedIconUri;
    IIconProvider iconProvider = IconProviderManager.getInstance().getIconProvider();
    try {
      setPressedIcon(iconProvider.getUlcIcon(fPressedIconUri));
    }
    catch (Exception ex) {
      handlingException(fPressedIconUri, ex);
    }
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#setPressedIcon(com.solvozo.base.application.util.ULCIcon)
   */
  @Override
  public void setPressedIcon(ULCIcon pressedIcon) {
    // A plain IIconWidget that is not a button widget ignores the pressed icon.
    if (fComponent instanceof IIconButtonWidget) {
      ((IIconButtonWidget) fComponent).setPressedIcon(pressedIcon);
    }
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#getRolloverIconUri()
   */
  @Override
  public String getRolloverIconUri() {
    return fRolloverIconUri;
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#setRolloverIconUri(java.lang.String)
   */
  @Override
  public void setRolloverIconUri(String rolloverIconUri) {
    assert (fComponent instanceof IIconButtonWidget) : "widget must be an instance of IIconButtonWidget";

    this.fRolloverIconUri = rolloverIconUri;
    IIconProvider iconProvider = IconProviderManager.getInstance().getIconProvider();
    try {
      setRolloverIcon(iconProvider.getUlcIcon(fRolloverIconUri));
    }
    catch (Exception ex) {
      handlingException(fRolloverIconUri, ex);
    }
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#setRolloverIcon(com.solvozo.base.application.util.ULCIcon)
   */
  @Override
  public void setRolloverIcon(ULCIcon rolloverIcon) {
    if (fComponent instanceof IIconButtonWidget) {
      ((IIconButtonWidget) fComponent).setRolloverIcon(rolloverIcon);
    }
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#getSelectedIconUri()
   */
  @Override
  public String getSelectedIconUri() {
    return fSelectedIconUri;
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#setSelectedIconUri(java.lang.String)
   */
  @Override
  public void setSelectedIconUri(String selectedIconUri) {
    assert (fComponent instanceof IIconButtonWidget) : "widget must be an instance of IIconButtonWidget";

    this.fSelectedIconUri = selectedIconUri;
    IIconProvider iconProvider = IconProviderManager.getInstance().getIconProvider();
    try {
      setSelectedIcon(iconProvider.getUlcIcon(fSelectedIconUri));
    }
    catch (Exception ex) {
      handlingException(fSelectedIconUri, ex);
    }
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#setSelectedIcon(com.solvozo.base.application.util.ULCIcon)
   */
  @Override
  public void setSelectedIcon(ULCIcon selectedIcon) {
    if (fComponent instanceof IIconButtonWidget) {
      ((IIconButtonWidget) fComponent).setSelectedIcon(selectedIcon);
    }
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#getStyleProperties()
   */
  @Override
  public String getStyleProperties() {
    return fStyle == null ? null : fStyle.getStyleProperties();
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#setStyleProperties(java.lang.String)
   */
  @Override
  public void setStyleProperties(String styleProperties) {
    if (fStyle != null) {
      fStyle.setStyleProperties(styleProperties);
    }
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#setupLayoutStyle()
   */
  @Override
  public void setupLayoutStyle() {
    // Only logs a warning. Layout constraints are applied in setupStyle instead.
    LOGGER.warn("setupLayoutStyle() is no longer supported!");
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI#setupStyle()
   */
  @Override
  public void setupStyle() {
    // Without a style adapter the call only logs, and neither the style nor the layout is touched.
    if (fStyle == null) {
      LOGGER.warn("Could not set style up (StyleAdapter was not set).");
    } 
    else {
      // The widget style is updated first. The grid-bag constraints are then passed to the same
      // adapter so it can apply the layout part of the style.
      fStyle.updateStyle();
      // The component must already sit inside a ULCGridBagLayoutPane when this runs. Before it is
      // added, or under any other parent, only updateStyle takes effect.
      if (fComponent.getParent() instanceof ULCGridBagLayoutPane) {
        ULCGridBagLayoutPane gridBag = (ULCGridBagLayoutPane) fComponent.getParent();
        GridBagConstraints gridBagConstraints = gridBag.getConstraints(fComponent);
        fStyle.updateLayoutStyle(gridBagConstraints);
      }
    }
  }

  public String getComponentProperty(String propertyName) {
    // Returns null for every name until the first property is set.
    if (fProperties == null) {
      return null;
    }
    return fProperties.getAttribute(propertyName);
  }
  
  public void setComponentProperty(String propertyName, String propertyValue) {
    // A null name is caught only when assertions are enabled. Otherwise it is passed on to
    // AttributeStore.
    assert(propertyName != null) : "Property name must be given";
    
    if (fProperties == null) {
       fProperties = new AttributeStore<String>();
    }
    fProperties.setAttribute(propertyName, propertyValue);
  }
  
  /**
   * Gives subclasses the wrapped component with its concrete type R.
   */
  protected R getRichComponent() {
    return fComponent;
  }

}
