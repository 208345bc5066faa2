/*
 * Resolves a formatter for a value class within one project. The class is first normalized through
 * FormatConfigFactoryManager, and then its format config factory is looked up. Next, a project
 * configuration is searched under the class name, using the name "default" when none is given. If
 * a configuration is found, its content for the requested locale builds the formatter. If not, a
 * given name is instead treated as a pattern for the factory's default config. The result is null
 * when no class or factory matches, or when nothing is found and no name was given.
 */
package ch.veltavan.ivy.config.internal.format;

import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.ivy.config.format.IProjectFormatConfigurationManager;
import ch.veltavan.ivy.scripting.format.FormatConfigException;
import ch.veltavan.ivy.scripting.format.FormatConfigFactoryManager;
import ch.veltavan.ivy.scripting.format.IFormatConfigFactory;
import ch.veltavan.ivy.scripting.format.IFormatter;
import ch.veltavan.log.Logger;

import java.util.Locale;

public class ProjectFormatConfigurationManager implements IProjectFormatConfigurationManager
{
  private final static Logger LOGGER = Logger.getPackageLogger(ProjectFormatConfigurationManager.class);
  private IProjectConfigurationManager projectConfigManager;

  public ProjectFormatConfigurationManager(IProjectConfigurationManager _projectConfigManager)
  {
    this.projectConfigManager = _projectConfigManager;
  }

  @Override
  public IFormatter getFormatter(Class<?> formatClass, String configNameOrPattern, Locale formatLocale)
          throws FormatConfigException
  {
    IFormatter result = null;
    // The parameter is overwritten with the normalized class. Both the factory lookup and the
    // configuration key then use that class, not the one the caller passed.
    formatClass = FormatConfigFactoryManager.getFormatClass(formatClass);
    if (formatClass != null)
    {
      IFormatConfigFactory<?> formatConfigFactory = FormatConfigFactoryManager.getFormatConfigFactory(formatClass);
      if (formatConfigFactory != null)
      {
        // check format configuration
        IConfiguration config = null;
        // For example, a call with a Date class and a null name looks up the configuration
        // "default". If that is missing, the result stays null, because the pattern branch needs a
        // non-null argument.
        String configName = (configNameOrPattern == null) ? "default" : configNameOrPattern;
        try
        {
          config = this.projectConfigManager.findConfiguration(formatClass.getName(), configName);
        }
        catch (Exception ex)
        {
          // A failed lookup is only logged at info level and treated as not found, so the method
          // falls through to the pattern branch instead of failing.
          LOGGER.info("Could not find format configuration ''{0}'' for configuration class ''{1}''.", ex,
                  configName, formatClass.getName());
        }
        if (config != null)
        {
          // Format configuration was found, return associated formatter.
          try
          {
            result = formatConfigFactory.getFormatConfig(config.getAsAnything(formatLocale)).getFormatter(formatLocale);
          }
          catch (Exception ex)
          {
            // Any failure while reading the configuration or building the formatter is wrapped in
            // a single checked FormatConfigException.
            throw new FormatConfigException("Invalid format configuration", ex);
          }
        }
        else if (configNameOrPattern != null)
        {
          // This branch is reached only when no configuration with this name exists. A name that
          // matches nothing is therefore handed to the default config as a format pattern.
          try
          {
            result = formatConfigFactory.getDefaultFormatConfig().getFormatter(configNameOrPattern, formatLocale);
          }
          catch (Exception ex)
          {
            throw new FormatConfigException("Invalid configuration name or pattern format", ex);
          }
        }
      }
    }
    return result;
  }
}
