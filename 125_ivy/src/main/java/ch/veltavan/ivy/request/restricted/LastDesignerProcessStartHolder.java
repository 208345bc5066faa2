/*
 * Holds one process start URL in a static field, shared by all callers of this class.
 */
package ch.veltavan.ivy.request.restricted;

public class LastDesignerProcessStartHolder
{
  /**
   * This is null until the first set. Each set replaces the previous value.
   */
  private static String lastProcessStartUrl;

  /**
   * The private constructor keeps the class static-only.
   */
  private LastDesignerProcessStartHolder()
  {
    //not used
  }

  public static String getLastProcessStartUrl()
  {
    return lastProcessStartUrl;
  }

  public static void setLastProcessStartUrl(String processStartUrl)
  {
    LastDesignerProcessStartHolder.lastProcessStartUrl = processStartUrl;
  }
}
