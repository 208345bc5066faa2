/*
 * Resolves a formatter for a value class, a config name or pattern, and a locale. The class is
 * first mapped to a format class and its factory, and either lookup failing yields null. A name
 * defined under Formats, the format class's simple name and the name in the application config
 * wins; its properties are copied into an Anything for the factory. Otherwise a name that is a
 * built-in type of the factory's null config selects that type, other text is compiled as a
 * pattern, and a null name gives null.
 */
package ch.veltavan.ivy.format.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.config.Property;
import ch.veltavan.ivy.format.IFormatManager;
import ch.veltavan.ivy.scripting.format.FormatConfig;
import ch.veltavan.ivy.scripting.format.FormatConfigException;
import ch.veltavan.ivy.scripting.format.FormatConfigFactoryManager;
import ch.veltavan.ivy.scripting.format.IFormatConfigFactory;
import ch.veltavan.ivy.scripting.format.IFormatter;

import java.util.Locale;

public class FormatManager implements IFormatManager
{
  private final IApplication app;

  public FormatManager(IApplication app)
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
    // For a format class whose simple name is Number, a null argument gives the key
    // Formats.Number.default.
    String configName = (configNameOrPattern == null) ? "default" : configNameOrPattern;
    String configKey = "Formats." + formatClass.getSimpleName() + "." + configName;
    // Any property under the key counts as a definition, even if it sets none of the six copied
    // below.
    boolean definedInAppConfig = !Config.of(this.app).all(configKey).isEmpty();
    if (definedInAppConfig)
    { // create format from app config
      // Maps application config keys to the lower-case keys the format factory reads.
      ConfigCreator creator = new ConfigCreator(Config.of(app), configKey);
      creator.put("script", "Script");
      creator.put("type", "Type");
      creator.put("pattern", "Pattern");
      creator.put("fraction", "FractionDigits");
      creator.put("integer", "IntegerDigits");
      creator.put("grouping", "Grouping");
      return formatConfigFactory.getFormatConfig(creator.anything).getFormatter(formatLocale);
    }
    // Tested on the raw argument rather than configName, so a null name with no app config returns
    // null instead of reaching the built-in "default" type.
    if (configNameOrPattern != null)
    {
      FormatConfig nullFormatConfig = formatConfigFactory.getFormatConfig(null);
      if (nullFormatConfig.hasType(configName))
      { // built-in config ("default", etc.)
        Anything anything = new Anything();
        // The built-in type is passed upper-cased, for example "default" becomes "DEFAULT".
        anything.put("type", configName.toUpperCase());
        return formatConfigFactory.getFormatConfig(anything).getFormatter(formatLocale);
      }
      else
      { // pattern
        return nullFormatConfig.getFormatter(configNameOrPattern, formatLocale);
      }
    }
    else
    { // no implicit/default format is defined
      return null;
    }
  }

  /**
   * Gathers selected properties of one config subtree into an Anything for the format factory.
   */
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
     * Copies the property at baseKey plus configKey under key; absent properties are skipped, so
     * the Anything holds only entries that exist.
     */
    private void put(String key, String configKey)
    {
      Property property = config.get(baseKey + "." + configKey);
      if (property != null)
      {
        anything.put(key, property.value());
      }
    }
  }
}
