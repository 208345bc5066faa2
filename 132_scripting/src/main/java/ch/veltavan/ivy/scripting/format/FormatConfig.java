package ch.veltavan.ivy.scripting.format;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.scripting.format.impl.ScriptFormatter;

import java.util.Locale;
import java.util.Optional;

import org.apache.commons.lang3.Strings;

/**
 * Typed view over an Anything that holds the keys type, pattern and script. Subclasses decide what
 * the type means and build formatters from it.
 */
public abstract class FormatConfig
{
  /** Key to retrieve formatter pattern from format configuration. */
  public static final String PATTERN_KEY = "pattern";
  /** Key to retrieve formatter type from format configuration. */
  public static final String TYPE_KEY = "type";
  /** Key to retrieve formatter script from format configuration. */
  public static final String SCRIPT_KEY = "script";

  private final Anything config;

  public FormatConfig(Anything formatConfig)
  {
    // A null config becomes an empty Anything, so the getters fall back to their defaults instead
    // of failing on null.
    this.config = Optional.ofNullable(formatConfig).orElseGet(Anything::new);
  }

  /**
   * Returns the {@link Anything} object containing all format configuration data.
   *
   * @return the {@link Anything} object of the FormatConfig
   */
  public Anything getConfig()
  {
    return config;
  }

  /**
   * Returns the format type of the {@link Anything} format configuration parsed as a case insensitive enum constant.
   *
   * @param formatTypeClass the enum class of the format type
   * @param defaultType the default type to return if the anything does not contain a known type
   * @return the format type or defaultType
   */
  protected <T extends Enum<T>> T getType(Class<T> formatTypeClass, T defaultType)
  {
    // A missing type reads as null, which matches no constant, so defaultType is returned.
    String type = config.get(TYPE_KEY).asString(null);
    return findEnumConstant(formatTypeClass, type).orElse(defaultType);
  }

  private <T extends Enum<T>> Optional<T> findEnumConstant(Class<T> formatTypeClass, String type)
  {
    for (T enumConstant : formatTypeClass.getEnumConstants())
    {
      // Case-insensitive: "short" and "SHORT" select the same constant. setType always writes the
      // exact constant name.
      if (Strings.CI.equals(enumConstant.name(), type))
      {
        return Optional.of(enumConstant);
      }
    }
    return Optional.empty();
  }

  /**
   * Searches for the given {@code type} in this format configurations known types.
   * This method is used to check whether a given text provides
   * the type of actual format configuration.
   *
   * @param type text to be checked
   * @return {@code true} if the given text specifies a type known by this format configuration, 
   *    {@code false} if not
   */
  public boolean hasType(String type)
  {
    // The base class knows no types; subclasses override this with their own type names.
    return false;
  }

  /**
   * Sets the format type of the {@link Anything} format configuration, or removes it if null.
   *
   * @param formatType the new type to set
   */
  public void setType(Enum<?> formatType)
  {
    if (formatType != null)
    {
      config.put(TYPE_KEY, formatType.name());
    }
    else
    {
      config.remove(TYPE_KEY);
    }
  }

  /**
   * Returns the format pattern of the {@link Anything} format configuration.
   *
   * @return the format pattern or an empty string
   */
  public String getPattern()
  {
    return config.get(PATTERN_KEY).asString("");
  }

  /**
   * Sets the format pattern of the {@link Anything} format configuration.
   *
   * @param pattern the new pattern to set (pattern must be parseable using {@link SimpleDateFormat#applyPattern} or
   * {@link DecimalFormat#applyPattern})
   */
  public void setPattern(String pattern)
  {
    config.put(PATTERN_KEY, pattern);
  }

  /**
   * Returns the format script from the {@link Anything} format configuration.
   *
   * @return the format script or {@code "value"} if it does not exist.
   */
  public String getScript()
  {
    return config.get(SCRIPT_KEY).asString("value");
  }

  /**
   * Sets the format script of the {@link Anything} format configuration.
   *
   * @param script the new script to set
   */
  public void setScript(String script)
  {
    config.put(SCRIPT_KEY, script);
  }

  /**
   * Creates an {@link IScriptFormatter} for formatting values according to the script in the format configuration.
   *
   * @param locale {@link Locale} to be used by the formatter
   * @return the script formatter
   */
  protected ScriptFormatter getScriptFormatter(Locale locale)
  {
    return new ScriptFormatter(getScript(), locale);
  }

  /**
   * Creates an {@link IFormatter} for formatting values according to the type in the format configuration.
   *
   * @param locale {@link Locale} to be used by the formatter
   * @return the formatter
   */
  public abstract IFormatter getFormatter(Locale locale);

  /**
   * Creates an {@link IFormatter} for formatting values according to the pattern in the format configuration.
   *
   * @param pattern Pattern to be used by the formatter
   * @param locale {@link Locale} to be used by the formatter
   * @return the formatter
   */
  public abstract IFormatter getFormatter(String pattern, Locale locale);
}
