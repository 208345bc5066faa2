/*
 * Loads the ASCII logo text from a resource next to this class, returning a fixed message if
 * reading fails.
 */
package ch.veltavan.ivy.server.logo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class IvyAsciiLogo
{
  public static String get()
  {
    try (var in = IvyAsciiLogo.class.getResourceAsStream("axon-ivy-ascii.txt"))
    {
      return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
    }
    catch (IOException ex)
    {
      return "Failed to load ascii logo";
    }
  }
}
