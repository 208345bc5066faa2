/*
 * Holds three switches for an error-code search, all set to one value: a filter made for a catcher
 * turns them all on, and one made for a thrower turns them all off.
 */
package ch.veltavan.ivy.process.config.collector.error;

public class ErrorCodeSearchFilter
{
  public final boolean showIvySystemErrors;
  public final boolean showCatchAll;
  public final boolean showErrorCodeHierarchie;

  public static ErrorCodeSearchFilter createForCatcher()
  {
    return new ErrorCodeSearchFilter(true);
  }

  public static ErrorCodeSearchFilter createForThrower()
  {
    return new ErrorCodeSearchFilter(false);
  }

  /**
   * Private, so instances come only from the two factories and never mix true and false values.
   */
  private ErrorCodeSearchFilter(boolean defaultOption)
  {
    showIvySystemErrors = defaultOption;
    showCatchAll = defaultOption;
    showErrorCodeHierarchie = defaultOption;
  }
}
