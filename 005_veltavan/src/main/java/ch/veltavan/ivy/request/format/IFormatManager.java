package ch.veltavan.ivy.request.format;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.request.format.impl.FormatManager;
import ch.veltavan.ivy.scripting.format.FormatConfigException;
import ch.veltavan.ivy.scripting.format.IFormatter;

import java.util.Locale;

/**
 * Handles the {@link IFormatter} configuration for the application
 */
public interface IFormatManager
{
  /**
   * Gets the configured formatter
   * @param value reference class of the requested formatter
   * @param config name or pattern for the formatter
   * @param locale for the formatter
   * @return configured formatter
   * @throws FormatConfigException exception
   */
  IFormatter getFormatter(Class<?> value, String config, Locale locale) throws FormatConfigException;

  /**
   * Gets the format Manager for an application
   * @param app to get the manager Instance from
   * @return a format manager instance
   */
  static IFormatManager get(Application app)
  {
    // Returns a new FormatManager on each call. It holds only the application, so nothing is
    // shared between calls.
    return new FormatManager(app);
  }
}
