/*
 * Base for style factories: keeps the property provider and the meta information, and turns a
 * widget class name, a style name and local properties into a configuration. The IStyleProperties
 * overload and getDefaultStyleClass are left to subclasses.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;

public abstract class AbstractStyleFactory<T extends IStyleConfiguration> implements IStyleFactory<T>
{
  private IStylePropertyProvider propertyProvider;
  private IConfigurationClassMetaInformation metaInformation;
  
  protected AbstractStyleFactory(IStylePropertyProvider argPropertyProvider, IConfigurationClassMetaInformation argMetaInformation)
  {
    propertyProvider = argPropertyProvider;
    metaInformation = argMetaInformation;
  }

  protected IStylePropertyProvider getStylePropertyProvider()
  {
    return propertyProvider;
  }
  
  public IConfigurationClassMetaInformation getConfigurationClassMetaInformation()
  {
    return metaInformation;
  }

  public T createStyleConfiguration(String widgetClass,
          String style, String localStyleProperties)
  {
    // The subclass's default style class is passed as the fallback; the finished properties then
    // go to the subclass overload that builds the typed configuration.
    IStyleProperties styleProperties = new StyleProperties(getStylePropertyProvider(), widgetClass, getDefaultStyleClass(), style, localStyleProperties);
    return createStyleConfiguration(styleProperties);
  }
  
}
