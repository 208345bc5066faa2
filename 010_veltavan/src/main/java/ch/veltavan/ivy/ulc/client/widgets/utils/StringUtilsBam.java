package ch.veltavan.ivy.ulc.client.widgets.utils;

/**
 * Helpers for the texts of the chart widgets.
 */
public final class StringUtilsBam
{
  private StringUtilsBam()
  {
  }

  /**
   * @return the text, shortened to the maximum width with "..." at its end if it is longer
   */
  public static String abbreviate(String text, int maxWidth)
  {
    if (text == null || text.length() <= maxWidth || maxWidth < 4)
    {
      return text;
    }
    return text.substring(0, maxWidth - 3) + "...";
  }
}
