/*
 * Loads a text logo resource next to this class as ASCII, returning a fixed message when reading
 * fails.
 */
package ch.veltavan.ivy.runtime.env.logo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class IvyAsciiLogo
{
  public static String get()
  {
    try(var in = IvyAsciiLogo.class.getResourceAsStream("axon-ivy-ascii.txt"))
    {
      return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
    }
    catch (IOException ex)
    {
      return "Failed to load ascii logo";
    }
  }
}
