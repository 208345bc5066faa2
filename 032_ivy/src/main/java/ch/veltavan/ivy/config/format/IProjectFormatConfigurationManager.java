package ch.veltavan.ivy.config.format;

import ch.veltavan.ivy.scripting.format.FormatConfigException;
import ch.veltavan.ivy.scripting.format.IFormatter;

import java.util.Locale;

/**
 * Project specific implementation of a configuration
 * manager for the Format Engine.
 *
 */
public interface IProjectFormatConfigurationManager {

  /**
   * Get an IFormatter.<br>
   * The configuration of the format is used to configure the formatter and
   * additionally the given locale is passed to the formatter.
   *
   * @param type
   *          the type of the object to be formatted, e.g. java.util.Date
   * @param format
   *          name of the configured format
   * @param locale
   *          the locale to get the formatter for
   * @return a formatter
   * @throws FormatConfigException
   */
  public abstract IFormatter getFormatter(Class<?> type, String format, Locale locale) throws FormatConfigException;

}
