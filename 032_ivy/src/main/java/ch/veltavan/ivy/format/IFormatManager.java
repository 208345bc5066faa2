package ch.veltavan.ivy.format;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.format.internal.FormatManager;
import ch.veltavan.ivy.scripting.format.FormatConfigException;
import ch.veltavan.ivy.scripting.format.IFormatter;

import java.util.Locale;

/**
 * Format manager for internal use only.
 */
public interface IFormatManager
{
  /**
   * Gets a formatter.
   * @param formatClass the class to format
   * @param configNameOrPattern the declaring config name or pattern
   * @param formatLocale the locale for formatting
   * @return {@link IFormatter} instance for chosen class, config name, and locale,
   * {@code null} if neither formatter can be found nor a valid pattern is specified
   * @throws FormatConfigException if it fails to compile a pattern with given locale
   */
  IFormatter getFormatter(Class<?> formatClass, String configNameOrPattern, Locale formatLocale)
          throws FormatConfigException;

  /**
   * Gets a format manager.
   * @param app the application
   * @return format manager instance for given application
   */
  static IFormatManager get(IApplication app)
  {
    // A new manager is created on every call. It holds only the application and reads its config
    // on each lookup.
    return new FormatManager(app);
  }

}
