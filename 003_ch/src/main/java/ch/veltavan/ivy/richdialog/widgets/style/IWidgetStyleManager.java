/*
 * Declares the manager that creates widget style adapters, resolves style configurations and
 * stylable classes, and lists per-project style names and inherited properties; Guice obtains it
 * from WidgetStyleManagerFactory.
 */
package ch.veltavan.ivy.richdialog.widgets.style;

import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.util.NestedProperties;

import com.google.inject.ProvidedBy;

import org.eclipse.core.resources.IProject;

@ProvidedBy(WidgetStyleManagerFactory.class)
public interface IWidgetStyleManager extends IManager
{
  IStyleAdapter createStyleAdapter(IStylableWidget stylableWidget);
  IStyleConfiguration getStyleConfiguration(Class<? extends IStylableClass> stylableClass, String style);
  /**
   * StyleConfigurationProvider catches a PersistencyException from this call and returns an empty
   * array instead.
   */
  String[] getStyles(IProject project, Class<? extends IStylableClass> stylableClass);
  IConfigurationClassMetaInformation getConfigurationClassMetaInformation(Class<? extends IStylableClass> stylableClass);
  Class<? extends IStylableClass> getStylableClass(Class<? extends IStylableClass> widgetClass);
  NestedProperties getInheritedStyleProperties(IProject project, Class<? extends IStylableClass> stylableClass,
          String configId);
}
