package ch.veltavan.ivy.scripting.objects.util;

import java.io.File;

/**
 * Environment used by the ivy script data objects.
 */
public interface IIvyScriptObjectEnvironment
{

  /**
   * Formats the given value.
   *
   * @param format
   *          the format to apply
   * @param value
   *          the value to format
   * @return the formatted value
   */
  String format(String format, Object value);

  /**
   * Returns a file path that was configured for data.
   *
   * @see #getTempFileArea()
   */
  File getFileArea();

  /**
   * Returns a file path that was configured for temporary files.
   *
   * @see #getFileArea()
   */
  File getTempFileArea();

  /*
   * returns the name of the running ivy application
   */
  public String getApplicationName();

  /**
   * Returns the current {@link IIvyScriptObjectEnvironment}.
   */
  public static IIvyScriptObjectEnvironment current() {
    // Nothing is stored here; every call delegates to IvyScriptObjectEnvironmentContext.
    return IvyScriptObjectEnvironmentContext.current();
  }
}
