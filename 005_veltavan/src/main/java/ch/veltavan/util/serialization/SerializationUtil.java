/*
 * Detects the line ending of a byte array from its first LF: "\r\n" if a CR comes right before it,
 * "\n" otherwise, and null when there is no LF.
 */
package ch.veltavan.util.serialization;

public class SerializationUtil
{

  public static String evalLineFeed(byte[] bytes)
  {
    byte last = -1;
    for (byte b : bytes)
    {
      if (b == Feed.LF)
      {
        if (last == Feed.CR)
        {
          return "\r\n";
        }
        return "\n";
      }
      last = b;
    }
    return null;
  }

  private interface Feed
  {
    byte LF = '\n';
    byte CR = '\r';
  }
}
