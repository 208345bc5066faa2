package ch.veltavan.ivy.richdialog.widgets.style;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IProject;

public final class StyleConfigurationProvider
{
  private StyleConfigurationProvider() 
  {
  }

  private final static Logger LOGGER = Logger.getPackageLogger(StyleConfigurationProvider.class);
    
  /**
   * Returns the style configuration of the style of given name.
   * 
   * @param stylableClass The widget class as which it has to be stylable.
   * @param styleName Name of the style to retrieve.
   * @return The style configuration provided by the widget style manager.
   */
  public static IStyleConfiguration getStyleConfiguration(Class<? extends IStylableClass> stylableClass, String styleName)
  {
    return WidgetStyleManagerFactory.getWidgetStyleManager().getStyleConfiguration(stylableClass, styleName);
  }

  public static Class<? extends IStylableClass> getStylableClass(Class<? extends IStylableClass> widgetClass)
  {
    return WidgetStyleManagerFactory.getWidgetStyleManager().getStylableClass(widgetClass);
  }
  
  /**
   * Returns the names of the style configurations of the given stylable class in the given project. 
   * 
   * @return Names of the style configurations, an empty array if they could not be read
   */
  public static String[] getStyleConfigurations(Class<? extends IStylableClass> stylableClass, IProject project)
  {
    // Asserts only run with assertions enabled; otherwise a null argument is passed straight on to
    // the manager.
    assert stylableClass != null : "Parameter stylableClass must not be null";
    assert project != null : "Parameter project must not be null";

    try
    {
      // Read failures surface as PersistencyException and are turned into an empty result below.
      return WidgetStyleManagerFactory.getWidgetStyleManager().getStyles(project, stylableClass);
    }
    catch (PersistencyException e)
    {
      LOGGER.error("Could not get TableCell style configurations for {0}", e, project);
      // An empty array comes back both when no styles exist and when reading failed; callers
      // cannot tell these apart, and only the log records the failure.
      return new String[0];
    }
  }

}
