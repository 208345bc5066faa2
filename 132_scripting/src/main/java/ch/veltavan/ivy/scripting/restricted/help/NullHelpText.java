package ch.veltavan.ivy.scripting.restricted.help;

/**
 * Shows a null object on help request.
 */
public class NullHelpText
{
  /**
   * Dummy implementation - returns a fixed string
   */
  public static String getHelpText()
  {
    // Always the same fixed text, so callers never get null here.
    return "No help available.";
  }
}
