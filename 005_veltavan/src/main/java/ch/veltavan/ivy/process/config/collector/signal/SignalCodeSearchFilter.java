/*
 * Holds one switch that records whether a signal-code search may include macros, fixed by the
 * factory method chosen.
 */
package ch.veltavan.ivy.process.config.collector.signal;

public class SignalCodeSearchFilter
{
  public final boolean areMacrosAllowed;

  public static SignalCodeSearchFilter createWithMacros()
  {
    return new SignalCodeSearchFilter(true);
  }

  public static SignalCodeSearchFilter createWithoutMacros()
  {
    return new SignalCodeSearchFilter(false);
  }

  /**
   * Private, so callers must pick a factory and state the choice by its name.
   */
  private SignalCodeSearchFilter(boolean withMacros)
  {
    areMacrosAllowed = withMacros;
  }
}
