/*
 * Resolves a formatter for a value class, a config name or pattern, and a locale. The class is
 * first mapped to its format class and then to a config factory; if either is missing the result
 * is null. If the application config holds entries under "Formats.<SimpleName>.<name>", those
 * properties are copied into an Anything and handed to the factory. Otherwise a non-null name is
 * tried first as a type known to the factory and then as a pattern. With neither config entries
 * nor a name, null is returned.
 */
package ch.veltavan.ivy.request.format.impl;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.config.Property;
import ch.veltavan.ivy.request.format.IFormatManager;
import ch.veltavan.ivy.scripting.format.FormatConfig;
import ch.veltavan.ivy.scripting.format.FormatConfigException;
import ch.veltavan.ivy.scripting.format.FormatConfigFactoryManager;
import ch.veltavan.ivy.scripting.format.IFormatConfigFactory;
import ch.veltavan.ivy.scripting.format.IFormatter;

import java.util.Locale;

public class FormatManager implements IFormatManager
{
  private final Application app;

  public FormatManager(Application app)
  {
    this.app = app;
  }

  @Override
  public IFormatter getFormatter(Class<?> formatClass, String configNameOrPattern, Locale formatLocale) throws FormatConfigException
  {
    formatClass = FormatConfigFactoryManager.getFormatClass(formatClass);
    if (formatClass == null)
    {
      return null;
    }
    IFormatConfigFactory<?> formatConfigFactory = FormatConfigFactoryManager.getFormatConfigFactory(formatClass);
    if (formatConfigFactory == null)
    {
      return null;
    }
    // A null argument selects the "default" entry; for a format class with simple name Date this
    // gives the key "Formats.Date.default".
    String configName = configNameOrPattern == null ? "default" : configNameOrPattern;
    String configKey = "Formats." + formatClass.getSimpleName() + "." + configName;
    // Any entry under the key sends the lookup down the config path, even when the given string
    // would also be a valid type or pattern.
    boolean definedInAppConfig = !Config.of(app).all(configKey).isEmpty();
    if (definedInAppConfig)
    {
      ConfigCreator creator = new ConfigCreator(Config.of(app), configKey);
      // Each put copies one sub-key, e.g. "Formats.Date.short.Pattern", to the lowercase key
      // "pattern"; absent properties are skipped, so the factory sees only what is configured.
      creator.put("script", "Script");
      creator.put("type", "Type");
      creator.put("pattern", "Pattern");
      creator.put("fraction", "FractionDigits");
      creator.put("integer", "IntegerDigits");
      creator.put("grouping", "Grouping");

      return formatConfigFactory.getFormatConfig(creator.anything).getFormatter(formatLocale);
    }
    else if (configNameOrPattern != null)
    {
      // This config is built from no data and serves only to test type names and to create pattern
      // formatters.
      FormatConfig nullFormatConfig = formatConfigFactory.getFormatConfig(null);
      if (nullFormatConfig.hasType(configName))
      {
        Anything anything = new Anything();
        // The type is stored upper-cased, so "short" becomes "SHORT".
        anything.put("type", configName.toUpperCase());
        return formatConfigFactory.getFormatConfig(anything).getFormatter(formatLocale);
      }
      else
      {
        return nullFormatConfig.getFormatter(configNameOrPattern, formatLocale);
      }
    }
    return null;
  }

  private static class ConfigCreator
  {
    private final Config config;
    private final String baseKey;
    private final Anything anything = new Anything();
        
    private ConfigCreator(Config config, String baseKey)
    {
      this.config = config;
      this.baseKey = baseKey;      
    }


    /**
     * Reads baseKey plus "." plus configKey and copies the value only when the property exists.
     */
    private void put(String key, String configKey)
    {
      Property property = this.config.get(baseKey+"."+configKey);
      if (property != null)
      {
        anything.put(key, property.value());
      }
    }
  }
}
