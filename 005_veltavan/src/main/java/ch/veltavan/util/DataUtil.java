package ch.veltavan.util;

/**
 * Constants for writing data as text.
 */
public final class DataUtil
{
  /** the line end written between generated lines, e.g. of HTML */
  public static final String EOL = "\n";

  private DataUtil()
  {
  }
}
